/*
 * Connects web-view features to the plugin lifecycle. At application start it watches app-wide
 * foreground and background switches and relays them to the current web view. openWebview routes a
 * JSON request either to a chat activity or to a window-managed page, with or without a title bar.
 * Activity results go to the web chrome client and then to the QQ logic, and permission results go
 * to the chrome client. A static helper reports whether the app is in the background or behind the
 * lock screen.
 */
package com.obvivan.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obvivan.framework.plugin.IPublicPlugin;
import com.obvivan.framework.util.GfLogUtil;
import com.obvivan.framework.util.StringUtil;
import com.obvivan.sdk.web_ui.WebViewWindowManager;
import com.obvivan.sdk.web_ui.activity.WebViewActivity;
import com.obvivan.sdk.web_ui.dialog.ObvivanViewFactory;
import com.obvivan.sdk.web_ui.tools.AppFrontBackHelper;
import com.obvivan.sdk.web_ui.view.ObviVanWebView;
import com.obvivan.sdk.web_ui.web_logic.ObviVanWebQQLogic;
import com.obvivan.sdk.web_ui.web_logic.ObviVanWebviewChromeClient;
import com.obvivan.sdkplugin.GFSDKPlugin;

import java.util.List;

import org.json.JSONObject;

/**
 * web 拓展类
 */
public class ProxySdkWebPlugin extends IPublicPlugin {

    /**
     * Gets the process Application from the ActivityThread class by reflection, so no Context is
     * needed. Any reflection failure is printed and, like a null result, ends in a
     * NullPointerException, so the method never returns null.
     */
    private static Application getApplicationByReflect() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object thread = activityThread.getMethod("currentActivityThread").invoke(null);
            Object app = activityThread.getMethod("getApplication").invoke(thread);
            if (app == null) {
                throw new NullPointerException("u should init first");
            }
            return (Application) app;
        } catch (Exception e) {
            e.printStackTrace();
        }
        throw new NullPointerException("u should init first");
    }

    @Override
    public void applicationOnCreate(Context context) {
        super.applicationOnCreate(context);
        // Registered on the Application, so app-wide foreground and background switches are seen.
        // Each switch is forwarded only to the web view ObvivanViewFactory reports as current, if
        // there is one.
        new AppFrontBackHelper().register(getApplicationByReflect(), new AppFrontBackHelper.OnAppStatusListener() {
            @Override
            public void onFront() {
                GfLogUtil.d("gfApplication", "由后台切换到前台");
                ObviVanWebView webView = ObvivanViewFactory.getCurView();
                if (webView != null) {
                    webView.onFront();
                }
            }

            @Override
            public void onBack() {
                GfLogUtil.d("gfApplication", "由前台切换到后台");
                ObviVanWebView webView = ObvivanViewFactory.getCurView();
                if (webView != null) {
                    webView.onBack();
                }
            }
        });
    }

    @Override
    public void openWebview(JSONObject _jsonData) {
        super.openWebview(_jsonData);
        // A null request does nothing. Missing keys give "" for strings and 0 for height and
        // width, and nextParam becomes the srcUrl passed to both page variants.
        if (_jsonData != null) {
            String type = _jsonData.optString("type");
            String url = _jsonData.optString("url");
            String title = _jsonData.optString("title");
            int height = _jsonData.optInt("height", 0);
            int width = _jsonData.optInt("width", 0);
            String srcUrl = _jsonData.optString("nextParam", "");

            // type "im" opens the chat activity with mode 1 and only the url; "inner_box" opens a
            // page without a title bar; any other type, including an empty one, opens a titled
            // page.
            if (!StringUtil.isEmpty(type) && type.equals("im")) {
                /**
                 * 进入im聊天页面
                 */
                WebViewActivity.start(GFSDKPlugin.getInstance().getActivity(), 1, url, "", 0, 0);
            } else if (!StringUtil.isEmpty(type) && type.equals("inner_box")) {
                /**
                 * 进入web详情页面
                 */
                WebViewWindowManager.getInstance().setActivity(GFSDKPlugin.getInstance().getActivity());
                // The manager's activity is refreshed from GFSDKPlugin right before each page is
                // opened, in both page branches.
                WebViewWindowManager.openHtmlNotitleBarPage(url, height, width, 1, srcUrl);

            } else {
                /**
                 * 进入web详情页面
                 */
                WebViewWindowManager.getInstance().setActivity(GFSDKPlugin.getInstance().getActivity());
                WebViewWindowManager.openHtmlWithTitleBarPage(url, title, height, width, 1, srcUrl);
            }
        }
    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
    }

    @Override
    public void onStart(Activity activity) {
        super.onResume(activity);
    }

    /**
     * app是否处于后台（或锁屏状态）
     */
    @SuppressWarnings("deprecation")
    public static boolean isBackground(Context context) {
        // Finds this app's own process by package name. Any importance other than FOREGROUND or
        // VISIBLE counts as background, so 400 returns true. At 100 or 200 the result is whether
        // the keyguard is restricting input, so a locked screen also counts as background. If the
        // process is not listed, the method returns false.
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (TextUtils.equals(appProcess.processName, context.getPackageName())) {
                /*
                BACKGROUND=400 EMPTY=500 FOREGROUND=100
                GONE=1000 PERCEPTIBLE=130 SERVICE=300 VISIBLE=200
                 */
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                    return true;
                } else {
                    return keyguardManager.inKeyguardRestrictedInputMode();
                }
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chrome client is called first and the QQ logic second; both receive the same
        // unchanged request code, result code and data.
        ObviVanWebviewChromeClient.getInstance().onActivityResult(requestCode, resultCode, data);
        // 从QQ返回时关闭等待页
        ObviVanWebQQLogic.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are passed on together with the current host activity taken from
        // GFSDKPlugin.
        ObviVanWebviewChromeClient.getInstance().onRequestPermissionsResult(GFSDKPlugin.getInstance().getActivity(),requestCode, permissions, grantResults);
    }
}
