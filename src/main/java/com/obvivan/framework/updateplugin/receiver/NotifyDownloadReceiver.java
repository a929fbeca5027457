/*
 * Handles three custom broadcast actions that drive download notifications. A progress action
 * updates a notification that opens the app. A completion action posts a notification whose tap
 * runs the install intent for the given file, and cancels an earlier notification. A pause action
 * cancels a notification. Every value arrives as an intent extra.
 */
package com.obvivan.framework.updateplugin.receiver;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obvivan.framework.updateplugin.utils.NotificationUtils;
import com.obvivan.framework.updateplugin.utils.ToolsUtils;

import java.io.File;

public class NotifyDownloadReceiver extends BroadcastReceiver {

    public static final String ACTION_DOWNLOAD = "com.hzp.demo.download";
    public static final String ACTION_COMPLETE = "com.hzp.demo.complete";
    public static final String ACTION_PAUSE = "com.hzp.demo.pause";

    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (ACTION_DOWNLOAD.equals(action)) {
            PendingIntent contentIntent;
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // Newer Android releases require a mutability flag when creating a PendingIntent, and
            // FLAG_UPDATE_CURRENT replaces the extras of an existing matching one.
            contentIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            int progress = intent.getExtras().getInt("process");
            int notifyId = intent.getExtras().getInt("notifyId");
            // Values above 100 are dropped, so a progress of 101 posts nothing, while negative
            // values still pass.
            if (progress > 100) {
                return;
            }
            String title = intent.getStringExtra("title");
            if (TextUtils.isEmpty(title)) {
                title = "正在下载中";
            }
            NotificationUtils.sendDownloadNotification(title, "下载进度：" + progress + "%", progress, notifyId, contentIntent);
        } else if (ACTION_COMPLETE.equals(action)) {

            int notifyId = intent.getExtras().getInt("notifyId");
            int preId = intent.getExtras().getInt("preId");
            File installFile = (File) intent.getSerializableExtra("installFile");

            Intent installIntent = ToolsUtils.getInstallIntent(installFile);
            NotificationUtils.sendNotification("下载完成", "", PendingIntent.getActivity(context, 0, installIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE), true, notifyId);
            // The notification under preId is cancelled only after the completion notice is
            // posted, so it is removed once that notice is up.
            NotificationUtils.cancelNotification(preId);
        } else if (ACTION_PAUSE.equals(action)) {
            int id = intent.getExtras().getInt("notifyId");
            NotificationUtils.cancelNotification(id);
        }
    }
}
