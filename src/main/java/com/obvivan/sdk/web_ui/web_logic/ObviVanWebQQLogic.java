/*
 * Hands "mqqwpa:" links from a service page to an external app through a VIEW intent. When no app
 * handles the link, it copies the supplied qq string to the clipboard instead. init opens the wait
 * page with QQ_SERVICE_WEB_TYPE, and onActivityResult closes the dialog when the launch's request
 * code comes back.
 */
package com.obvivan.sdk.web_ui.web_logic;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.obvivan.framework.util.StringUtil;
import com.obvivan.framework.util.ToastUtil;
import com.obvivan.sdk.web_ui.WebViewWindowManager;
import com.obvivan.sdk.web_ui.tools.ToolsUtils;
import com.obvivan.sdk.web_ui.view.ObviVanWebView;

import java.util.HashMap;

public class ObviVanWebQQLogic {

    public static int REQUEST_QQ_CODE = 19994;

    public static void init(String url) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("msg", "正在启用QQ中");
        param.put("payWebType", "500");
        WebViewWindowManager.openWaitPage(url,ObviVanWebView.QQ_SERVICE_WEB_TYPE);
    }

    /**
     * Returns false on every path; only URLs starting with "mqqwpa:" trigger a launch.
     */
    public static boolean webQQOperate(final Activity activity, String url, WebView webView, String qq) {
        if (url.startsWith("mqqwpa:")) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                activity.startActivityForResult(intent, REQUEST_QQ_CODE);
            } catch (Exception e) {
                e.printStackTrace();
                // The clipboard copy and toast happen only when qq is non-empty; otherwise the
                // failure leaves only the stack trace.
                if (!StringUtil.isEmpty(qq)) {
                    ToolsUtils.copyText(activity, qq);
                    ToastUtil.showToast(activity, "未安装QQ应用,客服QQ已经复制到剪切板");
                }
            }
            return false;
        }
        return false;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the code used by webQQOperate closes the dialog; all other request codes are
        // ignored.
        if (requestCode == REQUEST_QQ_CODE) {
            WebViewWindowManager.closeDialog();
        }
    }
}
