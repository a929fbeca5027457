/*
 * Posts and cancels the update's download notifications through the system NotificationManager,
 * always with the plugin's application context. Every post goes through getManager, which creates
 * the low-importance channel on Android O and later if it is missing, and through newBuilder,
 * which attaches that channel. Progress notifications are ongoing and alert only once, so repeated
 * posts under one id quietly replace each other. Plain notifications can auto-cancel on tap.
 */
package com.obvivan.framework.updateplugin.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.obvivan.framework.updateplugin.entity.NotificationEntity;
import com.obvivan.sdkplugin.GFSDKPlugin;

/**
 * 下载通知栏：进度通知与完成通知。可在任意线程调用。
 */
@SuppressWarnings("deprecation")
public abstract class NotificationUtils {

    private static final String CHANNEL_ID = "gf_update_download";
    private static final String CHANNEL_NAME = "下载";

    private static NotificationManager getManager() {
        Context context = GFSDKPlugin.getInstance().getApplicationContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The lookup keeps the channel from being created again on every call once it exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW));
        }
        return manager;
    }

    private static Notification.Builder newBuilder() {
        Context context = GFSDKPlugin.getInstance().getApplicationContext();
        // On O and later a notification must carry a channel id or it is not shown; older systems
        // have no channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new Notification.Builder(context, CHANNEL_ID);
        }
        return new Notification.Builder(context);
    }

    /**
     * 普通通知（等待连接、下载完成等）
     *
     * @param intent     点击触发，可为 null
     * @param autoCancel 点击后是否自动消失
     */
    public static void sendNotification(String title, String text, PendingIntent intent, boolean autoCancel, int id) {
        NotificationManager manager = getManager();
        Notification.Builder builder = newBuilder()
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(autoCancel)
                .setWhen(System.currentTimeMillis());
        if (intent != null) {
            builder.setContentIntent(intent);
        }
        // Posting again with the same id replaces this notification, and cancelNotification(id)
        // removes it.
        manager.notify(id, builder.build());
    }

    /**
     * 下载进度通知，点击触发 intent
     */
    public static void sendDownloadNotification(String title, String text, int progress, int id, PendingIntent intent) {
        // This overload takes its priority from NotificationEntity.getNotifyPriority and adds an
        // optional tap intent; the other takes an explicit priority and sets no intent.
        Notification.Builder builder = newDownloadBuilder(title, text, progress, NotificationEntity.getNotifyPriority());
        if (intent != null) {
            builder.setContentIntent(intent);
        }
        getManager().notify(id, builder.build());
    }

    /**
     * 下载进度通知，指定优先级
     */
    public static void sendDownloadNotification(String title, String text, int progress, int id, int priority) {
        getManager().notify(id, newDownloadBuilder(title, text, progress, priority).build());
    }

    private static Notification.Builder newDownloadBuilder(String title, String text, int progress, int priority) {
        // progress is a percent on a determinate bar with a maximum of 100, so 45 fills 45%.
        // Ongoing keeps the user from swiping it away until it is cancelled or replaced.
        return newBuilder()
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(title)
                .setContentText(text)
                .setProgress(100, progress, false)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setPriority(priority);
    }

    public static void cancelNotification(int id) {
        getManager().cancel(id);
    }

    /**
     * Clears every notification of this app, not only those posted here.
     */
    public static void cancelAll() {
        getManager().cancelAll();
    }
}
