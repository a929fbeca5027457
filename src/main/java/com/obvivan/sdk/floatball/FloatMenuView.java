/*
 * Builds a horizontal strip of tappable cells, one per FloatItem, each with a 28dp icon, an
 * optional red badge at its top right and a title under it. setItemList throws away all cells and
 * recreates them from the list, so the view keeps no per-item state beyond the child views
 * themselves. Taps go to the OnMenuClickListener given at construction, along with the item's list
 * index and title.
 */
package com.obvivan.sdk.floatball;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvivan.framework.updateplugin.utils.ToolsUtils;

import java.util.List;

/**
 * 悬浮球展开后的菜单条：每一项是图标、标题和右上角的红点，点击回调所在位置和标题。
 */
public class FloatMenuView extends LinearLayout {

    /**
     * Fill colour of every badge, used by both the plain dot and the number form.
     */
    private static final int RED_POINT_COLOR = 0xffff3b30;

    /**
     * Fixed at construction, so it decides the badge form of every cell built later.
     */
    private final boolean mDrawNum;
    /**
     * May be null, in which case taps on cells do nothing.
     */
    private final OnMenuClickListener mListener;

    /**
     * drawNum true writes each item's dotNum inside its red point; false shows a plain dot.
     */
    public FloatMenuView(Context context, boolean drawNum, OnMenuClickListener listener) {
        super(context);
        mDrawNum = drawNum;
        mListener = listener;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 4dp of padding on every side around the row of cells.
        int padding = ToolsUtils.dp2px(getContext(), 4);
        setPadding(padding, padding, padding, padding);
    }

    /**
     * Rebuilds every item from the list, in list order, so a changed dotNum shows at once.
     */
    public void setItemList(List<FloatItem> items) {
        // Clearing first keeps a second call from appending a duplicate set of cells; a null list
        // leaves the strip empty.
        removeAllViews();
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            // This index is what onItemClick later reports, so it matches the position in the list
            // given to the most recent setItemList call.
            addView(createItem(i, items.get(i)));
        }
    }

    /**
     * Builds one cell: a vertical LinearLayout holding a FrameLayout (icon with badge) above the
     * title, on a rounded background filled with the item's bgColor.
     */
    private View createItem(final int position, final FloatItem item) {
        LinearLayout cell = new LinearLayout(getContext());
        cell.setOrientation(VERTICAL);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(ToolsUtils.dp2px(getContext(), 6), ToolsUtils.dp2px(getContext(), 4), ToolsUtils.dp2px(getContext(), 6), ToolsUtils.dp2px(getContext(), 4));
        GradientDrawable cellBg = new GradientDrawable();
        cellBg.setColor(item.bgColor);
        cellBg.setCornerRadius(ToolsUtils.dp2px(getContext(), 8));
        cell.setBackground(cellBg);
        LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // 2dp on each side, so neighbouring cells sit 4dp apart.
        cellParams.setMargins(ToolsUtils.dp2px(getContext(), 2), 0, ToolsUtils.dp2px(getContext(), 2), 0);
        cell.setLayoutParams(cellParams);

        //图标和红点
        FrameLayout iconFrame = new FrameLayout(getContext());
        ImageView icon = new ImageView(getContext());
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icon.setImageBitmap(item.icon);
        iconFrame.addView(icon, new FrameLayout.LayoutParams(ToolsUtils.dp2px(getContext(), 28), ToolsUtils.dp2px(getContext(), 28)));

        TextView point = new TextView(getContext());
        GradientDrawable pointBg = new GradientDrawable();
        pointBg.setColor(RED_POINT_COLOR);
        // An 8dp radius turns the 8dp dot into a circle and rounds the ends of the 14dp-high
        // number badge into a pill.
        pointBg.setCornerRadius(ToolsUtils.dp2px(getContext(), 8));
        point.setBackground(pointBg);
        point.setTextColor(Color.WHITE);
        point.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        point.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams pointParams;
        // In number mode the badge is 14dp high and at least 14dp wide, and it widens with the
        // text; in dot mode it is a fixed 8dp dot with no text.
        if (mDrawNum) {
            point.setText(item.dotNum);
            point.setMinWidth(ToolsUtils.dp2px(getContext(), 14));
            pointParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ToolsUtils.dp2px(getContext(), 14));
        } else {
            pointParams = new FrameLayout.LayoutParams(ToolsUtils.dp2px(getContext(), 8), ToolsUtils.dp2px(getContext(), 8));
        }
        // The FrameLayout stacks the badge over the icon and pins it to the top-right corner.
        pointParams.gravity = Gravity.TOP | Gravity.RIGHT;
        // dotNum decides visibility in both modes: null or "" hides the badge and any other text
        // shows it, even in dot mode, where the text itself is never set.
        point.setVisibility(TextUtils.isEmpty(item.dotNum) ? View.GONE : View.VISIBLE);
        iconFrame.addView(point, pointParams);
        cell.addView(iconFrame);

        TextView title = new TextView(getContext());
        title.setText(item.title);
        title.setTextColor(item.titleColor);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        title.setGravity(Gravity.CENTER);
        cell.addView(title);

        // position and item are captured per cell, so each listener reports its own entry until
        // setItemList replaces the cells.
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(position, item.title);
                }
            }
        });
        return cell;
    }

    public interface OnMenuClickListener {
        /**
         * position is the item's index in the list given to the menu.
         */
        void onItemClick(int position, String title);

        /**
         * Called when the opened menu folds up again.
         */
        void dismiss();
    }
}
