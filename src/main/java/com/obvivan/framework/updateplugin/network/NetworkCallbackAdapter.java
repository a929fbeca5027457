/*
 * Empty callback base for download events, so a subclass overrides only what it needs. Download
 * events arrive on whatever thread runs NetworkManager.downloadFile, while the length result from
 * ToolsUtils.getFileSize arrives on the main thread.
 */
package com.obvivan.framework.updateplugin.network;

import java.io.File;
import java.io.Serializable;

/**
 * NetworkManager 的下载回调，全部为空实现，按需覆写。
 * 实现 Serializable：持有它的下载任务会随 Intent 传给下载服务。
 */
public class NetworkCallbackAdapter implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 下载被暂停（state 不再为 0） */
    public void onPause() {
    }

    /** 服务器返回错误（下载地址有问题） */
    public void onError() {
    }

    /** 网络异常导致下载中断 */
    public void onFail(Throwable e) {
    }

    /** 下载进度：总长度与已下载长度（字节） */
    public void onDownloadListener(int total, int current) {
    }

    /** 下载完成 */
    public void onSuccess(File file) {
    }

    /** 获取不到文件长度，无法计算进度 */
    public void unKnowApkSizeListen() {
    }

    /** 文件长度查询结果（ToolsUtils.getFileSize），失败时为 0 或 -1 */
    public void getFileSize(int length) {
    }
}
