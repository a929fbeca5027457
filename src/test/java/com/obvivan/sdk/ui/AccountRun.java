package com.obvivan.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.sdk.greatfoxsdkdemo.Game_Activity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.PlatformServer;

/** The demo started as a person would, and what its account dialogs and toasts show. */
public final class AccountRun {

    public static final List<String> TOASTS = new ArrayList<>();

    private AccountRun() {
    }

    /**
     * Runs the main looper until the condition holds or the time is up, the SDK's clock moving
     * with real time (so its 1 s countdowns and 3 s polls run as on a device).
     */
    public static boolean idleUntil(java.util.function.BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            android.os.SystemClock.sleep(20);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    public static void idleFor(long ms) {
        idleUntil(() -> false, ms);
    }

    /** The demo screen once the SDK's start-up requests have answered, logged out, no dialog left. */
    public static Activity start() {
        // A dialog still showing from another test's run throws once when dismissed, and then is not.
        for (int i = 0; i < 12; i++) {
            try {
                ObvivanDialogManager.ObjManager = new java.util.TreeMap<>();
                ObvivanDialogManager.onDestory();
                break;
            } catch (IllegalStateException ignored) {
            }
        }
        clearToasts();
        Activity a = launch();
        idleUntil(() -> GfSDKConfig.isInit, 10000);
        click(a, "logout");
        idleFor(100);
        return a;
    }

    /** For @After: the account dialogs closed and dropped while their run is still on. */
    public static void finish(PlatformServer server) {
        ObvivanDialogManager.onDestory();
        server.stop();
    }

    /** The demo activity built anew (as at the game's next start, the SDK's state kept). */
    public static Activity launch() {
        return Robolectric.buildActivity(Game_Activity.class,
                new Intent("greatfoxsdk.MAIN").setPackage("com.renravel.lmhy")).setup().get();
    }

    public static void click(Activity a, String id) {
        a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName())).performClick();
    }

    /** The demo's login button, until a dialog of that class shows. */
    public static <T extends Dialog> T login(Activity a, Class<T> type) {
        idleFor(600); // GfPlatform.login drops a second call within 500 ms
        click(a, "login");
        return waitFor(type);
    }

    /** Logs in through the login dialog; the server's answer is awaited by the caller. */
    public static LoginDialog logIn(Activity a, String username, String password) {
        LoginDialog d = login(a, LoginDialog.class);
        type(d, "edit_username", username);
        type(d, "edit_password", password);
        tap(d, "tv_login");
        return d;
    }

    public static <T extends Dialog> T waitFor(Class<T> type) {
        idleUntil(() -> type.isInstance(shown()), 10000);
        return type.cast(shown());
    }

    /** The latest dialog shown, while it still shows. */
    public static Dialog shown() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T view(Dialog d, String id) {
        return (T) d.findViewById(d.getContext().getResources().getIdentifier(id, "id", "com.renravel.lmhy"));
    }

    public static String text(Dialog d, String id) {
        return ((TextView) view(d, id)).getText().toString();
    }

    public static void type(Dialog d, String id, String text) {
        ((TextView) view(d, id)).setText(text);
    }

    public static void tap(Dialog d, String id) {
        view(d, id).performClick();
    }

    /** Waits until a toast whose text starts so shows (counting those since start() or clearToasts()). */
    public static boolean toast(String start) {
        return idleUntil(() -> {
            if (ShadowToast.shownToastCount() != shownToasts) {
                shownToasts = ShadowToast.shownToastCount();
                TOASTS.add(String.valueOf(ShadowToast.getTextOfLatestToast()));
            }
            return TOASTS.stream().anyMatch(s -> s.startsWith(start));
        }, 10000);
    }

    public static void clearToasts() {
        TOASTS.clear();
        shownToasts = ShadowToast.shownToastCount();
    }

    private static int shownToasts;

    /** The name on the welcome toasts shown so far. */
    public static List<String> welcomed() {
        List<String> names = new ArrayList<>();
        for (android.widget.Toast t : org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getShownToasts()) {
            View name = t.getView() == null ? null : t.getView().findViewById(
                    t.getView().getResources().getIdentifier("txt_tip_name", "id", "com.renravel.lmhy"));
            if (name instanceof TextView) {
                names.add(((TextView) name).getText().toString());
            }
        }
        return names;
    }
}
