/*
 * Reads the full physical display size in pixels from the window service's default display. Both
 * getters return 0 when no WindowManager is available.
 */
package com.obvivan.sdk.gfsplash;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * ================================================
 * 界面工具类
 * <p>
 */
public class DisplayUtil {
    /**
     * 获取屏幕宽度(全面屏适配关键类)
     */
    public static int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            DisplayMetrics dm = new DisplayMetrics();
            // getRealMetrics, unlike getMetrics, counts areas covered by the status and navigation
            // bars. The result is the whole panel size in the current rotation, so width and
            // height swap when the device rotates.
            windowManager.getDefaultDisplay().getRealMetrics(dm);
            return dm.widthPixels;
        }
        return 0;

    }

    /**
     * 获取屏幕高度(全面屏适配关键类)
     */
    public static int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(dm);
            return dm.heightPixels;
        }
        return 0;
    }
}
