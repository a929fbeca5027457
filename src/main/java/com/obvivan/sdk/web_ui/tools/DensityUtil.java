/*
 * Gives the screen size in pixels from the system Resources, which needs no Context.
 */
package com.obvivan.sdk.web_ui.tools;

import android.content.res.Resources;

/**
 * 屏幕尺寸（像素），不需要 Context
 */
public class DensityUtil {

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
