/*
 * Modal loading dialog driven by static methods. showProgress replaces any current dialog with a
 * new one that is undimmed and not cancelable, showing a spinner and an optional message.
 * dismissProgress closes it on the UI thread. A single static field holds the current dialog, so
 * at most one is tracked at a time.
 */
package com.obvivan.sdk.web_ui.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvivan.framework.util.ResourcesUtil;
import com.obvivan.sdk.web_ui.WebViewWindowManager;
import com.obvivan.sdk.utils.CheckDoubleClick;

public class ObviVanWaitingView extends Dialog {

    public ObviVanWaitingView(Context context) {
        super(context);
    }

    public ObviVanWaitingView(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Current dialog; showProgress sets it and both methods clear it.
     */
    private static ObviVanWaitingView mLoadingProgress = null;

    public static void showProgress() {
        showProgress(WebViewWindowManager.getInstance().getActivity(), "");
    }

    public static void showProgress(final Context context, final String msg) {

        // Calls that arrive within the double-click window are dropped, and any current dialog is
        // left as it is.
        if (CheckDoubleClick.isFastDoubleClick()) {
            return;
        }

        // Errors while dismissing, for example when its window is already gone, are swallowed so
        // the new dialog can still be built.
        if (ObviVanWaitingView.mLoadingProgress != null) {
            try {
                ObviVanWaitingView.mLoadingProgress.dismiss();
            } catch (Exception e) {
            }
            ObviVanWaitingView.mLoadingProgress = null;
        }

        ObviVanWaitingView.mLoadingProgress = new ObviVanWaitingView(context, ResourcesUtil.getStyleId(context, "ObvivanDialogStyle"));
        ObviVanWaitingView.mLoadingProgress.getWindow().setDimAmount(0);
        ObviVanWaitingView.mLoadingProgress.setCanceledOnTouchOutside(false);

        View view = View.inflate(context, ResourcesUtil.getLayoutId(context, "obvivan_wait_progress"), null);
        view.findViewById(ResourcesUtil.getViewID(context, "ll_super"));
        TextView msgTextView = view.findViewById(ResourcesUtil.getViewID(context, "loading_tv"));

        ImageView imWait = view.findViewById(ResourcesUtil.getViewID(context, "im_wait"));

        // The message line is shown only for a non-empty msg; the no-argument call passes an empty
        // one.
        if (!TextUtils.isEmpty(msg)) {
            msgTextView.setText(msg);
            msgTextView.setVisibility(View.VISIBLE);
        }

        RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(700);
        // At 700 ms per turn, 999999999 repeats last about 22 years, so the spinner never stops
        // while the dialog is up.
        rotateAnimation.setRepeatCount(999999999);
        rotateAnimation.setInterpolator(new LinearInterpolator());// 不停
        imWait.startAnimation(rotateAnimation);

        try {
            ObviVanWaitingView.mLoadingProgress.setContentView(view);
            if (ObviVanWaitingView.mLoadingProgress != null) {
                ObviVanWaitingView.mLoadingProgress.setCancelable(false);
                ObviVanWaitingView.mLoadingProgress.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dismissProgress() {
        // Needs the window manager's activity to post to its UI thread. With no activity or no
        // dialog, this does nothing.
        if (WebViewWindowManager.getInstance().getActivity() != null && ObviVanWaitingView.mLoadingProgress != null) {

            WebViewWindowManager.getInstance().getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        ObviVanWaitingView.mLoadingProgress.dismiss();
                    } catch (Exception e) {
                    }
                    ObviVanWaitingView.mLoadingProgress = null;
                }
            });
        }
    }
}
