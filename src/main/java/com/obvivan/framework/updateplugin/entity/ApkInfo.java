/*
 * Carries one update package's download details as a plain Serializable bean that is passed
 * between components, such as in an Intent extra. It has no logic apart from accessors and
 * toString.
 */
package com.obvivan.framework.updateplugin.entity;

import java.io.Serializable;

/**
 * 更新包信息，由检查更新的返回数据生成，作为 Intent 参数传给 MyActivity。
 */
public class ApkInfo implements Serializable {
    /**
     * A fixed version id keeps instances written by one build readable by another build with the
     * same fields.
     */
    private static final long serialVersionUID = 1L;

    /** 下载地址 */
    private String url;
    /** 安装包 MD5 */
    private String md5;
    /** 下载方式：2 由浏览器下载 */
    private int type;
    /** 安装包大小（字节），0 表示未知 */
    private int apkSize;
    /** 更新类型：0、2 非强制更新，1 强制更新 */
    private int updateType;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getApkSize() {
        return apkSize;
    }

    public void setApkSize(int apkSize) {
        this.apkSize = apkSize;
    }

    public int getUpdateType() {
        return updateType;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    @Override
    public String toString() {
        // Prints every field as stored, including null url and md5 as "null".
        return "ApkInfo{url='" + url + "', md5='" + md5 + "', type=" + type + ", apkSize=" + apkSize
                + ", updateType=" + updateType + "}";
    }
}
