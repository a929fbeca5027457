/*
 * Holds shared keys for the update module: the message codes for sendNotifyBroadcast, an APK path
 * key, two update type tags and a mutable temporary file slot.
 */
package com.obvivan.framework.updateplugin.inter;

import java.io.File;

public abstract class Constant {
    public static final int MSG_DOWNLOAD_SUCCESS = 0;
    /**
     * NotifyHandler has no case for this value, so such a message sends no broadcast.
     */
    public static final int MSG_DOWNLOAD_ERROR = -1;
    public static final int MSG_DOWNLOAD_PAUSE = 2;
    public static final String APK_PATH = "apkPath";
    public static final String TYPE_APK_UPDATE = "apkUpdate";//升级
    public static final String TYPE_PLUGIN_UPDATE = "pluginUpdate";//插件更新

    /**
     * Static and not final, so any code can replace it; it starts as null.
     */
    public static File TEMP_FILE;

}
