/*
 * Adapts DownloadHelper to IDownloadPlugin: each of its three methods passes its arguments
 * unchanged to the matching static DownloadHelper method, so startup restore, installer downloads
 * and plugin downloads share DownloadHelper's queue and state.
 */
package com.obvivan.framework.updateplugin.export;

import com.obvivan.framework.updateplugin.download.plugin.IDownloadPlugin;

import java.util.TreeMap;

public class ImplJDownloadManagerPlugin implements IDownloadPlugin {

    @Override
    public void prepare() {
        DownloadHelper.prepare();
    }

    @Override
    public void startDownload(final String downloadUrl, final boolean notificationTag, final int downloadType, final int fileSize, final String title, final String packageName) {
        DownloadHelper.startDownload(downloadUrl, notificationTag, downloadType, fileSize, title, packageName);
    }

    @Override
    public void startDownloadForPlugin(String url, String apkName, TreeMap<String, String> map, boolean isShowNotify, String title) {
        DownloadHelper.startDownload(url, apkName, map, isShowNotify, title);
    }
}
