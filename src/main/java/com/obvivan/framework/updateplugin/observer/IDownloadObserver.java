package com.obvivan.framework.updateplugin.observer;

import com.obvivan.framework.updateplugin.entity.DownloadEntity;

import java.io.File;
import java.util.TreeMap;

/**
 * Lifecycle callbacks for one download; each callback receives the DownloadEntity it concerns.
 */
public interface IDownloadObserver {

    /**
     * 初始化
     */
    void onPrepare(DownloadEntity info);

    /**
     * 下载进度
     */
    void onDownloadListener(DownloadEntity info, int downloadSize, int fileSize);

    /**
     * 暂停下载
     */
    void onPause(DownloadEntity info);

    /**
     * 成功
     */
    void onSuccess(DownloadEntity info, File file);

    /**
     * 失败
     */
    void onFail(DownloadEntity info, Throwable t);

    void onError(DownloadEntity info);
    /**
     * Completion report for a download found already complete: its URL, APK type, extra
     * parameters and file instead of an entity.
     */
    void onSuccessed(String url, int downloadApkType, TreeMap<String, String> map, File file);
}
