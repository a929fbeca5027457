/*
 * Waiting screen shown while a payment or QQ service page opens. initData reads payUrl and
 * payWebType from the parameters and picks a status message. initView shows that message beside a
 * spinning image and loads payUrl into an embedded WebView. Links followed in that WebView go to
 * the QQ or pay logic according to payWebType, and that logic decides whether the WebView loads
 * them itself.
 */
package com.obvivan.sdk.web_ui.view;

import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvivan.framework.util.GfLogUtil;
import com.obvivan.framework.util.ResourcesUtil;
import com.obvivan.sdk.web_ui.WebViewWindowManager;
import com.obvivan.sdk.web_ui.web_logic.ObviVanJSInteractive;
import com.obvivan.sdk.web_ui.web_logic.ObviVanWebPayLogic;
import com.obvivan.sdk.web_ui.web_logic.ObviVanWebQQLogic;

import java.util.HashMap;

/**
 * title: 等待支付界面
 */

public class ObviVanWaitPayView extends ObviVanBaseView {

    private static String TAG = "ObviVanWaitPayView";

    private String mPayUrl = "";
    private int mPayWebType;

    private String mMsg;
    private WebView mWebView;


    public ObviVanWaitPayView(Context context, int viewType, HashMap<String, String> params, int layoutId) {
        super(context, viewType, params, layoutId);

    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        if (paramHash != null) {
            mPayUrl = paramHash.get("payUrl");
            // payWebType must be present and numeric, since parseInt throws otherwise. payUrl must
            // be present for the JS pay type, because it is lower-cased there.
            mPayWebType = Integer.parseInt(paramHash.get("payWebType"));
            if (mPayWebType == ObviVanWebView.JS_PAY_WEB_TYPE) {
                // The message follows the URL, ignoring case. A URL containing alipay gets the
                // Alipay message, one containing weixin gets the WeChat message, and any other
                // gets the generic one.
                if (mPayUrl.toLowerCase().contains("alipay")) {
                    mMsg = "正在启用支付宝中";
                } else if (mPayUrl.toLowerCase().contains("weixin")) {
                    mMsg = "正在启用微信中";
                } else {
                    mMsg = "正在启用中";
                }
            } else if (mPayWebType == ObviVanWebView.QQ_SERVICE_WEB_TYPE) {
                mMsg = "正在启用QQ中";
            } else {
                mMsg = "正在启用中";
            }
        }
    }

    @Override
    public void initView() {

        TextView msgTextView = mView.findViewById(ResourcesUtil.getViewID(WebViewWindowManager.getInstance().getActivity(), "loading_tv"));
        RelativeLayout rlContainer = mView.findViewById(ResourcesUtil.getViewID(WebViewWindowManager.getInstance().getActivity(), "loading_container"));
        ImageView imWait = mView.findViewById(ResourcesUtil.getViewID(WebViewWindowManager.getInstance().getActivity(), "im_wait"));
        mWebView = mView.findViewById(ResourcesUtil.getViewID(WebViewWindowManager.getInstance().getActivity(), "web_view"));

        // With no parameters mMsg stays null, and the layout's own text is kept.
        if (!TextUtils.isEmpty(mMsg)) {
            msgTextView.setText(mMsg);
        }

        // Spins the image about its centre once every 700 ms, endlessly and at constant speed.
        RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(700);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());// 不停顿
        imWait.startAnimation(rotateAnimation);

        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Exposes a JavaScript bridge to page scripts under the global name android.
        mWebView.addJavascriptInterface(new ObviVanJSInteractive(mWebView, "", null), "android");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWebView.setWebViewClient(new WebViewClient() {

            // Returning true means the logic class handled the URL and the WebView does not load
            // it. Returning false lets the WebView load it.
            @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {

                GfLogUtil.d(TAG, "shouldOverrideUrlLoading" + url);

                if (mPayWebType == ObviVanWebView.QQ_SERVICE_WEB_TYPE) {
                    return ObviVanWebQQLogic.webQQOperate(WebViewWindowManager.getInstance().getActivity(), url, view, "");
                } else {
                    return ObviVanWebPayLogic.webPayOperate(WebViewWindowManager.getInstance().getActivity(), url, view, mPayWebType);
                }
            }

            @Override public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                // Any certificate error cancels the load instead of proceeding.
                handler.cancel();
            }
        });

        // Loading starts during construction, so the page begins loading as soon as the view is
        // built.
        mWebView.loadUrl(mPayUrl);
    }

    @Override
    public void initViewData() {

    }
}
