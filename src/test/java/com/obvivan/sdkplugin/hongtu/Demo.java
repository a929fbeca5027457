package com.obvivan.sdkplugin.hongtu;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;

import com.obvivan.framework.plugin.GfPay;
import com.obvivan.framework.plugin.GfUser;
import com.obvivan.framework.util.PlatformConfig;
import com.obvivan.sdkplugin.GFCallback;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.bean.GFPayInfo;
import com.obvivan.sdkplugin.bean.GFUserInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Player;
import standin.Screens;

import static org.junit.Assert.assertTrue;

/** The demo screen run with channel plug-ins, for the channel tests. */
public final class Demo {

    private static final Player.Wait WAIT = c -> Screens.idleUntil(c, 10000);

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
            return WAIT.until(() -> codes.contains(code));
        }
    }

    private Demo() {
    }

    /** Chooses the plug-ins as LOGINJAR/PAYJAR would, starts the demo screen and waits for the SDK's init. */
    public static Activity start(String userPlugin, String payPlugin) {
        GfUser.getInstance().setPlugin(userPlugin);
        GfPay.getInstance().setPlugin(payPlugin);
        Activity activity = Player.open().get();
        SharedPreferences data = activity.getSharedPreferences("data", 0);
        assertTrue(WAIT.until(() -> data.contains("local_isl")));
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
        Player.tap(activity, id);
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

    /** The newest shown dialog (after waiting for one), or null. */
    public static Dialog dialog() {
        return Player.dialog(Dialog.class, WAIT);
    }
}
