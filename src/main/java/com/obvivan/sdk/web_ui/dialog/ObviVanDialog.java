/*
 * Holds the dialogs that ObvivanViewFactory builds and ObviVanDialogManager stacks. onTouchEvent
 * uses isOutOfBounds to decide when to call the touch-outside listener, which the manager sets on
 * wait-pay dialogs. A back press asks the current web view for an action. On "exit", it pops the
 * top dialog and can finish the hosting WebViewActivity.
 */
package com.obvivan.sdk.web_ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.obvivan.framework.util.StringUtil;
import com.obvivan.sdk.web_ui.WebViewWindowManager;
import com.obvivan.sdk.web_ui.activity.WebViewActivity;
import com.obvivan.sdk.web_ui.view.ObviVanBaseView;
import com.obvivan.sdkplugin.GFSDKPlugin;

/**
 * Dialog that keeps its content view, its ObviVanBaseView and a type, and reports touches outside
 * its window.
 */
public class ObviVanDialog extends Dialog {
	public interface onTouchOutsideListener {
		void onTouchOutside();
	}

	private onTouchOutsideListener mOnTouchOutsideListener;
	private View mView;
	private ObviVanBaseView mObviVanBaseView;
	private int mViewType;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 触摸位置在对话框之外时通知监听
		if (isOutOfBounds(getContext(), event))
			onTouchOutside();
		// super still runs after the listener, so cancel-on-touch-outside behavior applies as
		// well.
		return super.onTouchEvent(event);
	}

	private void onTouchOutside() {
		if (mOnTouchOutsideListener != null) mOnTouchOutsideListener.onTouchOutside();
	}

	/**
	 * Coordinates are relative to the window. With a slop of 16 px and a decor width of 600, x =
	 * 610 counts as inside, while x = 617 or x = -17 counts as outside.
	 */
	private boolean isOutOfBounds(Context context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
		final View decorView = getWindow().getDecorView();
		return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop)) || (y > (decorView.getHeight() + slop));
	}

	public ObviVanDialog(Context context) {
		super(context);
	}

	public ObviVanDialog(Context context, int theme) {
		super(context, theme);
	}


	public void setView(View view) {
		this.mView = view;
	}

	public void setObviVanBaseView(ObviVanBaseView obviVanBaseView) {
		this.mObviVanBaseView = obviVanBaseView;
	}

	/**
	 * 设置触摸到dialog以外的事件监听
	 */
	public void setOnTouchOutsideListener(onTouchOutsideListener listener) {
		this.mOnTouchOutsideListener = listener;
	}

	public View getView() {
		return mView;
	}

	public ObviVanBaseView getObviVanBaseView() {
		return mObviVanBaseView;
	}

	public void setViewType(int viewType) {
		this.mViewType = viewType;
	}

	public int getViewType() {
		return mViewType;
	}

	@Override
	public void onBackPressed() {
		// super cancels the dialog only when it is cancelable, and showDialog makes every new
		// dialog non-cancelable.
		super.onBackPressed();

		// getCurView returns null when the top dialog is not a web view, such as the wait-pay
		// page. The action is then "" and nothing more happens.
		String action = ObvivanViewFactory.getCurView() != null ? ObvivanViewFactory.getCurView().gobackOrgoTo() : "";
		if (!StringUtil.isEmpty(action) && "exit".equals(action)) {
			WebViewWindowManager.closeDialog();

			Activity activity = WebViewWindowManager.getInstance().getActivity();

			// Back presses arrive on the main thread, so closeDialog has already popped the stack
			// by this point. The Activity is finished only if it is a WebViewActivity other than
			// the plugin's Activity, is not already finishing, and no dialogs remain.
			if (activity != null && (activity instanceof WebViewActivity) && GFSDKPlugin.getInstance().getActivity() != activity && !activity.isFinishing() && ObviVanDialogManager.getInstance().getDialogs().size() == 0) {
				activity.finish();// 结束
			}
		}
	}

	@Override
	public void show() {
		super.show();
	}
}
