package com.obvivan.framework.updateplugin.download.plugin;

import java.util.TreeMap;

/**
 * 后台下载插件接口，实现为 ImplJDownloadManagerPlugin。
 */
public interface IDownloadPlugin {

    /**
     * 恢复上一次未完成的下载，并处理已下载完成的任务
     */
    void prepare();

    /**
     * 下载安装包，完成后安装
     *
     * @param downloadUrl     下载地址
     * @param notificationTag 是否显示通知
     * @param downloadType    允许下载的网络：1 wifi，2 手机网络，3 任意网络
     * @param fileSize        文件大小
     * @param title           通知标题
     * @param packageName     包名，用于判断已安装
     */
    void startDownload(String downloadUrl, boolean notificationTag, int downloadType, int fileSize, String title, String packageName);

    /**
     * 下载插件，完成后由 PluginDownloadCompleteInformer 通知（附加参数中带 apkPath）
     */
    void startDownloadForPlugin(String url, String apkName, TreeMap<String, String> map, boolean isShowNotify, String title);
}
