package com.obvivan.sdkplugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.sdk.greatfoxsdkdemo.Game_Activity;
import com.obvivan.sdk.ui.ObvivanDialogManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.PlatformServer;
import standin.Screens;

import static org.junit.Assert.assertTrue;

/** The demo screen as a player uses it, for this package's tests. */
final class Demo {

    private Demo() {
    }

    static Game_Activity open() {
        GfSDKConfig.getInstance().setIsInit(false);
        ObvivanDialogManager.onDestory(); // the SDK's dialogs are kept for one screen: drop the last test's
        return Robolectric.buildActivity(Game_Activity.class,
                new Intent("greatfoxsdk.MAIN").setPackage("com.renravel.lmhy")).setup().get();
    }

    /** Opens the demo screen and waits until start-up has marked the SDK initialised. */
    static Game_Activity start() {
        Game_Activity activity = open();
        assertTrue(Screens.idleUntil(() -> GfSDKConfig.getInstance().isInit(), 10000));
        return activity;
    }

    static void click(Activity activity, String id) {
        activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName())).performClick();
    }

    static boolean toastIs(String text) {
        return Screens.toasts().contains(text);
    }

    /** Signs a new account in through the demo's login button and the login dialog. */
    static long login(Game_Activity activity, PlatformServer server, String username) {
        long userId = server.addAccount(username, "secret123", "13800000000");
        click(activity, "login");
        assertTrue(Screens.describe(activity), Screens.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) find(dialog, "edit_username")).setText(username);
        ((EditText) find(dialog, "edit_password")).setText("secret123");
        int before = Screens.toasts().size();
        find(dialog, "tv_login").performClick();
        assertTrue(Screens.describe(activity), Screens.idleUntil(() -> Screens.toasts().stream().skip(before)
                .anyMatch(t -> t.startsWith("登录成功")), 10000));
        return userId;
    }

    static View find(Dialog dialog, String id) {
        return dialog.findViewById(dialog.getContext().getResources().getIdentifier(id, "id", dialog.getContext().getPackageName()));
    }
}
