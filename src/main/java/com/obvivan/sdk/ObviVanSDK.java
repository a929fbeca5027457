/*
 * Acts as the single entry point that game code calls for init, configuration lookup, login,
 * logout, payment and role reporting. init must run first, because it stores the application
 * context that the metadata and channel lookups use, and it registers platform callbacks. Most
 * settings are resolved in order from the channel parameters embedded by WalleChannelReader, then
 * PlatformConfig, then manifest meta-data. Login goes to GfPlatform, and logout clears local user
 * state. Payment first fetches coupons and then opens the order-confirm dialog.
 */
package com.obvivan.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.obvivan.GfPlatform;
import com.obvivan.framework.GfSDKConfig;
import com.obvivan.framework.util.GfLogUtil;
import com.obvivan.framework.util.PlatformConfig;
import com.obvivan.framework.util.UserDateCacheUtil;
import com.obvivan.sdk.bean.UserInfo;
import com.obvivan.sdk.floatball.FloatBallManager;
import com.obvivan.sdk.iface.ObviVanCallback;
import com.obvivan.sdk.listener.FkCallBack;
import com.obvivan.sdk.result.FkBaseResult;
import com.obvivan.sdk.result.FkLoginResult;
import com.obvivan.sdk.ui.ObvivanDialogManager;
import com.obvivan.sdk.ui.LoadingDialog;
import com.obvivan.sdk.ui.OrderConfirm;
import com.obvivan.sdk.utils.Logger;
import com.obvivan.sdk.utils.UserManager;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.bean.GFGameRoleInfo;
import com.obvivan.sdkplugin.bean.GFPayInfo;
import com.obvivan.sdkplugin.sdkimpl.api.Api;
import com.obvivan.sdkplugin.walle.WalleChannelReader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * 职责：用于处理外部的请求
 */
public class ObviVanSDK {

    private static ObviVanSDK sInstance;

    /**
     * Lazily created singleton; synchronized so that concurrent first calls still build only one
     * instance.
     */
    public static synchronized ObviVanSDK getInstance() {
        if (sInstance == null) {
            sInstance = new ObviVanSDK();
        }
        return sInstance;
    }

    /**
     * Each callback field is set by the host through its setter and stays null until then.
     */
    private ObviVanCallback<UserInfo> loginCallback;
    private ObviVanCallback<String> logoutCallback;
    private ObviVanCallback<GFPayInfo> payCallback;
    private String wxAppId;

    private Context applicationContext;

