/*
 * Routes events by int id to one registered callback each; post may be called from any thread, and
 * delivery happens on the main looper.
 */
package com.obvivan.sdk.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

/**
 * 进程内事件分发：按 int 事件号登记回调，post 的事件在主线程交给当时登记的回调
 * 101 支付宝结果(Map)，102 AliH5Pay，103 WXH5Pay，105/106/107 刷新红点
 */
public class EventHandler {

    public interface Callback {
        void callback(int what, Object obj);
    }

    private static EventHandler sInstance;

    /**
     * Guarded by its own lock because register and unregister can run on any thread while the
     * handler reads it on the main thread.
     */
    private final SparseArray<Callback> mCallbacks = new SparseArray<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            EventHandler.Callback callback;
            synchronized (mCallbacks) {
                // Looked up at delivery, not at post: a callback registered in between still
                // receives the event, and an id with no callback at that moment is dropped.
                callback = mCallbacks.get(msg.what);
            }
            if (callback != null) {
                // Called outside the lock, so other threads can register while a callback runs.
                callback.callback(msg.what, msg.obj);
            }
        }
    };

    public static synchronized EventHandler getInstance() {
        if (sInstance == null) {
            sInstance = new EventHandler();
        }
        return sInstance;
    }

    /**
     * 一个事件号只有一个回调，后登记的替换先登记的
     */
    public void register(int what, Callback callback) {
        synchronized (mCallbacks) {
            mCallbacks.put(what, callback);
        }
    }

    public void unregister(int what) {
        synchronized (mCallbacks) {
            mCallbacks.remove(what);
        }
    }

    public void post(int what, Object obj) {
        mHandler.obtainMessage(what, obj).sendToTarget();
    }
}
