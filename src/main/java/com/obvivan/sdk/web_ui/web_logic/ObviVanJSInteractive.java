/*
 * Connects JavaScript running in an SDK WebView to native actions. Pages send a JSON command to
 * wakeUpNativeObject, and its numeric "type" picks an action: page navigation, toasts, the dialer,
 * the clipboard, device info, key-value storage or logout. Separate bridge methods cover keyboard
 * metrics, back handling, permission consent, recording and payment dialogs. Data goes back
 * through callJS, which posts a javascript: URL naming a callback the page supplied, so any
 * request that expects a reply must carry a "callback" field. Most actions use
 * WebViewWindowManager's current activity at call time rather than one held here, and the static
 * fields are shared by every instance.
 */
package com.obvivan.sdk.web_ui.web_logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.obvivan.framework.plugin.GfStatistics;
import com.obvivan.framework.util.AppInfo;
import com.obvivan.framework.util.GfLogUtil;
import com.obvivan.framework.util.GfMsgUtil;
import com.obvivan.framework.util.PlatformConfig;
import com.obvivan.framework.util.SharePreferencesHelper;
import com.obvivan.framework.util.StringUtil;
import com.obvivan.framework.util.ThreadUtil;
import com.obvivan.framework.util.ToastUtil;
import com.obvivan.sdk.web_ui.WebViewWindowManager;
import com.obvivan.sdk.web_ui.activity.WebViewActivity;
import com.obvivan.sdk.web_ui.dialog.ObviVanDialogManager;
import com.obvivan.sdk.ui.WebViewDialog;
import com.obvivan.sdk.web_ui.tools.ClipboardUtils;
import com.obvivan.sdk.web_ui.tools.DensityUtil;
import com.obvivan.sdk.web_ui.tools.ToolsUtils;
import com.obvivan.sdk.web_ui.tools.WeakReferenceWrapper;
import com.obvivan.sdk.web_ui.view.ObviVanTitleBarView;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.bean.GFDeviceInfo;
import com.obvivan.sdkplugin.sdkimpl.Logger;
import com.obvivan.sdkplugin.sdkimpl.utils.CheckSimulator;
import com.obvivan.sdkplugin.sdkimpl.utils.DeviceUtils;
import com.obvivan.sdkplugin.sdkimpl.utils.PhoneInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is bound to one WebView, the next-page parameter it was opened with, and an
 * optional title bar, while page and activity state lives in WebViewWindowManager.
 */
public class ObviVanJSInteractive {
    private static String TAG = ObviVanJSInteractive.class.getSimpleName();
    /**
     * Written only by goBack from JavaScript and shared across all pages, so whichever page called
     * goBack last decides the values; they stay false and "" until a page reports.
     */
    public static boolean mCanGoback = false;
    public static String mUrlOrExit = "";
    /**
     * Nothing in this class assigns these two fields, so the getters return whatever was last
     * stored elsewhere, or 0 by default.
     */
    public static int keyboardHeight;
    public static float keyboardHeightPercent;
    /**
     * Command codes are grouped by hundreds: 1xx change the page stack, 2xx are UI or system
     * actions, 3xx read or store data, 4xx are miscellaneous and 5xx are account related.
     */
    private final int TYPE_ADD_NEW_PAGE = 100;
    private final int TYPE_CLOSE_PAGE = 101;
    private final int TYPE_CLOSE_BOTTOM_PAGE = 102;
    private final int TYPE_CLOSE_ALL_PAGE = 103;
    private final int TYPE_DEL_WEB_PAGE = 104;

    private final int TYPE_OPEN_ALERT_MSG = 200;
    private final int TYPE_CALL_QQ_SERVICE = 201;
    private final int TYPE_CALL_PHONE = 202;
    private final int TYPE_SET_NAV_TITLE = 203;

