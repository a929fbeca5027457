/*
 * Non-cancelable progress dialog whose constructor does all of the setup: it inflates the loading
 * layout, sets optional tip text, and starts an endless rotation of the loading view. The caller
 * shows it and later dismisses it.
 */
package com.obvivan.sdk.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obvivan.sdk.utils.ResourceUtil;

public class LoadingDialog extends com.obvivan.sdk.componet.BaseDialog {
    View mIvLoading;
    TextView mTvTips;
    private String mTips;
    private Activity mContext;


    public LoadingDialog(@NonNull Activity context, String tips) {
        super(context);
        this.mContext = context;
        this.mTips = tips;
        // With neither back nor outside taps able to cancel it, only the caller's dismiss removes
        // it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(ResourceUtil.getLayoutId(mContext, "obvivan_dialog_loading"));
        mIvLoading =  findViewById(ResourceUtil.getId(mContext, "iv_loading"));
        mTvTips =  findViewById(ResourceUtil.getId(mContext, "tv_tips"));
        // A null or empty tips string keeps the layout's own text.
        if (!TextUtils.isEmpty(mTips)) {
            mTvTips.setText(mTips);
        }

       // Pivots of 0.5 relative to the view itself rotate it about its center.
       RotateAnimation animation = new RotateAnimation(0f,360f,
                Animation.RELATIVE_TO_SELF, 0.5f  ,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // One full turn every 600 ms. The linear interpolator keeps the speed constant, and
        // INFINITE repeats the turn until the view is gone.
        animation.setDuration(600);//设置动画持续周期

        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        mIvLoading.startAnimation(animation);
    }

}
