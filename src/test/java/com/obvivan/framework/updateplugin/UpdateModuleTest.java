/*
 * Runs the app-update screen end to end under Robolectric against a PlatformServer that is started
 * fresh before each test and stopped after it. Each test first sets what the server will announce
 * or serve (forced flag, download pace, announced MD5), then opens the screen through UpdateSteps
 * and taps its views by id. The checks cover the started intents, the downloaded file's MD5, the
 * posted notifications and the Range header the server last received. The server must be
 * configured before openForcedUpdate or startGame runs, because the screen is built from the
 * server's answer. Global state that a test swaps (the security manager, the shared thread pool,
 * the SDK's static receiver) is restored in finally blocks.
 */
package com.obvivan.framework.updateplugin;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obvivan.framework.updateplugin.activity.MyActivity;
import com.obvivan.framework.updateplugin.core.DownloadServiceImpl;
import com.obvivan.framework.updateplugin.core.ThreadPoolManager;
import com.obvivan.framework.updateplugin.inter.AbstractServiceImpl;
import com.obvivan.framework.updateplugin.receiver.NotifyDownloadReceiver;
import com.obvivan.framework.updateplugin.server.DownloadService;
import com.obvivan.framework.updateplugin.utils.ToolsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;
import java.util.concurrent.CountDownLatch;

import standin.PlatformServer;
import standin.Player;
import standin.Screens;
import standin.TestHost;

import static com.obvivan.framework.updateplugin.UpdateSteps.app;
import static com.obvivan.framework.updateplugin.UpdateSteps.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.Player.tap;
import static standin.Player.text;
import static standin.Player.view;

@RunWith(RobolectricTestRunner.class)
public class UpdateModuleTest {

    private PlatformServer server;

    @Before
    public void setUp() {
        server = TestHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The screen ignores a tap within a second of the last one, and that clock outlives a test. */
    private MyActivity openForcedUpdate() {
        server.setForceUpdate(1);
        // startGame gives the update screen's intent, and open builds that screen already bound to
        // a DownloadService and resumed; get() yields the activity itself.
        MyActivity screen = UpdateSteps.open(UpdateSteps.startGame()).get();
        Screens.idleFor(1000);
        return screen;
    }

    private File apk() {
        // This is the same file the install URI below points to: the updateDownloadDirs folder
        // under the download base, named by getApkName from the served URL.
        return new File(ToolsUtils.getDownloadBaseDir("updateDownloadDirs"), ToolsUtils.getApkName(server.downloadUrl()));
    }

    private static Notification notification(int id) {
        // Returns null once the notification with this id has been cancelled or was never posted,
        // which the pause checks rely on.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void forcedUpdateDownloadsChecksAndInstallsAndCloseGoesHomeAndExits() throws Exception {
        MyActivity screen = openForcedUpdate();
        // The size text comes from the server's announced update; with the forced flag set, the
        // close button must stay invisible.
        assertTrue(text(screen, "tv_content_activity_update").contains("更新大小为 5.87KB"));
        assertEquals(View.INVISIBLE, view(screen, "ib_close_activity_update").getVisibility());

        tap(screen, "btn_prepare_activity_update");
        // A single tap runs the download, the MD5 check and the install request; the install
        // intent is waited for for up to 5 s.
        Intent install = started(UpdateSteps::isInstall, 5000);
        assertNotNull(install);
        assertEquals("content://com.renravel.lmhy.fileprovider/gf_update_files/updateDownloadDirs/lmhy_1.1.4.apk", install.getData().toString());
        // The package is handed over as a content URI, so the installer needs the read grant flag.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(server.downloadMd5(), ToolsUtils.getFileMD5(apk()));
        assertTrue(Screens.idleUntil(() -> "安装".equals(text(screen, "tv_percent_activity_update")), 2000));
        Screens.idleFor(1000);
        // After the status text turns to the install label and the one-second tap guard has
        // passed, the same button must ask for the install again with the same URI.
        tap(screen, "ib_start_activity_update");
        assertEquals(install.getData(), started(UpdateSteps::isInstall, 0).getData());

        // The close button is hidden on a forced update; its handler sends the player home and ends the process.
        SecurityManager old = System.getSecurityManager();
        // An array holds the status because the anonymous class can only capture effectively final
        // locals.
        int[] exit = {-1};
        // Every permission is allowed except exit, which is recorded and turned into a
        // SecurityException so System.exit cannot end the JVM running the tests.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            // The SecurityException thrown from the exit check propagates out of the tap and is
            // swallowed here.
            tap(screen, "ib_close_activity_update");
        } catch (SecurityException expected) {
        } finally {
            // The previous manager is restored even when the tap fails, so later tests run with
            // the JVM's normal exit behaviour.
            System.setSecurityManager(old);
        }
        assertEquals(0, exit[0]);
        // The handler has to do three things: exit with status 0, kill its own process as recorded
        // by ShadowProcess, and start a home-category activity.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertTrue(started(i -> i.hasCategory(Intent.CATEGORY_HOME), 0) != null);
    }

