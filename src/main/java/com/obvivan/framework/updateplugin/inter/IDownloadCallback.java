/*
 * Lists the events a download reports, from prepare through progress to pause, error, failure or
 * success. DownloadSubjectImpl implements it and relays each event to its observers. onSuccessed
 * passes a URL, an APK type, a string map and the file instead of an entity.
 */
package com.obvivan.framework.updateplugin.inter;

import com.obvivan.framework.updateplugin.entity.DownloadEntity;

import java.io.File;
import java.util.TreeMap;

//下载文件接口回调
public interface IDownloadCallback {
    void onPrepare(DownloadEntity downloadEntity);

    void onDownloadListener(DownloadEntity downloadEntity, int progress, int fileSize);

    void onFail(DownloadEntity downloadEntity, Throwable e);

    void onSuccess(DownloadEntity downloadEntity, File file);

    void onSuccessed(String url, int downloadApkType, TreeMap<String, String> map, File file);

    void onPause(DownloadEntity downloadEntity);

    void onError(DownloadEntity downloadEntity);
}
