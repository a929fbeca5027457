/*
 * Robolectric tests for the age-tips badge, each run against a PlatformServer started in setUp and
 * stopped in tearDown. The server's age content or game age is set before game() opens the screen,
 * because the plugin reads it while starting. The tests then check the FloatMenu badge's
 * visibility and art, the AgeTipsActivity the badge opens, and its touch handling under a
 * comma-decimal locale.
 */
package com.obvivan.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.obvivan.framework.util.PlatformConfig;
import com.obvivan.sdk.agetips.floatview.FloatMenu;
import com.obvivan.sdk.ui.activity.AgeTipsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import standin.PlatformServer;
import standin.Screens;
import standin.TestHost;

import static com.obvivan.sdk.AddOnRun.*;
import static org.junit.Assert.*;
import static standin.Player.tap;
import static standin.Player.text;

@RunWith(RobolectricTestRunner.class)
public class ProxySdkAgeTipsPluginTest {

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
    public void badgeShowsAfterConfigAndLogoutHidesOnLoginAndOpensTheAgeText() {
        // The same text must appear in the static AGETIPS_CONTENT field and later in the page's
        // tv_content, so both places carry the server's value.
        server.setAgeContent("本游戏适合16岁以上的玩家。");
        Activity game = game();
        FloatMenu badge = badge();
        assertEquals("本游戏适合16岁以上的玩家。", ProxySdkAgeTipsPlugin.AGETIPS_CONTENT);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertTrue(badgeShows(badge, "obvivan_12plus"));
        login(game, server);
        assertEquals(View.GONE, badge.getVisibility());
        tap(game, "logout");
        // The 100 ms idle lets the logout's work run on the looper before the badge's visibility
        // is read again.
        Screens.idleFor(100);
        assertEquals(View.VISIBLE, badge.getVisibility());

        badgeButton(badge).performClick();
        // The intent the badge started is passed to buildActivity, so the page is built from
        // exactly what the click sent.
        Intent tips = started();
        assertEquals(AgeTipsActivity.class.getName(), tips.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(AgeTipsActivity.class, tips).setup().get();
        assertEquals("本游戏适合16岁以上的玩家。", text(page, "tv_content"));
        tap(page, "btn_close");
        assertTrue(page.isFinishing());
    }

    @Test
    public void badgeArtFollowsTheGameAge() {
        server.setGameAge(8);
        game();
        assertTrue(badgeShows(badge(), "obvivan_8plus"));
        server.setGameAge(16);
        game();
        assertTrue(badgeShows(badge(), "obvivan_16plus"));
        server.setGameAge(18);
        game();
        // Age 18 matches none of the three art names checked, so every one of them must be absent.
        for (String art : new String[]{"obvivan_8plus", "obvivan_12plus", "obvivan_16plus"}) {
            assertFalse(badgeShows(badge(), art));
        }
    }

    @Test
    public void liftingTheFingerOffTheBadgeWorksWhereDecimalsTakeAComma() {
        Locale locale = Locale.getDefault();
        PlatformConfig.getInstance().setData("HH_AGETIPS_PERCENT_X", "0.5");
        try {
            game();
            View button = badgeButton(badge());
            // The locale is switched only after the badge exists. The DOWN/UP pair at (5,5), 50 ms
            // apart, is then handled where decimals are written with a comma, with
            // HH_AGETIPS_PERCENT_X at 0.5. A started intent shows the lift still counted as a tap.
            Locale.setDefault(Locale.GERMANY);
            long t = SystemClock.uptimeMillis();
            button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
            button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
            Screens.idleFor(100);
            assertNotNull(started());
        } finally {
            Locale.setDefault(locale);
            PlatformConfig.getInstance().setData("HH_AGETIPS_PERCENT_X", null);
        }
    }
}
