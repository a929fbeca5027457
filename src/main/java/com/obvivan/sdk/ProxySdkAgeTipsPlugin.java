/*
 * Drives an age-tips floating menu from plugin lifecycle events. After init succeeds it fetches
 * the tips text into a static field. When channel-package config arrives it stores the config and
 * shows the float menu, creating it if needed. Login success hides the menu, and logout shows it
 * again on the UI thread.
 */
package com.obvivan.sdk;

import android.app.Activity;

import com.obvivan.framework.plugin.IPublicPlugin;
import com.obvivan.sdk.agetips.floatview.FloatMenuManager;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.sdkimpl.api.Api;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProxySdkAgeTipsPlugin extends IPublicPlugin {
    JSONObject noticeData = null;

    /**
     * Replaced on every channelPackage call, with null included, since the assignment happens
     * before the null check.
     */
    public static JSONObject OBVIVAN_CHANNEL_PACKAGE_CONFIGDATA = new JSONObject();

    /**
     * Stays empty until the age-content request succeeds, and becomes empty again if the response
     * has no "content" key.
     */
    public static String AGETIPS_CONTENT = "";

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
    }


    @Override
    public void initSuccessData(JSONObject data) {
        super.initSuccessData(data);
        Api.getAgeContent(new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                AGETIPS_CONTENT = res.optString("content");
            }

            @Override
            public void onSuccess(JSONArray res) {

            }

            @Override
            public void onFail() {

            }

            @Override
            public void onResponse() {

            }
        });
    }

    @Override
    public void loginstart() {
        super.loginstart();
    }


    @Override
    public void channelPackage(JSONObject data) {
        super.channelPackage(data);
        OBVIVAN_CHANNEL_PACKAGE_CONFIGDATA = data;
        if (data != null) {
            // isCreateFloatView decides between showing the existing view and creating one with
            // the application context.
            if (FloatMenuManager.isCreateFloatView) {
                FloatMenuManager.getInstance().showFloatingView();
            } else {
                FloatMenuManager.getInstance().startFloatView(GFSDKPlugin.getInstance().getActivity().getApplicationContext());
            }
        }
    }

    @Override
    public void loginSuccess(JSONObject data) {
        super.loginSuccess(data);
        FloatMenuManager.getInstance().hideFloatingView();
    }

    @Override
    public void logout() {
        super.logout();
        // Posted to the UI thread because Android views may only be changed there.
        GFSDKPlugin.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (FloatMenuManager.isCreateFloatView) {
                    FloatMenuManager.getInstance().showFloatingView();
                } else {
                    FloatMenuManager.getInstance().startFloatView(GFSDKPlugin.getInstance().getActivity().getApplicationContext());
                }
            }
        });

    }

    @Override
    public void login() {
        super.login();
    }
}
