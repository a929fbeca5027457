/*
 * Drives the SDK page's file chooser the way a page's <input type=file> would, by calling
 * onShowFileChooser on the chrome client registered on the inner box's WebView. It then checks
 * which system permission is asked for, which picker activity starts, and which URIs reach the
 * page's callback. Each check follows a fixed order: choose, then permit to answer the permission
 * request, then picker to read the started intent, then a result fed back to the game activity.
 * The callback writes into the chosen and answered fields, which the tests read afterwards.
 */
package com.obvivan.sdk.web_ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebChromeClient;
import android.webkit.WebChromeClient.FileChooserParams;
import android.webkit.WebView;

import com.obvivan.sdk.web_ui.dialog.ObviVanDialog;
import com.obvivan.sdkplugin.GFSDKPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import standin.PlatformServer;
import standin.Screens;
import standin.TestHost;

import static com.obvivan.sdk.web_ui.WebPages.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ObviVanWebviewChromeClientTest {

    private PlatformServer server;
    private Activity game;
    private Application app;
    private ObviVanDialog page;
    /**
     * Stays null when the callback is handed null, as on a denial or a cancel.
     */
    private Uri[] chosen;
    /**
     * Tells a callback that was called with null apart from one that was never called.
     */
    private boolean answered;

    @Before
    public void setUp() {
        server = TestHost.startServer();
        game = loggedIn(server).get();
        app = RuntimeEnvironment.getApplication();
        GFSDKPlugin.getInstance().openInnerBox("{}");
        idle();
        page = top();
        // Opening the page raises a READ_PHONE_STATE request. Denying it here clears it from the
        // queue, so each later permit call meets the chooser's own request first.
        assertEquals(Manifest.permission.READ_PHONE_STATE, permit(PackageManager.PERMISSION_DENIED));
    }

    @After
    public void tearDown() {
        done(server);
    }

    /** The page's <input type=file> asks the WebView's chrome client for files. */
    private boolean choose(int mode, String... types) {
        // Reset before every call, so an answer left over from an earlier choice cannot satisfy a
        // later assertion.
        answered = false;
        WebView web = web(page);
        // The returned flag says whether the client handles the chooser; false leaves the
        // WebView's default behaviour in place.
        boolean shown = shadowOf(web).getWebChromeClient().onShowFileChooser(web, value -> {
            chosen = value;
            answered = true;
        }, new FileChooserParams() {
            public int getMode() { return mode; }
            public String[] getAcceptTypes() { return types; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            // The params supply no intent, so any picker intent a test sees was built by the
            // client itself.
            public Intent createIntent() { return null; }
        });
        // Runs the work the client posted to the main looper, such as a permission request or a
        // started picker.
        idle();
        return shown;
    }

    /** The person answers the next permission dialog of the system; gives the permission asked. */
    private String permit(int result) {
        Intent ask;
        do {
            // Started activities that are not permission requests are skipped and lost to later
            // picker calls.
            ask = picker();
        } while (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(ask.getAction()));
        String[] names = ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // Only a grant changes the application's permission state; a denial just answers the
        // request.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(names);
        }
        // The result carries a single result code, so the request is expected to name one
        // permission, and that permission is the one returned.
        shadowOf(game).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
        idle();
        return names[0];
    }

    private Intent picker() {
        return shadowOf(game).getNextStartedActivityForResult().intent;
    }

    @Test
    public void cameraGalleryAndVideoAskTheirPermissionThenAnswerThePage() {
        choose(FileChooserParams.MODE_OPEN, "image/*");
        assertEquals(Manifest.permission.CAMERA, permit(PackageManager.PERMISSION_GRANTED));
        // After the camera grant, the same flow goes on to start the capture activity without
        // another choose call.
        Intent camera = picker();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The client chooses the output file itself, so this URI is the answer the page should
        // receive.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(photo);
        // The result has no data, so the callback's URI can only come from the EXTRA_OUTPUT the
        // client set.
        shadowOf(game).receiveResult(camera, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{photo}, chosen);

        choose(FileChooserParams.MODE_OPEN_MULTIPLE, "image/png");
        // A png request in multiple mode goes to storage permission rather than the camera.
        // Denying it tells the page getPermission(false) and answers the callback with null.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, permit(PackageManager.PERMISSION_DENIED));
        assertEquals("javascript:getPermission(false)", js(page));
        assertTrue(answered);
        assertNull(chosen);

        // With storage already granted, no request is raised: the page hears getPermission(true)
        // and the gallery opens straight away.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        choose(FileChooserParams.MODE_OPEN_MULTIPLE, "image/png");
        assertEquals("javascript:getPermission(true)", js(page));
        Intent gallery = picker();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // The gallery is opened for every image type, even though the page asked only for png.
        assertEquals("image/*", gallery.getType());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(game).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, chosen);

        choose(FileChooserParams.MODE_OPEN, "video/mp4");
        Intent videos = picker();
        assertEquals("video/*", videos.getType());
        shadowOf(game).receiveResult(videos, Activity.RESULT_CANCELED, null);
        assertTrue(answered);
        assertNull(chosen);
    }

    @Test
    public void aVideoPickAfterTheStoragePermissionIsGrantedOpensTheVideoPicker() {
        // In a fresh test storage is not yet granted, so a video choice first asks for
        // READ_EXTERNAL_STORAGE.
        choose(FileChooserParams.MODE_OPEN, "video/mp4");
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, permit(PackageManager.PERMISSION_GRANTED));
        assertEquals("video/*", picker().getType());
    }

    @Test
    public void aFileTypeNoPickerServesIsLeftToTheWebView() {
        // No picker is opened for this type, and the false return leaves the chooser to the
        // WebView.
        assertFalse(choose(FileChooserParams.MODE_OPEN, "application/pdf"));
    }

    @Test
    public void aRecordingAnswersTheAudioChooserWithAWavFromTheWebViewFileProvider() throws Exception {
        choose(FileChooserParams.MODE_OPEN, "audio/*");
        assertEquals(Manifest.permission.RECORD_AUDIO, permit(PackageManager.PERMISSION_GRANTED));
        assertEquals("javascript:getPermission(true)", js(page));
        // The page's script drives the recorder through the bridge; each call is echoed back to
        // the page as a javascript: URL.
        bridge(page).recorderStart();
        idle();
        assertEquals("javascript:recorderStart()", js(page));
        // Real time passes, so the recorder captures some audio before it is stopped.
        Thread.sleep(300);
        bridge(page).recorderStop();
        idle();
        assertEquals("javascript:recorderStop()", js(page));
        // The answer arrives only once the recording has been written, so the test waits up to 5 s
        // instead of a single idle.
        assertTrue(Screens.idleUntil(() -> answered, 5000));
        Uri wav = chosen[0];
        assertEquals("com.renravel.lmhy.webview.provider", wav.getAuthority());
        // 44 bytes is the length of a canonical WAV header.
        byte[] header = new byte[44];
        try (InputStream in = app.getContentResolver().openInputStream(wav)) {
            assertEquals(44, in.read(header));
        }
        assertEquals("RIFF", new String(header, 0, 4, StandardCharsets.US_ASCII));
        assertEquals("WAVE", new String(header, 8, 4, StandardCharsets.US_ASCII));
        // Reads the low 16 bits of the little-endian sample-rate field at offset 24; 16000 fits in
        // those two bytes.
        assertEquals(16000, (header[24] & 0xff) | (header[25] & 0xff) << 8);
        // a second stop finds no recording left to stop
        bridge(page).recorderStop();
        idle();
    }
}
