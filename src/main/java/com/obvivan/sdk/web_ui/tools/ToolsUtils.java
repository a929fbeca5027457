/*
 * Static helpers for web tools. One opens a link in the browser through AppUtils, using the plugin
 * singleton's application context, so no activity is needed. The other copies text through
 * ClipboardUtils.
 */
package com.obvivan.sdk.web_ui.tools;

import android.app.Activity;

import com.obvivan.sdk.utils.AppUtils;
import com.obvivan.sdkplugin.GFSDKPlugin;

public class ToolsUtils {

    /**
     * 用浏览器打开链接
     */
    public static void openBrowser(String url) {
        AppUtils.openBrowser(GFSDKPlugin.getInstance().getApplicationContext(), url);
    }

    /**
     * 复制文字到剪切板
     */
    public static void copyText(Activity activity, String text) {
        ClipboardUtils.copyText(activity, text);
    }
}
