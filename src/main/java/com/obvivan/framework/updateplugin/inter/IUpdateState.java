/*
 * Integer download states; 2 is skipped, so no state has that value.
 */
package com.obvivan.framework.updateplugin.inter;

/**
 * 更新操作的四种状态
 */
public interface IUpdateState {
    // 等待下载apk
    public static final int STATE_PREPARE = 0;
    // 下载apk中
    public static final int STATE_DOWNLOADING = 1;
    // 下载apk出错
    public static final int STATE_ERROR = 3;

    public static final int STATE_PAUSE = 4;
}
