/*
 * Small three-step task runner: execute posts message 0 to a handler on the main looper, which
 * calls onPrevious there. It then hands ThreadPoolManager a runnable that calls onWorkThread off
 * the main thread and posts message 1, after which onPost runs on the main thread. Each execute
 * runs one full cycle, and cycles started close together can overlap in the worker step.
 */
package com.obvivan.framework.updateplugin.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.Serializable;

public abstract class SimpleAsyncTask implements Serializable {

    /**
     * Bound to the main looper, so onPrevious and onPost run on the UI thread whatever thread
     * calls execute.
     */
    private final Handler mainHandler = new MainHandler(Looper.getMainLooper());

    public abstract void onPrevious();

    public abstract void onWorkThread();

    public abstract void onPost();
    
    public final void execute() {
        Message msg = Message.obtain();
        msg.what = 0;
        mainHandler.sendMessage(msg);
    }

    private class MainHandler extends Handler implements Serializable {

        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // 1. 生成
                    onPrevious();
                    ThreadPoolManager.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            onWorkThread(); // 2. 异步执行
                            Message nextMsg = Message.obtain();
                            nextMsg.what = 1;
                            mainHandler.sendMessage(nextMsg); // 3. 发送Post消息
                        }
                    });
                    break;
                case 1:
                    onPost();
                    break;
            }
        }
    }
}
