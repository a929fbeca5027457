/*
 * Dialog that shows a full-screen WebView loading the URL given to setWebUrl, which has to be set
 * before the first show because onCreate reads it once. Page scripts can reach four bridge methods
 * under the name "androidPayJSPlug"; each closes the package-visible wapDlg, and backGame and
 * errorBackGame also close this dialog. MyWebViewClient sends links with a non-http scheme and
 * .apk links to outside activities, and it records the time the first page finished. dismiss
 * compares that time with mTimeOut, while the back key closes the dialog through BackPressClose
 * and skips that comparison.
 */
package com.obvivan.framework.simpleAct;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.obvivan.framework.simpleAct.plugin.PJsplugin;
import com.obvivan.framework.simpleAct.plugin.simplePView;
import com.obvivan.sdk.ui.BaseDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 仿wap界面
 */
public class simplePDialog extends BaseDialog {
    private WebView mWebView;
    private  String wapurl = "";
    /**
     * 超时时长
     */
    private long mTimeOut = 1000;
    /**
     * Zero until the first onPageFinished, then that moment in epoch millis; later page loads do
     * not change it.
     */
    private long mInitTime = 0;
    @Override
    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(getContext());
        final WebSettings webSettings = mWebView.getSettings();
        // Together with the next setting, this lets page scripts open new windows without a user
        // gesture.
        webSettings.setSupportMultipleWindows(true);
        /* 支持js的高级功能 playJS*/
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setAllowFileAccess(true);

