package com.obvivan.sdk.floatball;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.framework.util.PlatformConfig;
import com.obvivan.sdk.greatfoxsdkdemo.Game_Activity;
import com.obvivan.sdk.ui.FloatWindowDialog;
import com.obvivan.sdk.ui.ObvivanDialogManager;
import com.obvivan.sdk.utils.UserManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.TreeMap;

import standin.PlatformServer;
import standin.Screens;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps: the demo screen, a login through its button and the login dialog, views by id or text. */
public final class FloatSteps {

    private FloatSteps() {
    }

    /** The demo screen, logged out, on a phone with an accelerometer and the float ball on as the config would. */
    public static ActivityController<Game_Activity> start() {
        dropDialogs();
        PlatformConfig.getInstance().setData("HH_SHOW_FLOAT_BALL", "true");
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<Game_Activity> game = Robolectric.buildActivity(Game_Activity.class,
                new Intent("greatfoxsdk.MAIN").setPackage("com.renravel.lmhy")).setup();
        Screens.idleUntil(() -> GfSDKConfig.isInit, 10000);
        if (UserManager.getInstance().isLogin()) {
            find(game.get().getWindow().getDecorView(), "logout").performClick();
            Screens.idleFor(100);
        }
        return game;
    }

    /** The SDK keeps its dialogs for one screen: those of another test's screen are dropped. */
    private static void dropDialogs() {
        FloatWindowDialog.DestoryInstance();
        for (int i = 0; i < 12; i++) {
            try {
                ObvivanDialogManager.ObjManager = new TreeMap<>();
                ObvivanDialogManager.onDestory();
                break;
            } catch (IllegalStateException ignored) {
                // a dialog of a finished screen throws once when dismissed
            }
        }
    }

    /**
     * Closes what a test left open: logs out (which stops the heartbeat) and lets the answers still
     * on their way arrive before the server stops, then drops the dialogs and the game screen.
     */
    public static void finish(ActivityController<Game_Activity> game) {
        if (UserManager.getInstance().isLogin()) {
            find(game.get().getWindow().getDecorView(), "logout").performClick();
        }
        Screens.idleFor(300);
        dropDialogs();
        game.pause().stop().destroy();
    }

    /** The float ball's window on the game's screen (logo and menu side by side). */
    public static ViewGroup ball(Activity game) {
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view != game.getWindow().getDecorView() && view instanceof ViewGroup && ((ViewGroup) view).getChildCount() == 2) {
                return (ViewGroup) view;
            }
        }
        return null;
    }

    /** The ball's logo, the side of the ball that is not the menu. */
    public static View logo(Activity game) {
        ViewGroup ball = ball(game);
        return ball.getChildAt(ball.getChildAt(0) instanceof FloatMenuView ? 1 : 0);
    }

    /** Taps the ball and waits for the panel (dialog 8) to show; answers its root view. */
    public static View openPanel(Activity game) {
        if (ball(game) == null) {
            throw new AssertionError("no ball: login=" + UserManager.getInstance().isLogin() + " show=" + FloatBallManager.getInstance().isShow()
                    + " views=" + ((ShadowWindowManagerImpl) Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE))).getViews()
                    + " act=" + com.obvivan.sdkplugin.GFSDKPlugin.getInstance().getActivity() + " game=" + game
                    + ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).map(d -> d.getClass() + Screens.texts(d.getWindow().getDecorView()).toString()).collect(java.util.stream.Collectors.toList())
                    + threads());
        }
        logo(game).performClick();
        Screens.idleUntil(() -> FloatWindowDialog.getInstance(null) != null && FloatWindowDialog.getInstance(null).isShowing(), 3000);
        Screens.idleFor(300);
        return FloatWindowDialog.getInstance(null).getWindow().getDecorView();
    }

    private static String threads() {
        StringBuilder sb = new StringBuilder();
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (e.getKey().getName().contains("AsyncTask") || e.getKey().getName().contains("pool")) {
                sb.append("\nTHREAD ").append(e.getKey().getName());
                for (int i = 0; i < Math.min(40, e.getValue().length); i++) {
                    sb.append("\n   ").append(e.getValue()[i]);
                }
            }
        }
        return sb.toString();
    }

    public static View find(View root, String id) {
        return root.findViewById(root.getResources().getIdentifier(id, "id", "com.renravel.lmhy"));
    }

    /** The shown view whose text is this, or null. */
    public static View withText(View root, String text) {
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

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static void type(View root, String id, String text) {
        ((EditText) find(root, id)).setText(text);
    }

    public static boolean visible(View root, String id) {
        return find(root, id).getVisibility() == View.VISIBLE;
    }

    /** Runs the looper until this toast shows. */
    public static boolean toast(String text) {
        return Screens.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    /** Types into the latest AlertDialog's edit box (if text is given) and taps a button; answers what the box held before. */
    public static String answer(int which, String text) {
        AlertDialog dialog = (AlertDialog) latestDialog();
        EditText input = firstEdit(dialog.getWindow().getDecorView());
        String before = input == null ? null : input.getText().toString();
        if (text != null) {
            input.setText(text);
        }
        dialog.getButton(which).performClick();
        Screens.idleFor(100);
        return before;
    }

    private static EditText firstEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEdit(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Logs out if needed, adds the account to the server, and logs it in. */
    public static void loginNew(Activity game, PlatformServer server, String user, String password) {
        if (UserManager.getInstance().isLogin()) {
            find(game.getWindow().getDecorView(), "logout").performClick();
            Screens.idleFor(100);
        }
        server.addAccount(user, password, "13812345678");
        login(game, user, password);
    }

    /** The demo's login button, then the login dialog's fields and button; answers whether it logged in. */
    public static boolean login(Activity game, String user, String password) {
        Screens.idleFor(600);
        find(game.getWindow().getDecorView(), "login").performClick();
        Screens.idleUntil(() -> loginDialog() != null, 3000);
        View root = loginDialog().getWindow().getDecorView();
        type(root, "edit_username", user);
        type(root, "edit_password", password);
        find(root, "tv_login").performClick();
        return Screens.idleUntil(() -> UserManager.getInstance().isLogin(), 3000);
    }

    private static Dialog loginDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && find(dialog.getWindow().getDecorView(), "tv_login") != null) {
                return dialog;
            }
        }
        return null;
    }
}
