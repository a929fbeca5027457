/*
 * Base for the SDK's dialogs: every instance has no title bar and is not cancelled by back or an
 * outside touch, and once created it keeps the system bars hidden by re-applying full-screen flags
 * whenever they change. Subclasses call the protected helpers to wire widgets. One helper adds a
 * delete icon that clears an EditText and shows while the field holds trimmed text and focus. The
 * others add a button that opens or closes a PopupWindow below an anchor and gives focus back to
 * the field on dismiss. Both EditText helpers set the field's one focus listener, so whichever
 * runs last wins.
 */
package com.obvivan.sdk.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvivan.framework.util.AppInfo;

public class BaseDialog extends Dialog {

    /**
     * Created in onCreate on the thread that builds the dialog, so runnables posted by the
     * visibility listener run on that thread; it is null before onCreate.
     */
    private Handler mHandler;

    /**
     * Hides the status and navigation bars. On KitKat and later the sticky immersive flags let
     * bars revealed by a swipe fall away again, while older versions only hide navigation.
     */
    Runnable mHideRunnable = new Runnable() {
        @Override
        @SuppressLint("NewApi")
        public void run() {
            int flags;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            } else {
                flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    };

    public BaseDialog(Context context) {
        super(context);
        // Window features must be requested before any content view is set, which is why this
        // happens in the constructor, ahead of a subclass's onCreate.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With both flags off, neither the back key nor a touch outside cancels the dialog;
        // closing is left to code that calls dismiss.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();

        if (mHideRunnable != null) {
            mHandler.post(mHideRunnable);
        }

        View decorView = this.getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Any visibility change, including the bars reappearing, posts the hide runnable
            // again, so the dialog returns to full screen.
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if (mHideRunnable != null) {
                        mHandler.post(mHideRunnable);
                    }
                }
            });
        }
    }
	
	/**
	 * 设置EditText的删除按钮
	 */
	protected void setEditTextWithDelete(final EditText et,final ImageView deleteButton){
		if(deleteButton != null){
			// Hidden and taking no space until text arrives; afterTextChanged later switches it
			// between VISIBLE and INVISIBLE, so from then on it keeps its layout space.
			deleteButton.setVisibility(View.GONE);//默认隐藏掉
			//处理点击小删除按钮，清除内容
			deleteButton.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					if(et != null){
						// Clearing the text fires afterTextChanged, which hides this button again.
						et.setText(null);
					}
					
				}
			});
		}
		// 输入文字时，控制小按钮的显示或隐藏。
		if (et != null) {
			et.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					
				}
				@Override
				public void afterTextChanged(Editable s) {
					// Trimmed, so whitespace-only input such as "  " counts as empty: the button
					// stays hidden and bold is off.
					String text = et.getText().toString().trim();
					if (deleteButton != null) {
						if (!text.equals("") && et.isEnabled()
								&& et.hasFocus()) {
							deleteButton.setVisibility(View.VISIBLE);
						} else {
							deleteButton.setVisibility(View.INVISIBLE);
						}
					}

					if (!TextUtils.isEmpty(text)) {
						et.getPaint().setFakeBoldText(true);
					} else {
						et.getPaint().setFakeBoldText(false);
					}

				}
			});

			// This replaces any focus listener already on the field, including one set by
			// setEditTextWithPop.
			et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					String text = et.getText().toString().trim();
					if (deleteButton == null) {
						return;
					}
					if (hasFocus && !text.equals("") && et.isEnabled()) {
						deleteButton.setVisibility(View.VISIBLE);
					} else {
						deleteButton.setVisibility(View.INVISIBLE);
					}
				}
			});
		}
	}
	
	/**
	 * 设置EditText的点击弹出历史框
	 */
	protected void setEditTextWithPop(final EditText et,final ImageView popupButton,final PopupWindow popView,final LinearLayout anchor, final ImageView deleteButton ){
		if (popupButton != null) {
			popupButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (popView != null) {
						if (popView.isShowing()) {
							popView.dismiss();
						} else {
							// A showing popup is dismissed; otherwise it drops below the anchor
							// and is resized to the anchor's width and three times its height,
							// e.g. a 300x40 anchor gives a 300x120 popup.
							popView.showAsDropDown(anchor);
							popView.update(anchor.getWidth(), anchor.getHeight()*3);
						}
					}
				}
			});
		}

		if (popView != null) {
			popView.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					// Giving focus back to the field can fire its focus listener, which refreshes
					// the delete button.
					et.requestFocus();
				}
			});
		}
		
		if (et != null) {
			et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					String text = et.getText().toString().trim();
					// isCursorVisible needs API 16, hence the TargetApi mark; when
					// AppInfo.supportAndroidVersion() is false the button's visibility is left as
					// it was.
					if (AppInfo.supportAndroidVersion()) {
						if (hasFocus && !text.equals("") && et.isCursorVisible()) {
							deleteButton.setVisibility(View.VISIBLE);
						} else {
							deleteButton.setVisibility(View.INVISIBLE);
						}
					}
				}
			});
		}
	}
	
	/**
	 * Same popup toggle and focus return as setEditTextWithPop, for a TextView with an ImageView
	 * button and a LinearLayout anchor, with no delete button involved.
	 */
	protected void setTextViewWithPop(final TextView textView,final ImageView popupButton,final PopupWindow popView,final LinearLayout anchor){
		if (popupButton != null) {
			popupButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (popView != null) {
						if (popView.isShowing()) {
							popView.dismiss();
						} else {
							popView.showAsDropDown(anchor);
							popView.update(anchor.getWidth(), anchor.getHeight()*3);
						}
					}
				}
			});
		}

		if (popView != null) {
			popView.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					textView.requestFocus();
				}
			});
		}
		
	}
	
	/**
	 * Overload taking TextViews for the button and the anchor, so one TextView can act as field,
	 * button and anchor at once.
	 */
	protected void setTextViewWithPop(final TextView textView,final TextView popupButton,final PopupWindow popView,final TextView anchor){
		if (popupButton != null) {
			popupButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (popView != null) {
						if (popView.isShowing()) {
							popView.dismiss();
						} else {
							popView.showAsDropDown(anchor);
							popView.update(anchor.getWidth(), anchor.getHeight()*3);
						}
					}
				}
			});
		}

		if (popView != null) {
			popView.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					textView.requestFocus();
				}
			});
		}
		
	}
}
