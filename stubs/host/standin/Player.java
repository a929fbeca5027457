// Stand-in for the player: opens the demo game screen, taps and types on it, waits for what it shows.
package standin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvivan.sdk.greatfoxsdkdemo.Game_Activity;
import com.obvivan.sdk.ui.LoginDialog;
import com.obvivan.sdk.ui.ObvivanDialogManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import static org.junit.Assert.assertNotNull;

/**
 * What the tests do on the demo screen as a player would: open it anew, find, tap and type views
 * by their id names, log in through the login dialog, wait for a dialog or a toast. Each wait is
 * the caller's own (a {@link Wait}): Screens.idleUntil moves the device clock with real time,
 * Screens.waitUntil leaves it still, and each area waits for its own time.
 */
public final class Player {

    private Player() {
    }

    /** Runs the main looper until the condition holds or the time is up; gives the condition. */
    public interface Wait {
        boolean until(BooleanSupplier condition);
    }

    /** The demo screen built anew (as at the game's next start), an earlier screen's account dialogs dropped. */
    public static ActivityController<Game_Activity> open() {
        dropDialogs();
        return Robolectric.buildActivity(Game_Activity.class,
                new Intent("greatfoxsdk.MAIN").setPackage("com.renravel.lmhy")).setup();
    }

    /** The SDK keeps its account dialogs for one screen: drops them. */
    public static void dropDialogs() {
        // A dialog still showing from another test's run throws once when dismissed, and then is not.
        for (int i = 0; i < 12; i++) {
            try {
                ObvivanDialogManager.ObjManager = new TreeMap<>();
                ObvivanDialogManager.onDestory();
                break;
            } catch (IllegalStateException ignored) {
            }
        }
    }

    /** The view of that id name on an Activity, in a Dialog or under a View, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T view(Object in, String id) {
        View root = in instanceof Activity ? ((Activity) in).getWindow().getDecorView()
                : in instanceof Dialog ? ((Dialog) in).getWindow().getDecorView() : (View) in;
        return (T) root.findViewById(root.getResources().getIdentifier(id, "id", "com.renravel.lmhy"));
    }

    public static void tap(Object in, String id) {
        view(in, id).performClick();
    }

    public static void type(Object in, String id, String text) {
        ((TextView) view(in, id)).setText(text);
    }

    public static String text(Object in, String id) {
        return ((TextView) view(in, id)).getText().toString();
    }

    /** The first view of that type under root whose text is this (any text when null), or null. */
    public static <T extends View> T find(View root, String text, Class<T> type) {
        if (type.isInstance(root) && (text == null || text.contentEquals(((TextView) root).getText()))) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), text, type);
            if (found != null) {
                return found;
            }
        }
        return null;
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

    /** The newest showing dialog of that class, once there is one (null if none came in time). */
    public static <T extends Dialog> T dialog(Class<T> type, Wait wait) {
        wait.until(() -> showing(type) != null);
        return showing(type);
    }

    /** The demo's login button, then the login dialog's fields and button; the answer is the caller's to await. */
    public static LoginDialog logIn(Activity game, String user, String password, Wait wait) {
        tap(game, "login");
        LoginDialog d = dialog(LoginDialog.class, wait);
        assertNotNull(Screens.describe(game), d);
        type(d, "edit_username", user);
        type(d, "edit_password", password);
        tap(d, "tv_login");
        return d;
    }

    /** The texts of the toasts shown after the mark (the size Screens.toasts() had then). */
    public static List<String> toasts(int mark) {
        List<String> shown = Screens.toasts();
        return shown.subList(Math.min(mark, shown.size()), shown.size());
    }

    /** Waits until a toast shown after the mark matches; gives whether one did. */
    public static boolean toast(int mark, Predicate<String> match, Wait wait) {
        return wait.until(() -> toasts(mark).stream().anyMatch(match));
    }
}
