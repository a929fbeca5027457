/*
 * Draws a rounded panel over the whole view in one fixed colour, with a corner radius scaled by
 * screen density once at construction.
 */
package com.obvivan.framework.updateplugin.view;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * 更新界面的背景面板：深色圆角底板。
 */
public class SparkView extends View {

    private final Paint mPanelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mRadius;

    public SparkView(Activity activity) {
        super(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        // 12 dp in pixels: a density of 2.0 gives a 24 px radius.
        mRadius = 12 * density;
        mPanelPaint.setColor(Color.parseColor("#E6202A44"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Reset from the current size on every draw, so the panel follows resizes without
        // allocating inside onDraw.
        mRect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(mRect, mRadius, mRadius, mPanelPaint);
    }
}
