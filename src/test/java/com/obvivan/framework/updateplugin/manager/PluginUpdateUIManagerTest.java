/*
 * Checks the plugin-update screen for a batch of two plugins: one the server serves and one at a
 * URL it does not have. DownloadHelper.startDownload with true starts MyActivity with type
 * "pluginUpdate", and the test builds that screen from the started intent. The screen must show
 * the announced size and a partial percentage while the slowed download runs. It must finish by
 * itself only once the callback has reported both entities, failed ones included.
 */
package com.obvivan.framework.updateplugin.manager;

import android.app.Activity;
import android.content.Intent;

import com.obvivan.framework.updateplugin.UpdateSteps;
import com.obvivan.framework.updateplugin.activity.MyActivity;
import com.obvivan.framework.updateplugin.entity.DownloadEntity;
import com.obvivan.framework.updateplugin.entity.PluginUpdateBean;
import com.obvivan.framework.updateplugin.export.DownloadHelper;
import com.obvivan.framework.updateplugin.utils.ToolsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.PlatformServer;
import standin.Screens;
import standin.TestHost;

import static com.obvivan.framework.updateplugin.UpdateSteps.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static standin.Player.text;

@RunWith(RobolectricTestRunner.class)
public class PluginUpdateUIManagerTest {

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
    public void pluginUpdateScreenShowsProgressUntilEveryPluginIsDoneThenReports() {
        UpdateSteps.startGame();
        server.setDownloadPace(1000);
        List<DownloadEntity> results = new ArrayList<>();
        // The callback may receive the entities in one or several calls; they are all collected,
        // and the test waits until two have arrived.
        DownloadHelper.setPluginDownloadCallback(results::addAll);
        // This URL uses the download path but names a file the server does not serve, so that
        // plugin's download fails.
        String missing = server.baseUrl() + "/download/absent.apk";
        DownloadHelper.startDownload(new ArrayList<>(Arrays.asList(new PluginUpdateBean(server.downloadUrl(), "core", 6010),
                new PluginUpdateBean(missing, "extra", 0))), true);
        Intent intent = started(UpdateSteps::isUpdateScreen, 1000);
        assertEquals("pluginUpdate", intent.getStringExtra("type"));
        ActivityController<MyActivity> screen = Robolectric.buildActivity(MyActivity.class, intent).setup();
        Activity activity = screen.get();
        // The core plugin's 6010 bytes show as 5.87KB (6010 / 1024 ≈ 5.869).
        assertTrue(text(activity, "tv_content_download_plugin_tips").contains("5.87KB"));
        assertTrue(Screens.idleUntil(() -> text(activity, "tv_percent_activity_update").matches("[1-9]\\d?%"), 5000));
        // The screen stays open while the downloads are still running.
        assertFalse(activity.isFinishing());

        assertTrue(Screens.idleUntil(() -> results.size() == 2, 10000));
        // Once both results are in, the failed one included, the screen finishes itself.
        assertTrue(activity.isFinishing());
        DownloadEntity core = results.stream().filter(r -> r.getApkUrl().equals(server.downloadUrl())).findFirst().get();
        assertTrue(core.isComplete());
        assertEquals(new File(ToolsUtils.getDownloadBaseDir("downloadPluginDirs"), "core.apk"), core.getTargetApkFile());
        // The missing plugin is reported as not complete rather than left out.
        assertFalse(results.stream().filter(r -> r.getApkUrl().equals(missing)).findFirst().get().isComplete());
        screen.pause().stop().destroy();
        // Destroying the screen must not start another update screen.
        assertNull(started(UpdateSteps::isUpdateScreen, 0));
    }
}
