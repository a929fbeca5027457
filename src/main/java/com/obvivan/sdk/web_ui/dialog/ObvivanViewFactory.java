package com.obvivan.sdk.web_ui.dialog;

import android.view.View;
import android.view.WindowManager;

import com.obvivan.framework.util.ResourcesUtil;
import com.obvivan.sdk.web_ui.WebViewWindowManager;
import com.obvivan.sdk.web_ui.tools.DensityUtil;
import com.obvivan.sdk.web_ui.view.ObviVanBaseView;
import com.obvivan.sdk.web_ui.view.ObviVanWaitPayView;
import com.obvivan.sdk.web_ui.view.ObviVanWebView;

import java.util.HashMap;
import java.util.List;

/**
 * Builds the dialog for a view type and remembers the last created view.
 */
public class ObvivanViewFactory {

	public final static int VIEW_TYPE_WEB_VIEW = 1; // web 页面
	public final static int VIEW_TYPE_WAIT_PAY = 3; // 等待支付页面
	/**
	 * Holds the newest view created, even after its dialog has been closed; getCurView answers
	 * with the top of the dialog stack instead.
	 */
	private static ObviVanBaseView curView;
	private static boolean isFullScreen = false;

	/**
	 * 创建 dialog
	 *
	 * @param viewType 根据type 初始化不同的dialog和 view
	 */
	public static ObviVanDialog createView(int viewType, HashMap<String, String> hashMap) {
		View view = null;
		ObviVanDialog dialog = null;

		switch (viewType) {
		case VIEW_TYPE_WEB_VIEW:
			curView = new ObviVanWebView(WebViewWindowManager.getInstance().getActivity(), viewType, hashMap, ResourcesUtil.getLayoutId(WebViewWindowManager.getInstance().getActivity(), "obvivan_web"));
			view = curView.getView();
			isFullScreen = false;
			// The page counts as full screen only when its size equals the screen size exactly.
			if(((ObviVanWebView) curView).getWebPageHeight() == DensityUtil.getScreenHeight() && ((ObviVanWebView) curView).getWebPageWidth() == DensityUtil.getScreenWidth()) {
				isFullScreen = true;
			}
			break;
		case VIEW_TYPE_WAIT_PAY:
			curView = new ObviVanWaitPayView(WebViewWindowManager.getInstance().getActivity(), viewType, hashMap, ResourcesUtil.getLayoutId(WebViewWindowManager.getInstance().getActivity(), "obvivan_wait_pay"));
			view = curView.getView();
			isFullScreen = false;
			break;
		default:
			break;
		}

		if (view != null) {
			dialog = new ObviVanDialog(WebViewWindowManager.getInstance().getActivity(), ResourcesUtil.getStyleId(WebViewWindowManager.getInstance().getActivity(), "ObvivanDialogStyle"));
			// The content fills the dialog. The window size comes from the ObvivanDialogStyle
			// theme unless the page is full screen.
			dialog.addContentView(view, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
			dialog.setView(view);
			dialog.setObviVanBaseView(curView);

			if(isFullScreen) {
				dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
			}
		}

		/* 背景变暗程度 */
		dialog.getWindow().getAttributes().dimAmount = 0.6f;

		return dialog;
	}

	public static ObviVanWebView getCurView() {
		// 当前页面 = 栈顶的页面（等待支付页不是 web 页面）
		List<ObviVanDialog> dialogs = ObviVanDialogManager.getInstance().getDialogs();
		ObviVanBaseView top = dialogs.size() > 0 ? dialogs.get(dialogs.size() - 1).getObviVanBaseView() : curView;
		return top instanceof ObviVanWebView ? (ObviVanWebView) top : null;
	}

}
