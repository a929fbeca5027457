/*
 * Tests ImplJDownloadManagerPlugin's URL downloads and plugin downloads against PlatformServer.
 * setUp starts the server and runs startGame so that the SDK's app state and notify receiver
 * exist. It then registers an observer that records each callback as a short string in events;
 * tearDown removes the observer so that later downloads cannot report into a stale list. The tests
 * check the recorded events, the files on disk and their MD5s, the Range header and the GET count
 * the server saw, and the install intents or completion notification that follow.
 */
package com.obvivan.framework.updateplugin.export;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.obvivan.framework.updateplugin.UpdateSteps;
import com.obvivan.framework.updateplugin.download.PluginDownloadCompleteInformer;
import com.obvivan.framework.updateplugin.entity.DownloadEntity;
import com.obvivan.framework.updateplugin.impl.SimpleDownloadObserverImpl;
import com.obvivan.framework.updateplugin.utils.ToolsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.PlatformServer;
import standin.Screens;
import standin.TestHost;

import static com.obvivan.framework.updateplugin.UpdateSteps.app;
import static com.obvivan.framework.updateplugin.UpdateSteps.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImplJDownloadManagerPluginTest {

    private PlatformServer server;
    /**
     * A concurrent list is used so that observer callbacks can add entries while the assertions
     * read it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private SimpleDownloadObserverImpl observer;

    @Before
    public void setUp() {
        server = TestHost.startServer();
        UpdateSteps.startGame();
        // Each callback becomes one string, for example "progress 2048/6010", "pause", "success
        // core.apk" or "done before core.apk".
        observer = new SimpleDownloadObserverImpl("test") {
            @Override
            public void onDownloadListener(DownloadEntity e, int downloadSize, int fileSize) {
                events.add("progress " + downloadSize + "/" + fileSize);
            }

            @Override
            public void onPause(DownloadEntity e) {
                events.add("pause");
            }

            @Override
            public void onSuccess(DownloadEntity e, File file) {
                events.add("success " + file.getName());
            }

            @Override
            public void onSuccessed(String url, int type, TreeMap<String, String> map, File file) {
                events.add("done before " + file.getName());
            }
        };
        DownloadHelper.registerObserver(observer);
    }

    @After
    public void tearDown() {
        DownloadHelper.removeObserver(observer);
        server.stop();
    }

    @Test
    public void downloadByUrlNotifiesObserversInstallsAndItsNotificationInstallsAgain() throws Exception {
        new ImplJDownloadManagerPlugin().startDownload(server.downloadUrl(), true, 3, 0, "新版本", "com.example.absent");
        Intent install = started(UpdateSteps::isInstall, 5000);
        assertNotNull(install);
        // The back-reference \1 requires the downloaded size to equal the total, so "progress
        // 6010/6010" matches and "progress 2048/6010" does not; at least one final full-size
        // report is expected.
        assertTrue(events.stream().anyMatch(e -> e.matches("progress (\\d+)/\\1")));
        assertTrue(events.contains("success lmhy_1.1.4.apk"));
        // URL downloads land in downloadDirs, which is separate from the update screen's
        // updateDownloadDirs.
        File apk = new File(ToolsUtils.getDownloadBaseDir("downloadDirs"), "lmhy_1.1.4.apk");
        assertEquals(server.downloadMd5(), ToolsUtils.getFileMD5(apk));
        // Pending main-looper work is run before the notifications are read.
        Screens.idleFor(200);

        // The "done" notification's tap goes to CompReceiver, which installs the finished package.
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification done = shadowOf(nm).getAllNotifications().stream()
                .filter(n -> "下载完成".equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
        PendingIntent tap = done.contentIntent;
        assertTrue(shadowOf(tap).isBroadcast());
        // The pending intent is a broadcast; its saved intent is passed straight to a new
        // CompReceiver instead of being sent.
        new CompReceiver().onReceive(app(), shadowOf(tap).getSavedIntent());
        assertEquals(install.getData(), started(UpdateSteps::isInstall, 0).getData());
    }

    @Test
    public void pausedDownloadResumesFromItsBreakpointFile() throws Exception {
        server.setDownloadPace(600);
        String url = server.downloadUrl();
        new ImplJDownloadManagerPlugin().startDownload(url, false, 3, 0, "", "");
        File apk = new File(ToolsUtils.getDownloadBaseDir("downloadDirs"), "lmhy_1.1.4.apk");
        // The test waits until at least 2048 bytes are on disk, so that the pause leaves a partial
        // file.
        assertTrue(Screens.idleUntil(() -> apk.length() >= 2048, 5000));
        DownloadHelper.pauseDownload(url);
        assertTrue(Screens.idleUntil(() -> events.contains("pause"), 3000));
        long kept = apk.length();

        // Calling startDownload again with the same URL must resume from the kept file rather than
        // start over.
        new ImplJDownloadManagerPlugin().startDownload(url, false, 3, 0, "", "");
        assertNotNull(started(UpdateSteps::isInstall, 8000));
        // The resumed request starts at the kept length; for example, 2048 bytes kept gives
        // "bytes=2048-".
        assertEquals("bytes=" + kept + "-", server.lastDownloadRange());
        assertTrue(kept < apk.length());
        assertEquals(server.downloadMd5(), ToolsUtils.getFileMD5(apk));
        Screens.idleFor(200);
    }

    @Test
    public void pluginDownloadHandsTheFileOnAndIsNotFetchedAgain() throws Exception {
        List<TreeMap<String, String>> handed = new ArrayList<>();
        // Successes record their data and failures record null, so the list size counts every
        // report.
        PluginDownloadCompleteInformer.OnPluginDownloadListener listener = (ok, data) -> handed.add(ok ? data : null);
        PluginDownloadCompleteInformer.getInstance().addListener(listener);
        try {
            TreeMap<String, String> map = new TreeMap<>();
            map.put("name", "core");
            new ImplJDownloadManagerPlugin().startDownloadForPlugin(server.downloadUrl(), "core", map, false, "");
            assertTrue(Screens.idleUntil(() -> handed.size() == 1, 5000));
            File core = new File(ToolsUtils.getDownloadBaseDir("downloadPluginDirs"), "core.apk");
            // The plugin named "core" is saved as core.apk in downloadPluginDirs, and its path is
            // reported under "apkPath".
            assertEquals(core.getAbsolutePath(), handed.get(0).get("apkPath"));
            assertEquals(server.downloadMd5(), ToolsUtils.getFileMD5(core));
            Screens.idleFor(200);

            // A second request with the same name and an empty map must be answered from the file
            // already on disk.
            new ImplJDownloadManagerPlugin().startDownloadForPlugin(server.downloadUrl(), "core", new TreeMap<>(), false, "");
            assertTrue(Screens.idleUntil(() -> handed.size() == 2, 2000));
            assertEquals(core.getAbsolutePath(), handed.get(1).get("apkPath"));
            assertTrue(events.contains("done before core.apk"));
            // The server still saw only one download GET, and the observer was told through
            // onSuccessed that the file was already there.
            assertEquals(1, server.requests().stream().filter(r -> r.startsWith("GET /download/")).count());
            // Plugin downloads never ask for an install.
            assertNull(started(UpdateSteps::isInstall, 0));
        } finally {
            // The informer is a singleton, so the listener is removed even when an assertion
            // fails.
            PluginDownloadCompleteInformer.getInstance().removeListener(listener);
        }
    }
}
