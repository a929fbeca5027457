/*
 * A process-wide singleton that holds a context. getDeviceInfo builds a new GFDeviceInfo on every
 * call from Build and the current display metrics.
 */
package com.obvivan.sdkplugin.sdkimpl.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.obvivan.sdkplugin.bean.GFDeviceInfo;

public class PhoneInfo {
    private static PhoneInfo sInstance;
    private final Context mContext;

    private PhoneInfo(Context context) {
        // Keeps the application context when there is one, so the singleton does not hold an
        // activity; otherwise it keeps the given context.
        mContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    /**
     * synchronized, so two threads cannot create two instances. The context from the first call is
     * kept, and contexts from later calls are ignored.
     */
    public static synchronized PhoneInfo getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PhoneInfo(context);
        }
        return sInstance;
    }

    public GFDeviceInfo getDeviceInfo() {
        GFDeviceInfo info = new GFDeviceInfo();
        info.os = "Android";
        info.osVersion = Build.VERSION.RELEASE;
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // Reads the current metrics. For example, a width of 1080 and a height of 2340 give
        // "1080*2340"; the two values follow the present configuration.
        info.resolution = dm.widthPixels + "*" + dm.heightPixels;
        return info;
    }
}
