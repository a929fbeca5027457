/*
 * Sets up a WebView for SDK pages and loads them with the user's access token. Network links stay
 * inside the view, other schemes go to external apps, and downloads go to the browser.
 * File-chooser callbacks from the page are stored and answered in onActivityResult, which the
 * hosting activity must forward. Before loading, loadUrlAndCheckToken refreshes an expired token.
 * loadUrl then records the URL without its query, which isHome compares against. The expected call
 * order is constructor, initWebView, then loadUrlAndCheckToken.
 */
package com.obvivan.sdk.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvivan.framework.util.ToastUtil;
import com.obvivan.sdk.bean.LoginToken;
import com.obvivan.sdk.js.JavaScriptInterface;
import com.obvivan.sdk.utils.Logger;
import com.obvivan.sdk.utils.UriUtils;
import com.obvivan.sdk.utils.UserManager;
import com.obvivan.sdkplugin.sdkimpl.api.Api;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebViewHelper {
    /**
     * Every method acts on this one WebView, which is passed in by the caller.
     */
    private final WebView webView;
    /**
     * Set on every loadUrl and read by isHome.
     */
    private String uriWithoutParameters;

    public WebViewHelper(WebView webView) {
        this.webView = webView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initWebView(Activity activity) {
        // Turns on JavaScript, DOM storage, file access and zoom, and LOAD_NO_CACHE makes every
        // load fetch fresh from the network.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setAllowFileAccess(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDisplayZoomControls(true);
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // An https page may still show http images and media, but never runs http scripts.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Page scripts can reach the bridge as "android" only when an activity is given.
        if (activity != null) {
            webView.addJavascriptInterface(new JavaScriptInterface(activity), "android");
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http and https links load in this same view; returning true means the WebView
                // does not handle the URL itself.
                if (URLUtil.isNetworkUrl(url)) {
                    view.loadUrl(url);
                    return true;
                } else {
                    try {
                        // Payment-app schemes are handled first, and any other scheme is parsed as
                        // an intent: URI.
                        if (handleAlipayProtocol(activity, url)) {
                            return true;
                        }
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        // Adding BROWSABLE and clearing the component and selector means the
                        // intent resolves only through normal browsable matching, never to a
                        // component named in the URL.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            intent.setSelector(null);
                        }
                        view.getContext().startActivity(intent);
                    } catch (Exception e) {
                        // A parse failure or a missing handler app is only logged, and true is
                        // still returned so the WebView never tries to load the scheme.
                        e.printStackTrace();
                    }
                    return true;
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            // These overloads carry no @Override and store the single-Uri callback, which
            // onActivityResult answers.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                uploadMessage = valueCallback;
                handleShowFileChooser();
            }

            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                uploadMessage = valueCallback;
                handleShowFileChooser();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                uploadMessage = valueCallback;
                handleShowFileChooser();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                uploadMessageAboveL = valueCallback;
                handleShowFileChooser();
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // The alert text is also shown as a toast, and the default alert handling still
                // runs.
                ToastUtil.showToast(view.getContext(),message);
                return super.onJsAlert(view, url, message, result);
            }
        });
        //下载交给浏览器处理
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Each download is handed to an external browser, and nothing is saved by this
                // view.
                downloadByBrowser(webView.getContext(), url);
            }
        });
    }

    /**
     * Any URL that starts with "alipay", including "alipays:", is opened with a view intent; if no
     * app can take it, a dialog offers the download page. It returns true in both cases and false
     * for every other URL.
     */
    private boolean handleAlipayProtocol(Context context, String url) {
        if (url.startsWith("alipays:") || url.startsWith("alipay")) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                new AlertDialog.Builder(context).setMessage("未检测到支付宝客户端，请安装后重试。")
                        .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                context.startActivity(new Intent(Intent.ACTION_VIEW, alipayUrl));
                            }
                        }).setNegativeButton("取消", null).show();
            }
            return true;
        }
        return false;
    }

    public void handleShowFileChooser() {

    }

    /**
     * This request code ties showFileChooser to onActivityResult.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 10000;

    /**
     * Opens a system chooser for images; the result arrives in the activity's onActivityResult,
     * which must pass it to this helper.
     */
    public void showFileChooser(Activity activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            activity.startActivityForResult(Intent.createChooser(intent, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * At most one callback of each kind is pending, and each is cleared after it is answered.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;

    private void downloadByBrowser(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Other request codes are ignored; the array callback takes priority, and a null result tells
     * the page that no file was chosen.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null == uploadMessage && null == uploadMessageAboveL) return;
            // This value is used only by the single-Uri path; the array path reads the intent
            // itself.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Clip data gives one Uri per picked item, but a non-null data string then
                // replaces them with a one-element array.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // The callback is always answered, with null on cancel, and then cleared so that a later
        // result is not delivered twice.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    public void loadUrlAndCheckToken(Activity activity, String url) {
        // An expired token is refreshed with the current one, the new token is stored and the URL
        // is loaded; if the refresh fails, the URL still loads with the old token.
        if (UserManager.getInstance().isAccessTokenExpire()) {
            LoadingDialog loadingDialog = new LoadingDialog(activity,"正在刷新token...");
            loadingDialog.show();
            Api.refreshToken(UserManager.getInstance().getAccessToken(), new Api.HttpCallback() {
                @Override
                public void onSuccess(JSONArray jsonArray) {
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // The stored LoginToken takes access_token, token_type and expired_at from the
                    // refresh response.
                    String accessToken = jsonObject.optString("access_token");
                    long expiredAt = jsonObject.optLong("expired_at");
                    String tokenType = jsonObject.optString("token_type");
                    UserManager.getInstance().setLoginToken(new LoginToken(accessToken, tokenType, expiredAt));
                    loadUrl(url);
                }

                @Override
                public void onFail() {
                    loadUrl(url);
                }

                @Override
                public void onResponse() {
                    // The loading dialog is closed in onResponse, so it goes away whether the
                    // refresh succeeds or fails.
                    loadingDialog.dismiss();
                }
            });
        } else {
            loadUrl(url);
        }
    }

    private void loadUrl(String url) {
        // URLs containing "alipay.com" are loaded unchanged; every other URL gets sdk_token with
        // the current access token appended.
        if (!url.contains("alipay.com")) {
            url = UriUtils.appendUri(url, "sdk_token=" + UserManager.getInstance().getAccessToken());
        }
        // Storing the URL without its query lets isHome match the same page whatever its
        // parameters.
        uriWithoutParameters = UriUtils.getUrlWithoutParameters(url);
        webView.loadUrl(url);
        Logger.log("homeUrl=" + uriWithoutParameters);
    }

    public boolean isHome() {
        // A base of "/home" matches "/home?tab=2" and also "/homepage", because this is a plain
        // prefix test.
        return webView.getUrl().startsWith(uriWithoutParameters);
    }
}
