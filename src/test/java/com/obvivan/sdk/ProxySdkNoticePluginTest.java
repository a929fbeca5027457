/*
 * Robolectric tests for the notice shown at the first login and for NoticeActivity's web chrome
 * client. The first test follows the whole flow. The login tap starts NoticeActivity instead of
 * showing LoginDialog. Closing the notice sets NoticeConfig.isNoticeShow and lets the login dialog
 * follow. A second login tap then starts no notice.
 */
package com.obvivan.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.obvivan.framework.plugin.notice.NoticeConfig;
import com.obvivan.sdk.ui.LoginDialog;
import com.obvivan.sdk.ui.activity.NoticeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.PlatformServer;
import standin.Screens;
import standin.TestHost;

import static com.obvivan.sdk.AddOnRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static standin.Player.*;

@RunWith(RobolectricTestRunner.class)
public class ProxySdkNoticePluginTest {

    private PlatformServer server;

    @Before
    public void setUp() {
        server = TestHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginFirstShowsTheNoticeOnceAndGoesOnWhenItIsClosed() {
        server.setNotice(1);
        Activity game = game();
        tap(game, "login");
        Intent notice = started();
        // A full second of idling gives the login dialog time to appear, so its absence shows that
        // the notice comes first.
        Screens.idleFor(1000);
        assertNull(showing(LoginDialog.class));
        assertEquals(NoticeActivity.class.getName(), notice.getComponent().getClassName());
        ActivityController<NoticeActivity> page = Robolectric.buildActivity(NoticeActivity.class, notice).setup();
        String url = shadowOf((WebView) view(page.get(), "web_view")).getLastLoadedUrl();
        // The URL must sit under the server's /notice path and carry an orientation parameter; the
        // message argument prints it on failure.
        assertTrue(url, url.startsWith(server.baseUrl() + "/notice") && url.contains("orientation="));
        tap(page.get(), "btn_close");
        assertTrue(page.get().isFinishing());
        // The page is taken through pause, stop and destroy so its closing work has run before the
        // flag and the login dialog are checked.
        page.pause().stop().destroy();
        assertTrue(NoticeConfig.isNoticeShow);
        assertTrue(Screens.idleUntil(() -> showing(LoginDialog.class) != null, 15000));
        tap(game, "login");
        assertNull(started());
    }

    @Test
    public void aFileInputOnAnOlderWebViewIsAnsweredWithNoFile() {
        game();
        NoticeActivity page = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        List<Uri> chosen = new ArrayList<>();
        ((NoticeActivity.MyWebChromeClient) shadowOf((WebView) view(page, "web_view")).getWebChromeClient()).openFileChooser(chosen::add);
        assertEquals(Collections.singletonList(null), chosen);
    }
}
