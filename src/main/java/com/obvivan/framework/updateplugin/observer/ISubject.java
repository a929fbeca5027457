/*
 * Lets download observers be registered and removed, so they can receive download callbacks.
 */
package com.obvivan.framework.updateplugin.observer;

public interface ISubject {

    /**
     * 注册观察者
     */
    void registerObserver(IDownloadObserver observer);

    /**
     * 删除某一个观察者
     */
    void removeObserver(IDownloadObserver observer);
}
