/*
 * Plain data for one float-menu entry; FloatLogoMenu reads dotNum to decide whether the logo
 * carries its red point.
 */
package com.obvivan.sdk.floatball;

import android.graphics.Bitmap;

/**
 * 悬浮菜单的一项：标题、标题颜色、背景色、图标，以及红点上的数字。
 */
public class FloatItem {
    public String title;
    public int titleColor;
    public int bgColor;
    public Bitmap icon;
    /**
     * Text of the item's red point. Null or empty hides the point; the menu shows it again after
     * FloatLogoMenu.setFloatItemList.
     */
    public String dotNum = null;

    public FloatItem(String title, int titleColor, int bgColor, Bitmap icon) {
        this.title = title;
        this.titleColor = titleColor;
        this.bgColor = bgColor;
        this.icon = icon;
    }
}
