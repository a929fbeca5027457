/*
 * Builds a bordered, single-row account input made of a caller-supplied icon bitmap, an EditText
 * that keeps at most 12 letters or digits, and a clear button that stays hidden until the text
 * changes. The whole row is built once, in the constructor, through drawEditUserView. Callers
 * reach the field only through getUserEdit, which LoginView uses to preset and read the account.
 * The text watcher and the clear button's click handler share the mEditText and clearView fields.
 * The watcher therefore relies on clearView being assigned later in the same method, before any
 * text change can happen.
 */
package com.obvivan.framework.simpleAct.myapplication.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obvivan.framework.simpleAct.myapplication.data.IPictureData;

public class LoginEditUserView extends LinearLayout {

    private EditText mEditText;
    private LinearLayout rowLayout;
    private ImageView clearView;
    private ImageView moreView;
    private ListView accountListView;

    /**
     * The layout is built right away, so the view is complete once the constructor returns.
     */
    public LoginEditUserView(Context context , Bitmap bitmap) {
        super(context);

        // 画出整个编辑框的View
        drawEditUserView(bitmap);
    }

    private void drawEditUserView(Bitmap bitmap){

        // 设置整个View的参数
        LayoutParams usernameLayoutParams = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        usernameLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        setLayoutParams(usernameLayoutParams);

        // 整个View垂直放置
        setOrientation(LinearLayout.VERTICAL);

        // 用户名输入框
        {

            // 用户名输入框为一行水平放置
            LinearLayout accountLayout = new LinearLayout(getContext());
            LayoutParams accountParams  = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            accountParams.gravity = Gravity.CENTER_HORIZONTAL;
            accountParams.topMargin = IndexView.dpToPx(getContext(),15);
            accountLayout.setLayoutParams(accountParams);

            // 圆角
            int radius  = IndexView.dpToPx(getContext(),5);
            // The eight values give an x and a y radius for each of the four corners, all 5 dp
            // here. A null inner shape makes the drawable a plain rounded rectangle.
            float[] outerRadii = new float[] {radius, radius, radius, radius, radius, radius, radius, radius};

            RoundRectShape rr = new RoundRectShape(outerRadii, null, null);
            ShapeDrawable drawable = new ShapeDrawable(rr);
            drawable.getPaint().setColor(Color.parseColor("#a9a9a9"));
            drawable.getPaint().setStrokeWidth(IndexView.dpToPx(getContext(),1));
            // STROKE style paints only the 1 dp outline in gray, so the row gets a border and the
            // parent shows through inside it.
            drawable.getPaint().setStyle(Paint.Style.STROKE);

            // View.setBackground exists only from API 16 (JELLY_BEAN); on older devices the row is
            // drawn without a border.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                accountLayout.setBackground(drawable);
            }

            accountLayout.setOrientation(LinearLayout.HORIZONTAL);
            addView(accountLayout);

            // 图标ImageView
            ImageView iconView = new ImageView(getContext());
            LayoutParams iconViewParams = new LayoutParams(IndexView.dpToPx(getContext(),26),IndexView.dpToPx(getContext(),19));
            iconViewParams.gravity = Gravity.CENTER_VERTICAL;
            iconViewParams.leftMargin = IndexView.dpToPx(getContext(),10);
            iconViewParams.rightMargin = IndexView.dpToPx(getContext(),10);
            iconView.setLayoutParams(iconViewParams);

            iconView.setImageBitmap(bitmap);
            accountLayout.addView(iconView);

            // 图标后面是EditText
            {

                mEditText = new EditText(getContext());
                // WRAP_CONTENT width with weight 1 lets the field take the horizontal space left
                // over after the 26 dp icon, the 20 dp clear button and their margins.
                LayoutParams editParams  = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
                editParams.gravity = Gravity.CENTER_VERTICAL;
                editParams.leftMargin = IndexView.dpToPx(getContext(),5);

                mEditText.setLayoutParams(editParams);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                    // Removing the default background leaves the row's rounded border as the only
                    // frame around the text. Below API 16 the default EditText background stays.
                    mEditText.setBackground(null);
                }

                mEditText.setHint("请输入您的帐号");
                mEditText.setTextColor(Color.BLACK);
                mEditText.setMaxLines(1);
                // LengthFilter rejects input past 12 characters, whether typed or set in code, so
                // the account never grows beyond 12 characters.
                mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
                mEditText.setTextSize(12);
                mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                mEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI); // 普通样式，不随手机横屏变成一整个屏幕

                mEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // This fires on every change, including deletions and the clear button's
                        // own setText(null). The button therefore becomes visible even when the
                        // field ends up empty, and the click handler hides it again afterwards.
                        clearView.setVisibility(VISIBLE);
                    }
                    @Override
                    public void afterTextChanged(Editable s) {

                        // Only the final character is tested, so the check acts on each character
                        // as it is typed. Example: "ab" plus a typed "#" gives "ab#"; indexOf('#')
                        // is -1, so position 2 is deleted and "ab" remains.
                        if(s.length() > 0){  // 检查最后输入的字符
                            final int position = s.length() - 1;

                            String allowedChars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
                            final char lastChar = s.charAt(position);

                            int index = allowedChars.indexOf(lastChar);

                            if( index == -1){ // 不是字母或数字，删除该字符
                                // Deleting from the Editable inside afterTextChanged fires the
                                // watcher again with the shorter text, and its new last character
                                // is then tested in turn.
                                s.delete(position,position +1);
                            }
                        }
                    }
                });
                accountLayout.addView(mEditText);

                // 清除输入内容的按钮
                {
                    clearView = new ImageView(getContext());
                    LayoutParams clearParams = new LayoutParams(IndexView.dpToPx(getContext(),20),IndexView.dpToPx(getContext(),20));
                    clearParams.gravity = Gravity.CENTER_VERTICAL;
                    clearParams.rightMargin = IndexView.dpToPx(getContext(),5);

                    clearView.setLayoutParams(clearParams);

                    byte[] clearBytes = Base64.decode(IPictureData.EDIT_CLEAR, Base64.DEFAULT);
                    Bitmap clear = BitmapFactory.decodeByteArray(clearBytes, 0, clearBytes.length);
                    clearView.setImageBitmap(clear);

                    // The button starts hidden; only onTextChanged above makes it visible.
                    clearView.setVisibility(GONE);
                    clearView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // setText(null) triggers onTextChanged, which shows the button, so
                            // hiding it has to come after this line.
                            mEditText.setText(null);
                            clearView.setVisibility(GONE);
                        }
                    });
                    accountLayout.addView(clearView);

                }
            }

        }
    }

    public EditText getUserEdit(){
        // Returns the same EditText instance built in drawEditUserView, so callers read and change
        // the live field.
        return mEditText;
    }
}
