/*
 * Static helpers the float-ball tests share. start opens the logged-out demo screen with an
 * accelerometer and the float-ball flag set. loginNew and login sign in through the demo's button
 * and login dialog. ball, logo, menu and openPanel find views in the activity's window manager, so
 * they need a screen from start. finish belongs in @After, so that a login, a dialog or the panel
 * singleton doesn't carry into the next test.
 */
package com.obvivan.sdk.floatball;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.framework.util.PlatformConfig;
import com.obvivan.sdk.greatfoxsdkdemo.Game_Activity;
import com.obvivan.sdk.ui.FloatWindowDialog;
import com.obvivan.sdk.ui.LoginDialog;
import com.obvivan.sdk.utils.UserManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.PlatformServer;
import standin.Player;
import standin.Screens;

import static org.robolectric.Shadows.shadowOf;
import static standin.Player.tap;
import static standin.Player.view;

/**
 * Shared steps: the demo screen, a login through its button and the login dialog, the ball and its
 * panel. Waits run the main looper in real time while the device clock stands still, so timers
 * (heartbeat, countdowns, the red-point loop) only run when a test moves the clock on.
 */
public final class FloatSteps {

    private FloatSteps() {
    }

    /** Runs the main looper until the condition holds or 15 s (real) are up; gives the condition. */
    public static boolean waitFor(BooleanSupplier condition) {
        return Screens.waitUntil(condition, 15000);
    }

    /** Lets background answers arrive for a moment (real time). */
    public static void settle() {
        pause(200);
    }

    /** Runs the main looper for this many real milliseconds; also what the double-tap guard (real clock) waits for. */
    public static void pause(long ms) {
        // The deadline comes from System.nanoTime, not the device clock, so pause(600) really
        // spans 600 000 000 ns. Because it goes through waitFor, one pause never lasts longer than
        // 15 s.
        long end = System.nanoTime() + ms * 1_000_000L;
        waitFor(() -> System.nanoTime() > end);
    }

    /** Moves the device clock on, running what falls due. */
    public static void later(Duration duration) {
        // Unlike the waits, idleFor on the main looper's shadow advances the scheduler's clock by
        // the whole duration and runs every task that falls due, in order.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** The demo screen, logged out, on a phone with an accelerometer and the float ball on as the config would. */
    public static ActivityController<Game_Activity> start() {
        FloatWindowDialog.DestoryInstance();
        // The config flag and the sensor are set before the activity opens, so the SDK finds both
        // when it starts.
        PlatformConfig.getInstance().setData("HH_SHOW_FLOAT_BALL", "true");
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<Game_Activity> game = Player.open();
        // The SDK must finish starting before a leftover login from an earlier test can be logged
        // out.
        waitFor(() -> GfSDKConfig.isInit);
        if (UserManager.getInstance().isLogin()) {
            tap(game.get(), "logout");
            settle();
        }
        return game;
    }

    /** Closes what a test left open: logs out, lets answers on their way arrive, drops the dialogs and the screen. */
    public static void finish(ActivityController<Game_Activity> game) {
        if (UserManager.getInstance().isLogin()) {
            tap(game.get(), "logout");
        }
        settle();
        FloatWindowDialog.DestoryInstance();
        Player.dropDialogs();
        game.pause().stop().destroy();
    }

    /** The float ball's window on the game's screen (logo and menu side by side). */
    public static ViewGroup ball(Activity game) {
        // The ball is the one window-manager view, other than the activity's decor view, that is a
        // ViewGroup with exactly two children. With no such view this gives null, and logo and
        // menu then fail on it.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view != game.getWindow().getDecorView() && view instanceof ViewGroup && ((ViewGroup) view).getChildCount() == 2) {
                return (ViewGroup) view;
            }
        }
        return null;
    }

    public static View logo(Activity game) {
        ViewGroup ball = ball(game);
        // The children's order depends on which side the menu is on, so the logo is the child that
        // is not a FloatMenuView: index 1 when the menu comes first, otherwise 0.
        return ball.getChildAt(ball.getChildAt(0) instanceof FloatMenuView ? 1 : 0);
    }

    public static ViewGroup menu(Activity game) {
        ViewGroup ball = ball(game);
        return (ViewGroup) ball.getChildAt(ball.getChildAt(0) instanceof FloatMenuView ? 0 : 1);
    }

    /** Taps the ball and waits for the panel (dialog 8) and its first answers; gives its root view. */
    public static View openPanel(Activity game) {
        logo(game).performClick();
        // getInstance(null) is polled until the singleton exists and shows; the settle then gives
        // its first requests 200 ms to answer.
        waitFor(() -> FloatWindowDialog.getInstance(null) != null && FloatWindowDialog.getInstance(null).isShowing());
        settle();
        return FloatWindowDialog.getInstance(null).getWindow().getDecorView();
    }

    /** The shown view whose text is this, or null. */
    public static View withText(View root, String text) {
        // Depth-first search in child order. A view that isn't VISIBLE is skipped along with all
        // its children. contentEquals compares the label as a CharSequence, so styled text also
        // matches.
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static boolean visible(View root, String id) {
        return view(root, id).getVisibility() == View.VISIBLE;
    }

    /** Runs the looper until this toast shows. */
    public static boolean toast(String text) {
        // Counting starts from the first toast, so a toast with this exact text shown earlier in
        // the test also counts.
        return Player.toast(0, text::equals, FloatSteps::waitFor);
    }

    /** Types into the latest AlertDialog's edit box (if text is given) and taps a button; gives what the box held before. */
    public static String answer(int which, String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = Player.find(dialog.getWindow().getDecorView(), null, EditText.class);
        // The old text is read before anything is typed. Text may only be given for dialogs that
        // have an EditText, since input is used without a check.
        String before = input == null ? null : input.getText().toString();
        if (text != null) {
            input.setText(text);
        }
        dialog.getButton(which).performClick();
        settle();
        return before;
    }

    /** Adds the account to the server and logs it in (logging out first when needed). */
    public static void loginNew(Activity game, PlatformServer server, String user, String password) {
        if (UserManager.getInstance().isLogin()) {
            tap(game, "logout");
            settle();
        }
        // The account gets a fixed phone number. A failed login throws with the latest toast so
        // the server's message shows in the report.
        server.addAccount(user, password, "13812345678");
        if (!login(game, user, password)) {
            throw new AssertionError("login failed: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** The demo's login button, then the login dialog's fields and button; gives whether it logged in. */
    public static boolean login(Activity game, String user, String password) {
        // 600 ms of real time is longer than the login's guard against a second call, so an
        // earlier tap can't swallow this one.
        pause(600);
        LoginDialog dialog = Player.logIn(game, user, password, FloatSteps::waitFor);
        // Stops on either outcome, a login or tv_login clickable again after the answer; the
        // result is read only after settle.
        waitFor(() -> UserManager.getInstance().isLogin() || view(dialog, "tv_login").isClickable());
        settle();
        return UserManager.getInstance().isLogin();
    }
}
