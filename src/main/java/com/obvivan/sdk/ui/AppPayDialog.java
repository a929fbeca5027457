/*
 * Singleton payment dialog that shows only the payment options the server listed for one order and
 * starts the chosen flow. Callers set the order number and method list before the first show,
 * because onCreate copies them into the views and into mPayInfo. Each option fetches its
 * parameters with mOrderNo, then hands off through PayTools to the Alipay or WeChat SDK, to the
 * ipaynow plugin, to the embedded WebView, or to a separate WebViewDialog. Only the Alipay SDK
 * result comes back here, as event 101 while the dialog is started, and becomes a code for the SDK
 * pay callback.
 */
package com.obvivan.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.obvivan.framework.util.ToastUtil;
import com.obvivan.sdk.ObviVanSDK;
import com.obvivan.sdk.common.EventHandler;
import com.obvivan.sdk.iface.ObviVanCallback;
import com.obvivan.sdk.js.JavaScriptInterface;
import com.obvivan.sdk.pay.AlipayResult;
import com.obvivan.sdk.pay.PayTools;
import com.obvivan.sdk.utils.Logger;
import com.obvivan.sdk.utils.ResourceUtil;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.bean.GFPayInfo;
import com.obvivan.sdkplugin.sdkimpl.api.Api;
import com.ipaynow.plugin.api.IpaynowPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 应用内支付弹窗
 */
public class AppPayDialog extends BaseDialog {

    /**
     * Shared instance returned by getInstance; DismissInstance keeps it for reuse, while
     * DestoryInstance clears it so that the next getInstance builds a new one.
     */
    private static AppPayDialog sDialog;

    /**
     * Created in onCreate with only the order number set, and passed to the pay callback on every
     * Alipay result.
     */
    private GFPayInfo mPayInfo;

    /**
     * Embedded page view; the H5 WeChat flow loads its URL here, and the page can call the
     * "android" bridge.
     */
    private WebView mWebView;

    /**
     * Each layout is one selectable payment option; all start hidden, and initPaymentMethod
     * reveals the listed ones.
     */
    private View mLayoutWxpay;
    private View mLayoutWxpayNowpay;
    private View mLayoutWxpayH5;
    private View mLayoutAlipay;
    private View mLayoutAlipayNowpay;
    private View mLayoutAlipayH5;
    View mBtnClose;

    /**
     * Every pay method reads this when clicked, so a later setmOrderNo changes which order they
     * request, while mPayInfo keeps the value seen in onCreate.
     */
    private String mOrderNo;
    private ArrayList<String> paymentMethod;
    /**
     * Context the dialog was built with; it is used for resource lookups, starting payment apps,
     * toasts and ipaynow initialisation.
     */
    public Context mContext;


    public String getmOrderNo() {
        return mOrderNo;
    }

    public void setmOrderNo(String mOrderNo) {
        this.mOrderNo = mOrderNo;
    }

