/*
 * Full-screen dialog with a title bar and close button above a WebView that loads one URL, with or
 * without extra request headers. The style, layout and view ids are looked up by name through
 * ResourceUtil, so the host's resources must contain them under those names. The back key steps
 * through the page history before it closes the dialog.
 */
package com.obvivan.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.obvivan.sdk.utils.ResourceUtil;

import java.util.Map;

/**
 * 带标题的网页弹窗：协议、隐私政策、H5 支付页
 */
public class WebViewDialog extends BaseDialog {

    private final Activity mActivity;
    private final String mTitle;
    private final String mUrl;
    private final Map<String, String> mHeaders;
    private WebView mWebView;

    public WebViewDialog(Activity activity, String title, String url) {
        // With no headers, onCreate uses the one-argument loadUrl.
        this(activity, title, url, null);
    }

    /**
     * @param headers 加载网页时带上的请求头（如微信 H5 支付的 Referer），可为 null
     */
    public WebViewDialog(Activity activity, String title, String url, Map<String, String> headers) {
        super(activity, ResourceUtil.getStyleId(activity, "ObviVanDialog"));
        mActivity = activity;
        mTitle = title;
        mUrl = url;
        mHeaders = headers;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(mActivity, "obvivan_dialog_webview"));
        // Stretches the window to fill the screen once the content has been set.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        TextView tvTitle = findViewById(ResourceUtil.getId(mActivity, "tv_title"));
        tvTitle.setText(mTitle);
        findViewById(ResourceUtil.getId(mActivity, "btn_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mWebView = findViewById(ResourceUtil.getId(mActivity, "web_view"));
        // WebViewHelper configures the view before the first load, so its settings already apply
        // to the first page.
        new WebViewHelper(mWebView).initWebView(mActivity);
        if (mHeaders == null) {
            mWebView.loadUrl(mUrl);
        } else {
            mWebView.loadUrl(mUrl, mHeaders);
        }
    }

    @Override
    public void onBackPressed() {
        // mWebView stays null until onCreate runs; pages opened inside the dialog are undone one
        // at a time, and only a back press on the first page closes it.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            dismiss();
        }
    }
}
