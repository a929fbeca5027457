/*
 * Builds one horizontal row with a 26×19 dp icon, a weighted password field and a "显示" check box,
 * framed by a grey rounded border. Ticking or clearing the box switches the field's input type
 * between visible and hidden password and moves the cursor back to the end. The row adds its own
 * 10 dp top margin so it can be stacked under the account row.
 */
package com.obvivan.framework.simpleAct.myapplication.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.InputType;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * One-row password input: an icon, a single-line hidden text field and a "显示" check box that
 * shows the password while ticked. Callers reach the field through getPasswordEdit().
 */
public class LoginEditPswView extends LinearLayout {

    /**
     * The only input in the row; getPasswordEdit returns this same object, not a copy.
     */
    private EditText mEditText;
    /**
     * Its checked state decides whether the password is shown in plain text.
     */
    private CheckBox mShowCheckbox;

    public LoginEditPswView(Context context, Bitmap bitmap) {
        super(context);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = IndexView.dpToPx(context, 10);
        setLayoutParams(params);
        setOrientation(LinearLayout.HORIZONTAL);

        // 圆角边框，与账号输入行相同
        int radius = IndexView.dpToPx(context, 5);
        // Every corner uses a 5 dp radius; STROKE below draws only the outline, leaving the inside
        // clear.
        float[] outerRadii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(outerRadii, null, null));
        drawable.getPaint().setColor(Color.parseColor("#a9a9a9"));
        drawable.getPaint().setStrokeWidth(IndexView.dpToPx(context, 1));
        drawable.getPaint().setStyle(Paint.Style.STROKE);
        setBackground(drawable);

        // 图标
        ImageView iconView = new ImageView(context);
        // The icon gets a fixed size, so a null bitmap still leaves a blank 26 dp slot and the
        // field stays in line with the account row.
        LayoutParams iconParams = new LayoutParams(IndexView.dpToPx(context, 26), IndexView.dpToPx(context, 19));
        iconParams.gravity = Gravity.CENTER_VERTICAL;
        iconParams.leftMargin = IndexView.dpToPx(context, 10);
        iconParams.rightMargin = IndexView.dpToPx(context, 10);
        iconView.setLayoutParams(iconParams);
        iconView.setImageBitmap(bitmap);
        addView(iconView);

        // 密码输入框
        mEditText = new EditText(context);
        // A weight of 1 lets the field take all the width left between the icon and the check box.
        LayoutParams editParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        editParams.gravity = Gravity.CENTER_VERTICAL;
        editParams.leftMargin = IndexView.dpToPx(context, 5);
        mEditText.setLayoutParams(editParams);
        // Removing the field's background hides its underline, so only the row's border shows.
        mEditText.setBackground(null);
        mEditText.setHint("请输入您的密码");
        mEditText.setTextColor(Color.BLACK);
        mEditText.setTextSize(12);
        mEditText.setSingleLine(true);
        // The password variation only takes effect together with TYPE_CLASS_TEXT, which is why
        // both flags are set.
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Stops the keyboard from opening a full-screen editor in landscape, so the field stays
        // visible inside the dialog.
        mEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        addView(mEditText);

        // 显示密码
        mShowCheckbox = new CheckBox(context);
        LayoutParams checkParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        checkParams.gravity = Gravity.CENTER_VERTICAL;
        checkParams.rightMargin = IndexView.dpToPx(context, 5);
        mShowCheckbox.setLayoutParams(checkParams);
        mShowCheckbox.setText("显示");
        mShowCheckbox.setTextColor(Color.GRAY);
        mShowCheckbox.setTextSize(12);
        mShowCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mEditText.setInputType(InputType.TYPE_CLASS_TEXT | (isChecked
                        ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
                // Changing the input type puts the cursor back at the start, so it is moved to the
                // end of the text again.
                mEditText.setSelection(mEditText.getText().length());
            }
        });
        addView(mShowCheckbox);
    }

    public EditText getPasswordEdit() {
        return mEditText;
    }

    /**
     * Ticks the check box, so the password (e.g. a generated one) is shown in plain text.
     */
    public void setPwdCheckbox() {
        // CompoundButton calls its listener only when the state changes, so if the box is already
        // ticked nothing else happens.
        mShowCheckbox.setChecked(true);
    }
}