        webSettings.setAppCacheEnabled(true);
        // A cached copy is used whenever one exists, even if it is stale, and the network is used
        // only when nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        /* 设置默认使用宽视图端口*/
        webSettings.setUseWideViewPort(true);
        // With the wide viewport, pages load zoomed out to fit the dialog's width.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        webSettings.setBuiltInZoomControls(true);
        // Version guards: content access is set from API 11, and file URLs are denied access to
        // other files from API 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setAllowContentAccess(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
        }

        webSettings.setAppCacheEnabled(true);
        // Images load automatically only from KitKat on; on older versions they stay off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }

        mWebView.setWebViewClient(new MyWebViewClient());
        // Color 0 is fully transparent, so the dialog's background shows through until the page
        // paints.
        mWebView.setBackgroundColor(0);
        // WebView calls these annotated methods on its own background thread, not the UI thread.
        mWebView.addJavascriptInterface(new PJsplugin() {
            /**
             * 支付wap处理 支付成功
             */
            @JavascriptInterface
            public void paySuccess() {
                // Closes only wapDlg, not this dialog, and clears the reference so a repeated call
                // does nothing.
                if (wapDlg != null) {
                    wapDlg.dismiss();
                }
                wapDlg = null;
            }
            /**
             * 支付wap处理 支付失败
             */
            @JavascriptInterface
            public void payFail() {
                // Builds {state: -1, data: {}, error_msg: "支付失败"} from the constants at the end of
                // the class; a failed put is only printed.
                JSONObject object = new JSONObject();
                try {
                    object.put(STATE, STATE_FAIL_CODE);
                    object.put(DATA, new JSONObject());
                    object.put(ERROR, "支付失败");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (wapDlg != null) {
                    wapDlg.dismiss();
                }
                wapDlg = null;

            }

            /**
             * 返回游戏
             */
            @JavascriptInterface
            public void backGame(){
                // Goes through this class's dismiss override, so the close is timed against
                // mInitTime.
                dismiss();
                if (wapDlg != null) {
                    wapDlg.dismiss();
                }
                wapDlg = null;
            }

            /**
             * 网络超时或错误时，返回游戏，无支付状态
             */
            @JavascriptInterface
            public void errorBackGame(){
                dismiss();
                if (wapDlg != null) {
                    wapDlg.dismiss();
                }
                wapDlg = null;
            }
        }, "androidPayJSPlug");
        /* web 的一些属性设置*/
        mWebView.setWebChromeClient(new WebChromeClient());
        // 设置框体样式位置
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // 去除标题  去除状态栏
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // As in simpleActivity, the window features are requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        simplePView parent = new simplePView(getContext());
        parent.setLayoutParams(layoutParams);
        parent.addView(mWebView);
        setContentView(parent);
        // The loading hooks are called here and on page finish, .apk links and back press; both
        // have empty bodies in this class.
        showLoadingDialog();
        mWebView.loadUrl(wapurl);
    }

    public void setWebUrl(String url){
        wapurl = url;
    }

    public String getWebUrl(){
        return wapurl;
    }

    /**
     * 界面关闭
     */
    @Override
    public void onBackPressed() {
        // BackPressClose calls super.dismiss directly, so a back-key close skips the elapsed-time
        // comparison in the dismiss override.
        closeLoadingDialog();
        BackPressClose();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sends the back key to onBackPressed and consumes it, so the default key handling never
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // 关闭类型: <0 普通关闭, =0 准点关闭, >0 超窗
        long elapsed = System.currentTimeMillis() - mInitTime;
        // With mInitTime at 5000 and a close at 5400, elapsed is 400, below 1000, giving -1; at
        // 6000 the result is 0, and at 7500 it is 1. If no page ever finished, mInitTime is 0 and
        // elapsed is the full clock value, giving 1.
        int closeType = elapsed < mTimeOut ? -1 : (elapsed == mTimeOut ? 0 : 1);
    }

    /**
     * 返回键关闭窗口
     */
    public void BackPressClose() {
        super.dismiss();
    }
    /**
     * 自定义WebViewClient必须要集成WebViewClient
     *
     */
    final class MyWebViewClient extends WebViewClient {

        /**
         * 不使用这个方法会用浏览器重新打开url
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A URL without the "http" prefix (which also covers https) goes to any app that
            // handles its scheme, and returning true stops the WebView from loading it; if no app
            // is found, the exception is only printed.
            if (!url.startsWith("http") && !url.startsWith("https")) {
                try {
                    // 以下固定写法
                    final Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing the component lets the system pick the handler by action, category
                    // and data.
                    intent.setComponent(null);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(intent);
                } catch (Exception e) {
                    // 防止没有安装的情况
                    e.printStackTrace();
                    if(url.startsWith("weixin")) {

                    }
                }
                return true;
            }
            // .apk links open in an outside viewer, which takes over the download.
            if (url.endsWith(".apk")) {
                closeLoadingDialog();
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                view.getContext().startActivity(intent);
                return true;
            } else {
                // For other http(s) URLs the default lets the WebView load them in place.
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            closeLoadingDialog();
            // Only the first finished page sets the timer start.
            if (mInitTime == 0) {
                mInitTime = System.currentTimeMillis();
            }
        }

        /**
         * 在WebView开始加载网页时调用
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    }

    // 这个类就是来处理HTML中的Javascript代码
    class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {

            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                                   JsResult result) {

            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, JsPromptResult result) {

            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }



    //--------------Construction method start-------------
    public simplePDialog(Context context) {
        super(context);
    }

    /**
     * Passes the theme resource straight to BaseDialog.
     */
    public simplePDialog(Context context, int theme) {
        super(context, theme);
    }

    //--------------Construction method end---------------

    //-------------------Variable start-------------------
    // 默认返回字段
    private final String STATE = "state";
    /**
     * Keys and the failure code used to build the JSON in payFail.
     */
    private final String DATA = "data";
    private final String ERROR = "error_msg";
    // 状态码
    private final int STATE_FAIL_CODE = -1;
    /**
     * Package-visible so code in this package can set it; every bridge method dismisses it when it
     * is non-null and then sets it back to null.
     */
    simplePDialog wapDlg = null;
    //--------------------Variable end--------------------

    private  void showLoadingDialog(){}
    private  void closeLoadingDialog(){}
    }
