package com.obvivan.framework.updateplugin.view;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.Random;

/**
 * 更新界面的背景面板：深色圆角底板上闪烁的光点。
 */
public class SparkView extends View {

    private static final int SPARK_COUNT = 24;
    private static final long FRAME_DELAY = 60;

    private final Paint mPanelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSparkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mRadius;
    /** 光点位置（按宽高比例）、相位 */
    private final float[] mX = new float[SPARK_COUNT];
    private final float[] mY = new float[SPARK_COUNT];
    private final float[] mPhase = new float[SPARK_COUNT];
    private float mTime = 0;

    public SparkView(Activity activity) {
        super(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        mRadius = 12 * density;
        mPanelPaint.setColor(Color.parseColor("#E6202A44"));
        mSparkPaint.setColor(Color.parseColor("#FFE08A"));
        Random random = new Random();
        for (int i = 0; i < SPARK_COUNT; i++) {
            mX[i] = random.nextFloat();
            mY[i] = random.nextFloat();
            mPhase[i] = random.nextFloat() * 6.28f;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        mRect.set(0, 0, w, h);
        canvas.drawRoundRect(mRect, mRadius, mRadius, mPanelPaint);
        float size = mRadius / 4;
        for (int i = 0; i < SPARK_COUNT; i++) {
            float light = (float) (Math.sin(mTime + mPhase[i]) + 1) / 2;
            mSparkPaint.setAlpha((int) (40 + 200 * light));
            canvas.drawCircle(mX[i] * w, mY[i] * h, size * (0.5f + light), mSparkPaint);
        }
        mTime += 0.12f;
        if (isShown()) {
            postInvalidateDelayed(FRAME_DELAY);
        }
    }
}
