/*
 * Declares what a channel SDK adapter has to supply: account actions (init, login, logout, exit),
 * three callback setters for pay, login and logout results, and hooks that forward the host
 * application's and Activity's lifecycle and system events. Every method returns void, so any
 * result an implementation produces must travel back through the GFCallback objects given to the
 * setters or through the GFExitListener passed to exit. The lifecycle hooks hand over the Activity
 * on each call instead of fixing one at construction.
 */
package com.obvivan.framework.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvivan.sdkplugin.GFCallback;
import com.obvivan.sdkplugin.GFExitListener;
import com.obvivan.sdkplugin.bean.GFPayInfo;
import com.obvivan.sdkplugin.bean.GFUserInfo;

public abstract class IUserPlugin {
    public IUserPlugin(){}
    /**
     * 初始化ChannelSDK
     */
    public abstract void initChannelSDK();

    /**
     * 退出接口
     * @param listener 回调
     */
    public abstract void exit(GFExitListener listener);

    /**
     * 登录接口
     */
    public abstract void login();

    /**
     * 登出接口
     */
    public abstract void logout();


    /**
     * Takes a plain Context rather than an Activity, unlike the activity hooks below.
     */
    public abstract void applicationOnCreate(Context application);

    public abstract void setPayCallback(GFCallback<GFPayInfo> payCallback);

    public abstract void setLoginCallback(GFCallback<GFUserInfo> loginCallback);

    public abstract void setLogoutCallback(GFCallback<String> logoutCallback);


    // ==================================================
    public abstract void onCreate(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onDestroy(Activity activity);

    /**
     * This hook and the permission, focus, configuration and state hooks below receive no
     * Activity, so an implementation that needs one has to keep it from an earlier hook such as
     * onCreate.
     */
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);


    public abstract void setGameRoleInfo();

    public abstract void attachBaseContext(Context base);

    public abstract void showFloat();

    public abstract void closeFloat();

    public abstract void onNewIntent(Activity activity, Intent intent);

    public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    public abstract void onWindowFocusChanged(boolean hasFocus);

    public abstract void onConfigurationChanged(Configuration newConfig);

    public abstract void onSaveInstanceState(Bundle outState);

    public abstract void onRestoreInstanceState(Bundle savedInstanceState);
}
