/*
 * WebView that clips its own drawing to a rounded rectangle. setRadius fills a per-corner radius
 * array and onMeasure records the measured size. onDraw combines those two with the scroll offset
 * into a rounded path, then draws the page through it.
 */
package com.obvivan.sdk.web_ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ObviVanCornersWebView extends WebView {

    private float topLeft = 0;
    private float topRight = 0;
    /**
     * With these defaults the top corners are square and the bottom corners are rounded at 10
     * pixels.
     */
    private float bottomLeft = 10;
    private float bottomRight = 10;
    /**
     * 滚动偏移量
     */
    private int x, y;
    /**
     * 控件自身的宽高
     */
    private int vWidth, vHeight;
    private Paint maskPaint;
    private Paint plainPaint;
    /**
     * 圆角大小的数组，顺时针左上右上右下左下
     */
    private float[] radiusArray = { 0, 0, 0, 0, 0, 0, 0, 0 };

    public ObviVanCornersWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ObviVanCornersWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        maskPaint = new Paint();
        maskPaint.setColor(0xFFFFFFFF);
        maskPaint.setAntiAlias(true);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        plainPaint = new Paint();
        plainPaint.setXfermode(null);
        // Applies the default radii. The fields already hold their initial values here, because
        // field initializers run before the rest of the constructor body.
        setRadius(topLeft, topRight, bottomRight, bottomLeft);
    }

    /**
     * 设置圆角大小，四个量分别为左上右上右下左下
     */
    public void setRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        // Each corner takes two entries, an x and a y radius, in clockwise order from the top
        // left. For example, setRadius(0, 0, 10, 10) gives {0,0,0,0,10,10,10,10}.
        radiusArray[0] = topLeft;
        radiusArray[1] = topLeft;
        radiusArray[2] = topRight;
        radiusArray[3] = topRight;
        radiusArray[4] = bottomRight;
        radiusArray[5] = bottomRight;
        radiusArray[6] = bottomLeft;
        radiusArray[7] = bottomLeft;
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        vWidth = getMeasuredWidth();
        vHeight = getMeasuredHeight();
    }

    @Override public void onDraw(Canvas canvas) {
        // The clip rectangle is shifted by the scroll offset so it stays over the visible area
        // while content scrolls. For a page scrolled down 300 px, the clip spans y 300 to 300 +
        // height.
        x = getScrollX();
        y = getScrollY();
        Path path = new Path();
        /**
         * 构造绘制区域
         */
        path.addRoundRect(new RectF(x, y, x + vWidth, y + vHeight), radiusArray, Path.Direction.CW);
        /**
         * 根据绘制区域对画布进行切割
         */
        canvas.clipPath(path);
        /**
         * 使用切割后的画布绘制内容
         */
        super.onDraw(canvas);
    }
}