    private final int TYPE_GET_DEVICE_INFO = 301;
    private final int TYPE_SAVE_H5_DATA = 302;
    private final int TYPE_GET_LOCAL_DATA = 303;
    private final int TYPE_GET_CURRENT_EXTRA_PARAM = 304;

    private final int TYPE_DOWN_ANDROID_APP = 400;
    private final int TYPE_COPY_INFO = 401;
    private final int TYPE_ACTION_STATISTICS = 402;
    private final int TYPE_SEND_LOGOUT_NOTICE = 501;
    private final int TYPE_QUERY_ORDER_DATA = 502;
    /**
     * JSON text given to this page when it was opened; type 304 returns it to the page as
     * "paramDic", and an empty value becomes an empty object.
     */
    private final String mNextParam;
    private final ObviVanTitleBarView mObviVanTitleBarView;
    /**
     * Created lazily on the first save or load and reused afterwards; it is opened from the
     * application context, so stored values do not depend on any activity.
     */
    private SharedPreferences sp;
    /**
     * Held weakly so the bridge does not keep a finished activity reachable; callPayment replaces
     * it with the current activity on every call.
     */
    private WeakReferenceWrapper<Activity> mActivityRef;
    private WebView mWebView;

    public ObviVanJSInteractive(WebView webView, String nextParam, ObviVanTitleBarView obviVanTitleBarView) {
        this.mWebView = webView;
        this.mNextParam = nextParam;
        this.mObviVanTitleBarView = obviVanTitleBarView;
        this.mActivityRef = new WeakReferenceWrapper<Activity>(WebViewWindowManager.getInstance().getActivity());
    }

