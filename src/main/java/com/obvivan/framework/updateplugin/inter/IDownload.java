/*
 * Lists what a download service exposes to start, pause, restart and inspect its download;
 * AbstractServiceImpl declares the same set plus downloadFile.
 */
package com.obvivan.framework.updateplugin.inter;

import com.obvivan.framework.updateplugin.entity.ApkInfo;

/**
 * 提供更新操作扩展接口;
 */
public interface IDownload {
    void startDownload();

    ApkInfo getApkInfo();

    void setApkInfo(ApkInfo apkInfo);

    boolean checkTargetFile();

    int getState();

    void pauseDownload();

    void restartDownload();
}
