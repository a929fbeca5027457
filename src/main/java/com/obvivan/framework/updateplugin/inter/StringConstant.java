/*
 * Holds the module's fixed Chinese user-facing texts, its log tag and an activity class name as
 * compile-time constants. TAG labels log lines, as in AbstractServiceImpl. TIPS1 and
 * PLUGIN_UPDATE_TEXT each hold one %s placeholder for String.format. PLUGIN_UPDATE_TEXT also
 * embeds HTML line breaks and a font color, so it must be shown as HTML, not plain text.
 */
package com.obvivan.framework.updateplugin.inter;

public interface StringConstant {

    // 升级提示文本（含更新大小）
    public static final String TIPS1 = "全新版本已经发布，更新之后才能进行游戏哦，\n更新大小为 %s,建议在WiFi环境下更新~\n";
    // 升级提示文本
    public static final String TIPS2 = "全新版本已经发布，更新之后才能进行游戏哦，\n建议在WiFi环境下更新~\n";
    // 插件更新提示文本
    public static final String PLUGIN_UPDATE_TEXT = "游戏更新了新内容，更新享受更完美体验~~<br/>本次更新 <font color='#3a98ef'>%s</font> <br/>请稍等，正在更新中...";
    // TAG
    public static final String TAG = "GfSDK_Update";
    // 其他文本
    public static final String sErrorApkSize = "获取新版本文件长度失败";
    /**
     * These are the version-check error and the two download prompts; sPleaseDownloadApk warns
     * that the game is about to close.
     */
    public static final String sErrorGetVersion = "获取版本信息失败";
    public static final String sPleaseDownloadApk = "游戏即将关闭！请下载新版本。";
    public static final String sPleaseDownloadApkForOperate = "发现新的版本！请下载新版本。";

    /**
     * Upgrade dialog title, feature heading and size label; sDialogApkSizeUnKnow reads "unknown"
     * for when no size is available.
     */
    public static final String sDialogTitle = "是否升级到最新的版本？";
    public static final String sDialogDesc = "游戏版本新特性：";
    public static final String sDialogApkSize = "更新大小为：";
    public static final String sDialogApkSizeUnKnow = "未知";

    /**
     * Labels for pause, cancel update, install, offline and connecting, plus a notice that mobile
     * data is in use.
     */
    public static final String sDownloadPause = "暂停";
    public static final String sDownloadCancel = "取消更新";
    public static final String sInstall = "安装";
    public static final String sOffline = "已断开网络";
    public static final String sDownloadConnecting = "正在建立连接";
    public static final String sDownloadForDataNetwork = "正在使用手机网络下载。";

    /**
     * Texts for waiting, restarting and results; sDownloadFailForMD5 reports that the package
     * fingerprint did not match, so the install failed.
     */
    public static final String sDownloadConnectingExport = "正在等待建立连接...";
    public static final String sWaitingConnect = "等待连接中...";
    public static final String sDownloadRestarting = "准备重新下载中...";
    public static final String sDownloading = "下载中";
    public static final String sDownloadRestartInfo = "正在为您重新下载。";
    public static final String sDownloadError = "下载出错";
    public static final String sDownloadSuccess = "下载成功";
    public static final String sDownloadFailForMD5 = "安装包指纹不一致。安装失败";


    /**
     * Labels for a finished download and for the redownload action.
     */
    public static final String sNotifyDownloadComplete = "下载完成";
    public static final String sRestartDownload = "重新下载";

    /**
     * Notification texts; sNotifyDownloadPer is only the percent sign.
     */
    public static final String sNotifyDownloadProcess = "下载进度：";
    public static final String sNotifyDownloading = "正在下载更新包";
    public static final String sNotifyDownload = "正在下载中";
    public static final String sNotifyDownloadPer = "%";

    // activity的完整类名
    public static final String sMyActivityPackageName = "com.obvivan.framework.updateplugin.activity.MyActivity";
}
