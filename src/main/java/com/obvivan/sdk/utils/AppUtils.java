/*
 * Helper that hands a link to whichever installed app handles web URLs.
 */
package com.obvivan.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 应用相关工具
 */
public class AppUtils {

    /**
     * 用系统浏览器打开链接；Context 不是 Activity 时也能打开
     */
    public static void openBrowser(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // NEW_TASK is what lets a Context that is not an Activity start the activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
