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
import standin.Screens;

/** The demo started as a person would, and what its account dialogs and toasts show. */
public final class AccountRun {

    public static final List<String> TOASTS = new ArrayList<>();

    private AccountRun() {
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
        TOASTS.clear();
        Activity a = launch();
        Screens.idleUntil(() -> GfSDKConfig.isInit, 10000);
        click(a, "logout");
        Screens.idleFor(100);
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
        Screens.idleFor(600); // GfPlatform.login drops a second call within 500 ms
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
        Screens.idleUntil(() -> type.isInstance(shown()), 10000);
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

    /** Waits until a toast whose text starts so has shown since start(). */
    public static boolean toast(String start) {
        return Screens.idleUntil(() -> {
            String t = ShadowToast.getTextOfLatestToast();
            if (t != null && !TOASTS.contains(t)) {
                TOASTS.add(t);
            }
            return TOASTS.stream().anyMatch(s -> s.startsWith(start));
        }, 10000);
    }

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
