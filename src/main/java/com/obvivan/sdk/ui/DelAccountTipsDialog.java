/*
 * Shows a full-screen tips dialog with HTML-formatted text and either one confirm button or a
 * confirm/cancel pair, and reports button taps to a listener supplied by the caller. The
 * constructors only store the texts and the listener. Views are inflated in onCreate from the
 * activity held by GFSDKPlugin, and every later resource lookup, including those in onClick, uses
 * that activity. Which button row is shown depends on whether both button texts are non-empty, and
 * taps are routed by matching the tapped view's id against ids looked up by name.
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

public class DelAccountTipsDialog extends BaseDialog implements View.OnClickListener{
    /**
     * Null until onCreate assigns the plugin's current activity; findViews and onClick resolve ids
     * through it, so neither works before the dialog is created.
     */
    private Activity mAct;
    private TextView mDialogContent;
    private TextView mDialogPositiveButton;
    private TextView mDialogNegativeButton;
    private TextView mDialogSinglePositiveButton;

    private LinearLayout oneBtnLayout;
    private LinearLayout twoBtnLayout;

    private OnDialogOperateListener mListener;
    private OnDialogSingleBtnClickListener mSingleBtnListener;
    private String mNegativeButtonText;
    private String mPositiveButtonText;
    private String mContent;

    private View tipsView;

    /**
     * 只有一个按钮的构造函数
     * @param context
     * @param content
     * @param singleBtnText
     * @param listener
     */
    public DelAccountTipsDialog(Context context, String content, String singleBtnText, OnDialogSingleBtnClickListener listener){
        // The negative text stays null, so onCreate always takes the one-button branch; taps on
        // the single button go to mSingleBtnListener.
        super(context, ResourcesUtil.getStyleId(context, "ObviVanTipsAlertDialog"));
        mAct = null;
        mSingleBtnListener = listener;
        mContent = content;
        mPositiveButtonText = singleBtnText;
    }

    /**
     * Only mListener is set, and it receives both positive and negative taps from the two-button
     * row.
     */
    public DelAccountTipsDialog(Context context, String content, String negativeButtonText, String positiveButtonText, OnDialogOperateListener listener){
        super(context, ResourcesUtil.getStyleId(context, "ObviVanTipsAlertDialog"));

        mAct = null;
        mListener = listener;
        mContent = content;
        mNegativeButtonText = negativeButtonText;
        mPositiveButtonText = positiveButtonText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAct = GFSDKPlugin.getInstance().getActivity();
        // The layout is inflated from the plugin activity rather than the constructor's context,
        // and it must be set as content before findViews, which searches this content view.
        int tipsViewId = ResourcesUtil.getLayoutId(mAct,  "obvivan_delete_account_tips_dialog_frame");
        tipsView = View.inflate(mAct, tipsViewId, null);
        setContentView(tipsView);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        findViews();
        setCancelable(true);

        mDialogContent.setText(Html.fromHtml(mContent));
        // Both texts must be non-empty for two buttons; for example, the null negative text from
        // the single-button constructor shows only the single positive button. The unused row
        // keeps the visibility its layout gives it.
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
    public void onClick(View view) {
        // Ids are resolved by name on every tap and matched in this order; a tap whose listener is
        // not set is ignored.
        if(view.getId() == ResourcesUtil.getViewID(mAct, "btn_dialog_positive")){
            if(null != mListener) mListener.onPositiveButtonClick(this);
        }else if(view.getId() == ResourcesUtil.getViewID(mAct,"btn_dialog_negative")){
            if(null != mListener) mListener.onNegativeButtonClick(this);
        }else if(view.getId() == ResourcesUtil.getViewID(mAct, "btn_dialog_single_positive")) {
            if (null != mSingleBtnListener) mSingleBtnListener.onPositiveButtonClick(this);
        }
    }

    /**
     * find the component
     */
    private void findViews(){
        mDialogContent = findViewById(ResourcesUtil.getViewID(mAct, "dialog_content"));
        mDialogPositiveButton = findViewById(ResourcesUtil.getViewID(mAct,"btn_dialog_positive"));
        mDialogNegativeButton = findViewById(ResourcesUtil.getViewID(mAct,"btn_dialog_negative"));
        mDialogSinglePositiveButton = findViewById(ResourcesUtil.getViewID(mAct,"btn_dialog_single_positive"));

        oneBtnLayout = findViewById(ResourcesUtil.getViewID(mAct,"one_button_layout"));
        twoBtnLayout = findViewById(ResourcesUtil.getViewID(mAct,"two_button_layout"));


        mDialogPositiveButton.setOnClickListener(this);
        mDialogNegativeButton.setOnClickListener(this);
        mDialogSinglePositiveButton.setOnClickListener(this);
    }

    /**
     * Click interface
     */
    public interface OnDialogOperateListener {
        void onPositiveButtonClick(Dialog dialog);

        void onNegativeButtonClick(Dialog dialog);
    }

    public interface OnDialogSingleBtnClickListener {
        void onPositiveButtonClick(Dialog dialog);
    }

    // Swallows the first back key press so the dialog is not closed by it
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any other key, and back events with a repeat count above zero, return false without
        // calling super.
        return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
    }
}
