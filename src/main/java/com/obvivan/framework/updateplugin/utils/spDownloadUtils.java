/*
 * Keeps per-download markers in the gf_update_download preferences file under a prefix plus the
 * download URL, so each URL has its own completion flag, MD5 and breakpoint file name. Every value
 * is stored as a string and parsed on read. A missing key reads as empty, which gives false, an
 * empty MD5 or file name, or 0. Integer counters use the caller's key as is, with no URL or
 * prefix.
 */
package com.obvivan.framework.updateplugin.utils;

import android.content.Context;

import com.obvivan.framework.updateplugin.entity.DownloadEntity;
import com.obvivan.framework.util.SharePreferencesHelper;
import com.obvivan.sdkplugin.GFSDKPlugin;

/**
 * 后台下载的标记，按下载地址保存：断点文件名、下载完成标记、完成文件的 MD5；另有整数计数（如 downIndex）。
 */
public abstract class spDownloadUtils {

    private static final String SP_NAME = "gf_update_download";
    private static final String KEY_COMPLETE = "complete_";
    private static final String KEY_MD5 = "md5_";
    private static final String KEY_BREAKPOINT = "breakpoint_";

    private static String get(String key) {
        return SharePreferencesHelper.getInstance().getCommonPreferences(GFSDKPlugin.getInstance().getApplicationContext(), Context.MODE_PRIVATE, SP_NAME, key, "");
    }

    private static void set(String key, String value) {
        SharePreferencesHelper.getInstance().setCommonPreferences(GFSDKPlugin.getInstance().getApplicationContext(), Context.MODE_PRIVATE, SP_NAME, key, value);
    }

    public static boolean getCompleteMarker(String url) {
        // parseBoolean is true only for "true", ignoring case, so an empty or other value reads as
        // not complete.
        return Boolean.parseBoolean(get(KEY_COMPLETE + url));
    }

    public static void setCompleteMarker(String url, boolean complete) {
        set(KEY_COMPLETE + url, String.valueOf(complete));
    }

    public static String getMd5Marker(String url) {
        return get(KEY_MD5 + url);
    }

    public static String getMd5Marker(DownloadEntity entity) {
        return getMd5Marker(entity.getApkUrl());
    }

    public static void setMd5Marker(String url, String md5) {
        set(KEY_MD5 + url, md5);
    }

    /**
     * 记录下载完成文件的 MD5
     */
    public static void setMd5Marker(DownloadEntity entity) {
        // Hashes the file when called, so it belongs after the download has finished; an
        // unreadable file stores an empty MD5.
        setMd5Marker(entity.getApkUrl(), ToolsUtils.getFileMD5(entity.getTargetApkFile()));
    }

    public static String getBreakpointFile(String url) {
        return get(KEY_BREAKPOINT + url);
    }

    public static void setBreakpointFile(String url, String fileName) {
        set(KEY_BREAKPOINT + url, fileName);
    }

    public static int getIntValue(String key) {
        String value = get(key);
        // An empty value gives 0; any other value is read with Integer.parseInt.
        return value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    public static void setIntValue(String key, int value) {
        set(key, String.valueOf(value));
    }
}
