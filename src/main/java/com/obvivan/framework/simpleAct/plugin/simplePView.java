/*
 * A full-size RelativeLayout that, when constructed, holds one horizontal LinearLayout. That
 * layout is centered, fills the parent apart from 1dp side margins, and has 1dp padding and a
 * white background with 1dp rounded corners. The getters return the iv_login and iv_register
 * fields. dpToPx converts dp to whole pixels for the current display.
 */
package com.obvivan.framework.simpleAct.plugin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * 常规的支付窗口View
 */
public class simplePView extends RelativeLayout {

    private ImageView iv_login, iv_register; // 一键登录、一键注册

    public simplePView(Context context) {
        super(context);
        drawDialog();
    }

    /**
     * 绘制弹窗样式
     */
    private void drawDialog() {
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LinearLayout linearLayout = new LinearLayout(getContext());
        // The 1dp padding keeps the children inside the rounded background edge.
        int padding = dpToPx(getContext(), 1);
        linearLayout.setPadding(padding, padding, padding, padding);

        /* 设置弹窗背景 */
        int radius = dpToPx(getContext(), 1);//圆角
        // There is one x and y radius pair for each of the four corners, all set to 1dp.
        float[] outerR = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        RoundRectShape rr = new RoundRectShape(outerR, null, null);
        ShapeDrawable drawable = new ShapeDrawable(rr);
        drawable.getPaint().setColor(Color.parseColor("#ffffff"));// 将该shape背景颜色设置为白色
        drawable.getPaint().setStyle(Paint.Style.FILL); //设置填充样式
        // Below API 16 no background is set, so the inner layout stays transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            linearLayout.setBackground(drawable);
        }

        /* 设置弹窗大小 */
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        params.leftMargin = dpToPx(getContext(), 1);
        params.rightMargin = dpToPx(getContext(), 1);
        linearLayout.setLayoutParams(params);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(linearLayout);
    }

    /**
     * 获取一键登录按钮对象
     */
    public ImageView getLoginView() {
        return iv_login;
    }

    /**
     * 获取一键注册按钮对象
     */
    public ImageView getRegisterView() {
        return iv_register;
    }

    /**
     * 像素转换
     */
    public static int dpToPx(Context context, int dp) {
        // applyDimension multiplies dp by the display density, and the int cast truncates the
        // result; for example, 35dp at density 1.5 gives 52.5, which becomes 52.
        return (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP,  dp, context.getResources().getDisplayMetrics());
    }

}
