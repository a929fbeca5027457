/*
 * Holds process-wide static state: the change-account, pay and login callbacks, the real-name flag
 * and an SDK-initialized flag. Any caller can set or read these through the static accessors. The
 * SDK flag is false until setSDKInitSuccess(true) is called.
 */
package com.obvivan.sdk;

import com.obvivan.sdk.listener.FkCallBack;
import com.obvivan.sdk.result.FkBaseResult;

public class GfConfigManager {
    private static FkCallBack<FkBaseResult> changeAccountCallback;
    private static FkCallBack sPayCallBack;
    private static FkCallBack sLoginCallback;
    public static boolean idno_check; //是否实名认证
    private static boolean sSDKInit;

    /**
     * Returns the current Unix time in whole seconds as text; integer division truncates, so 12345
     * ms becomes "12".
     */
    public static String getCreated() {
        long currentTime = System.currentTimeMillis();
        return String.valueOf(currentTime/1000);
    }

    public static void initConfig() {
    }

    public static boolean isSDKInit() {
        return sSDKInit;
    }

    public static void setSDKInitSuccess(boolean isInit) {
        sSDKInit = isInit;
    }


    public static FkCallBack<FkBaseResult> getChangeAccountCallback() {
        return changeAccountCallback;
    }

    public static void setChangeAccountCallback(FkCallBack<FkBaseResult> changeAccountCallback) {
        GfConfigManager.changeAccountCallback = changeAccountCallback;
    }

    public static FkCallBack getPayCallback() {
        return sPayCallBack;
    }

    public static void setPayCallback(FkCallBack payCallback) {
        GfConfigManager.sPayCallBack = payCallback;
    }

    public static FkCallBack getLoginCallback() {
        return sLoginCallback;
    }

    public static void setLoginCallback(FkCallBack loginCallback) {
        GfConfigManager.sLoginCallback = loginCallback;
    }
}
