/*
 * Holds the notification details of one download task: separate ids for the progress and
 * completion notifications, the percent shown, the title, the finished file and the package name
 * used to tell whether the app is installed. It is Serializable so it can be saved inside a
 * DownloadEntity.
 */
package com.obvivan.framework.updateplugin.entity;

import android.app.Notification;

import java.io.File;
import java.io.Serializable;

/**
 * 一个下载任务的通知栏信息：进度通知与完成通知各用一个 id。
 */
public class NotificationEntity implements Serializable {
    /**
     * A fixed version id keeps saved entries readable after the class is rebuilt with the same
     * fields.
     */
    private static final long serialVersionUID = 1L;

    /** 下载进度通知 id */
    private int downloadId;
    /** 下载完成通知 id */
    private int compDownloadId;
    /** 下载进度（百分比） */
    private int progress;
    /** 通知标题 */
    private String title;
    /** 下载完成的文件 */
    private File downloadFile;
    /** 下载的应用包名，用于判断是否已安装 */
    private String packageName;
    /** 通知优先级 */
    private int priority;

    /**
     * 下载通知使用的优先级。
     */
    @SuppressWarnings("deprecation")
    public static int getNotifyPriority() {
        // Static and independent of the priority field; it always returns the default priority
        // constant. That constant is deprecated on newer Android versions, which set priority per
        // notification channel, hence the warning suppression.
        return Notification.PRIORITY_DEFAULT;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    public int getCompDownloadId() {
        return compDownloadId;
    }

    public void setCompDownloadId(int compDownloadId) {
        this.compDownloadId = compDownloadId;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public File getDownloadFile() {
        return downloadFile;
    }

    public void setDownloadFile(File downloadFile) {
        this.downloadFile = downloadFile;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
