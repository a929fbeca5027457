/*
 * Keeps one age-tips float badge: startFloatView builds and shows it, and showFloatingView and
 * hideFloatingView then act on that same badge, doing nothing before it exists.
 */
package com.obvivan.sdk.agetips.floatview;

import android.content.Context;

/**
 * 适龄提示悬浮图标管理：首次创建，之后只显示或隐藏
 */
public class FloatMenuManager {

    /**
     * True once the badge has been created. Callers then show the existing badge instead of
     * creating another.
     */
    public static boolean isCreateFloatView = false;

    private static FloatMenuManager instance;

    private FloatMenu mFloatMenu;

    public static FloatMenuManager getInstance() {
        if (instance == null) {
            instance = new FloatMenuManager();
        }
        return instance;
    }

    /**
     * 创建并显示悬浮图标。Building the badge already adds it to the window.
     */
    public void startFloatView(Context context) {
        mFloatMenu = new FloatMenu.Builder(context).build();
        // Static and never reset here, so it stays true for the rest of the process once a badge
        // was built.
        isCreateFloatView = true;
        mFloatMenu.show();
    }

    /**
     * 显示
     */
    public void showFloatingView() {
        if (mFloatMenu != null) {
            mFloatMenu.show();
        }
    }

    /**
     * 隐藏
     */
    public void hideFloatingView() {
        if (mFloatMenu != null) {
            mFloatMenu.hide();
        }
    }
}