    /**
     * Runs on the WebView's bridge thread rather than the main thread, which is why UI work below
     * is posted with executeOnMain. Any exception, such as invalid JSON or a required field
     * missing for getString or getInt, is caught by the outer handler and only printed, so the
     * page receives no callback and no error.
     */
    @JavascriptInterface
    public void wakeUpNativeObject(String command) {
        GfLogUtil.d(TAG, "wakeUpNativeObject json = " + command);
        try {
            JSONObject json = new JSONObject(command);
            // optInt yields 0 when "type" is absent; 0 matches no case and ends in the default
            // log.
            final int type = json.optInt("type");

            ObviVanDialogManager.getInstance().getDialogs().size();

            switch (type) {
                case TYPE_SEND_LOGOUT_NOTICE:
                    // 发送登出通知
                    WebViewWindowManager.closeAllDialog();
                    Activity activity = WebViewWindowManager.getInstance().getActivity();
                    // The check against the plugin's own activity keeps the host activity open, so
                    // only a separate WebViewActivity is finished; cases 101, 103 and 104 repeat
                    // the same guard.
                    if (activity != null && activity instanceof WebViewActivity) {
                        if (GFSDKPlugin.getInstance().getActivity() != activity) {
                            activity.finish();
                        }
                    }
                    // Logout is posted to the main thread after the dialogs are closed and the
                    // activity finish is requested, and it reads the current activity only when it
                    // runs.
                    ThreadUtil.executeOnMain(new TimerTask() {
                        @Override
                        public void run() {
                            GFSDKPlugin.getInstance().logout(WebViewWindowManager.getInstance().getActivity());
                        }
                    });
                    break;

                case TYPE_ADD_NEW_PAGE:
                    // 打开新页面
                    openNewView(json);

                    break;
                case TYPE_CLOSE_PAGE:
                    // 关闭指定数量的页面
                    int num = json.getInt("num");
                    for (int i = 0; i < num; i++) {
                        WebViewWindowManager.closeDialog();
                    }
                    Activity activity1 = WebViewWindowManager.getInstance().getActivity();
                    if (activity1 != null && activity1 instanceof WebViewActivity) {
                        if (GFSDKPlugin.getInstance().getActivity() != activity1) {
                            // An activity that is already finishing is left alone instead of
                            // having finish requested twice.
                            if (activity1.isFinishing()) {
                                return;
                            }
                            activity1.finish();
                        }
                    }
                    break;
                case TYPE_CLOSE_BOTTOM_PAGE:
                    // 关闭一个页面
                    WebViewWindowManager.closeBeforeDialog();
                    break;
                case TYPE_CLOSE_ALL_PAGE:
                    // 关闭所有页面
                    WebViewWindowManager.closeAllDialog();
                    Activity activity2 = WebViewWindowManager.getInstance().getActivity();
                    if (activity2 != null && activity2 instanceof WebViewActivity) {
                        if (GFSDKPlugin.getInstance().getActivity() != activity2) {
                            activity2.finish();
                        }
                    }
                    break;
                case TYPE_DEL_WEB_PAGE:
                    // 关闭指定下标页面
                    int index = json.getInt("index");
                    WebViewWindowManager.closeIndexDialog(index);
                    Activity activity3 = WebViewWindowManager.getInstance().getActivity();
                    if (activity3 != null && activity3 instanceof WebViewActivity) {
                        if (GFSDKPlugin.getInstance().getActivity() != activity3) {
                            activity3.finish();
                        }
                    }
                    break;

                case TYPE_OPEN_ALERT_MSG:
                    // 显示提示框
                    final String msgContent = json.getString("msgContent");

                    // An empty message shows nothing, while a missing "msgContent" key throws and
                    // aborts the command.
                    if (!TextUtils.isEmpty(msgContent)) {
                        ToastUtil.showToast(WebViewWindowManager.getInstance().getActivity(), msgContent);
                    }

                    break;
                case TYPE_CALL_QQ_SERVICE:
                    // 打开qq
                    String customQ = json.getString("customQ");
                    String customUrl = json.getString("customUrl");
                    // Both keys are required. URLs containing that fragment go to init with the
                    // URL alone, and all others go to webQQOperate together with the customQ
                    // value.
                    if (customUrl.contains("wpa.b.qq")) {
                        ObviVanWebQQLogic.init(customUrl);
                    } else {
                        ObviVanWebQQLogic.webQQOperate(WebViewWindowManager.getInstance().getActivity(), customUrl, null, customQ);
                    }

                    break;
                case TYPE_CALL_PHONE:
                    // 打电话
                    try {
                        String phone = json.getString("phone");
                        if (!StringUtil.isEmpty(phone)) {
                            // ACTION_DIAL only opens the dialer with the number filled in and
                            // places no call.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                            // NEW_TASK is set so the dialer starts as its own task, separate from
                            // the SDK's web page stack.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            WebViewWindowManager.getInstance().getActivity().startActivity(intent);
                        }

                        GfLogUtil.d(TAG, "TYPE_CALL_PHONE phone = " + phone);
                    } catch (Exception e) {
                        ToastUtil.showToast(WebViewWindowManager.getInstance().getActivity(), "手机不存在拨号器!");
                    }
                    break;
                case TYPE_SET_NAV_TITLE:

                    // 设置当前webview标题
                    if (mObviVanTitleBarView != null) {
                        // The title view must be changed on the main thread. optString yields ""
                        // when "title" is absent, which clears the title.
                        ThreadUtil.executeOnMain(new TimerTask() {
                            @Override
                            public void run() {
                                mObviVanTitleBarView.setTitle(json.optString("title"));
                            }
                        });
                    }
                    break;
                case TYPE_GET_DEVICE_INFO:
                    // 获取设备相关信息
                    getDeviceInfo(json);

                    break;
                case TYPE_SAVE_H5_DATA:
                    // 保存h5数据到本地
                    String dataKey = json.getString("dataKey");
                    String dataString = json.getString("dataString");
                    String callback = json.getString("callback");
                    if (sp == null) {
                        sp = GFSDKPlugin.getInstance().getApplicationContext().getSharedPreferences("obvivan", Context.MODE_PRIVATE);
                    }
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString(dataKey, dataString);
                    editor.commit();
                    JSONObject successObject = new JSONObject();
                    successObject.put(dataKey, dataString);
                    callJS(callback, successObject);
                    break;
                case TYPE_GET_LOCAL_DATA:
                    // 获取H5本地存储的数据
                    if (sp == null) {
                        sp = GFSDKPlugin.getInstance().getApplicationContext().getSharedPreferences("obvivan", Context.MODE_PRIVATE);
                    }
                    dataKey = json.getString("dataKey");
                    callback = json.getString("callback");

                    // A key that was never stored reads as "", so a missing "token" reaches the
                    // page as {"token":""}, the same as a stored empty value.
                    String savedData = sp.getString(dataKey, "");
                    JSONObject sucObject = new JSONObject();
                    sucObject.put(dataKey, savedData);
                    callJS(callback, sucObject);
                    break;

                case TYPE_GET_CURRENT_EXTRA_PARAM:
                    getCurrentPageParam(json);
                    break;

                case TYPE_DOWN_ANDROID_APP:
                    // 下载apk
                    String url = json.getString("url");
                    if (!StringUtil.isEmpty(url)) {
                        // The download link opens in an external browser rather than inside this
                        // WebView.
                        ToolsUtils.openBrowser(url);
                    }
                    break;
                case TYPE_COPY_INFO:
                    // 复制文字
                    String content = json.optString("content");
                    String alertMsg = json.optString("alertMsg");
                    if (!StringUtil.isEmpty(content)) {
                        ClipboardUtils.copyText(WebViewWindowManager.getInstance().getActivity(), content);
                        ToastUtil.showToast(WebViewWindowManager.getInstance().getActivity(), alertMsg);
                    }
                    break;
                // Accepted without any action, so it does not reach the default branch's error
                // log.
                case TYPE_ACTION_STATISTICS:
                    // 数据统计
                    break;

                // Unknown codes, including 0 for a missing type and codes with no case such as
                // 502, are only logged.
                default:
                    GfLogUtil.e(TAG, "wakeUpNativeObject default type = " + type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * loadUrl is called through post so it runs on the WebView's own thread whatever thread the
     * bridge call came from. methodName is inserted verbatim, and the data arrives as one string
     * argument that the page must parse as JSON itself.
     */
    private void callJS(final String methodName, final JSONObject data) {
        GfLogUtil.i(TAG, methodName + ";" + data);
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // 转义后作为单引号字符串传入JS
                String escaped = data.toString().replace("\\", "\\\\").replace("'", "\\'");
                String jsApi = "javascript:" + methodName + "('" + escaped + "')";
                mWebView.loadUrl(jsApi);
            }
        });

    }

    /**
     * Echoes "param" back unchanged and pairs it with mNextParam parsed as an object. With
     * mNextParam {"uid":1} and param "x", the callback gets {"param":"x","paramDic":{"uid":1}}. A
     * missing "param" or "callback", or an mNextParam that is not valid JSON, throws a
     * JSONException here, and no callback is made.
     */
    private void getCurrentPageParam(JSONObject json) {
        try {
            JSONObject newNextParam = null;
            if (!TextUtils.isEmpty(mNextParam)) {
                newNextParam = new JSONObject(mNextParam);
            } else {
                newNextParam = new JSONObject();
            }

            JSONObject response = new JSONObject().put("param", json.get("param")).put("paramDic", newNextParam);
            String callback = json.getString("callback");
            GfLogUtil.e(TAG, "304传给H5的用户信息json：" + response.toString());
            callJS(callback, response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Device values are collected fresh on every request rather than cached. Only JSONException is
     * caught here, so other exceptions reach wakeUpNativeObject's handler and the callback is
     * skipped.
     */
    private void getDeviceInfo(JSONObject json) {
        try {

            GFDeviceInfo gfDeviceInfo = PhoneInfo.getInstance(WebViewWindowManager.getInstance().getActivity()).getDeviceInfo();

            JSONObject info = new JSONObject();
            info.put("mac", DeviceUtils.getMacMoreThanM());
            info.put("oaid", GfMsgUtil.getOAID(WebViewWindowManager.getInstance().getActivity()));
            info.put("model", DeviceUtils.getPhoneModel());
            info.put("os", gfDeviceInfo.os);
            info.put("os_version", gfDeviceInfo.osVersion);
            info.put("resolution", gfDeviceInfo.resolution);
            info.put("game_channel_package_id", GFSDKPlugin.getInstance().getChannelPackageId());
            info.put("frame_version", PlatformConfig.getInstance().getData("frame_version", ""));

            String callback = json.optString("callback");
            callJS(callback, info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * All seven keys are required, since getString and getInt throw when one is absent, and then
     * nothing opens. The manager calls take height before width, and each passes the literal 1
     * unchanged.
     */
    private void openNewView(JSONObject json) {
        try {
            String url = json.getString("url");
            int webWidth = json.getInt("webWidth");
            int webHeight = json.getInt("webHeight");
            String externalWeb = json.getString("bExternalWeb");

            String nextParam = json.getString("nextParam");
            String webTitle = json.getString("webTitle");
            String titleBarStyle = json.getString("titleBarStyle");
            // 1=无标题栏 0=有标题栏
            if(TextUtils.isEmpty(titleBarStyle)){
                titleBarStyle = "0";
            }


            // Any negative size means full screen, so webWidth -1 becomes the screen width, and
            // the same applies to height below.
            if (webWidth < 0) {
                webWidth = DensityUtil.getScreenWidth();
            }


            if (webHeight < 0) {
                webHeight = DensityUtil.getScreenHeight();
            }
            // A title bar is used only when bExternalWeb is "1" and titleBarStyle is "0". For
            // example, bExternalWeb "0" with titleBarStyle "0" still opens without a title bar.
            if ("1".equals(externalWeb)) {
                if("0".equals(titleBarStyle)) {
                    WebViewWindowManager.openHtmlWithTitleBarPage(url, webTitle, webHeight, webWidth, 1, nextParam);
                }else{
                    WebViewWindowManager.openHtmlNotitleBarPage(url,webHeight, webWidth,1, nextParam);
                }
            } else {
                WebViewWindowManager.openHtmlNotitleBarPage(url,webHeight, webWidth,1, nextParam);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns synchronously to JavaScript, so the page reads the current value directly with no
     * callback.
     */
    @JavascriptInterface
    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    @JavascriptInterface
    public float getKeyboardHeightPercent() {
        return keyboardHeightPercent;
    }

    /**
     * Lets the page report whether it handles back itself and what to use instead. Both values are
     * stored as given in the shared static fields for native back handling to read.
     */
    @JavascriptInterface
    public void goBack(boolean canGoback, String urlOrExit) {

        Logger.log("js call java function canGoback canGoback = " + canGoback + ",urlOrExit =" + urlOrExit);
        mCanGoback = canGoback;
        mUrlOrExit = urlOrExit;
    }

    /**
     * Records the consent flag in common preferences and logs the setter's result. It then
     * relaunches the splash activity by class name with the same extra, and NEW_TASK is needed
     * because the start comes from the application context. The statistics call is made only when
     * the STAGLOBALJAR config value is non-empty.
     */
    @JavascriptInterface
    public void permissionAgree() {
        GfLogUtil.d("JavascriptInterface permissionAgree permisstiontipsCallback = " + SharePreferencesHelper.getInstance().setCommonPreferences(GFSDKPlugin.getInstance().getApplicationContext(),
                Context.MODE_PRIVATE, "data", "permisstiontips", "permisstiontipsCallback"));
        Intent intent = new Intent();
        intent.putExtra("permisstiontips", "permisstiontipsCallback");
        intent.setClassName(GFSDKPlugin.getInstance().getApplicationContext(), "com.obvivan.sdk.ui.activity.GFSplashActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GFSDKPlugin.getInstance().getApplicationContext().startActivity(intent);

        String staGlobalJar = PlatformConfig.getInstance().getData("STAGLOBALJAR", "");
        if (!StringUtil.isEmpty(staGlobalJar)) {
            GfStatistics.getInstance().permissionAgree();
            GfLogUtil.d("JavascriptInterface permissionAgree permissionAgree :" + staGlobalJar);
        } else {
            GfLogUtil.d("JavascriptInterface permissionAgree staglobaljar is empty");
        }
    }

    /**
     * Ends the whole process immediately, so no activity lifecycle callbacks or cleanup run.
     */
    @JavascriptInterface
    public void permissionDisagree() {
        System.exit(0);
    }

    /**
     * Returns synchronously to the page on the bridge thread.
     */
    @JavascriptInterface
    public boolean isEmulator() {

        return CheckSimulator.isSimulator(GFSDKPlugin.getInstance().getApplicationContext());
    }

    /**
     * The API-level ranges do not overlap, so exactly one branch sets the intent. Level 26 and
     * above pass EXTRA_APP_PACKAGE, levels 21 to 25 pass the app_package and app_uid extras, and
     * lower levels open the app details screen. If starting fails, the catch opens the app details
     * screen instead.
     */
    @JavascriptInterface
    public void toPermissionSetting() {
        try {
            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 8.0手机以上
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, AppInfo.getAppPackage());
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                //5.0以上到8.0以下
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", AppInfo.getAppPackage());
                intent.putExtra("app_uid", WebViewWindowManager.getInstance().getActivity().getApplicationInfo().uid);
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                //5.0以下
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", AppInfo.getAppPackage(), null));
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            WebViewWindowManager.getInstance().getActivity().startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", AppInfo.getAppPackage(), null));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            WebViewWindowManager.getInstance().getActivity().startActivity(intent);
        }
    }

    /**
     * Recording is driven through the chrome client singleton, with start and stop both posted to
     * the main thread.
     */
    @JavascriptInterface
    public void recorderStart() {
        ThreadUtil.executeOnMain(new Runnable() {
            @Override
            public void run() {
                ObviVanWebviewChromeClient.getInstance().startRecord();
            }
        });
    }

    @JavascriptInterface
    public void recorderStop() {
        ThreadUtil.executeOnMain(new Runnable() {
            @Override
            public void run() {
                ObviVanWebviewChromeClient.getInstance().stopRecord();
            }
        });
    }

    /**
     * On the main thread, the weak reference is refreshed to the current activity before the
     * payment dialog is built on it. The "alipay_h5" and "wxpay_h5" types each open a
     * WebViewDialog on the given URL. The second also sends a Referer header taken from "referer",
     * which becomes "" if absent. Any other type is ignored without a log, and parse errors are
     * only printed.
     */
    @JavascriptInterface
    public void callPayment(final String data) {
        ThreadUtil.executeOnMain(new Runnable() {
            @Override
            public void run() {
                mActivityRef = new WeakReferenceWrapper<Activity>( WebViewWindowManager.getInstance().getActivity());
                mActivityRef.execute(new  WeakReferenceWrapper.Task<Activity>() {
                    @Override
                    public void run(Activity activity) {
                        try {
                            JSONObject object = new JSONObject(data);
                            String type = object.optString("type");
                            if (TextUtils.equals(type, "alipay_h5")) {
                                String payUrl = object.optString("url");
                                WebViewDialog webViewDialog = new WebViewDialog(activity, "支付宝支付", payUrl);
                                webViewDialog.show();

                            } else if (TextUtils.equals(type, "wxpay_h5")) {
                                String payUrl = object.optString("url");
                                String referer = object.optString("referer");
                                Map<String, String> extraHeaders = new HashMap<>();
                                extraHeaders.put("Referer", referer);
                                WebViewDialog webViewDialog = new WebViewDialog(activity, "微信支付", payUrl, extraHeaders);
                                webViewDialog.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });

    }
}
