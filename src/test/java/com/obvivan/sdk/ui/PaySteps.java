/*
 * Shared steps for the pay tests, built on the Player and Screens helpers: a timed wait, a fresh
 * login, the pay button up to the confirm dialog, and a coupon row's pick button.
 */
package com.obvivan.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.obvivan.sdk.utils.UserManager;

import java.util.function.BooleanSupplier;

import standin.PlatformServer;
import standin.Player;
import standin.Screens;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Shared steps of the pay tests: a login through the demo screen, an order up to its cashier. */
final class PaySteps {

    /**
     * The wait handed to Player for dialogs and login: settle with a 30 s limit.
     */
    private static final Player.Wait WAIT = c -> settle(c, 30000);

    private PaySteps() {
    }

    /**
     * Runs the main looper while real time passes, until the condition holds or the time is up.
     * The SDK's clock stays where it is, so its timed polls run only when a test moves it on.
     */
    static boolean settle(BooleanSupplier condition, long timeoutMs) {
        return Screens.waitUntil(condition, timeoutMs);
    }

    static void pause(long ms) {
        // A condition that never holds makes settle run the looper for the whole time given.
        settle(() -> false, ms);
    }

    /** Waits for a shown dialog of this class and gives it. */
    static <T extends Dialog> T await(Class<T> type) {
        T dialog = Player.dialog(type, WAIT);
        // When no dialog showed within the wait, this fails with the dialog class's simple name.
        assertNotNull(type.getSimpleName(), dialog);
        return dialog;
    }

    /** Logs out if needed, then logs a new account in through the demo's login button and the login dialog. */
    static void login(Activity game, PlatformServer server) {
        // Logging out first lets each caller add and log in "payer" from a clean session.
        if (UserManager.getInstance().isLogin()) {
            Player.tap(game, "logout");
        }
        server.addAccount("payer", "secret1", "13800000001");
        Player.logIn(game, "payer", "secret1", WAIT);
        assertTrue("login", WAIT.until(() -> UserManager.getInstance().isLogin()));
    }

    /** The demo's pay button, up to the order confirm dialog. */
    static OrderConfirm order(Activity game) {
        Player.tap(game, "pay");
        return await(OrderConfirm.class);
    }

    /** The pick button of the i-th coupon row. */
    static View coupon(Dialog confirm, int i) {
        // The first child of "layoutcontiner" holds one row per coupon; row i's pick button is
        // rb_discount_btn.
        ViewGroup rows = (ViewGroup) ((ViewGroup) Player.view(confirm, "layoutcontiner")).getChildAt(0);
        return Player.view(rows.getChildAt(i), "rb_discount_btn");
    }
}
