/*
 * Holds two process-wide static notice flags, both false until some code assigns them.
 */
package com.obvivan.framework.plugin.notice;

/**
 * Description: 公告插件配置
 */

public class NoticeConfig {

    /********************** 公告配置 **********************/
    public static boolean isNoticeShow = false;
    public static boolean isNotice = false;
}
