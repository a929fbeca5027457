package com.obvivan.sdk;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.obvivan.framework.plugin.notice.NoticeConfig;
import com.obvivan.sdk.ui.activity.NoticeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.PlatformServer;
import standin.Screens;
import standin.TestHost;

import static com.obvivan.sdk.AddOnRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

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
        click(game, "login");
        Intent notice = started();
        Screens.idleFor(1000);
        assertNull(loginDialog());
        assertEquals(NoticeActivity.class.getName(), notice.getComponent().getClassName());
        ActivityController<NoticeActivity> page = Robolectric.buildActivity(NoticeActivity.class, notice).setup();
        String url = shadowOf((WebView) page.get().findViewById(id("web_view"))).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.baseUrl() + "/notice") && url.contains("orientation="));
        page.get().findViewById(id("btn_close")).performClick();
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
        assertTrue(NoticeConfig.isNoticeShow);
        assertTrue(Screens.idleUntil(() -> loginDialog() != null, 15000));
        click(game, "login");
        assertNull(started());
    }

    @Test
    public void loginGoesStraightOnWithoutNotice() {
        Activity game = game();
        assertNotNull(loginButton(game));
        assertNull(started());
    }
}
