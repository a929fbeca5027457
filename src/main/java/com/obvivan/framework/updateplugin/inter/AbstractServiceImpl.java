/*
 * Base for download services that show progress in the notification bar through broadcasts. When
 * the class loads, it registers one shared NotifyDownloadReceiver on the application context (only
 * from JELLY_BEAN up) and starts a background HandlerThread. Subclasses call sendNotifyBroadcast,
 * which queues a Message on that thread. There NotifyHandler turns the message into a progress,
 * pause or completion broadcast that the receiver's filter accepts. onDestroy unregisters the
 * shared receiver, and the abstract methods leave the real downloading to subclasses.
 */
package com.obvivan.framework.updateplugin.inter;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.obvivan.framework.updateplugin.entity.ApkInfo;
import com.obvivan.framework.updateplugin.entity.NotificationEntity;
import com.obvivan.framework.updateplugin.receiver.NotifyDownloadReceiver;
import com.obvivan.framework.util.GfLogUtil;
import com.obvivan.sdkplugin.GFSDKPlugin;

import java.io.Serializable;

/**
 * 与具体Object无关的接口实现;
 */
public abstract class AbstractServiceImpl implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Shared by all subclasses; it stays null below JELLY_BEAN, and onDestroy relies on that null
     * to skip unregistering.
     */
    public static NotifyDownloadReceiver receiver = null;

    static {
        // The static block runs on first use of this class, so GFSDKPlugin must already hold an
        // application context by then.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            GfLogUtil.e(StringConstant.TAG, "当前手机版本号少于4.1.2; 不显示通知栏进度条;");
        } else {
            receiver = new NotifyDownloadReceiver();
            // The filter accepts exactly the three actions that NotifyHandler sends.
            IntentFilter filter = new IntentFilter();
            filter.addAction(NotifyDownloadReceiver.ACTION_DOWNLOAD);
            filter.addAction(NotifyDownloadReceiver.ACTION_PAUSE);
            filter.addAction(NotifyDownloadReceiver.ACTION_COMPLETE);
            // Android 13+ needs an export flag for broadcasts that are not system ones; these come
            // only from this app. Older versions have no such flag, so a signature permission
            // keeps other apps' broadcasts out.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                GFSDKPlugin.getInstance().getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                Context context = GFSDKPlugin.getInstance().getApplicationContext();
                context.registerReceiver(receiver, filter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
            }
        }
    }

    /**
     * updateNotifyState picks the broadcast: 0 (MSG_DOWNLOAD_SUCCESS) sends progress, 2
     * (MSG_DOWNLOAD_PAUSE) sends pause, and 1 sends completion; any other value, such as
     * MSG_DOWNLOAD_ERROR, is dropped by the handler.
     */
    protected void sendNotifyBroadcast(int updateNotifyState, NotificationEntity notificationEntity) {
        Message message = Message.obtain();
        message.what = updateNotifyState;
        message.obj = notificationEntity;
        // The message is handed to the background thread, so the caller returns at once, and
        // broadcasts go out in the order they were queued.
        sNotifyHandler.sendMessage(message);
    }

    /**
     * Static initializers run in text order, so this thread is set up after the receiver; both are
     * done before any instance method such as sendNotifyBroadcast can run.
     */
    private static HandlerThread sNotifyHandlerThread = new HandlerThread("updateNotifyHandlerThread");
    private static NotifyHandler sNotifyHandler;

    static {
        // start must come first: getLooper waits for a started thread to prepare its looper and
        // returns null if the thread is not alive.
        sNotifyHandlerThread.start();
        sNotifyHandler = new NotifyHandler(sNotifyHandlerThread.getLooper());
    }

    private static class NotifyHandler extends Handler {
        public NotifyHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            // The cast assumes every message came from sendNotifyBroadcast carrying a
            // NotificationEntity.
            NotificationEntity notificationEntity = (NotificationEntity) msg.obj;
            switch (msg.what) {
                // Value 0 sends a progress update with the current progress, the notification id
                // and the title.
                case Constant
                        .MSG_DOWNLOAD_SUCCESS:
                    Intent intent =
                            new Intent(NotifyDownloadReceiver.ACTION_DOWNLOAD);
                    intent.putExtra("process", notificationEntity.getProgress());
                    intent.putExtra("notifyId", notificationEntity.getDownloadId());
                    intent.putExtra("title", notificationEntity.getTitle());
                    GFSDKPlugin.getInstance().getApplicationContext().sendBroadcast(intent);
                    break;
                case Constant
                        .MSG_DOWNLOAD_PAUSE:
                    Intent pauseIntent =
                            new Intent(NotifyDownloadReceiver.ACTION_PAUSE);
                    // A pause carries only the notification id.
                    pauseIntent.putExtra("notifyId", notificationEntity.getDownloadId());
                    GFSDKPlugin.getInstance().getApplicationContext().sendBroadcast(pauseIntent);
                    break;
                // Value 1 is completion, which has no named constant here; it sends the earlier id
                // as preId, a separate completion id as notifyId, and getDownloadFile as
                // installFile.
                case 1:
                    Intent completeIntent =
                            new Intent(NotifyDownloadReceiver.ACTION_COMPLETE);
                    completeIntent.putExtra("preId", notificationEntity.getDownloadId());
                    completeIntent.putExtra("notifyId", notificationEntity.getCompDownloadId());
                    completeIntent.putExtra("installFile", notificationEntity.getDownloadFile());
                    GFSDKPlugin.getInstance().getApplicationContext().sendBroadcast(completeIntent);
                    break;
            }
        }
    }

    /**
     * The receiver is static, so one call stops broadcasts for every instance, and it is never
     * registered again, because the static block runs only once per class load.
     */
    public void onDestroy() {
        if (receiver != null) {
            GFSDKPlugin.getInstance().getApplicationContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public abstract void startDownload();

    public abstract void downloadFile();

    public abstract ApkInfo getApkInfo();

    public abstract void setApkInfo(ApkInfo apkInfo);

    public abstract boolean checkTargetFile();

    public abstract int getState();

    public abstract void pauseDownload();

    public abstract void restartDownload();

}
