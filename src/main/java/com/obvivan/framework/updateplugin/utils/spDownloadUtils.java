package com.obvivan.framework.updateplugin.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvivan.framework.updateplugin.entity.DownloadEntity;
import com.obvivan.sdkplugin.GFSDKPlugin;

/**
 * 后台下载的标记，按下载地址保存：断点文件名、下载完成标记、完成文件的 MD5；另有整数计数（如 downIndex）。
 */
public abstract class spDownloadUtils {

    private static final String SP_NAME = "gf_update_download";
    private static final String KEY_COMPLETE = "complete_";
    private static final String KEY_MD5 = "md5_";
    private static final String KEY_BREAKPOINT = "breakpoint_";

    private static SharedPreferences sp() {
        return GFSDKPlugin.getInstance().getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getCompleteMarker(String url) {
        return sp().getBoolean(KEY_COMPLETE + url, false);
    }

    public static void setCompleteMarker(String url, boolean complete) {
        sp().edit().putBoolean(KEY_COMPLETE + url, complete).commit();
    }

    public static String getMd5Marker(String url) {
        return sp().getString(KEY_MD5 + url, "");
    }

    public static String getMd5Marker(DownloadEntity entity) {
        return getMd5Marker(entity.getApkUrl());
    }

    public static void setMd5Marker(String url, String md5) {
        sp().edit().putString(KEY_MD5 + url, md5).commit();
    }

    /**
     * 记录下载完成文件的 MD5
     */
    public static void setMd5Marker(DownloadEntity entity) {
        setMd5Marker(entity.getApkUrl(), ToolsUtils.getFileMD5(entity.getTargetApkFile()));
    }

    public static String getBreakpointFile(String url) {
        return sp().getString(KEY_BREAKPOINT + url, "");
    }

    public static void setBreakpointFile(String url, String fileName) {
        sp().edit().putString(KEY_BREAKPOINT + url, fileName).commit();
    }

    public static int getIntValue(String key) {
        return sp().getInt(key, 0);
    }

    public static void setIntValue(String key, int value) {
        sp().edit().putInt(key, value).commit();
    }
}
