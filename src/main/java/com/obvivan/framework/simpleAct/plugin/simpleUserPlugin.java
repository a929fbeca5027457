/*
 * User plugin that forwards lifecycle and account calls to the simpleAct singleton and drives
 * FloatManager's floating view. onCreate caches the SDK's current activity in mActivity, starts
 * simpleAct and registers a float listener that opens CheckDataDialog with simpleAct.mIEvent.
 * initChannelSDK repeats the float setup using the cached activity and then shows the float, so it
 * depends on onCreate having run first. Resume, pause and destroy map to floatResume, floatPause
 * and floatDestroy. Logout reports success at once, and exit either asks through a dialog or
 * reports that no exit dialog is provided.
 */
package com.obvivan.framework.simpleAct.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.framework.floatviewex.FloatManager;
import com.obvivan.framework.plugin.IUserPlugin;
import com.obvivan.framework.simpleAct.myapplication.dialog.CheckDataDialog;
import com.obvivan.framework.simpleAct.simpleAct;
import com.obvivan.framework.util.GfLogUtil;
import com.obvivan.sdk.ObviVanCode;
import com.obvivan.sdkplugin.GFCallback;
import com.obvivan.sdkplugin.GFExitListener;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.bean.GFPayInfo;
import com.obvivan.sdkplugin.bean.GFUserInfo;
import com.obvivan.sdkplugin.sdkimpl.Logger;

public class simpleUserPlugin extends IUserPlugin {
    /**
     * Assigned only in onCreate; the float listeners and the guard in onResume read it.
     */
    private Activity mActivity;
    /**
     * Public and static; when it is false, exit skips its dialog and calls onNoExitProvide
     * instead.
     */
    public static boolean useSdkBackPressed = true;

    public simpleUserPlugin(Activity activity) {
        // Only simpleAct receives the activity here, so mActivity stays null until onCreate.
        simpleAct.getInstance().init(activity);
    }

    @Override
    public void initChannelSDK() {
        simpleAct.getInstance().initChannelSDK();
        // The debug flag is set again on every call.
        GfSDKConfig.HH_DEBUG = true;

        FloatManager.getInstance().setFloatViewListener(new FloatManager.FloatMangetListener() {
            @Override
            public void onFinished(int state, String msg) {
                // mActivity is read when the float view finishes, not when the listener is
                // registered; the state and msg arguments are ignored.
                new CheckDataDialog(mActivity, simpleAct.mIEvent).show();
            }
        });

        //float view 圖片資訊
        FloatManager.getInstance().setFloatIcon("icon");
        // Uses the cached activity, unlike showFloat, which fetches the SDK's current activity.
        FloatManager.getInstance().startFloatView(mActivity, true);
        showFloat();
    }

    @Override
    public void applicationOnCreate(Context context) {

    }

    @Override
    public void attachBaseContext(Context context) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void login() {
        Logger.log("login");

        // Login runs on the SDK's current activity, not on the activity passed to onCreate.
        simpleAct.getInstance().login(GFSDKPlugin.getInstance().getActivity());
    }

    @Override
    public void setLoginCallback(GFCallback<GFUserInfo> loginCallback) {
    }

    @Override
    public void logout() {
        Logger.log("logout");

        // The logout callback is fetched from GFSDKPlugin on each call; if it is null, logout only
        // logs.
        GFCallback<String> logoutCallback = GFSDKPlugin.getInstance().getLogoutCallback();
        if (logoutCallback != null) {
            logoutCallback.callback(ObviVanCode.LOGOUT_SUCCESS, "");
        }

        GfLogUtil.d( "simplePlugin:logout");
    }

    @Override
    public void setLogoutCallback(GFCallback<String> logoutCallback) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log("onActivityResult");
    }

    @Override
    public void setPayCallback(GFCallback<GFPayInfo> payCallback) {
    }

    @Override
    public void onCreate(Activity activity) {
        // mActivity comes from GFSDKPlugin, while the activity parameter goes to
        // simpleAct.onCreate and startFloatView.
        mActivity = GFSDKPlugin.getInstance().getActivity();
        Logger.log("onCreate");
        simpleAct.getInstance().onCreate(activity);

        FloatManager.getInstance().setFloatViewListener(new FloatManager.FloatMangetListener() {
            @Override
            public void onFinished(int state, String msg) {
                new CheckDataDialog(mActivity, simpleAct.mIEvent).show();
            }
        });

        //float view 圖片資訊
        FloatManager.getInstance().setFloatIcon("icon");
        FloatManager.getInstance().startFloatView(activity, true);
    }

    @Override
    public void onStart(Activity activity) {
        Logger.log("onStart");
    }

    @Override
    public void onResume(Activity activity) {
        Logger.log("onResume");
        // floatResume runs only after onCreate has cached an activity, and the activity passed is
        // fetched fresh from GFSDKPlugin.
        if (mActivity != null) {
            FloatManager.getInstance().floatResume(GFSDKPlugin.getInstance().getActivity()); //恢復
        }
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        Logger.log("onNewIntent");
    }

    @Override
    public void onPause(Activity activity) {
        Logger.log("onPause");
        // Unlike resume, pausing the float is not guarded by mActivity.
        FloatManager.getInstance().floatPause();
    }

    @Override
    public void onStop(Activity activity) {
        Logger.log("onStop");
    }

    @Override
    public void onDestroy(Activity activity) {
        Logger.log("onDestroy");
        FloatManager.getInstance().floatDestroy(); //結束
    }

    @Override
    public void onRestart(Activity activity) {
        Logger.log("onRestart");
    }

    @Override
    public void exit(final GFExitListener listener) {
        Logger.log("exit listener=" + listener);
        // A null listener makes exit a no-op apart from the log line.
        if (null != listener) {

            if (useSdkBackPressed) {
                AlertDialog.Builder builder = new AlertDialog.Builder(GFSDKPlugin.getInstance().getActivity());
                builder.setTitle("sdk发起退出游戏窗口");
                builder.setCancelable(true);
                // The positive button labelled "取消" has no listener, so it only closes the dialog;
                // the neutral "确定" button calls onExit.
                builder.setPositiveButton("取消", null);
                builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onExit();
                    }
                });
                // Because the dialog is cancelable, backing out of it calls neither onExit nor
                // onNoExitProvide.
                builder.show();
            } else {
                listener.onNoExitProvide();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.log("onRequestPermissionsResult");
    }

    @Override
    public void setGameRoleInfo() {

    }
    @Override
    public void showFloat() {
        // Shows the float on whichever activity GFSDKPlugin currently reports.
        FloatManager.getInstance().showFloat(GFSDKPlugin.getInstance().getActivity());
    }
    @Override
    public void closeFloat() {
        FloatManager.getInstance().closeFloat();
    }
}
