package com.obvivan.sdkplugin.hongtu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvivan.framework.plugin.GfPay;
import com.obvivan.framework.plugin.GfUser;
import com.obvivan.framework.util.PlatformConfig;
import com.obvivan.sdk.greatfoxsdkdemo.Game_Activity;
import com.obvivan.sdkplugin.GFCallback;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.bean.GFPayInfo;
import com.obvivan.sdkplugin.bean.GFUserInfo;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Screens;

import static org.junit.Assert.assertTrue;

/** The demo screen run with channel plug-ins, for the channel tests. */
public final class Demo {

    /** Codes the game's callbacks got, and the last user. */
    public static final class Calls {
        public final List<Integer> codes = new CopyOnWriteArrayList<>();
        public volatile GFUserInfo user;
        final List<Object> wrappers = new CopyOnWriteArrayList<>();

        <T> GFCallback<T> add(GFCallback<T> wrapper) {
            wrappers.add(wrapper);
            return wrapper;
        }

        public boolean got(int code) {
            return Screens.idleUntil(() -> codes.contains(code), 10000);
        }
    }

    private Demo() {
    }

    /** Chooses the plug-ins as LOGINJAR/PAYJAR would, starts the demo screen and waits for the SDK's init. */
    public static Activity start(String userPlugin, String payPlugin) {
        GfUser.getInstance().setPlugin(userPlugin);
        GfPay.getInstance().setPlugin(payPlugin);
        Activity activity = Robolectric.buildActivity(Game_Activity.class,
                new Intent("greatfoxsdkdemo.MAIN").setPackage("com.renravel.lmhy")).setup().get();
        SharedPreferences data = activity.getSharedPreferences("data", 0);
        assertTrue(Screens.idleUntil(() -> data.contains("local_isl"), 10000));
        return activity;
    }

    /** Back to the config's plug-ins for the tests that follow. */
    public static void restore() {
        GfUser.getInstance().setPlugin(PlatformConfig.getInstance().getData("LOGINJAR", ""));
        GfPay.getInstance().setPlugin(PlatformConfig.getInstance().getData("PAYJAR", ""));
    }

    /** Clicks a demo button, recording what the game's callbacks get (also those the click sets). */
    public static Calls click(Activity activity, String id) {
        Calls calls = record(new Calls());
        activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName())).performClick();
        return record(calls);
    }

    /** Wraps the game's current callbacks (those not wrapped yet) so that a test sees every code they get. */
    public static Calls record(Calls calls) {
        GFSDKPlugin sdk = GFSDKPlugin.getInstance();
        GFCallback<GFUserInfo> login = sdk.getLoginCallback();
        GFCallback<String> logout = sdk.getLogoutCallback();
        GFCallback<GFPayInfo> pay = sdk.getPayCallback();
        if (!calls.wrappers.contains(login)) {
            sdk.setLoginCallback(calls.add((code, user) -> {
                calls.codes.add(code);
                calls.user = user;
                if (login != null) login.callback(code, user);
            }));
        }
        if (!calls.wrappers.contains(logout)) {
            sdk.setLogoutCallback(calls.add((code, data) -> {
                calls.codes.add(code);
                if (logout != null) logout.callback(code, data);
            }));
        }
        if (!calls.wrappers.contains(pay)) {
            sdk.setPayCallback(calls.add((code, info) -> {
                calls.codes.add(code);
                if (pay != null) pay.callback(code, info);
            }));
        }
        return calls;
    }

    /** The shown dialog (after waiting for one), or null. */
    public static Dialog dialog() {
        Screens.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The first view of this type under root whose text is this (any text when null). */
    public static <T extends View> T find(View root, String text, Class<T> type) {
        if (type.isInstance(root) && (text == null || text.contentEquals(((TextView) root).getText()))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), text, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