    public ArrayList<String> getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(ArrayList<String> paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    /**
     * Uses the ObviVanDialog style, looked up by name through ResourceUtil.
     */
    public AppPayDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context ,"ObviVanDialog"));
        mContext = context;
    }

    public AppPayDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    /**
     * Double-checked creation: the outer test avoids locking once the dialog exists, and the inner
     * test stops two threads that both saw null from each building a dialog. With a null context
     * and no instance, it returns null.
     */
    public static AppPayDialog getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (BaseDialog.class) {
                if (sDialog == null) {  // 必须两次判断
                    sDialog = new AppPayDialog(context);
                }
            }
        }
        return sDialog;
    }

    /**
     * Hides the dialog but keeps the instance, so showing it again reuses the views and the values
     * from the first onCreate.
     */
    public static void DismissInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
        }

    }

    /**
     * Dismisses and drops the instance; a new order needs this so that its onCreate runs again
     * with fresh values.
     */
    public static void DestoryInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
            sDialog = null;
        }
    }

    /**
     * Runs once per dialog instance, on its first show; setmOrderNo and setPaymentMethod must be
     * called before then, and initPaymentMethod needs a non-null list.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mPayInfo captures the order number at this point; later changes to mOrderNo do not reach
        // it.
        mPayInfo = new GFPayInfo();
        mPayInfo.setOrderNo(mOrderNo);

        // Layout and view ids are resolved by name at runtime through ResourceUtil.
        setContentView(ResourceUtil.getLayoutId(mContext, "obvivan_dialog_app_pay"));

        mWebView = findViewById(ResourceUtil.getId(mContext, "web_view"));
        mLayoutWxpay = findViewById(ResourceUtil.getId(mContext, "layout_wxpay"));
        mLayoutWxpayNowpay = findViewById(ResourceUtil.getId(mContext, "layout_wxpay_nowpay"));
        mLayoutWxpayH5 = findViewById(ResourceUtil.getId(mContext, "layout_wxpay_h5"));
        mLayoutAlipay = findViewById(ResourceUtil.getId(mContext, "layout_alipay"));
        mLayoutAlipayNowpay = findViewById(ResourceUtil.getId(mContext, "layout_alipay_nowpay"));
        mLayoutAlipayH5 = findViewById(ResourceUtil.getId(mContext, "layout_alipay_h5"));
        mBtnClose = findViewById(ResourceUtil.getId(mContext, "btn_close"));

        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close only hides the dialog; the instance stays for later reuse.
                DismissInstance();
            }
        });
        mLayoutAlipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alipay();
            }
        });
        mLayoutAlipayNowpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alipayNowpay();
            }
        });
        mLayoutAlipayH5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alipayH5();
            }
        });

        mLayoutWxpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wxpay();
            }
        });
        mLayoutWxpayNowpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wxpayNowpay();
            }
        });
        mLayoutWxpayH5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wxpayH5();
            }
        });


        // Every option is hidden first so that only the server-listed ones become visible
        // afterwards.
        mLayoutAlipay.setVisibility(View.GONE);
        mLayoutAlipayNowpay.setVisibility(View.GONE);
        mLayoutWxpay.setVisibility(View.GONE);
        mLayoutWxpayNowpay.setVisibility(View.GONE);
        mLayoutWxpayH5.setVisibility(View.GONE);
        mLayoutAlipayH5.setVisibility(View.GONE);

        // The WebView is configured before any option can trigger wxpayH5, which loads into it.
        initWebView();
        initPaymentMethod(paymentMethod);
    }

    private void initWebView() {
        //WebView加载web资源
        WebSettings settings = mWebView.getSettings();
        // JavaScript must be on for the page to reach the bridge added below.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setAllowFileAccess(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDisplayZoomControls(true);
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // setMixedContentMode exists only from API 21; blocking mixed content stops HTTPS pages
        // from loading HTTP resources.
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // The bridge gets the plugin's Activity rather than mContext, and page script sees it
        // under the name "android".
        mWebView.addJavascriptInterface(new JavaScriptInterface(GFSDKPlugin.getInstance().getActivity()), "android");
        //覆盖WebView默认通过第三方或者是系统浏览器打开网页的行为
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 如果是跳转到微信支付，应该跳转微信应用
                if (url.startsWith("weixin://wap/pay?")) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        // If no installed app handles the URL, startActivity throws, and the catch
                        // shows the not-installed toast.
                        mContext.startActivity(intent);
                    } catch (Exception ex) {
                        ToastUtil.showToast(mContext, "设备未安装微信");
                        ex.printStackTrace();
                    }
                    return true;
                } else if (url.startsWith("alipays://platformapi/startApp")) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        mContext.startActivity(intent);
                        return true;
                    } catch (Exception ex) {
                        ToastUtil.showToast(mContext, "设备未安装支付宝");
                        ex.printStackTrace();
                    }
                    // Returns true even after a failure, so the WebView never tries to load the
                    // scheme itself.
                    return true;
                }
                // Any other URL stays inside this WebView instead of opening in an external
                // browser.
                view.loadUrl(url);
                return false;//返回false
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Page alerts become toasts; returning true tells the WebView not to show its own
                // alert box.
                ToastUtil.showToast(view.getContext(), message);
                return true;
            }
        });
    }


    /**
     * Matches each entry exactly: unknown names are ignored, duplicates just set VISIBLE again,
     * and an empty list leaves no option shown. For example, ["alipay","wxpay_h5"] shows the
     * Alipay row and the H5 WeChat row.
     */
    private void initPaymentMethod(List<String> paymentMethod) {
        for (String item : paymentMethod) {
            if (TextUtils.equals("wxpay", item)) {
                mLayoutWxpay.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals("alipay", item)) {
                mLayoutAlipay.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals("wx_nowpay", item)) {
                mLayoutWxpayNowpay.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals("ali_nowpay", item)) {
                mLayoutAlipayNowpay.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals("wxpay_h5", item)) {
                mLayoutWxpayH5.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals("alipay_h5", item)) {
                mLayoutAlipayH5.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered on every start and removed in onStop, so this dialog listens for event 101
        // between show and dismiss.
        EventHandler.getInstance().register(101, new EventHandler.Callback() {
            @Override
            public void callback(int what, Object data) {
                onAlipayCallback(data);
            }
        });

    }

    @Override
    protected void onStop() {
        super.onStop();
        EventHandler.getInstance().unregister(101);
    }

    /**
     * Fetches ipaynow parameters for the Alipay channel and passes the "params" string straight to
     * nowpay; the loading dialog sits on the plugin's Activity and closes in onResponse.
     */
    private void alipayNowpay() {
        final LoadingDialog loadingDialog = new LoadingDialog(GFSDKPlugin.getInstance().getActivity(), "加载中...");
        loadingDialog.show();
        Api.nowpayAlipayParams(mOrderNo, new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                String params = jsonObject.optString("params");
                nowpay(params);
            }

            @Override
            public void onSuccess(JSONArray jsonArray) {
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onResponse() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Opens the returned URL in a separate WebViewDialog and hides this one; an empty url leaves
     * this dialog open with nothing started.
     */
    private void alipayH5() {
        final LoadingDialog loadingDialog = new LoadingDialog(GFSDKPlugin.getInstance().getActivity(), "加载中...");
        loadingDialog.show();
        Api.alipayH5Params(mOrderNo, new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                String url = jsonObject.optString("url");
                if (!TextUtils.isEmpty(url)) {
                    new WebViewDialog(GFSDKPlugin.getInstance().getActivity(), "支付宝H5", url).show();
                    DismissInstance();
                }
            }

            @Override
            public void onSuccess(JSONArray jsonArray) {
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onResponse() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Same flow as alipayNowpay, but it asks the server for the WeChat channel parameters.
     */
    private void wxpayNowpay() {
        final LoadingDialog loadingDialog = new LoadingDialog(GFSDKPlugin.getInstance().getActivity(), "加载中...");
        loadingDialog.show();
        Api.nowpayWxpayParams(mOrderNo, new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                String params = jsonObject.optString("params");
                nowpay(params);
            }

            @Override
            public void onSuccess(JSONArray jsonArray) {
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onResponse() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Loads the URL in the embedded WebView with the server's Referer header; any redirect to the
     * WeChat pay scheme is then handed off by shouldOverrideUrlLoading.
     */
    private void wxpayH5() {
        final LoadingDialog loadingDialog = new LoadingDialog(GFSDKPlugin.getInstance().getActivity(), "加载中...");
        loadingDialog.show();
        Api.wxpayH5Params(mOrderNo, new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                String referer = jsonObject.optString("referer");
                String url = jsonObject.optString("url");
                Map<String, String> headers = new HashMap<>();
                headers.put("Referer", referer);
                mWebView.loadUrl(url, headers);
            }

            @Override
            public void onSuccess(JSONArray jsonArray) {
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onResponse() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Starts the Alipay SDK on a worker thread through PayTools; the outcome returns later as
     * event 101 and is handled in onAlipayCallback.
     */
    private void alipay() {
        final LoadingDialog loadingDialog = new LoadingDialog(GFSDKPlugin.getInstance().getActivity(), "加载中...");
        loadingDialog.show();
        Api.alipayParams(mOrderNo, new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                String params = jsonObject.optString("params");
                PayTools.getInstance().alipayUseApp(GFSDKPlugin.getInstance().getActivity(), params);
            }

            @Override
            public void onSuccess(JSONArray jsonArray) {
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onResponse() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Maps the reply's JSON keys one to one onto wxpayUseApp's arguments, with the key "package"
     * becoming package_name; this dialog stays open, and no WeChat result is handled here.
     */
    private void wxpay() {
        final LoadingDialog loadingDialog = new LoadingDialog(GFSDKPlugin.getInstance().getActivity(), "加载中...");
        loadingDialog.show();
        Api.wxpayParams(mOrderNo, new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                PayTools.getInstance().wxpayUseApp(jsonObject.optString("appid"), jsonObject.optString("partnerid"), jsonObject.optString("prepayid"),
                        jsonObject.optString("package"), jsonObject.optString("noncestr"), jsonObject.optString("timestamp"), jsonObject.optString("sign"));
            }

            @Override
            public void onSuccess(JSONArray jsonArray) {
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onResponse() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Turns the SDK's result map into a pay-callback code: resultStatus "9000" gives 102, "6001"
     * gives 104 (logged as a cancel), and any other value gives 103. For example, status "6001"
     * calls callback(104, mPayInfo). The dialog is dismissed afterwards in every case.
     */
    private void onAlipayCallback(Object data) {
        ObviVanCallback<GFPayInfo> callback = ObviVanSDK.getInstance().getPayCallback();
        // Unchecked cast: data must be the Map that PayTools.alipayUseApp posts for event 101.
        AlipayResult result = new AlipayResult((Map<String, String>) data);

        String resultStatus = result.getResultStatus();
        // 判断resultStatus 为9000则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            Logger.log("支付成功" + result);
            // Without a registered pay callback, the result is only logged.
            if (callback != null) callback.callback(102, mPayInfo);
        } else if (TextUtils.equals(resultStatus, "6001")) {
            Logger.log("取消支付" + result);
            if (callback != null) callback.callback(104, mPayInfo);
        } else {
            Logger.log("支付失败" + result);
            if (callback != null) callback.callback(103, mPayInfo);
        }

        DismissInstance();

    }

    private void nowpay(String params) {
        // Initialises the ipaynow plugin with the dialog's context on every call, then starts the
        // payment with the params supplied by the server.
        IpaynowPlugin.getInstance().init(mContext).pay(params);
    }
}
