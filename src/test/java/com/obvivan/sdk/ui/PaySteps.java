package com.obvivan.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obvivan.sdk.greatfoxsdkdemo.Game_Activity;
import com.obvivan.sdk.utils.UserManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import standin.PlatformServer;
import standin.Screens;

import static org.junit.Assert.assertTrue;

/** Shared steps of the pay tests: the demo screen, a login through it, an order up to its cashier. */
final class PaySteps {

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
        settle(() -> false, ms);
    }

    /** The demo screen; dialogs an earlier test left behind are dropped first, as the SDK does. */
    static Activity start() {
        ObvivanDialogManager.onDestory();
        return Robolectric.buildActivity(Game_Activity.class,
                new Intent("greatfoxsdk.MAIN").setPackage("com.renravel.lmhy")).setup().get();
    }

    static View find(View root, String id) {
        return root.findViewById(root.getResources().getIdentifier(id, "id", "com.renravel.lmhy"));
    }

    static View find(Dialog dialog, String id) {
        return find(dialog.getWindow().getDecorView(), id);
    }

    static void click(Activity game, String id) {
        find(game.getWindow().getDecorView(), id).performClick();
    }

    static String text(Dialog dialog, String id) {
        return ((TextView) find(dialog, id)).getText().toString();
    }

    /** Waits for a shown dialog of this class and gives it. */
    static <T extends Dialog> T await(Class<T> type) {
        assertTrue(type.getSimpleName(), settle(() -> type.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().isShowing(), 30000));
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** Logs out if needed, then logs a new account in through the demo's login button and the login dialog. */
    static void login(Activity game, PlatformServer server) {
        if (UserManager.getInstance().isLogin()) {
            click(game, "logout");
        }
        server.addAccount("payer", "secret1", "13800000001");
        click(game, "login");
        Dialog dialog = await(LoginDialog.class);
        ((EditText) find(dialog, "edit_username")).setText("payer");
        ((EditText) find(dialog, "edit_password")).setText("secret1");
        find(dialog, "tv_login").performClick();
        assertTrue("login", settle(() -> UserManager.getInstance().isLogin(), 30000));
    }

    /** The demo's pay button, up to the order confirm dialog. */
    static OrderConfirm order(Activity game) {
        click(game, "pay");
        return await(OrderConfirm.class);
    }

    /** The pick button of the i-th coupon row. */
    static View coupon(Dialog confirm, int i) {
        ViewGroup rows = (ViewGroup) ((ViewGroup) find(confirm, "layoutcontiner")).getChildAt(0);
        return find(rows.getChildAt(i), "rb_discount_btn");
    }
}
