/*
 * Describes one plugin to download from the plugin update screen. It is immutable once built: the
 * constructor sets all three fields and only getters follow.
 */
package com.obvivan.framework.updateplugin.entity;

import java.io.Serializable;

/**
 * 插件更新界面的一个下载项。
 */
public class PluginUpdateBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 下载地址 */
    private String url;
    /** 保存的文件名，为空时从下载地址取 */
    private String apkName;
    /** 文件大小（字节），0 表示未知 */
    private int fileSize;

    public PluginUpdateBean(String url, String apkName, int fileSize) {
        this.url = url;
        this.apkName = apkName;
        this.fileSize = fileSize;
    }

    public String getUrl() {
        return url;
    }

    public String getApkName() {
        return apkName;
    }

    public int getFileSize() {
        return fileSize;
    }
}
