/*
 * Provides an IDownloadObserver whose callbacks all do nothing, keyed by a download URL, so
 * subclasses override only the events they need.
 */
package com.obvivan.framework.updateplugin.impl;

import com.obvivan.framework.updateplugin.entity.DownloadEntity;
import com.obvivan.framework.updateplugin.observer.IDownloadObserver;

import java.io.File;
import java.util.TreeMap;

public class SimpleDownloadObserverImpl implements IDownloadObserver {
    /**
     * This is the only field equals compares, and it is protected so subclasses can read the URL
     * they watch.
     */
    protected String mDownloadUrl = "";

    public SimpleDownloadObserverImpl(String url) {
        mDownloadUrl = url;
    }

    /**
     * Equality rests only on the URL, which is how DownloadSubjectImpl spots an observer already
     * registered for the same download.
     */
    @Override
    public boolean equals(Object o) {
        SimpleDownloadObserverImpl other = (SimpleDownloadObserverImpl) o;
        return (mDownloadUrl.equals(other.mDownloadUrl));
    }

    @Override
    public void onPrepare(DownloadEntity downloadEntity) {
    }

    @Override
    public void onDownloadListener(DownloadEntity downloadEntity, int progress, int fileSize) {
    }

    @Override
    public void onFail(DownloadEntity downloadEntity, Throwable e) {
    }

    @Override
    public void onSuccess(DownloadEntity downloadEntity, File file) {
    }

    @Override
    public void onSuccessed(String url, int downloadApkType, TreeMap<String, String> map, File file) {
    }

    @Override
    public void onPause(DownloadEntity downloadEntity) {
    }

    @Override
    public void onError(DownloadEntity downloadEntity) {
    }
}