    @Test
    public void pausedDownloadResumesFromItsBreakpointWithNotifications() throws Exception {
        // The served download is slowed so that the progress can be seen and paused before it
        // finishes.
        server.setDownloadPace(800);
        MyActivity screen = openForcedUpdate();
        tap(screen, "btn_prepare_activity_update");
        // The pattern accepts 1% to 99% only: "5%" and "42%" match, while "0%" and "100%" do not,
        // so the download is known to be partway.
        assertTrue(Screens.idleUntil(() -> text(screen, "tv_percent_activity_update").matches("[1-9]\\d?%"), 5000));
        Screens.idleFor(1000);
        assertEquals("正在下载更新包", notification(100).extras.getString(Notification.EXTRA_TITLE));

        // While a download runs, the start button acts as pause; tapping it again later resumes.
        tap(screen, "ib_start_activity_update");
        assertTrue(Screens.idleUntil(() -> "暂停".equals(text(screen, "tv_percent_activity_update")), 3000));
        Screens.idleFor(1000);
        // Pausing cancels the progress notification (id 100).
        assertNull(notification(100));
        // The partial file's length is the breakpoint the resume must continue from.
        long kept = apk().length();

        tap(screen, "ib_start_activity_update");
        Intent install = started(UpdateSteps::isInstall, 8000);
        assertNotNull(install);
        // The resumed request asks only for the bytes after the breakpoint; for example, a kept
        // length of 2048 gives "bytes=2048-".
        assertEquals("bytes=" + kept + "-", server.lastDownloadRange());
        assertTrue(kept < apk().length());
        // The file grew and now has the full MD5, so the new bytes were appended to the kept part
        // rather than written over it.
        assertEquals(server.downloadMd5(), ToolsUtils.getFileMD5(apk()));
        Screens.idleFor(300);
        assertNull(notification(100));
        Notification done = notification(110);
        assertEquals("下载完成", done.extras.getString(Notification.EXTRA_TITLE));
        // The completion notification (id 110) replaces the progress one, and tapping it opens the
        // same install URI.
        assertEquals(install.getData(), shadowOf(done.contentIntent).getSavedIntent().getData());
    }

    /** The pool's 15 threads are kept busy, so the download's work step waits until after the pause. */
    @Test
    public void pauseBeforeTheWorkStepRunsShowsThePause() {
        MyActivity screen = openForcedUpdate();
        CountDownLatch busy = new CountDownLatch(1);
        // Fifteen tasks block on the latch so that every pool thread is taken before the download
        // is started.
        for (int i = 0; i < 15; i++) {
            ThreadPoolManager.getInstance().execute(() -> {
                try {
                    busy.await();
                } catch (InterruptedException ignored) {
                }
            });
        }
        try {
            tap(screen, "btn_prepare_activity_update");
            Screens.idleFor(1000);
            tap(screen, "ib_start_activity_update");
        } finally {
            // The latch is released even if a tap throws; the pool is a shared singleton, so
            // otherwise its threads would stay blocked for later tests.
            busy.countDown();
        }
        // The pause label must appear even though the download's work step runs only after the
        // pause was requested.
        assertTrue(Screens.idleUntil(() -> "暂停".equals(text(screen, "tv_percent_activity_update")), 3000));
    }

    @Test
    public void md5MismatchDeletesRetriesOnceThenOpensTheBrowser() {
        // A fixed announced MD5 is set so that the check after each download fails.
        server.setAnnouncedMd5("0123456789abcdef0123456789abcdef");
        MyActivity screen = openForcedUpdate();
        tap(screen, "btn_prepare_activity_update");
        // A view intent with no MIME type is the browser fallback, which keeps it apart from the
        // install intent.
        Intent browser = started(i -> Intent.ACTION_VIEW.equals(i.getAction()) && i.getType() == null, 8000);
        assertNotNull(browser);
        assertEquals(server.downloadUrl(), browser.getDataString());
        // Two GETs on the download path mean the first attempt plus exactly one retry.
        assertEquals(2, server.requests().stream().filter(r -> r.startsWith("GET /download/")).count());
        assertFalse(apk().exists());
        assertNull(started(UpdateSteps::isInstall, 0));
        // After the fallback, the file is gone, no install was requested, and the screen offers to
        // download again with a fingerprint-mismatch toast.
        assertEquals("重新下载", text(screen, "tv_percent_activity_update"));
        assertEquals("安装包指纹不一致。安装失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSecondDownloadServiceIsDestroyedWithoutFailing() {
        Player.open();
        UpdateSteps.keepNotifyReceiver();
        // The static receiver is saved and put back in finally, in case creating or destroying the
        // services replaced it.
        NotifyDownloadReceiver receiver = AbstractServiceImpl.receiver;
        Intent start = new Intent(app(), DownloadService.class).putExtra("AbsServiceImplement", DownloadServiceImpl.getInstance());
        try {
            for (int i = 0; i < 2; i++) {
                // Two services are built, started and destroyed in turn from the same intent; the
                // test passes when neither lifecycle throws.
                Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1).destroy();
            }
        } finally {
            AbstractServiceImpl.receiver = receiver;
        }
    }

    @Test
    public void unforcedUpdateClosesTheScreenAtOnce() {
        server.setForceUpdate(0);
        Intent intent = UpdateSteps.startGame();
        // With force 0, the game's update intent still carries type "apkUpdate", so the screen
        // itself has to decide to close.
        assertEquals("apkUpdate", intent.getStringExtra("type"));
        // setup() runs create through resume, and the screen must already be finishing by then.
        ActivityController<MyActivity> screen = Robolectric.buildActivity(MyActivity.class, intent).setup();
        assertTrue(screen.get().isFinishing());
        // The started-service queue is drained to show that the screen never started
        // DownloadService.
        for (Intent s; (s = shadowOf(app()).getNextStartedService()) != null; ) {
            assertFalse(s.getComponent().getClassName().endsWith("DownloadService"));
        }
        screen.pause().stop().destroy();
        // Tearing the screen down must not start another update screen.
        assertNull(started(UpdateSteps::isUpdateScreen, 0));
    }
}
