/*
 * Builds the shared frame of the login and register forms. The outer vertical layout holds one
 * inner panel, and all content goes into that panel. drawEditView fills the panel with the title
 * and the two input rows and keeps references to the rows. Subclasses then read the fields and
 * append their own buttons through getFrameworkLinearLayout.
 */
package com.obvivan.framework.simpleAct.myapplication.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Frame shared by the login and register views: a white rounded panel holding a title, the
 * account row and the password row. Subclasses call drawEditView first, then append their buttons
 * to getFrameworkLinearLayout().
 */
public class FrameworkEditView extends LinearLayout {

    /**
     * Null until drawEditView runs; subclasses read the typed account and password through these
     * fields.
     */
    protected LoginEditUserView loginEditUserView;
    protected LoginEditPswView loginEditPswView;

    private LinearLayout mFrameworkLayout;

    public FrameworkEditView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);

        // All content goes into this inner panel, which carries the rounded background, rather
        // than into the outer layout.
        mFrameworkLayout = new LinearLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mFrameworkLayout.setLayoutParams(params);
        mFrameworkLayout.setOrientation(LinearLayout.VERTICAL);
        int padding = IndexView.dpToPx(context, 15);
        // The bottom padding is 0, so the last view appended sets its own bottom spacing, as the
        // register link does with its 10 dp bottom margin.
        mFrameworkLayout.setPadding(padding, padding, padding, 0);

        // 白色圆角背景
        int radius = IndexView.dpToPx(context, 8);
        // Eight values give the x and y radius of each of the four corners, so all corners get the
        // same 8 dp radius.
        float[] outerRadii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        // Without an inset rectangle the shape is a solid rounded rectangle, filled white by the
        // paint below.
        ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(outerRadii, null, null));
        drawable.getPaint().setColor(Color.WHITE);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        mFrameworkLayout.setBackground(drawable);

        addView(mFrameworkLayout);
    }

    /**
     * Adds the title and the two input rows; the icons may be null.
     */
    public void drawEditView(String title, Bitmap accountIcon, Bitmap passwordIcon) {
        TextView titleView = new TextView(getContext());
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.gravity = Gravity.CENTER_HORIZONTAL;
        titleView.setLayoutParams(titleParams);
        titleView.setText(title);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(18);
        mFrameworkLayout.addView(titleView);

        // Each call appends another title and pair of rows, and these fields then point to the
        // newest ones.
        loginEditUserView = new LoginEditUserView(getContext(), accountIcon);
        mFrameworkLayout.addView(loginEditUserView);

        loginEditPswView = new LoginEditPswView(getContext(), passwordIcon);
        mFrameworkLayout.addView(loginEditPswView);
    }

    public LinearLayout getFrameworkLinearLayout() {
        return mFrameworkLayout;
    }
}
