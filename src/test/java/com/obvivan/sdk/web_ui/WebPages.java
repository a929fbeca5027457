/*
 * Shared steps for the web_ui tests. loggedIn and done bracket each test, and the other helpers
 * reach into ObviVanDialogManager's stack and the Robolectric shadow of a dialog's WebView. A test
 * reads what the SDK told a page from the WebView's last loaded URL. It plays the page's side
 * through the object the SDK registered as the JavaScript interface "android". Work the SDK posts
 * to the main looper runs only when idle is called.
 */
package com.obvivan.sdk.web_ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;

import com.obvivan.sdk.greatfoxsdkdemo.Game_Activity;
import com.obvivan.framework.GfSDKConfig;
import com.obvivan.sdk.utils.UserManager;
import com.obvivan.sdk.web_ui.dialog.ObviVanDialog;
import com.obvivan.sdk.web_ui.dialog.ObviVanDialogManager;
import com.obvivan.sdk.web_ui.web_logic.ObviVanJSInteractive;

import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import standin.PlatformServer;
import standin.Player;
import standin.Screens;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The demo screen after a login, and what a test reads from the SDK's web pages. */
final class WebPages {

    /**
     * Captured at class load, before loggedIn renames the thread, so done can put the runner's
     * name back.
     */
    private static final String MAIN_NAME = Thread.currentThread().getName();
    /**
     * Polls with the main looper idling for up to 10 s.
     */
    private static final Player.Wait WAIT = c -> Screens.idleUntil(c, 10000);

    private WebPages() {
    }

    /** Demo screen, signed in through its login dialog, role reported; no page open yet. */
    static ActivityController<Game_Activity> loggedIn(PlatformServer server) {
        // the SDK asks for the main thread by its name, as on a device
        Thread.currentThread().setName("main");
        // the SDK's singletons outlive a test: drop the last test's pages and IM token (and, opening, its dialogs)
        WebViewWindowManager.closeAllDialog();
        UserManager.getInstance().setImToken(null);
        server.addAccount("webuser", "secret1", "13800000000");
        ActivityController<Game_Activity> controller = Player.open();
        Activity game = controller.get();
        // Start-up marks the SDK initialised asynchronously; the login dialog is used only after
        // that.
        WAIT.until(() -> GfSDKConfig.isInit);
        // an earlier test's login (and its auto-login) would skip the dialog; taps 500 ms apart
        Player.tap(game, "logout");
        // Idles past the 500 ms gap, so the next tap is not dropped as too soon after the logout
        // tap.
        Screens.idleFor(600);
        // Only toasts shown after this count are searched, so a success toast from an earlier
        // login cannot match.
        int mark = Screens.toasts().size();
        Player.logIn(game, "webuser", "secret1", WAIT);
        assertTrue(Player.toast(mark, t -> t.startsWith("登录成功"), WAIT));
        // Reports the role, which the IM URL's meta later carries.
        Player.tap(game, "createRoleInfo");
        return controller;
    }

    static void done(PlatformServer server) {
        Thread.currentThread().setName(MAIN_NAME);
        server.stop();
    }

    /** Toasts are posted from a new thread; waits until one with this text has shown. */
    static boolean toast(String text) {
        // Mark 0 means any toast since the process began can match.
        return Player.toast(0, text::equals, c -> Screens.idleUntil(c, 5000));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<ObviVanDialog> stack() {
        return ObviVanDialogManager.getInstance().getDialogs();
    }

    static ObviVanDialog top() {
        // The newest page is last in the manager's list; this throws if no page is open.
        return stack().get(stack().size() - 1);
    }

    static WebView web(Dialog page) {
        return Player.view(page, "web_content");
    }

    /** The last URL the page's WebView was told to load (pages hear the SDK through javascript: URLs). */
    static String js(Dialog page) {
        return shadowOf(web(page)).getLastLoadedUrl();
    }

    static ObviVanJSInteractive bridge(Dialog page) {
        // The cast holds only while the SDK registers its ObviVanJSInteractive under the name
        // "android".
        return (ObviVanJSInteractive) shadowOf(web(page)).getJavascriptInterface("android");
    }

    /** The page's script calls window.android.wakeUpNativeObject(json). */
    static void call(Dialog page, String json) {
        bridge(page).wakeUpNativeObject(json);
        // Idling lets the SDK's reply load before a test reads it with js.
        idle();
    }

    /** The JSON argument of a javascript:callback('...') URL, with the JS string escapes undone. */
    static JSONObject arg(String url) throws Exception {
        // Takes the text between the first "('" and the last "')". The loop then drops each
        // backslash and keeps the next character as it stands, so \' becomes ' and \\ becomes \.
        // For example, javascript:cb('{"a":"it\'s"}') yields {"a":"it's"}.
        String quoted = url.substring(url.indexOf("('") + 2, url.lastIndexOf("')"));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < quoted.length(); i++) {
            char c = quoted.charAt(i);
            sb.append(c == '\\' ? quoted.charAt(++i) : c);
        }
        return new JSONObject(sb.toString());
    }
}
