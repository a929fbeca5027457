/*
 * Robolectric tests for the float ball on a logged-in demo screen. FloatSteps builds the screen in
 * setUp and undoes it in tearDown, before the server stops. One test follows the ball's life:
 * shown after login, hidden from its long-press menu, brought back by an accelerometer shake, back
 * again after a restart, and gone for good after logout. The other checks that notice counts
 * fetched on a clock tick light the logo's red point and the account item's point, and that zeroed
 * counts turn the logo point off.
 */
package com.obvivan.sdk.floatball;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obvivan.sdk.greatfoxsdkdemo.Game_Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;

import java.time.Duration;
import java.util.List;

import standin.PlatformServer;
import standin.Player;
import standin.TestHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FloatBallManagerTest {
    private PlatformServer server;
    private ActivityController<Game_Activity> game;

    @Before
    public void setUp() {
        server = TestHost.startServer();
        game = FloatSteps.start();
        FloatSteps.loginNew(game.get(), server, "ball", "pass1234");
    }

    @After
    public void tearDown() {
        FloatSteps.finish(game);
        server.stop();
    }

    /**
     * Long-presses only when the menu is not already visible, so the call works either way, then
     * clicks the row holding the 隐藏 text rather than the text view itself.
     */
    private void hideByMenu(View logo, View menu) {
        if (menu.getVisibility() != View.VISIBLE) {
            logo.performLongClick();
        }
        ((View) FloatSteps.withText(menu, "隐藏").getParent()).performClick();
    }

    /**
     * Sends one accelerometer reading of (30, 20, 9.8) to the registered listeners. Its magnitude,
     * sqrt(900 + 400 + 96.04) ≈ 37.4, is far above the 9.8 of a phone lying still.
     */
    private void shake() {
        SensorManager sensors = (SensorManager) game.get().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{30f, 20f, 9.8f}).build());
    }

    @Test
    public void ballShowsAfterLoginHidesByItsMenuComesBackOnShakeAndGoesOnLogout() {
        assertTrue(FloatBallManager.getInstance().isShow());
        ViewGroup ball = FloatSteps.ball(game.get());
        View menu = FloatSteps.menu(game.get());
        View logo = FloatSteps.logo(game.get());
        assertTrue(logo.performLongClick());
        assertEquals(View.VISIBLE, menu.getVisibility());
        for (String title : new String[]{"账户", "帮助", "礼包", "资讯"}) {
            assertNotNull(title, FloatSteps.withText(menu, title));
        }
        hideByMenu(logo, menu);
        assertFalse(FloatBallManager.getInstance().isShow());
        assertEquals(View.GONE, ball.getVisibility());
        assertTrue(FloatSteps.toast("摇一摇显示悬浮窗"));

        shake();
        assertTrue(FloatBallManager.getInstance().isShow());
        // Coming back on a shake also starts the vibrator.
        assertTrue(shadowOf((Vibrator) game.get().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        hideByMenu(logo, menu);
        // With the ball hidden again by the menu, a full pause/stop/restart/resume cycle must show
        // it once more.
        game.pause().stop().restart().resume();
        assertTrue(FloatBallManager.getInstance().isShow());

        Player.tap(game.get(), "logout");
        assertTrue(FloatSteps.toast("登出游戏"));
        assertFalse(FloatBallManager.getInstance().isShow());
        // After logout, neither a resume nor a shake may bring the ball back.
        game.pause().resume();
        shake();
        assertFalse(FloatBallManager.getInstance().isShow());
    }

    @Test
    public void accountItemCarriesTheRedPointWhileAnyOfTheThreeNoticesCounts() {
        // Only the third of the three counts is non-zero. The FloatSteps waits keep the device
        // clock still, so the red-point loop runs only because the clock is moved on 15 minutes.
        server.setNoticeCounts(0, 0, 3);
        FloatSteps.later(Duration.ofMinutes(15));
        ViewGroup menu = FloatSteps.menu(game.get());
        // Child 1 of the logo is its red point. The menu items' points are found by the same
        // positions, item 0 being the account and item 2 the gift.
        View logoPoint = ((ViewGroup) FloatSteps.logo(game.get())).getChildAt(1);
        assertTrue(FloatSteps.waitFor(() -> logoPoint.getVisibility() == View.VISIBLE));
        // Besides the auth request, all three notice endpoints must have been asked.
        assertTrue(server.requests().containsAll(List.of("GET /api/authorizations/auth", "GET /api/service/get_notice",
                "GET /api/forum/get_forum_notice", "GET /api/gift/get_notice")));
        View accountPoint = ((ViewGroup) ((ViewGroup) menu.getChildAt(0)).getChildAt(0)).getChildAt(1);
        View giftPoint = ((ViewGroup) ((ViewGroup) menu.getChildAt(2)).getChildAt(0)).getChildAt(1);
        assertEquals(View.VISIBLE, accountPoint.getVisibility());
        assertEquals(View.GONE, giftPoint.getVisibility());

        View panel = FloatSteps.openPanel(game.get());
        // The counts are zeroed while the panel is open. A touch down on the panel's space view
        // must then lead to the logo point going GONE once the zero counts come back.
        server.setNoticeCounts(0, 0, 0);
        Player.view(panel, "space").dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(FloatSteps.waitFor(() -> logoPoint.getVisibility() == View.GONE));
    }
}
