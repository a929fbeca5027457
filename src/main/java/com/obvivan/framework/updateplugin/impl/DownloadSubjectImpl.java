/*
 * Relays every download event to all registered observers. One shared instance receives prepare,
 * progress, pause, error, failure and success events as an IDownloadCallback. It forwards each one
 * unchanged, in registration order, to every IDownloadObserver it holds. Observers join through
 * registerObserver, which turns away duplicates by equals, and leave through removeObserver.
 */
package com.obvivan.framework.updateplugin.impl;

import com.obvivan.framework.updateplugin.entity.DownloadEntity;
import com.obvivan.framework.updateplugin.inter.IDownloadCallback;
import com.obvivan.framework.updateplugin.observer.IDownloadObserver;
import com.obvivan.framework.updateplugin.observer.ISubject;
import com.obvivan.framework.util.GfLogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 下载观察者接收者实现<br/>
 * 接收所有被观察者的通知之后并进行通知所有的观察者。
 */
public class DownloadSubjectImpl implements ISubject, IDownloadCallback {
    /**
     * The list is not synchronized, and the event loops iterate over it, so registering or
     * removing from inside a callback while a loop runs may throw ConcurrentModificationException.
     */
    private List<IDownloadObserver> observers = new ArrayList<IDownloadObserver>();
    /**
     * Created when the class loads, so every caller of getInstance shares this one observer list.
     */
    private static final DownloadSubjectImpl instance = new DownloadSubjectImpl();

    public static DownloadSubjectImpl getInstance() {
        return instance;
    }

    @Override
    public void registerObserver(IDownloadObserver observer) {
        // The duplicate check uses equals, so two SimpleDownloadObserverImpl objects for the same
        // URL count as one, and the second is only logged.
        if (!observers.contains(observer)) {
            observers.add(observer);
        } else {
            GfLogUtil.e("已经添加过此观察者 ;");
        }
    }

    @Override
    public void removeObserver(IDownloadObserver observer) {
        // Removal also matches by equals; removing an observer that was never added does nothing.
        observers.remove(observer);
    }

    @Override
    public void onPrepare(DownloadEntity downloadEntity) {
        // Events are delivered on the caller's thread, and an observer that throws stops delivery
        // to the observers after it.
        for (IDownloadObserver observer : observers)
            observer.onPrepare(downloadEntity);
    }

    @Override
    public void onDownloadListener(DownloadEntity downloadEntity, int progress, int fileSize) {
        for (IDownloadObserver observer : observers)
            observer.onDownloadListener(downloadEntity, progress, fileSize);
    }

    @Override
    public void onFail(DownloadEntity downloadEntity, Throwable e) {
        for (IDownloadObserver observer : observers)
            observer.onFail(downloadEntity, e);
    }

    @Override
    public void onSuccess(DownloadEntity downloadEntity, File file) {
        for (IDownloadObserver observer : observers)
            observer.onSuccess(downloadEntity, file);
    }

    @Override
    public void onSuccessed(String url, int downloadApkType, TreeMap<String, String> map, File file) {
        for (IDownloadObserver observer : observers)
            observer.onSuccessed(url, downloadApkType, map, file);
    }

    @Override
    public void onPause(DownloadEntity downloadEntity) {
        for (IDownloadObserver observer : observers)
            observer.onPause(downloadEntity);
    }

    @Override
    public void onError(DownloadEntity downloadEntity) {
        for (IDownloadObserver observer : observers)
            observer.onError(downloadEntity);
    }
}
