/*
 * Bridge object exposed to WebView pages: its @JavascriptInterface methods let page script read
 * channel and keyboard values and trigger native work. Methods that need an Activity get it
 * through the wrapper built at construction, while the others post numbered events to EventHandler
 * or delegate to GFSDKPlugin. Payment requests arrive as a JSON string whose "type" decides which
 * payload object is posted.
 */
package com.obvivan.sdk.js;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.obvivan.framework.util.ToastUtil;
import com.obvivan.sdk.common.EventHandler;
import com.obvivan.sdk.web_ui.tools.WeakReferenceWrapper;
import com.obvivan.sdk.pay.AliH5Pay;
import com.obvivan.sdk.pay.WXH5Pay;
import com.obvivan.sdk.utils.Logger;
import com.obvivan.sdk.utils.SocialUtils;
import com.obvivan.sdkplugin.GFSDKPlugin;

import org.json.JSONObject;

public class JavaScriptInterface {
    /**
     * Static and shared by every bridge instance; this class only reads them, and both start at 0.
     */
    public static int keyboardHeight = 0;
    public static float keyboardHeightPercent = 0;
    /**
     * Holds the Activity only through the wrapper; every method that needs it receives it from
     * execute rather than keeping its own reference.
     */
    private WeakReferenceWrapper<Activity> mActivityRef;

    public JavaScriptInterface (Activity activity) {
        mActivityRef = new WeakReferenceWrapper<Activity>(activity);
    }

    @JavascriptInterface
    public String getChannelPackageId() {
        return GFSDKPlugin .getInstance().getChannelPackageId();
    }

    @JavascriptInterface
    public String getWalleParam(String key) {
        return  GFSDKPlugin .getInstance().getWalleParam(key);
    }

    @JavascriptInterface
    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    @JavascriptInterface
    public float getKeyboardHeightPercent() {
        return keyboardHeightPercent;
    }

    // 调用支付
    @JavascriptInterface
    public  void callPayment(final String data) {
        // Page script calls bridge methods on the WebView's own background thread, not the UI
        // thread; the task receives the Activity from the wrapper.
        mActivityRef.execute(new WeakReferenceWrapper.Task<Activity>() {
            public void run(Activity activity) {
                Logger.log(data);
                try {
                    JSONObject jsonObject = new JSONObject(data);

                    // A missing or unknown type matches none of the branches below, so nothing is
                    // posted.
                    String channel = jsonObject.optString("type");

                    // "alipay_app" and "wxpay_app" are not handled here
                    if (TextUtils.equals(channel, "alipay_h5")) {
                        String url = jsonObject.optString("url");
                        // Event 102 carries the AliH5Pay payload; the url is passed on unchecked,
                        // even when the key is absent.
                        EventHandler.getInstance().post(102, new AliH5Pay(url));
                    } else if (TextUtils.equals(channel, "wxpay_h5")) {
                        String url = jsonObject.optString("url");
                        String referer = jsonObject.optString("referer");
                        // Event 103 carries both url and referer, kept together in one WXH5Pay
                        // object.
                        EventHandler.getInstance().post(103, new WXH5Pay(url, referer));
                    } else if (TextUtils.equals(channel, "nowpay")) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                            }
                        });
                    }
                } catch (Exception e) {
                    // Malformed JSON from the page ends up here and is only printed; no event is
                    // posted.
                    e.printStackTrace();
                }
            }
        });
    }

    // 客服功能
    @JavascriptInterface
    public void openQQChat(final String qq) {
        mActivityRef.execute(new WeakReferenceWrapper.Task<Activity>() {
            public void run(Activity activity) {
                // A false return from SocialUtils triggers the not-installed toast; a true return
                // shows nothing.
                if(!SocialUtils.openQQChat(activity, qq)) {
                    ToastUtil.showToast(activity, "未安装手Q或安装的版本不支持");
                }
            }
        });
    }
    @JavascriptInterface
    public void joinQQGroup(final String key) {
        mActivityRef.execute(new WeakReferenceWrapper.Task<Activity>() {
            public void run(Activity activity) {
                if (!SocialUtils.joinQQGroup(activity, key)) {
                    ToastUtil.showToast(activity, "未安装手Q或安装的版本不支持");
                }
            }
        });
    }

    @JavascriptInterface
    public void refreshMessagePoint() {
        Logger.log("js call java function refreshMessagePoint");
        // Events 105, 106 and 107 carry no payload, and these three methods post directly without
        // going through the Activity wrapper.
        EventHandler.getInstance().post(105, null);
    }

    @JavascriptInterface
    public void refreshGiftPoint() {
        Logger.log("js call java function refreshGiftPoint");
        EventHandler.getInstance().post(106, null);
    }

    @JavascriptInterface
    public void refreshServicePoint() {
        Logger.log("js call java function refreshServicePoint");
        EventHandler.getInstance().post(107, null);
    }

    @JavascriptInterface
    public void callSdkOpenIm() {
        GFSDKPlugin .getInstance().openIm();
    }

    @JavascriptInterface
    public String getSDKVersion() {
        // Hard-coded value; page script always receives the same string whatever the plugin state.
        return "1.0";
    }
}
