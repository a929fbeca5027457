/*
 * Opens chat or group pages in another app through custom URL schemes, and copies text to the
 * clipboard. Each open call builds a URL, sends an ACTION_VIEW intent for it and turns any failure
 * to start into false. copyText just forwards to ClipboardUtils.
 */
package com.obvivan.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obvivan.sdk.web_ui.tools.ClipboardUtils;

/**
 * QQ 客服、QQ 群、复制
 */
public class SocialUtils {

    /**
     * 打开与某个 QQ 号的会话；未安装手Q或版本不支持时返回 false
     */
    public static boolean openQQChat(Activity activity, String qq) {
        // The number is joined into the URL as is, so it must already be safe to use in a URL.
        return startView(activity, "mqqwpa://im/chat?chat_type=wpa&uin=" + qq);
    }

    /**
     * 用群的 key 发起加群；未安装手Q或版本不支持时返回 false
     */
    public static boolean joinQQGroup(Activity activity, String key) {
        // The key is appended as is to the end of the fixed URL.
        return startView(activity, "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key);
    }

    public static void copyText(Context context, String text) {
        ClipboardUtils.copyText(context, text);
    }

    private static boolean startView(Activity activity, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
