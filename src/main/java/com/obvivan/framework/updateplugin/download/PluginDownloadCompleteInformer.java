/*
 * Sends plugin download results to registered listeners on the main thread. A downloader gets the
 * Handler from getMainHandler and sends it a message whose what and obj carry the outcome.
 * handleMessage logs the result and calls every listener in the order they were added. There is
 * one shared instance, so all downloaders and listeners meet in the same list.
 */
package com.obvivan.framework.updateplugin.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obvivan.framework.util.GfLogUtil;

import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 插件下载结果的通知者。下载器向主线程 Handler 发送消息：
 * what 0 成功，-1 失败；obj 为下载时传入的附加参数 TreeMap（含 apkPath，可能为 null）。
 */
public class PluginDownloadCompleteInformer {

    public interface OnPluginDownloadListener {
        void onPluginDownload(boolean success, TreeMap<String, String> data);
    }

    private static final PluginDownloadCompleteInformer INSTANCE = new PluginDownloadCompleteInformer();

    /**
     * A copy-on-write list lets a listener remove itself while being called, as
     * PluginUpdateUIManager.finishDownload does, without a ConcurrentModificationException.
     */
    private final List<OnPluginDownloadListener> mListeners = new CopyOnWriteArrayList<>();

    /**
     * Bound to the main looper, so listeners always run on the UI thread whatever thread sent the
     * message.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            // A message sent without obj gives listeners a null map, so they must check for it.
            TreeMap<String, String> data = (TreeMap<String, String>) msg.obj;
            // Any what other than 0 is reported as a failure.
            boolean success = msg.what == 0;
            GfLogUtil.d("GfSDK_Update", "PluginDownloadCompleteInformer: " + (success ? "下载完成 " : "下载失败 ") + data);
            for (OnPluginDownloadListener listener : mListeners) {
                listener.onPluginDownload(success, data);
            }
        }
    };

    private PluginDownloadCompleteInformer() {
    }

    public static PluginDownloadCompleteInformer getInstance() {
        return INSTANCE;
    }

    public Handler getMainHandler() {
        return mMainHandler;
    }

    public void addListener(OnPluginDownloadListener listener) {
        // Registering the same listener twice would call it twice for each result, so a duplicate
        // is ignored.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(OnPluginDownloadListener listener) {
        mListeners.remove(listener);
    }
}
