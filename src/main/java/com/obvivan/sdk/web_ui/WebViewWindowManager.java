/*
 * Builds string-keyed parameter maps for web pages and the wait-pay page, and passes them, along
 * with the close requests, to ObviVanDialogManager. The check for the main thread compares the
 * current thread's name with "main". Off that thread, the call is queued through
 * ThreadUtil.executeOnMain and runs later. setActivity must be called before any open call,
 * because ObvivanViewFactory builds every dialog and view on getActivity().
 */
package com.obvivan.sdk.web_ui;

import android.app.Activity;

import com.obvivan.framework.util.ThreadUtil;
import com.obvivan.sdk.web_ui.dialog.ObviVanDialogManager;
import com.obvivan.sdk.web_ui.dialog.ObvivanViewFactory;
import com.obvivan.sdk.web_ui.view.ObviVanBaseView;

import java.util.HashMap;
import java.util.TimerTask;

/**
 * Singleton holding the Activity that dialogs are built on. The static methods hand each request
 * to ObviVanDialogManager on the main thread.
 */
public class WebViewWindowManager {
	private static WebViewWindowManager sInstance;
	/**
	 * A zero-length array whose only use is as a monitor for the second null check in getInstance.
	 */
	private static byte[] lock = new byte[0];
	private Activity mActivity;

	public Activity getActivity() {
		return mActivity;
	}

	public void setActivity(Activity activity) {
		this.mActivity = activity;
	}

	/**
	 * The method is already synchronized on the class, so the inner check also runs under the
	 * class lock. Only the first call creates the instance.
	 */
	public synchronized static WebViewWindowManager getInstance() {
		if (null == sInstance) {
			synchronized (lock) {
				if (null == sInstance) {
					sInstance = new WebViewWindowManager();
				}
			}
		}
		return sInstance;
	}

	/**
	 * 无标题页面
	 */
	public static void openHtmlNotitleBarPage(String webUrl, int height, int width, int webType,
			String nextParam) {
		// Passes an empty title and empty content with the title bar off. Note that openWebPage
		// takes webType before height and width, which is the reverse of this method's parameter
		// order.
		openWebPage(webUrl, "", "", webType, height, width, false, nextParam);
	}

	/**
	 * 含标题页面
	 */
	public static void openHtmlWithTitleBarPage(String webUrl, String webTitle, int height, int width, int webType,
			String nextParam) {
		openWebPage(webUrl, webTitle, "", webType, height, width, true, nextParam);
	}

	/**
	 * 打开 dialog
	 */
	public static void openDialog(int viewType, HashMap<String, String> hashMap) {
		// viewType picks the page in ObvivanViewFactory: 1 is a web view and 3 is wait-pay. Any
		// other value builds no view.
		showWebviewDialog(viewType, hashMap);
	}

	/**
	 * 打开 html页面
	 */
	public static void openWebPage(String webUrl, String webTitle, String webContent, int webType, int height,
			int width, boolean isShowTitleBar, String nextParam) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		// Numbers are stored as decimal strings, so webType 1 becomes "1".
		// ObviVanDialogManager.showDialog parses this key back with Integer.parseInt to set the
		// dialog's view type.
		hashMap.put("webType", "" + webType);
		hashMap.put("webUrl", webUrl);
		hashMap.put("webContent", webContent);
		hashMap.put("nextParam", nextParam);
		hashMap.put("webTitle", webTitle);
		hashMap.put("isShowTitleBar", isShowTitleBar ? "1" : "0");
		// The size keys are written only when both values are positive. For example, height 0 with
		// width 720 writes neither key.
		if (height > 0 && width > 0) {
			hashMap.put("webHeight", "" + height);
			hashMap.put("webWidth", "" + width);
		}
		showWebviewDialog(ObvivanViewFactory.VIEW_TYPE_WEB_VIEW, hashMap);
	}

	public static ObviVanBaseView getCurObviVanBaseView() {
		return ObvivanViewFactory.getCurView();
	}

	/**
	 * This map has no "webType" key, so the dialog's own view type keeps its default of 0. The
	 * manager's type is VIEW_TYPE_WAIT_PAY, which starts its five-second cancel timer.
	 */
	public static void openWaitPage(String payUrl, int payWebType) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("payUrl", payUrl);
		hashMap.put("payWebType", "" + payWebType);
		showWebviewDialog(ObvivanViewFactory.VIEW_TYPE_WAIT_PAY, hashMap);
	}

	private static void showWebviewDialog(final int viewType, final HashMap<String, String> hashMap) {
		// On the main thread the dialog is shown at once, so it is already on the manager's stack
		// when this returns. From any other thread it is shown only after the queued task runs.
		if (Thread.currentThread().getName().equals("main")) {
			ObviVanDialogManager.getInstance().showDialog(viewType, hashMap);
		} else {
			ThreadUtil.executeOnMain(new TimerTask() {

				@Override
				public void run() {
					ObviVanDialogManager.getInstance().showDialog(viewType, hashMap);
				}
			});
		}
	}

	public static void closeDialog() {
		if (Thread.currentThread().getName().equals("main")) {
			ObviVanDialogManager.getInstance().closeDialog();
		} else {
			ThreadUtil.executeOnMain(new TimerTask() {

				@Override
				public void run() {
					ObviVanDialogManager.getInstance().closeDialog();
				}
			});
		}
	}

	public static void closeAllDialog() {
		if (Thread.currentThread().getName().equals("main")) {
			ObviVanDialogManager.getInstance().closeAllDialog();
		} else {
			ThreadUtil.executeOnMain(new TimerTask() {

				@Override
				public void run() {
					ObviVanDialogManager.getInstance().closeAllDialog();
				}
			});
		}
	}

	public static void closeBeforeDialog() {
		if (Thread.currentThread().getName().equals("main")) {
			ObviVanDialogManager.getInstance().closeBeforeDialog();
		} else {
			ThreadUtil.executeOnMain(new TimerTask() {

				@Override
				public void run() {
					ObviVanDialogManager.getInstance().closeBeforeDialog();
				}
			});
		}
	}

	/**
	 * index counts from the bottom of the stack, starting at 0. The manager ignores an index that
	 * is out of range.
	 */
	public static void closeIndexDialog(final int index) {
		if (Thread.currentThread().getName().equals("main")) {
			ObviVanDialogManager.getInstance().closeIndexDialog(index);
		} else {
			ThreadUtil.executeOnMain(new TimerTask() {

				@Override
				public void run() {
					ObviVanDialogManager.getInstance().closeIndexDialog(index);
				}
			});
		}
	}
}
