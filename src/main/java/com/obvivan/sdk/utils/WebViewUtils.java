package com.obvivan.sdk.utils;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewUtils {

    /**
     * 获取ua
     */
    public static String getUserAgent(Context context) {
        // A new WebView is built on every call, which is costly, and this must run on the main
        // thread. It is destroyed once its user agent is read.
        WebView webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        String ua = settings.getUserAgentString();
        webView.destroy();
        Logger.log("ua=" + ua);
        return ua;
    }
}
