/*
 * Shows an HTML message with either one confirm button or a negative and positive pair, and
 * forwards clicks to the listener given at construction. The three-argument constructor sets only
 * the single-button listener, and the five-argument one sets the pair listener. onCreate inflates
 * the frame through the plugin activity and picks a layout by whether both button texts are
 * non-empty. onClick matches the clicked id against resource ids looked up by name. No button
 * dismisses the dialog here, so that is left to the listeners.
 */
package com.obvivan.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvivan.framework.util.ResourcesUtil;
import com.obvivan.framework.util.StringUtil;
import com.obvivan.sdkplugin.GFSDKPlugin;

public class TipsDialog extends BaseDialog implements View.OnClickListener {

    private TextView mDialogContent;
    private TextView mDialogPositiveButton;
    private TextView mDialogNegativeButton;
    private TextView mDialogSinglePositiveButton;
    private LinearLayout twoBtnLayout, oneBtnLayout;

    /**
     * Set in onCreate; findViews and onClick resolve ids through it, so they depend on onCreate
     * having run.
     */
    private Activity mAct = null;
    private View tipsView;

    private OnDialogOperateListener mListener;
    private OnDialogSingleBtnClickListener mSingleBtnListener;
    private String mContent;
    private String mNegativeButtonText;
    private String mPositiveButtonText;


    public TipsDialog(Context context, String content, String positiveButtonText,
                      OnDialogSingleBtnClickListener listener) {
        // mNegativeButtonText stays null in this form, so onCreate always uses the single-button
        // layout.
        super(context, ResourcesUtil.getStyleId(context, "ObviVanTipsAlertDialog"));
        mSingleBtnListener = listener;
        mContent = content;
        mPositiveButtonText = positiveButtonText;
    }

    public TipsDialog(Context context, String content, String negativeButtonText,
                      String positiveButtonText, OnDialogOperateListener listener) {
        super(context, ResourcesUtil.getStyleId(context, "ObviVanTipsAlertDialog"));
        mListener = listener;
        mContent = content;
        mNegativeButtonText = negativeButtonText;
        mPositiveButtonText = positiveButtonText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mAct = GFSDKPlugin.getInstance().getActivity();
        int layoutId = ResourcesUtil.getLayoutId(mAct, "obvivan_tips_dialog_frame");
        this.tipsView = View.inflate(mAct, layoutId, null);
        setContentView(tipsView);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        findViews();
        // Cancelable, yet a first back press is consumed by onKeyDown below.
        setCancelable(true);

        mDialogContent.setText(Html.fromHtml(mContent));
        // If either text is empty, the single button shows mPositiveButtonText; for example, texts
        // "" and "OK" give one button labelled OK. Only the chosen layout is made visible here.
        if (StringUtil.isEmpty(mPositiveButtonText) || StringUtil.isEmpty(mNegativeButtonText)) {
            oneBtnLayout.setVisibility(View.VISIBLE);
            mDialogSinglePositiveButton.setText(Html.fromHtml(mPositiveButtonText));
        } else {
            twoBtnLayout.setVisibility(View.VISIBLE);
            mDialogPositiveButton.setText(Html.fromHtml(mPositiveButtonText));
            mDialogNegativeButton.setText(Html.fromHtml(mNegativeButtonText));
        }

    }


    @Override
    public void onClick(View v) {
        // A click reaches only the listener for its layout. With the pair listener the single
        // button does nothing, and the pair buttons do nothing with the single-button listener.
        if (v.getId() == ResourcesUtil.getViewID(mAct, "btn_dialog_positive")) {
            if (mListener != null) {
                mListener.onPositiveButtonClick(TipsDialog.this);
            }
        } else if (v.getId() == ResourcesUtil.getViewID(mAct, "btn_dialog_negative")) {
            if (mListener != null) {
                mListener.onNegativeButtonClick(TipsDialog.this);
            }
        } else if (v.getId() == ResourcesUtil.getViewID(mAct, "btn_dialog_single_positive")) {
            if (mSingleBtnListener != null) {
                mSingleBtnListener.onPositiveButtonClick(TipsDialog.this);
            }
        }
    }

    private void findViews() {
        mDialogContent = findViewById(ResourcesUtil.getViewID(mAct, "dialog_content"));
        mDialogPositiveButton = findViewById(ResourcesUtil.getViewID(mAct,
                "btn_dialog_positive"));
        mDialogNegativeButton = findViewById(ResourcesUtil.getViewID(mAct,
                "btn_dialog_negative"));
        mDialogSinglePositiveButton = findViewById(
                ResourcesUtil.getViewID(mAct, "btn_dialog_single_positive"));
        oneBtnLayout = findViewById(ResourcesUtil.getViewID(mAct, "one_button_layout"));
        twoBtnLayout = findViewById(ResourcesUtil.getViewID(mAct, "two_button_layout"));
        // All three buttons get this listener, including those in the layout left hidden.
        mDialogPositiveButton.setOnClickListener(this);
        mDialogNegativeButton.setOnClickListener(this);
        mDialogSinglePositiveButton.setOnClickListener(this);
    }

    public interface OnDialogOperateListener {
        void onPositiveButtonClick(Dialog dialog);

        void onNegativeButtonClick(Dialog dialog);
    }

    public interface OnDialogSingleBtnClickListener {
        void onPositiveButtonClick(Dialog dialog);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }
        return false;
    }


}
