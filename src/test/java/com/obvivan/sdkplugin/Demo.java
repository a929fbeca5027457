/*
 * Demo-screen steps for the sdkplugin tests. open starts the demo activity with the initialised
 * flag cleared, start waits until start-up sets it again, and login registers a new account on the
 * platform server and signs in through the demo's login dialog. login returns the server's user
 * id.
 */
package com.obvivan.sdkplugin;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.sdk.greatfoxsdkdemo.Game_Activity;

import standin.PlatformServer;
import standin.Player;
import standin.Screens;

import static org.junit.Assert.assertTrue;

/** The demo screen as a player uses it, for this package's tests. */
final class Demo {

    private static final Player.Wait WAIT = c -> Screens.idleUntil(c, 10000);

    private Demo() {
    }

    static Game_Activity open() {
        // The config singleton outlives a test, so without this reset a flag left by an earlier
        // test would let start return before this start-up finished.
        GfSDKConfig.getInstance().setIsInit(false);
        return Player.open().get();
    }

    /** Opens the demo screen and waits until start-up has marked the SDK initialised. */
    static Game_Activity start() {
        Game_Activity activity = open();
        assertTrue(WAIT.until(() -> GfSDKConfig.getInstance().isInit()));
        return activity;
    }

    /** Signs a new account in through the demo's login button and the login dialog. */
    static long login(Game_Activity activity, PlatformServer server, String username) {
        long userId = server.addAccount(username, "secret123", "13800000000");
        int mark = Screens.toasts().size();
        Player.logIn(activity, username, "secret123", WAIT);
        // On failure, the message describes what the activity was showing.
        assertTrue(Screens.describe(activity), Player.toast(mark, t -> t.startsWith("登录成功"), WAIT));
        return userId;
    }
}
