/*
 * Implements the framework's user plugin by forwarding login, logout, activity lifecycle, float
 * ball control and callback registration to the GFGameSDKImpl singleton, with the current activity
 * taken from GFSDKPlugin. Login and logout are posted to that activity's UI thread, so GFSDKPlugin
 * must hold an activity when they are called. Activity results and permission results go to the
 * FloatWindowDialog for the same activity. Each resume first syncs the float ball and then runs
 * handleLoginCancel. Several hooks, such as onStart, onStop, initChannelSDK and setGameRoleInfo,
 * are left empty.
 */
package com.obvivan.sdkplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvivan.framework.plugin.IUserPlugin;
import com.obvivan.framework.util.GfLogUtil;
import com.obvivan.sdk.ObviVanSDK;
import com.obvivan.sdk.floatball.FloatBallManager;
import com.obvivan.sdk.ui.FloatWindowDialog;
import com.obvivan.sdk.utils.UserManager;
import com.obvivan.sdkplugin.bean.GFPayInfo;
import com.obvivan.sdkplugin.bean.GFUserInfo;
import com.obvivan.sdkplugin.sdkimpl.GFUserManager;

public class MayiUserPlugin extends IUserPlugin {

    private static String TAG = "MayiUserPlugin";

    /**
     * SDK initialisation happens here with the attached context, not in applicationOnCreate or
     * initChannelSDK, which are both empty.
     */
    @Override
    public void attachBaseContext(Context context) {
        // 初始化
        GFGameSDKImpl.getInstance().init(context);
    }

    @Override
    public void login() {
        GfLogUtil.d(TAG, "login");
        // The activity is read once to post the task and again inside it, so both reads depend on
        // GFSDKPlugin still holding an activity.
        GFSDKPlugin.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GFGameSDKImpl.getInstance().login(GFSDKPlugin.getInstance().getActivity());
            }
        });
    }

    @Override
    public void logout() {
        GfLogUtil.d(TAG, "logout");
        GFSDKPlugin.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The framework-side session in GFUserManager is cleared before ObviVanSDK's
                // logout starts, inside the same UI-thread task.
                GFUserManager.getInstance().logout();
                GFGameSDKImpl.getInstance().logout(GFSDKPlugin.getInstance().getActivity());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to the FloatWindowDialog instance for the current activity;
        // onRequestPermissionsResult below does the same.
        FloatWindowDialog.getInstance(GFSDKPlugin.getInstance().getActivity()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Activity activity) {
        GfLogUtil.d(TAG, "onCreate");
        GFGameSDKImpl.getInstance().onCreate(activity);
    }

    @Override
    public void onPause(Activity activity) {
        GFGameSDKImpl.getInstance().onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        GfLogUtil.d(TAG, "onResume");
        GFGameSDKImpl.getInstance().onResume(activity);
        // Runs after the float ball sync on every resume; see handleLoginCancel for when it
        // reports status 105.
        GFGameSDKImpl.getInstance().handleLoginCancel();
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
        GfLogUtil.d(TAG, "onDestroy");
        GFGameSDKImpl.getInstance().onDestroy(activity);
    }

    @Override
    public void exit(GFExitListener listener) {
        GfLogUtil.d(TAG, "exit");
        GFGameSDKImpl.getInstance().exit(GFSDKPlugin.getInstance().getActivity(), listener);
    }

    @Override
    public void applicationOnCreate(Context applicationContext) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        FloatWindowDialog.getInstance(GFSDKPlugin.getInstance().getActivity()).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onRestart(Activity activity) {
    }


    /**
     * 显示浮点按钮
     */
    @Override
    public void showFloat() {
        // Uses the same three checks as the shake listener: the SDK allows the ball, the user is
        // logged in, and the ball is not already shown. If any check fails, nothing happens.
        if (ObviVanSDK.getInstance().isShowFloatBall() && UserManager.getInstance().isLogin() && !FloatBallManager.getInstance().isShow()) {
            FloatBallManager.getInstance().showFloat(GFSDKPlugin.getInstance().getActivity());
        }
    }

    /**
     * 隐藏浮点按钮
     */
    @Override
    public void closeFloat() {
        // The ball is hidden only while the user is logged out, so for a logged-in user this call
        // leaves it visible. This matches the rule in GFGameSDKImpl.onResume.
        if (ObviVanSDK.getInstance().isShowFloatBall() && !UserManager.getInstance().isLogin()) {
            FloatBallManager.getInstance().hideFloat();
        }
    }

    /**
     * 设置登录回调
     *
     * @param callback
     */
    @Override
    public void setLoginCallback(GFCallback<GFUserInfo> callback) {
        GfLogUtil.d(TAG, "setLoginCallback");
        // Registration is passed straight through; the conversion from SDK types happens in
        // GFGameSDKImpl, as it does for the logout and pay setters below.
        GFGameSDKImpl.getInstance().setLoginCallback(callback);
    }

    /**
     * 设置退出登录回调
     *
     * @param callback
     */
    @Override
    public void setLogoutCallback(GFCallback<String> callback) {
        GfLogUtil.d(TAG, "setLogoutCallback");
        GFGameSDKImpl.getInstance().setLogoutCallback(callback);
    }

    /**
     * 设置支付回调
     *
     * @param callback
     */
    @Override
    public void setPayCallback(GFCallback<GFPayInfo> callback) {
        GfLogUtil.d(TAG, "setPayCallback");
        GFGameSDKImpl.getInstance().setPayCallback(callback);
    }

    /**
     * 调用初始化
     */
    @Override
    public void initChannelSDK() {

    }

    @Override
    public void setGameRoleInfo() {
    }

}
