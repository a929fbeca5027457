/*
 * Holds the state of one background download: source URL, allowed network, target and break-point
 * files, progress flags, retries left, package type and extra parameters. It is Serializable so a
 * task can be written out and read back. equals and hashCode use only apkUrl, so a read-back copy
 * or a new entity holding just the URL finds the original in lists, queues and hash maps.
 * PluginUpdateUIManager relies on this to replace an earlier result for the same URL.
 */
package com.obvivan.framework.updateplugin.entity;

import java.io.File;
import java.io.Serializable;
import java.util.TreeMap;

/**
 * 后台下载任务。序列化保存到文件系统，应用重启后可继续下载。
 * 同一下载地址视为同一任务（equals/hashCode 只看 apkUrl），
 * 反序列化出的对象也能在队列与 HashMap 中找到对应的任务。
 */
public class DownloadEntity implements Serializable {
    /**
     * A fixed version id keeps saved tasks readable after the class is rebuilt with the same
     * fields.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Not part of equals or hashCode, so two tasks with different ids but the same URL are treated
     * as one.
     */
    private String id;
    /** 下载地址 */
    private String apkUrl;
    /** 允许下载的网络：1 wifi，2 手机网络，3 任意网络 */
    private int downloadType;
    /** 是否显示通知栏 */
    private boolean showNotification;
    /** 保存的文件 */
    private File targetApkFile;
    /** 断点文件 */
    private File breakPointFile;
    /** 文件大小 */
    private int fileSize;
    /** 是否正在下载 */
    private boolean start;
    /** 是否下载完成 */
    private boolean complete;
    /** 是否已暂停 */
    private boolean pause;
    /** 剩余重试次数 */
    private int downloadCount;
    /** Apk类型：4 安装包，5/6 插件 */
    private int downloadApkType;
    /** 附加参数，完成时写入 apkPath */
    private TreeMap<String, String> extendsParams;
    /** 保存的文件名 */
    private String apkName;
    /** 任务标记 */
    private String tag;
    /** 通知栏信息 */
    private NotificationEntity nitificationEntity;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public int getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }

    public boolean isShowNotification() {
        return showNotification;
    }

    public void setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
    }

    public File getTargetApkFile() {
        return targetApkFile;
    }

    public void setTargetApkFile(File targetApkFile) {
        this.targetApkFile = targetApkFile;
    }

    public File getBreakPointFile() {
        return breakPointFile;
    }

    public void setBreakPointFile(File breakPointFile) {
        this.breakPointFile = breakPointFile;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isStart() {
        return start;
    }

    public void setStart(boolean start) {
        this.start = start;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public boolean isPause() {
        return pause;
    }

    public void setPause(boolean pause) {
        this.pause = pause;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public int getDownloadApkType() {
        return downloadApkType;
    }

    public void setDownloadApkType(int downloadApkType) {
        this.downloadApkType = downloadApkType;
    }

    public TreeMap<String, String> getExtendsParams() {
        return extendsParams;
    }

    public void setExtendsParams(TreeMap<String, String> extendsParams) {
        this.extendsParams = extendsParams;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public NotificationEntity getNitificationEntity() {
        return nitificationEntity;
    }

    public void setNitificationEntity(NotificationEntity nitificationEntity) {
        this.nitificationEntity = nitificationEntity;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DownloadEntity)) return false;
        DownloadEntity other = (DownloadEntity) o;
        // Only the URL is compared: two entities with the same apkUrl are equal even if their
        // files, flags or parameters differ, and two entities with null URLs are equal as well.
        return apkUrl == null ? other.apkUrl == null : apkUrl.equals(other.apkUrl);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal URLs give equal hashes, and every entity with a null URL hashes to
        // 0.
        return apkUrl == null ? 0 : apkUrl.hashCode();
    }
}
