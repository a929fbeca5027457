/*
 * Bound Android service that forwards every download operation to an AbstractServiceImpl, which it
 * receives as a serializable extra of its start intent. Clients call through the Binder returned
 * by onBind. That binder delegates each IDownload method to the service's own public methods,
 * which then call the implementation. The service must be started with that extra before any
 * binder call, because those methods use mServiceImple without a null check.
 */
package com.obvivan.framework.updateplugin.server;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.obvivan.framework.updateplugin.entity.ApkInfo;
import com.obvivan.framework.updateplugin.inter.AbstractServiceImpl;
import com.obvivan.framework.updateplugin.inter.IDownload;
import com.obvivan.framework.util.GfLogUtil;

public class DownloadService extends Service {

    private AbstractServiceImpl mServiceImple;

    @Override
    public IBinder onBind(Intent intent) {
        return new SubDownloadService();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // A start replaces the implementation only while it is still null. Once one is set, an
        // implementation carried by a later intent is ignored.
        AbstractServiceImpl impl = (AbstractServiceImpl) intent.getSerializableExtra("AbsServiceImplement");
        if (mServiceImple == null) {
            mServiceImple = impl;
            GfLogUtil.e("GfSDK_Update", "DownloadService: 更新开始下载!");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the implementation release its own resources when the service ends. This is skipped
        // if no start ever supplied one.
        if (mServiceImple != null) {
            mServiceImple.onDestroy();
        }
    }

    /**
     * Each onBind call returns a fresh instance. It holds no state and routes every call back to
     * the outer service.
     */
    private class SubDownloadService extends Binder implements IDownload {

        @Override
        public void setApkInfo(ApkInfo apkInfo) {
            DownloadService.this.setApkInfo(apkInfo);
        }

        @Override
        public void startDownload() {
            DownloadService.this.startDownload();
        }

        @Override
        public void pauseDownload() {
            DownloadService.this.pauseDownload();
        }

        @Override
        public void restartDownload() {
            DownloadService.this.restartDownload();
        }

        @Override
        public boolean checkTargetFile() {
            return DownloadService.this.checkTargetFile();
        }

        @Override
        public ApkInfo getApkInfo() {
            return DownloadService.this.getApkInfo();
        }

        @Override
        public int getState() {
            return DownloadService.this.getState();
        }
    }

    public int getState() {
        return mServiceImple.getState();
    }

    public void startDownload() {
        mServiceImple.startDownload();
    }

    public void pauseDownload() {
        mServiceImple.pauseDownload();
    }

    public void restartDownload() {
        mServiceImple.restartDownload();
    }

    public boolean checkTargetFile() {
        return mServiceImple.checkTargetFile();
    }

    public ApkInfo getApkInfo() {
        return mServiceImple.getApkInfo();
    }

    public void setApkInfo(ApkInfo apkInfo) {
        mServiceImple.setApkInfo(apkInfo);
    }
}
