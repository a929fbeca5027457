package com.obvivan.sdk.floatball;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import standin.PlatformServer;
import standin.Screens;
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

    /** The ball's window on the game's screen. */
    private ViewGroup ball() {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(game.get().getSystemService(Context.WINDOW_SERVICE))).getViews();
        for (View view : views) {
            if (view != game.get().getWindow().getDecorView() && view instanceof ViewGroup && ((ViewGroup) view).getChildCount() == 2) {
                return (ViewGroup) view;
            }
        }
        return null;
    }

    private ViewGroup menu() {
        ViewGroup ball = ball();
        return (ViewGroup) (ball.getChildAt(0) instanceof FloatMenuView ? ball.getChildAt(0) : ball.getChildAt(1));
    }

    private void shake() {
        SensorManager sensors = (SensorManager) game.get().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{30f, 20f, 9.8f}).build());
    }

    @Test
    public void ballShowsAfterLoginHidesByItsMenuComesBackOnShakeAndGoesOnLogout() {
        assertTrue(FloatBallManager.getInstance().isShow());
        ViewGroup ball = ball();
        assertNotNull(ball);
        View menu = menu();
        View logo = ball.getChildAt(ball.indexOfChild(menu) == 0 ? 1 : 0);
        assertTrue(logo.performLongClick());
        assertEquals(View.VISIBLE, menu.getVisibility());
        for (String title : new String[]{"账户", "帮助", "礼包", "资讯"}) {
            assertNotNull(title, FloatSteps.withText(menu, title));
        }
        ((View) FloatSteps.withText(menu, "隐藏").getParent()).performClick();
        Screens.idleFor(50);
        assertFalse(FloatBallManager.getInstance().isShow());
        assertEquals(View.GONE, ball.getVisibility());
        assertEquals("摇一摇显示悬浮窗", ShadowToast.getTextOfLatestToast());

        shake();
        assertTrue(FloatBallManager.getInstance().isShow());
        assertTrue(shadowOf((Vibrator) game.get().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        FloatSteps.find(game.get().getWindow().getDecorView(), "logout").performClick();
        Screens.idleFor(100);
        assertFalse(FloatBallManager.getInstance().isShow());
        assertEquals("登出游戏", ShadowToast.getTextOfLatestToast());
        game.pause().resume();
        shake();
        assertFalse(FloatBallManager.getInstance().isShow());
    }

    @Test
    public void accountItemCarriesTheRedPointWhileAnyOfTheThreeNoticesCounts() {
        server.setNoticeCounts(0, 0, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        ViewGroup menu = menu();
        View logoPoint = ((ViewGroup) ball().getChildAt(ball().indexOfChild(menu) == 0 ? 1 : 0)).getChildAt(1);
        assertTrue(Screens.idleUntil(() -> logoPoint.getVisibility() == View.VISIBLE, 5000));
        assertTrue(server.requests().containsAll(List.of("GET /api/authorizations/auth", "GET /api/service/get_notice",
                "GET /api/forum/get_forum_notice", "GET /api/gift/get_notice")));
        View accountPoint = ((ViewGroup) ((ViewGroup) menu.getChildAt(0)).getChildAt(0)).getChildAt(1);
        View giftPoint = ((ViewGroup) ((ViewGroup) menu.getChildAt(2)).getChildAt(0)).getChildAt(1);
        assertEquals(View.VISIBLE, accountPoint.getVisibility());
        assertEquals(View.GONE, giftPoint.getVisibility());

        server.setNoticeCounts(0, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        assertTrue(Screens.idleUntil(() -> logoPoint.getVisibility() == View.GONE, 5000));
    }
}
