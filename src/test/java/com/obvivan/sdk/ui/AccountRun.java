/*
 * Static steps for the account dialog tests. start and restart build the demo activity. login,
 * logIn, waitFor and sendCode drive the dialogs, and toast, toasted, gameGot and welcomed read
 * what was shown. Toast checks look only from the toastsFrom index, which clearToasts sets to the
 * number of toasts shown so far. Call restart or clearToasts before the action whose toast is
 * awaited.
 */
package com.obvivan.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivan.framework.GfSDKConfig;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.PlatformServer;
import standin.Player;
import standin.Screens;

import static org.robolectric.Shadows.shadowOf;
import static standin.Player.*;

/** The demo started as a person would, and what its account dialogs and toasts show. */
public final class AccountRun {

    /**
     * Every wait that goes through Player uses this 10 s cap.
     */
    private static final Player.Wait WAIT = c -> idleUntil(c, 10000);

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
        // The condition never holds, so idleUntil runs for the full ms.
        idleUntil(() -> false, ms);
    }

    /** The demo screen once the SDK's start-up requests have answered, logged out, no dialog left. */
    public static Activity start() {
        // The config object is taken before the activity is built, and the wait ends when the SDK
        // puts a different one there. If it never changes, the wait simply runs out after 10 s.
        Object config = GfSDKConfig.OBVIVAN_CHANNEL_PACKAGE_CONFIGDATA;
        Activity a = restart();
        idleUntil(() -> GfSDKConfig.OBVIVAN_CHANNEL_PACKAGE_CONFIGDATA != config, 10000);
        tap(a, "logout");
        idleFor(100);
        return a;
    }

    /** The demo activity built anew, the account dialogs of an earlier one dropped (as at the game's next start). */
    public static Activity restart() {
        clearToasts();
        return open().get();
    }

    /** For @After: the account dialogs closed and dropped while their run is still on. */
    public static void finish(PlatformServer server) {
        ObvivanDialogManager.onDestory();
        server.stop();
    }

    /** The demo's login button, until a dialog of that class shows. */
    public static <T extends Dialog> T login(Activity a, Class<T> type) {
        idleFor(600); // GfPlatform.login drops a second call within 500 ms
        tap(a, "login");
        return waitFor(type);
    }

    /** Logs in through the login dialog; the server's answer is awaited by the caller. */
    public static LoginDialog logIn(Activity a, String username, String password) {
        idleFor(600);
        return Player.logIn(a, username, password, WAIT);
    }

    /** The newest showing dialog of that class, once there is one. */
    public static <T extends Dialog> T waitFor(Class<T> type) {
        return dialog(type, WAIT);
    }

    /** Types the phone (where the dialog asks for it), sends the code and gives the code the server sent. */
    public static String sendCode(PlatformServer server, Dialog d, String phone) {
        if (view(d, "edit_phone") != null) {
            // Only what follows the first '+' is typed, so "+123" becomes "123". With no '+',
            // indexOf gives -1 and the whole number is typed.
            type(d, "edit_phone", phone.substring(phone.indexOf('+') + 1));
        }
        // Clearing first makes sure the awaited code toast belongs to this send, not to an earlier
        // one.
        clearToasts();
        tap(d, "tv_send_code");
        toast("验证码已发送");
        return server.lastSmsCode(phone);
    }

    /** Opens the drop-down with its toggle view and gives the list it shows. */
    public static ListView dropDown(Dialog d, String toggleId) {
        tap(d, toggleId);
        idleFor(50);
        // The list is the content view of the newest popup the application has shown, so the
        // toggle must have opened its popup within the 50 ms idle.
        return (ListView) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView();
    }

    /** Taps the view of that id in the list's row at that position. */
    public static void tapRow(ListView list, int position, String id) {
        // The row is built by the adapter with no recycled view, then the view with that id inside
        // it is tapped.
        tap(list.getAdapter().getView(position, null, list), id);
    }

    /** Waits until no loading spinner shows (the dialog's requests have answered). */
    public static void settle() {
        idleFor(100);
        // The 100 ms idle lets a spinner appear first; otherwise the check could pass before the
        // request had even started.
        idleUntil(() -> showing(LoadingDialog.class) == null, 10000);
    }

    /** Waits until a toast whose text starts so shows (counting those since start() or clearToasts()). */
    public static void toast(String start) {
        if (!Player.toast(toastsFrom, s -> s.startsWith(start), WAIT)) {
            throw new AssertionError("no toast \"" + start + "\" in " + toasts(toastsFrom));
        }
    }

    /** Whether such a toast has shown (without waiting). */
    public static boolean toasted(String start) {
        return toasts(toastsFrom).stream().anyMatch(s -> s.startsWith(start));
    }

    /** The game's login callback (the demo's toast) got this account's user id and a cp token of it. */
    public static void gameGot(PlatformServer server, String username) throws Exception {
        toast("登录成功：userId=");
        // reduce keeps the last matching toast. Its cpToken is the text after "cpToken=", and the
        // server must map it back to the account's own id.
        String t = toasts(toastsFrom).stream().filter(x -> x.startsWith("登录成功")).reduce((x, y) -> y).get();
        String id = server.account(username).optString("id");
        if (!t.startsWith("登录成功：userId=" + id + ", cpToken=")
                || server.userIdOfCpToken(t.split("cpToken=")[1]) != Long.parseLong(id)) {
            throw new AssertionError(username + " (" + id + ") but " + t);
        }
    }

    public static void clearToasts() {
        toastsFrom = Screens.toasts().size();
    }

    /**
     * Index into Screens.toasts() from which toast checks look. It is static, so it carries over
     * between tests until start, restart or clearToasts resets it.
     */
    private static int toastsFrom;

    /** The name on the welcome toasts shown so far. */
    public static List<String> welcomed() {
        List<String> names = new ArrayList<>();
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // Only toasts with a custom view holding a txt_tip_name TextView count; plain text
            // toasts are skipped.
            View name = t.getView() == null ? null : view(t.getView(), "txt_tip_name");
            if (name instanceof TextView) {
                names.add(((TextView) name).getText().toString());
            }
        }
        return names;
    }
}
