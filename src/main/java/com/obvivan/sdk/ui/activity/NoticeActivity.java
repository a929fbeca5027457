/*
 * Shows a notice web page in an immersive activity and reacts to what the page does. init inflates
 * the layout, wires the back and close buttons to finish, configures the WebView and loads the
 * notice URL with the screen orientation appended. MyWebViewClient keeps network links in the view
 * and sends other schemes and .apk links to outside apps, while downloads go to a browser intent.
 * A JavaScript object named "android" gives the page the channel package id and a fixed version
 * string. NoticeConfig.isNoticeShow is set true on open, and destroying the activity starts the
 * plugin's login on the plugin's activity.
 */
package com.obvivan.sdk.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvivan.framework.plugin.notice.NoticeConfig;
import com.obvivan.framework.util.GfLogUtil;
import com.obvivan.framework.util.PlatformConfig;
import com.obvivan.framework.util.ResourcesUtil;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.sdkimpl.Logger;
import com.obvivan.sdkplugin.sdkimpl.api.Api;
import com.obvivan.sdk.utils.UriUtils;

public class NoticeActivity extends NoticeBaseActivity {

    private static String TAG = "NoticeActivity";

    private View noticeWebsiteView;//内容
    private FrameLayout noticeLayout;
    private WebView mWebView;
    public final static String EXTRA_FROM_NOTIFICATION = "EXTRA_FROM_NOTIFICATION";
    public static final int INPUT_FILE_REQUEST_CODE = 1;

    TextView mTvTitle;
    View mBtnBack;
    View mBtnClose;

    private Context mContext;
    private String mCameraPhotoPath;
    private ValueCallback<Uri[]> mFilePathCallback;

