/*
 * Shows a web page inside an SDK dialog and bridges it to native code. initData reads the string
 * parameters (URL, title, inline HTML, nextParam, type and size), and it must fill these fields
 * before initView reads them. initView sizes the container, watches layout passes to detect the
 * soft keyboard, configures the WebView with a script bridge named "android", and loads either the
 * URL or the inline HTML. Native events reach the page as javascript: URLs loaded into mWebView,
 * which stays null until initView has run. gobackOrgoTo decides back navigation from static state
 * held on ObviVanJSInteractive.
 */
package com.obvivan.sdk.web_ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.obvivan.framework.util.GfLogUtil;
import com.obvivan.framework.util.ResourcesUtil;
import com.obvivan.framework.util.StringUtil;
import com.obvivan.sdk.web_ui.WebViewWindowManager;
import com.obvivan.sdk.web_ui.dialog.ObviVanDialogManager;
import com.obvivan.sdk.web_ui.tools.DensityUtil;
import com.obvivan.sdk.web_ui.web_logic.ObviVanJSInteractive;
import com.obvivan.sdk.web_ui.web_logic.ObviVanWebviewChromeClient;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.sdkimpl.Logger;

import java.util.HashMap;

public class ObviVanWebView extends ObviVanCommonBaseView {

    private boolean isFullScreen = false;
    /**
     * Message id for the loading timeout: onPageStarted posts it with a 20 s delay and
     * onPageFinished clears it, so the spinner goes away on whichever comes first.
     */
    private static final int TIMEOUT_CLOSE_DIALOG = 0x03e9;
    /**
     * Only reacts to TIMEOUT_CLOSE_DIALOG; any other message id is ignored.
     */
    Handler mTimeoutHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIMEOUT_CLOSE_DIALOG:
                    // 如果超时..就执行超时后的动作
                    ObviVanWaitingView.dismissProgress();
                    break;
                default:
                    break;
            }
        }
    };

    private WebView mWebView;
    public ObviVanJSInteractive mJsInteractive;
    public interface IsCloseLastPageListener {
        void needClose();
    }
    private static IsCloseLastPageListener mIsCloseLastPageListener;

    /**
     * True only when the isShowTitleBar parameter is exactly "1"; anything else, including a
     * missing value, hides the bar.
     */
    private boolean mIsShowTitleBar;
    private String mWebUrl;
    private String mWebTitle;
    private String mWebContent;
    private String mNextParam;
    private int mWebType;
    /**
     * Taken from the webHeight/webWidth parameters, or from DensityUtil's screen size when a
     * parameter is missing; both stay 0 if paramHash is null.
     */
    private int webPageHeight;
    private int webPageWidth;
    public final static int JS_PAY_WEB_TYPE = 201;
    public final static int QQ_SERVICE_WEB_TYPE = 500;

    private static String TAG = "ObviVanWebView";

    public int getWebType() {
        return mWebType;
    }

    public ObviVanWebView(Context context, int viewType, HashMap<String, String> params, int layoutId) {
        super(context, viewType, params, layoutId);
    }

    @Override
    public void initListener() {

    }

    @Override
    protected void initData() {
        super.initData();
        // With no paramHash every field keeps its default, so initView skips sizing and the
        // keyboard listener, and loads null inline content.
        if (paramHash != null) {
            mWebUrl = paramHash.get("webUrl");
            mWebTitle = paramHash.get("webTitle");
            mWebContent = paramHash.get("webContent");
            mNextParam = paramHash.get("nextParam");
            mIsShowTitleBar = "1".equals(paramHash.get("isShowTitleBar"));
            // webType is required and must be a decimal integer; a missing or non-numeric value
            // makes parseInt throw NumberFormatException.
            mWebType = Integer.parseInt(paramHash.get("webType"));
            String webHeight = paramHash.get("webHeight");
            String webWidth = paramHash.get("webWidth");
            // One missing dimension is enough to set isFullScreen. For example, with webHeight
            // absent and webWidth "600", the height becomes the screen height, the width is 600
            // and isFullScreen is true.
            if (TextUtils.isEmpty(webHeight)) {
                webPageHeight = DensityUtil.getScreenHeight();
                isFullScreen = true;
            } else {
                webPageHeight = Integer.parseInt(webHeight);
            }

            if (TextUtils.isEmpty(webWidth)) {
                webPageWidth = DensityUtil.getScreenWidth();
                isFullScreen = true;
            } else {
                webPageWidth = Integer.parseInt(webWidth);
            }
        }
    }

    @Override
    public void initViewData() {
        // The title is replaced only for a non-empty webTitle; otherwise the layout's own title
        // stays.
        if (!TextUtils.isEmpty(mWebTitle)) {
            mTitleBarView.setTitle(mWebTitle);
        }
        if (!mIsShowTitleBar) {
            mTitleBarView.setVisibility(View.GONE);
        }
        mTitleBarView.setLeftIconVisibility(View.GONE);
        // Closing the dialog always happens first. The hosting activity is finished only if it
        // exists, is not the plugin's own activity, is not already finishing, and
        // ObviVanDialogManager reports an empty, non-null dialog list.
        mTitleBarView.setOnClickRightIconListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewWindowManager.closeDialog();
                Activity activity = WebViewWindowManager.getInstance().getActivity();
                if (activity != null && GFSDKPlugin.getInstance().getActivity() != activity && !activity.isFinishing()
                        && ObviVanDialogManager.getInstance().getDialogs() != null && ObviVanDialogManager.getInstance().getDialogs().size() == 0) {
                    activity.finish();
                }
            }
        });

    }

    @Override
    public void initView() {
        // Sizing and keyboard detection need both dimensions positive; with either at 0 the
        // container keeps its layout size and no keyboard events are sent to the page.
        if (webPageHeight > 0 && webPageWidth > 0) {
            // Either branch gives the container exactly webPageWidth by webPageHeight.
            if (isFullScreen) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mLl_super.getLayoutParams();
                lp.height = webPageHeight;
                lp.width = webPageWidth;
                mLl_super.setLayoutParams(lp);
            } else {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mLl_super.getLayoutParams();
                lp.height = webPageHeight;
                lp.width = webPageWidth;
                mLl_super.setLayoutParams(lp);
            }
            // Runs on every layout pass, so the page may receive repeated show or hide calls for
            // one keyboard state.
            mLl_super.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    Rect rect = new Rect();
                    // 计算布局View的可见显示Rect
                    mLl_super.getWindowVisibleDisplayFrame(rect);
                    float layoutHeight = mLl_super.getHeight();
                    // 布局高度与可见区域高度的差值
                    float heightDiff = layoutHeight - (rect.bottom - rect.top);
                    Activity activity = WebViewWindowManager.getInstance().getActivity();
                    // The top of the content view is used as the status bar height and serves as
                    // the threshold, so a gap no larger than the status bar counts as "keyboard
                    // hidden". This line assumes WebViewWindowManager already holds an activity.
                    int statusBarHeight = activity.getWindow().findViewById(android.R.id.content).getTop(); //状态栏高度
                    Log.d("ObviVanSDK", "webview screenHeight=" + layoutHeight + ", heightDiff=" + heightDiff + ", webViewHeight=" + mLl_super.getHeight());
                    // The static values are updated only for a positive difference, so after the
                    // keyboard hides they keep the last shown height.
                    if (heightDiff > 0) {
                        ObviVanJSInteractive.keyboardHeight = (int) heightDiff;
                        ObviVanJSInteractive.keyboardHeightPercent = heightDiff / mLl_super.getHeight();
                    }

                    // With heightDiff 920 and a status bar of 72, onKeyboardShow runs; with
                    // heightDiff 72 or less, onKeyboardHide runs.
                    if (heightDiff <= statusBarHeight) {
                        // 软键盘隐藏
                        onKeyboardHide();
                    } else {
                        onKeyboardShow();
                    }
                }
            });

        }
        // The views are looked up by resource name through the window manager's activity, not by R
        // ids.
        mWebView = mView.findViewById(ResourcesUtil.getViewID(WebViewWindowManager.getInstance().getActivity(), "web_content"));
        LinearLayout webLayout = mView.findViewById(ResourcesUtil.getViewID(WebViewWindowManager.getInstance().getActivity(), "obvivan_web_layout_web"));
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setJavaScriptEnabled(true);// 启用Javascript交互
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // 将Java对象绑定到Javascript中的全局对象android上
        mJsInteractive = new ObviVanJSInteractive(mWebView, mNextParam, mTitleBarView);
        mWebView.addJavascriptInterface(mJsInteractive, "android");

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setLoadsImagesAutomatically(true); // 自动加载图片
        webSettings.setTextZoom(100);
        webSettings.setBlockNetworkImage(false);
        webSettings.setBlockNetworkLoads(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath("xxx");
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDatabasePath("xxx");
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        // Every load goes to the network; cached copies are not used.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setAllowContentAccess(true); // 是否可访问Content Provider的资源，默认值 true
        webSettings.setAllowFileAccess(true); // 是否可访问本地文件，默认值 true
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setJavaScriptEnabled(true);// 加载JS的支持性
        // This call runs after setSupportZoom(false) above, so zoom support ends enabled while the
        // built-in zoom controls stay off.
        webSettings.setSupportZoom(true);

        // An https page loads no plain http content, since the page's scripts reach the bridge
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // WebView加载web资源
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                GfLogUtil.d(TAG, "shouldOverrideUrlLoading url = " + url);
                // 非http或https的链接交给系统处理
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url);
                    return true;
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        WebViewWindowManager.getInstance().getActivity().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // 如果20秒没有加载完毕，就关闭加载框
                mTimeoutHandler.sendEmptyMessageDelayed(TIMEOUT_CLOSE_DIALOG, 20 * 1000);
                ObviVanWaitingView.showProgress(WebViewWindowManager.getInstance().getActivity(), "加载中");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // A null token removes every pending message on this handler, including all queued
                // timeouts.
                mTimeoutHandler.removeCallbacksAndMessages(null);
                ObviVanWaitingView.dismissProgress();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load, so a page with a bad certificate never
                // shows.
                handler.cancel();
            }
        });
        // A single shared chrome client serves every instance of this view.
        mWebView.setWebChromeClient(ObviVanWebviewChromeClient.getInstance());
        //加载url
        if (!TextUtils.isEmpty(mWebUrl)) {
            mWebView.loadUrl(mWebUrl);
        } else {
            mWebView.loadDataWithBaseURL(null, mWebContent, "text/html", "utf-8", null);
        }
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
    }

    public int getWebPageHeight() {
        return webPageHeight;
    }

    public int getWebPageWidth() {
        return webPageWidth;
    }

    public void onKeyboardHide() {
        Logger.log("onKeyboardHide");
        if (mWebView != null) {
            mWebView.loadUrl("javascript:getInputHeightReturn()");
            Logger.log("call js function getInputHeightReturn.");
        }
    }

    public void onKeyboardShow() {
        Logger.log("onKeyboardShow");
        if (mWebView != null) {
            // The float is concatenated as text; for example, 0.479 gives the call
            // javascript:getInputHeight(0.479).
            mWebView.loadUrl("javascript:getInputHeight(" + ObviVanJSInteractive.keyboardHeightPercent + ")");
            Logger.log("call js function getInputHeight with parameter " + ObviVanJSInteractive.keyboardHeightPercent);
        }
    }

    /**
     * Returns "goBack" after navigating back when the static mCanGoback flag is set, and "exit"
     * when mUrlOrExit equals "exit". Otherwise it returns an empty string, and the caller acts on
     * that string. Both flags are static, so they are shared by all instances.
     */
    public String gobackOrgoTo() {
        if (ObviVanJSInteractive.mCanGoback) {
            mWebView.goBack();
            GfLogUtil.d("gobackOrgoTo goBack");
            return "goBack";
        } else if (!StringUtil.isEmpty(ObviVanJSInteractive.mUrlOrExit) && ObviVanJSInteractive.mUrlOrExit.equals("exit")) {
            GfLogUtil.d("gobackOrgoTo exit");
            return "exit";
        } else {
            return "";
        }
    }

    public void onFront() {
        if (mWebView != null) {
            mWebView.loadUrl("javascript:onFront()");
            Logger.log("call js function onFront");
        }
    }

    public void onBack() {
        if (mWebView != null) {
            mWebView.loadUrl("javascript:onBack()");
            Logger.log("call js function onBack");
        }
    }

    /**
     * Unlike onFront and onBack, this method and the recorder calls below have no null check, so
     * they must only run after initView has created mWebView.
     */
    public void getPermission(boolean isGrant){
        mWebView.loadUrl("javascript:getPermission(" + isGrant + ")");
    }

    public void recorderStart() {
        mWebView.loadUrl("javascript:recorderStart()");
    }

    public void recorderStop() {
        mWebView.loadUrl("javascript:recorderStop()");
    }
}
