/*
 * Creates each dialog through ObvivanViewFactory and pushes it onto the stack. The previous top is
 * hidden by setting its view INVISIBLE and calling onInvisible. When the top is removed, the one
 * below gets VISIBLE and onVisible. Each removal calls onDismiss before dismiss.
 * WebViewWindowManager calls these methods on the main thread. The list itself has no locking, and
 * the wait-pay timer reads and writes the shared ObviVanWebPayLogic flags under that class's lock.
 */
package com.obvivan.sdk.web_ui.dialog;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import com.obvivan.framework.util.GfLogUtil;
import com.obvivan.framework.util.ThreadUtil;
import com.obvivan.sdk.web_ui.view.ObviVanBaseView;
import com.obvivan.sdk.web_ui.web_logic.ObviVanWebPayLogic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

/**
 * Dialogs form a stack in mDialogs, and the last element is the visible top.
 */
public class ObviVanDialogManager {

	private static volatile ObviVanDialogManager mInstance;
	private static String TAG = "ObviVanDialogManager";
	private List<ObviVanDialog> mDialogs = new ArrayList<ObviVanDialog>();
	/**
	 * The view type of the last showDialog call. Closing dialogs does not change it.
	 */
	private int viewType;

	private ObviVanDialogManager() {
	}

	public static ObviVanDialogManager getInstance() {
		if (mInstance == null) {
			synchronized (ObviVanDialogManager.class) {
				if (mInstance == null) {
					mInstance = new ObviVanDialogManager();
				}
			}
		}
		return mInstance;
	}

	// 清除 单例 引用 mInstance 静态变量
	public void clear() {
		// Only the static reference is dropped. The next getInstance starts with an empty stack,
		// while dialogs already on screen stay in the old instance's list.
		mInstance = null;
	}

	public void showDialog(final int viewType, final HashMap<String, String> hashMap) {
		this.viewType = viewType;
		final ObviVanDialog dialog = ObvivanViewFactory.createView(viewType, hashMap);
		ObviVanBaseView baseView = dialog.getObviVanBaseView();
		if (hashMap.get("webType") != null) {
			// For example, "1" becomes 1. A value that is not numeric throws NumberFormatException
			// before the dialog is pushed.
			dialog.setViewType(Integer.parseInt(hashMap.get("webType")));
		}
		if (mDialogs.size() > 0) {
			ObviVanDialog topDialog = mDialogs.get(mDialogs.size() - 1);
			// The previous top is hidden rather than dismissed, so that closeDialog or
			// closeIndexDialog can show it again.
			topDialog.getObviVanBaseView().onInvisible();
			topDialog.getView().setVisibility(View.INVISIBLE);
		}

		// The dialog is pushed before it is shown. If onShow or show throws, the exception is
		// printed and the dialog stays on the stack.
		mDialogs.add(dialog);
		try {
			baseView.onShow();
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

		/* loading情况下不允许用户手动取消界面 */
		dialog.setCancelable(false);

		if (viewType == ObvivanViewFactory.VIEW_TYPE_WAIT_PAY) {
			// On a worker thread, it resets both flags and waits 5000 ms. Under the
			// ObviVanWebPayLogic lock, it returns without changes if isCallPay was set during the
			// wait. Otherwise it makes the dialog cancelable, and a back press or an outside touch
			// then sets isClosePay and closes every dialog.
			ThreadUtil.execute(new TimerTask() {
				@Override
				public void run() {
					ObviVanWebPayLogic.isClosePay = false;
					ObviVanWebPayLogic.isCallPay = false;
					SystemClock.sleep(5 * 1000);

					// 支付结果还没返回时，允许用户取消支付窗口
					synchronized (ObviVanWebPayLogic.class) {
						if (ObviVanWebPayLogic.isCallPay) {
							return;
						}
						dialog.setCancelable(true);
						dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								// Requiring a repeat count of 0 means a held back key acts only
								// once. Returning true consumes the event, so the default cancel
								// does not also run.
								if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
									ObviVanWebPayLogic.isClosePay = true;
									closeAllDialog();
									return true;
								}
								return false;
							}
						});
						dialog.setOnTouchOutsideListener(new ObviVanDialog.onTouchOutsideListener() {
							@Override
							public void onTouchOutside() {
								ObviVanWebPayLogic.isClosePay = true;
								closeAllDialog();
							}
						});
						dialog.setCanceledOnTouchOutside(true);
					}

				}
			});
		}

	}

	/**
	 * On an empty stack this does nothing. Exceptions from onDismiss or dismiss are ignored, and
	 * the new top is still made visible.
	 */
	public void closeDialog() {
		if (mDialogs.size() > 0) {
			ObviVanDialog topDialog = mDialogs.get(mDialogs.size() - 1);
			mDialogs.remove(topDialog);
			try {
				topDialog.getObviVanBaseView().onDismiss();
				topDialog.dismiss();
			} catch (Exception e) {
			}
		}
		if (mDialogs.size() > 0) {
			ObviVanDialog topDialog = mDialogs.get(mDialogs.size() - 1);
			topDialog.getView().setVisibility(View.VISIBLE);
			topDialog.getObviVanBaseView().onVisible();
		}
	}

	public void closeAllDialog() {
		// Goes from bottom to top. One dialog failing is logged without stopping the others, and
		// the list is emptied afterwards in any case.
		for (ObviVanDialog dialog : mDialogs) {
			GfLogUtil.d(TAG, "ArrayList:" + mDialogs.size());
			try {
				dialog.getObviVanBaseView().onDismiss();
				dialog.dismiss();
			} catch (Exception e) {
				GfLogUtil.d(TAG, "Exception:" + e.toString());
			}
		}
		mDialogs.clear();
	}

	public void closeBeforeDialog() {
		// Stack [A, B, C] becomes [C] after A and B are dismissed. On an empty stack, get(-1)
		// throws IndexOutOfBoundsException.
		ObviVanDialog topDialog = mDialogs.get(mDialogs.size() - 1);
		mDialogs.remove(topDialog);
		for (ObviVanDialog dialog : mDialogs) {
			try {
				dialog.getObviVanBaseView().onDismiss();
				dialog.dismiss();
			} catch (Exception e) {
			}
		}
		mDialogs.clear();
		mDialogs.add(topDialog);
	}

	public void closeIndexDialog(int index) {
		// With three dialogs, index 2 is the top: it is removed and index 1 is shown again. Index
		// 0 removes the bottom dialog without changing what is visible. Index 3 or -1 returns
		// without doing anything.
		if (index > mDialogs.size() - 1 || index < 0) {
			return;
		}
		boolean dialogIsTop = false;
		if (index == mDialogs.size() - 1) {
			dialogIsTop = true;
		}
		ObviVanDialog dialog = mDialogs.get(index);
		mDialogs.remove(dialog);
		try {
			dialog.getObviVanBaseView().onDismiss();
			dialog.dismiss();
		} catch (Exception e) {
		}
		if (dialogIsTop && mDialogs.size() > 0) {
			ObviVanDialog topDialog = mDialogs.get(mDialogs.size() - 1);
			topDialog.getView().setVisibility(View.VISIBLE);
			topDialog.getObviVanBaseView().onVisible();
		}
	}

	public int getViewType() {
		return viewType;
	}

	/**
	 * Returns the live list rather than a copy. ObviVanDialog reads its size, and
	 * ObvivanViewFactory.getCurView reads its top.
	 */
	public List<ObviVanDialog> getDialogs() {
		return mDialogs;
	}
}
