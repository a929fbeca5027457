package com.obvivan.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.sdk.greatfoxsdkdemo.Game_Activity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import standin.PlatformServer;

import standin.Screens;

import static org.robolectric.Shadows.shadowOf;

/** The demo started as a person would, and what its account dialogs and toasts show. */
public final class AccountRun {

    private AccountRun() {
    }

    /**
     * Runs the main looper until the condition holds or the time is up, the SDK's clock moving
     * with real time (so its 1 s countdowns and 3 s polls run as on a device).
     */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        return Screens.idleUntil(condition, timeoutMs);
    }

    public static void idleFor(long ms) {
        idleUntil(() -> false, ms);
    }

    /** The demo screen once the SDK's start-up requests have answered, logged out, no dialog left. */
    public static Activity start() {
        Object config = GfSDKConfig.OBVIVAN_CHANNEL_PACKAGE_CONFIGDATA;
        Activity a = restart();
        idleUntil(() -> GfSDKConfig.OBVIVAN_CHANNEL_PACKAGE_CONFIGDATA != config, 10000);
        click(a, "logout");
        idleFor(100);
        return a;
    }

    /** The demo activity built anew, the account dialogs of an earlier one dropped (as at the game's next start). */
    public static Activity restart() {
        // A dialog still showing from another test's run throws once when dismissed, and then is not.
        for (int i = 0; i < 12; i++) {
            try {
                ObvivanDialogManager.ObjManager = new TreeMap<>();
                ObvivanDialogManager.onDestory();
                break;
            } catch (IllegalStateException ignored) {
            }
        }
        clearToasts();
        return Robolectric.buildActivity(Game_Activity.class,
                new Intent("greatfoxsdk.MAIN").setPackage("com.renravel.lmhy")).setup().get();
    }

    /** For @After: the account dialogs closed and dropped while their run is still on. */
    public static void finish(PlatformServer server) {
        ObvivanDialogManager.onDestory();
        server.stop();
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

    /** The newest showing dialog of that class, once there is one. */
    public static <T extends Dialog> T waitFor(Class<T> type) {
        idleUntil(() -> showing(type) != null, 10000);
        return showing(type);
    }

    /** Types the phone (where the dialog asks for it), sends the code and gives the code the server sent. */
    public static String sendCode(PlatformServer server, Dialog d, String phone) {
        if (view(d, "edit_phone") != null) {
            type(d, "edit_phone", phone.substring(phone.indexOf('+') + 1));
        }
        clearToasts();
        tap(d, "tv_send_code");
        toast("验证码已发送");
        return server.lastSmsCode(phone);
    }

    /** Opens the drop-down with its toggle view and gives the list it shows. */
    public static ListView dropDown(Dialog d, String toggleId) {
        tap(d, toggleId);
        idleFor(50);
        return (ListView) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView();
    }

    /** Taps the view of that id in the list's row at that position. */
    public static void tapRow(ListView list, int position, String id) {
        View row = list.getAdapter().getView(position, null, list);
        row.findViewById(row.getResources().getIdentifier(id, "id", "com.renravel.lmhy")).performClick();
    }

    /** Waits until no loading spinner shows (the dialog's requests have answered). */
    public static void settle() {
        idleFor(100);
        idleUntil(() -> showing(LoadingDialog.class) == null, 10000);
    }

    /** The newest dialog of that class still showing, or null. */
    public static <T extends Dialog> T showing(Class<T> type) {
        List<Dialog> all = ShadowDialog.getShownDialogs();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (type.isInstance(all.get(i)) && all.get(i).isShowing()) {
                return type.cast(all.get(i));
            }
        }
        return null;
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
    public static void toast(String start) {
        if (!idleUntil(() -> toasted(start), 10000)) {
            throw new AssertionError("no toast \"" + start + "\" in " + toasts());
        }
    }

    /** Whether such a toast has shown (without waiting). */
    public static boolean toasted(String start) {
        return toasts().stream().anyMatch(s -> s.startsWith(start));
    }

    /** The game's login callback (the demo's toast) got this account's user id and a cp token of it. */
    public static void gameGot(PlatformServer server, String username) throws Exception {
        toast("登录成功：userId=");
        String t = toasts().stream().filter(x -> x.startsWith("登录成功")).reduce((x, y) -> y).get();
        String id = server.account(username).optString("id");
        if (!t.startsWith("登录成功：userId=" + id + ", cpToken=")
                || server.userIdOfCpToken(t.split("cpToken=")[1]) != Long.parseLong(id)) {
            throw new AssertionError(username + " (" + id + ") but " + t);
        }
    }

    public static void clearToasts() {
        toastsFrom = Screens.toasts().size();
    }

    private static int toastsFrom;

    /** The texts of the toasts shown since start() or clearToasts(). */
    private static List<String> toasts() {
        List<String> shown = Screens.toasts();
        return shown.subList(Math.min(toastsFrom, shown.size()), shown.size());
    }

    /** The name on the welcome toasts shown so far. */
    public static List<String> welcomed() {
        List<String> names = new ArrayList<>();
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            View name = t.getView() == null ? null : t.getView().findViewById(
                    t.getView().getResources().getIdentifier("txt_tip_name", "id", "com.renravel.lmhy"));
            if (name instanceof TextView) {
                names.add(((TextView) name).getText().toString());
            }
        }
        return names;
    }
}