    /**
     * Starts the notice with a bare intent, so EXTRA_FROM_NOTIFICATION is never set on this path.
     */
    public static void start(Context context){
        Intent intent = new Intent(context,NoticeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init has to run before setContentView because it is what inflates noticeWebsiteView;
        // with the order swapped, setContentView would get null.
        init(this);
        setContentView(noticeWebsiteView);
    }


    private void init(Context context){
        NoticeConfig.isNoticeShow = true;
        this.mContext = context;
        // Layout, view ids and drawables are looked up by name at runtime through ResourcesUtil,
        // not through generated R constants.
        noticeWebsiteView = View.inflate(context, ResourcesUtil.getLayoutId(context, "obvivan_activity_notice"), null);
        noticeLayout = noticeWebsiteView.findViewById(ResourcesUtil.getViewID(this, "layout_notice"));
        // The top bar background depends on the HH_PLATFORM setting: the value "jb" picks the new
        // drawable, and any other value, or a missing one, picks the default.
        if ("jb".equals(PlatformConfig.getInstance().getData("HH_PLATFORM",""))) {
            noticeLayout.setBackgroundResource(ResourcesUtil.getDrawableId(this, "obvivan_notice_new_topbar_bg"));
        }else {
            noticeLayout.setBackgroundResource(ResourcesUtil.getDrawableId(this, "obvivan_notice_topbar_bg"));
        }

        //标题
        mTvTitle = noticeWebsiteView.findViewById(ResourcesUtil.getViewID(this, "tv_title"));
        //内容
        mWebView = noticeWebsiteView.findViewById(ResourcesUtil.getViewID(this, "web_view"));
        //返回
        mBtnBack = noticeWebsiteView.findViewById(ResourcesUtil.getViewID(this, "btn_back"));
        mBtnClose = noticeWebsiteView.findViewById(ResourcesUtil.getViewID(this, "btn_close"));
        // mWebView is looked up a second time, using the plugin's activity to resolve the id, and
        // this second result is the view configured and loaded below.
        mWebView = noticeWebsiteView.findViewById(ResourcesUtil.getViewID(GFSDKPlugin.getInstance().getActivity(), "web_view"));

        // Back and close both just finish; since onBackPressed is overridden empty, these buttons
        // are how the user leaves the notice.
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        mBtnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // JavaScript and DOM storage are enabled so the page can call webplugin. LOAD_NO_CACHE
        // makes every opening fetch the notice again, and wide viewport with overview mode fits
        // the page to the view width.
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDisplayZoomControls(true); //显示放大缩小按钮
        webSettings.setSupportZoom(true);// 支持缩放
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        // setMixedContentMode exists only from Lollipop on, so older devices keep the WebView
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
        // Exposes webplugin to page scripts as the global object named by ANDROIDJSPLUG.
        mWebView.addJavascriptInterface(new webplugin(), webplugin.ANDROIDJSPLUG);
        // Any download the page starts is handed to downloadByBrowser instead of being saved by
        // the WebView.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                downloadByBrowser(mWebView.getContext(), url);
            }
        });

        String url = Api.getNoticeUrl();
        // Portrait gives 1, while landscape or an undefined orientation gives 0, so a portrait
        // device has "orientation=1" appended to the notice URL through UriUtils.appendUri.
        int orientation = Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation ? 1 : 0;
        url = UriUtils.appendUri(url, "orientation=" + orientation);
        mWebView.loadUrl(url);
        Logger.log("url=" + url);
    }

    /**
     * 调用手机下载应用
     *
     * @param context
     * @param url
     */
    private void downloadByBrowser(Context context, String url) {
        // Opens the URL with a browsable ACTION_VIEW intent. Any exception, such as no app
        // handling the URL, is printed and swallowed, so the download then does nothing visible.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaves the flag true on destroy, the same value init sets.
        NoticeConfig.isNoticeShow = true;
        // Closing the notice, by either button, goes on to the plugin's login using the plugin's
        // activity rather than this one.
        GFSDKPlugin.getInstance().login(GFSDKPlugin.getInstance().getActivity());
    }

    /**
     * The back key is consumed without calling super, so it does not close the activity.
     */
    @Override
    public void onBackPressed() {
    }

    public class webplugin {
        public static final String ANDROIDJSPLUG = "android";

        @JavascriptInterface
        public String getWalleParam(String key) {
            // The key argument is ignored: every call returns the plugin's channel package id.
            return GFSDKPlugin.getInstance().getChannelPackageId();
        }

        @JavascriptInterface
        public String getSDKVersion() {
            return "1.0";
        }
    }

    /**
     * 处理各种通知 & 请求事件
     */
    public class MyWebViewClient extends WebViewClient {
        /**
         * http and https URLs that URLUtil accepts are loaded in this view. Other schemes are
         * passed to the system with a browsable ACTION_VIEW intent, and true is returned so the
         * WebView does not try to load them itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            GfLogUtil.d("shouldOverrideUrlLoading : " + url);
            if (URLUtil.isNetworkUrl(url)) {
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                // Only reached by strings that start with http: or https: but that isNetworkUrl
                // rejected; among those, .apk links open through an ACTION_VIEW intent on the
                // plugin's activity.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    if (url.endsWith(".apk")) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        GFSDKPlugin.getInstance().getActivity().startActivity(intent);
                        return true;
                    } else {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                }
                try {
                    // Otherwise allow the OS to handle it
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(Uri.parse(url));
                    // Uses the plugin's activity to start the intent; a missing handler is logged,
                    // and true is still returned.
                    GFSDKPlugin.getInstance().getActivity().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    GfLogUtil.d("Error opening external app " + url + ": " + e.toString());
                }
                return true;

            }
        }

        /**
         * The empty override leaves load errors to whatever the WebView shows by default.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            CookieManager.getInstance().getCookie(url);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    }

    /**
     * 处理js的对话框,网站图标,网站标题等
     */
    public class MyWebChromeClient extends WebChromeClient {
        /**
         * These overrides only pass through to the defaults; the openFileChooser methods below are
         * the only behaviour this client adds.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        /**
         * The three-argument and one-argument forms both forward to the two-argument form, and the
         * one-argument form uses an empty accept type.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooser(uploadMsg, acceptType);
        }
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }
        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            // This page offers no file chooser: the input is answered with no file.
            uploadMsg.onReceiveValue(null);
        }

    }
}
