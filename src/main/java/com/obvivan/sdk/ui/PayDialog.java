/*
 * Hosts a web payment page for one order in a WebView and reports the outcome through the SDK's
 * pay callback. The constructor loads the layout, wires the close button and calls initWebView,
 * which loads the pay URL for the order number. The page can trigger EventHandler events: while
 * the dialog is attached, event 101 carries an Alipay result map, 103 a WeChat H5 URL with its
 * referer, and 102 an Alipay H5 URL to load. Links with the WeChat or Alipay app schemes are
 * opened as external intents; after WeChat, a follow-up dialog lets the user report success or try
 * again.
 */
package com.obvivan.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obvivan.framework.util.ToastUtil;
import com.obvivan.sdk.ObviVanSDK;
import com.obvivan.sdk.common.EventHandler;
import com.obvivan.sdk.iface.ObviVanCallback;
import com.obvivan.sdk.js.JavaScriptInterface;
import com.obvivan.sdk.pay.AliH5Pay;
import com.obvivan.sdk.pay.AlipayResult;
import com.obvivan.sdk.pay.WXH5Pay;
import com.obvivan.sdk.utils.Logger;
import com.obvivan.sdk.utils.ResourceUtil;
import com.obvivan.sdkplugin.bean.GFPayInfo;
import com.obvivan.sdkplugin.sdkimpl.api.Api;

import java.util.HashMap;
import java.util.Map;

public class PayDialog extends com.obvivan.sdk.componet.BaseDialog {
    WebView mWebView;
    View mBtnClose;
    private String mOrderNo;
    private Activity mContext;
    private GFPayInfo mPayInfo;
    private LinearLayout payLayout;
    /**
     * mPayInfo carries only the order number and is the object passed to the pay callback for
     * every outcome.
     */
    public PayDialog(@NonNull Activity context, String orderNo) {
        super(context);
        this.mContext = context;
        this.mOrderNo = orderNo;
        mPayInfo = new GFPayInfo();
        mPayInfo.setOrderNo(mOrderNo);
        setCancelable(true);
        // Back can close the dialog but a tap outside cannot, so the page is not lost by accident.
        setCanceledOnTouchOutside(false);
        setContentView(ResourceUtil.getLayoutId(mContext,"obvivan_activity_pay"));
        mWebView = findViewById(ResourceUtil.getId(mContext, "web_view"));
        mBtnClose = findViewById(ResourceUtil.getId(mContext,"btn_close"));
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        initWebView();
    }

    /**
     * Handlers are registered only while the dialog is attached and removed in
     * onDetachedFromWindow, so events never reach a dialog that is off screen.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventHandler.getInstance().register(101, new EventHandler.Callback() {
            @Override
            public void callback(int what, Object obj) {
                ObviVanCallback payCallback = ObviVanSDK.getInstance().getPayCallback();
                AlipayResult payResult = new AlipayResult((Map) obj);
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    Logger.log("支付成功" + payResult);
                    if(payCallback != null){
                        payCallback.callback(102, mPayInfo);
                    }
                } else if (TextUtils.equals(resultStatus, "6001")) {
                    Logger.log("取消支付" + payResult);
                    if(payCallback != null){
                        payCallback.callback(104, mPayInfo);
                    }
                } else {
                    Logger.log("支付失败" + payResult);
                    if(payCallback != null){
                        payCallback.callback(103, mPayInfo);
                    }
                }
                // The dialog closes after any Alipay result, success or not.
                dismiss();
            }
        });
        EventHandler.getInstance().register(103, new EventHandler.Callback() {
            @Override
            public void callback(int what, Object obj) {
                if (mWebView != null) {
                    WXH5Pay wxH5Pay = (WXH5Pay) obj;
                    final Map<String, String> extraHeaders = new HashMap<>();
                    // The WeChat H5 URL is loaded with the referer header taken from the same
                    // event object.
                    extraHeaders.put("Referer", wxH5Pay.referer);
                    mWebView.loadUrl(wxH5Pay.url, extraHeaders);
                }
            }
        });
        EventHandler.getInstance().register(102, new EventHandler.Callback() {
            @Override
            public void callback(int what, Object obj) {
                if (mWebView != null) {
                    AliH5Pay aliH5Pay = (AliH5Pay) obj;
                    mWebView.loadUrl(aliH5Pay.url);
                }
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventHandler.getInstance().unregister(101);
        EventHandler.getInstance().unregister(103);
        EventHandler.getInstance().unregister(102);
        EventHandler.getInstance().unregister(104);
    }

    /**
     * JavaScript and DOM storage are enabled because the pay page is scripted, and the page can
     * call into JavaScriptInterface through the name "android".
     */
    private void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDisplayZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content mode exists only from Lollipop, hence the version check.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWebView.addJavascriptInterface(new JavaScriptInterface(mContext),"android");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A WeChat pay link is handed to the system as an ACTION_VIEW intent; if no app
                // takes it a toast is shown, and the confirm dialog opens either way.
                if (url.startsWith("weixin://wap/pay?") && getActivity() != null) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        ToastUtil.showToast(getActivity(), "设备未安装微信");
                        e.printStackTrace();
                    }
                    showWXPayConfirmDialog();
                    return true;
                }
                // An Alipay app link is opened the same way but without a confirm dialog; the
                // result is expected through the 101 event.
                if (url.startsWith("alipays://platformapi/startApp") && getActivity() != null) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        ToastUtil.showToast(getActivity(), "设备未安装支付宝");
                        e.printStackTrace();
                    }
                } else {
                    // All other URLs are loaded in this WebView, so navigation never leaves the
                    // dialog.
                    view.loadUrl(url);
                    return true;
                }
                // Every branch returns true, meaning this client handles every URL itself.
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Page alerts are shown as toasts; returning true stops the WebView from showing
                // its own alert dialog.
                ToastUtil.showToast(view.getContext(), message);
                return true;
            }
        });
        String url = Api.getPayUrl(mOrderNo);
        Logger.log("payUrl="+url);
        mWebView.loadUrl(url);
    }


    /**
     * Lets the user tell the SDK the outcome after returning from WeChat, since no result event
     * arrives for that path.
     */
    private void showWXPayConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext,ResourceUtil.getStyleId(mContext,"ObviVanAlertDialog"));
        View layout = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext,"obvivan_activity_wxpay_confirm"), null);
        TextView tvPaySuccess = layout.findViewById(ResourceUtil.getId(mContext,"tv_pay_success"));
        TextView tvRepay = layout.findViewById(ResourceUtil.getId(mContext,"tv_repay"));
        builder.setView(layout);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(false);
        tvPaySuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObviVanCallback payCallback = ObviVanSDK.getInstance().getPayCallback();
                if (payCallback != null) {
                    // Reports success with code 102, then closes both the small dialog and the pay
                    // dialog.
                    payCallback.callback(102, mPayInfo);
                }
                alertDialog.cancel();
                dismiss();
            }
        });
        tvRepay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the small dialog closes, leaving the pay page open so the user can pay
                // again.
                alertDialog.cancel();
            }
        });
        alertDialog.show();
    }



}