    /**
     * Returns the manifest meta-data Bundle, or null when the PackageManager or ApplicationInfo is
     * unavailable or the package is not found. metaData itself is null when the manifest declares
     * none, so callers check for null. It dereferences applicationContext, so init must have run.
     */
    private Bundle getMetaData() {
        try {
            PackageManager pm = applicationContext.getPackageManager();
            if (pm != null) {
                ApplicationInfo ai = pm.getApplicationInfo(applicationContext.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (ai != null) {
                    return ai.metaData;
                }
                Logger.log("getMetaData applicationInfo is null");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // if we can't find it in the manifest, just return null
            e.printStackTrace();
        }
        return null;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public void init(Context context) {
        applicationContext = context;
        Api.init();
        // When the platform reports an account change with code 0, the plugin logs out using its
        // current activity; any other code is ignored.
        GfPlatform.getInstance().setChangeAccountCallback(new FkCallBack<FkBaseResult>() {
            @Override
            public void onCallback(FkBaseResult data) {
                if (data.getCode() == 0) {
                    GFSDKPlugin.getInstance().logout(GFSDKPlugin.getInstance().getActivity());
                }
            }
        });

        GfPlatform.getInstance().setLoginCallback(new FkCallBack<FkLoginResult>() {
            @Override
            public void onCallback(FkLoginResult data) {
                data.getCode();
            }
        });
    }

    /**
     * Held in memory only, so getWxAppId returns null until this is called.
     */
    public void setWxAppId(String appId) {
        wxAppId = appId;
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public String getWalleParam(String key) {
        return WalleChannelReader.get(getApplicationContext(), key);
    }

    /**
     * 默认只要存储的名称和在wallet中的key保持一致即可，不需要两个不同的key
     */
    public String getParam(String key) {
        return getParam(key, key);
    }

    /**
     * A non-empty channel value wins. Otherwise the meta-data string under metaDataKey is
     * returned, which is null when the key is absent. The empty string comes back only when no
     * meta-data Bundle exists.
     */
    public String getParam(String key, String metaDataKey) {
        String value = getWalleParam(key);
        if (!TextUtils.isEmpty(value)) {
            return value;
        }

        Bundle bundle = getMetaData();
        if (bundle != null) {
            return bundle.getString(metaDataKey);
        }

        return "";
    }

    public String getChannelName() {
        return WalleChannelReader.getChannel(getApplicationContext());
    }

    /**
     * A non-empty channel value means debug only when it equals "true" exactly and
     * case-sensitively. Otherwise the manifest boolean HH_DEBUG is used. Any exception ends in
     * false.
     */
    public boolean isDebug() {
        try {
            String debug = getWalleParam("debug");
            if (!TextUtils.isEmpty(debug)) {
                return TextUtils.equals("true", debug);
            }

            Bundle bundle = getMetaData();
            if (bundle != null) {
                return bundle.getBoolean("HH_DEBUG");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Three-level lookup. The channel value must equal "true" exactly, while the PlatformConfig
     * value goes through Boolean.parseBoolean, which ignores case. So "True" turns the ball off
     * from the channel but on from the config.
     */
    public boolean isShowFloatBall() {
        try {
            String showFloatBall = getWalleParam("show_float_ball");
            if (!TextUtils.isEmpty(showFloatBall)) {
                return TextUtils.equals("true", showFloatBall);
            }

            String configShowFloatBall = PlatformConfig.getInstance().getData("HH_SHOW_FLOAT_BALL", "");
            if (!TextUtils.isEmpty(configShowFloatBall)) {
                return Boolean.parseBoolean(configShowFloatBall);
            }
            Bundle bundle = getMetaData();
            if (bundle != null) {
                return bundle.getBoolean("HH_SHOW_FLOAT_BALL");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Besides returning the host, this writes it into GfSDKConfig.HH_SDK_HOST. When the channel
     * has no value, the static is overwritten with the config value even if that is empty, and a
     * host taken from meta-data is returned without being stored.
     */
    public String getSDKHost() {
        String sdkHost = getWalleParam("sdk_host");
        if (!TextUtils.isEmpty(sdkHost)) {
            GfSDKConfig.HH_SDK_HOST= sdkHost;
            return sdkHost;
        }
        String configHost = PlatformConfig.getInstance().getData("HH_SDK_HOST", "");
        GfSDKConfig.HH_SDK_HOST = configHost;
        if (!TextUtils.isEmpty(configHost)) {
            return configHost;
        }
        Bundle bundle = getMetaData();
        return bundle != null ? String.valueOf(bundle.getString("HH_SDK_HOST")) : "";
    }

    /**
     * Same lookup and static side effect as getSDKHost, using "h5_sdk_host" and HH_H5_SDK_HOST.
     */
    public String getH5SDKHost() {
        String sdkHost = getWalleParam("h5_sdk_host");
        if (!TextUtils.isEmpty(sdkHost)) {
            GfSDKConfig.HH_H5_SDK_HOST= sdkHost;
            return sdkHost;
        }
        String configHost = PlatformConfig.getInstance().getData("HH_H5_SDK_HOST", "");
        GfSDKConfig.HH_H5_SDK_HOST = configHost;
        if (!TextUtils.isEmpty(configHost)) {
            return configHost;
        }
        Bundle bundle = getMetaData();
        return bundle != null ? String.valueOf(bundle.getString("HH_H5_SDK_HOST")) : "";
    }

    /**
     * Same lookup and static side effect as getSDKHost, using "official_host" and
     * HH_OFFICIAL_HOST.
     */
    public String getOfficialHost() {
        String officialHost = getWalleParam("official_host");
        if (!TextUtils.isEmpty(officialHost)) {
            GfSDKConfig.HH_OFFICIAL_HOST= officialHost;
            return officialHost;
        }
        String configHost = PlatformConfig.getInstance().getData("HH_OFFICIAL_HOST", "");
        GfSDKConfig.HH_OFFICIAL_HOST = configHost;
        if (!TextUtils.isEmpty(configHost)) {
            return configHost;
        }
        Bundle bundle = getMetaData();
        return bundle != null ? String.valueOf(bundle.getString("HH_OFFICIAL_HOST")) : "";
    }

    /**
     * The channel reader is looked up by reflection, so this builds and runs without that library.
     * A missing class or method, or a failed call, is logged and yields null. getChannel is
     * static, so it is invoked with a null receiver.
     */
    public String getHumeSDKChannel() {
        try {
            Class<?> clazz = Class.forName("com.bytedance.hume.readapk.HumeSDK");
            Method method = clazz.getMethod("getChannel", Context.class);
            return (String) method.invoke(null, getApplicationContext());
        } catch (Exception e) {
            Logger.log("call com.bytedance.hume.readapk.HumeSDK.getChannel method fail.");
        }
        return null;
    }

    public String getUserId() {
        return UserManager.getInstance().getUserId();
    }

    public ObviVanCallback<UserInfo> getLoginCallback() {
        return loginCallback;
    }

    public void setLoginCallback(ObviVanCallback<UserInfo> loginCallback) {
        this.loginCallback = loginCallback;
    }

    public void login(Activity activity) {
        GfPlatform.getInstance().login(activity);
    }

    public ObviVanCallback<String> getLogoutCallback() {
        return logoutCallback;
    }

    public void setLogoutCallback(ObviVanCallback<String> logoutCallback) {
        this.logoutCallback = logoutCallback;
    }

    /**
     * Order matters here. Auto-login is turned off first, then the logout callback receives
     * LOGOUT_SUCCESS with an empty message before UserManager's logout runs, and finally the float
     * ball is destroyed. With no callback set, only the local cleanup happens.
     */
    public void logout(Activity activity) {
        UserDateCacheUtil.setCanAutoLogin(false);
        if (getLogoutCallback() != null) {
            getLogoutCallback().callback(ObviVanCode.LOGOUT_SUCCESS, "");
        }
        // 账号注销需要讲用户信息
        UserManager.getInstance().logout();
        FloatBallManager.getInstance().destoryFloat();
        GfLogUtil.d("logout for mayi floatball destory");
    }

    public ObviVanCallback<GFPayInfo> getPayCallback() {
        return payCallback;
    }

    public void setPayCallback(ObviVanCallback<GFPayInfo> payCallback) {
        this.payCallback = payCallback;
    }


    /**
     * gfPayInfo must be non-null, since its order number is read at once. The loading dialog stays
     * up until onResponse dismisses it.
     */
    public void pay(Activity activity, GFPayInfo gfPayInfo) {
        String orderNo = gfPayInfo.getOrderNo();
        Logger.log("pay orderNo=" + orderNo);
        final LoadingDialog mLoadingDialog = new LoadingDialog(activity, "加载中...");
        mLoadingDialog.show();
        Api.getCoupons(orderNo, new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONArray res) {
                Logger.log("pay getCoupons=" + res);
                // The pay info and coupon list go into the OrderConfirm singleton before the
                // dialog opens, so the dialog has to find them already set.
                OrderConfirm.getInstance(activity).setGfPayInfo(gfPayInfo);
                OrderConfirm.getInstance(activity).setmCouponsJsonArr(res);
                ObvivanDialogManager.show(activity, 10);
            }

            @Override
            public void onSuccess(JSONObject res) {

            }

            @Override
            public void onFail() {
                // A coupon fetch failure is only logged; no pay callback is fired and no dialog is
                // shown.
                Logger.log("pay getCoupons onFail");
            }

            @Override
            public void onResponse() {
                mLoadingDialog.dismiss();
            }
        });
    }

    public void setGameRoleInfo(GFGameRoleInfo gfGameRoleInfo) {
        Log.w("ObviVanSDK","ObviVanSDK setGameRoleInfo"+gfGameRoleInfo);
        // Sends the role info to the server and ignores every outcome, so the caller gets no
        // success or failure signal.
        Api.setGameRoleInfo(gfGameRoleInfo, new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONArray res) {

            }

            @Override
            public void onSuccess(JSONObject res) {
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onResponse() {
            }
        });
    }
}
