/*
 * Tells which vendor a device comes from, for per-vendor handling of the screen cutout. Most
 * checks compare fixed names with Build.MANUFACTURER and Build.BRAND. One check reads a system
 * property through SystemProperties instead. getInstance lazily creates one shared object, which
 * holds no state.
 */
package com.obvivan.sdk.gfsplash;

import android.os.Build;
import android.text.TextUtils;

/**
 * 手机厂商判断（用于刘海屏适配）
 */
public class DeviceBrandTools {

    private static DeviceBrandTools instance;

    public static DeviceBrandTools getInstance() {
        if (instance == null) {
            instance = new DeviceBrandTools();
        }
        return instance;
    }

    public boolean isHuaWei() {
        // True when either of the two names matches.
        return isBrand("huawei") || isBrand("honor");
    }

    /**
     * MIUI sets ro.miui.ui.version.name, whatever the device's brand string says.
     */
    public boolean isMiui() {
        return !TextUtils.isEmpty(SystemProperties.getInstance().get("ro.miui.ui.version.name"));
    }

    public boolean isVivo() {
        return isBrand("vivo");
    }

    public boolean isOppo() {
        return isBrand("oppo");
    }

    public boolean isSamsung() {
        return isBrand("samsung");
    }

    /**
     * Matches the manufacturer or the brand, ignoring case.
     */
    private boolean isBrand(String name) {
        // name is the receiver, so a null MANUFACTURER or BRAND just fails to match; a match on
        // either field is enough.
        return name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND);
    }
}
