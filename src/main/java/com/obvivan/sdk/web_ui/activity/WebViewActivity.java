/*
 * Hosts SDK web pages in an Activity of its own. start packs the URL, title, size and orientation
 * into extras. onCreate reads them back, applies the orientation and registers this Activity as
 * the one dialogs are built on. It then opens a page with no title bar, sized to the screen.
 * Activity and permission results are forwarded to the web chrome client, and activity results
 * also go to the QQ logic.
 */
package com.obvivan.sdk.web_ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obvivan.framework.util.GfLogUtil;
import com.obvivan.sdk.web_ui.WebViewWindowManager;
import com.obvivan.sdk.web_ui.tools.DensityUtil;
import com.obvivan.sdk.web_ui.web_logic.ObviVanWebQQLogic;
import com.obvivan.sdk.web_ui.web_logic.ObviVanWebviewChromeClient;
import com.obvivan.sdkplugin.GFSDKPlugin;

public class WebViewActivity extends Activity {
	private static String TAG = "WebViewActivity";
	public String webUrl;
	public int orientation;
	public String title;
	public int height;
	public int width;

	/**
	 * The extra keys here must match the ones onCreate reads. FLAG_ACTIVITY_NEW_TASK allows a
	 * non-Activity context, such as the application context, to start it.
	 */
	public static void start(Context context, int orientation, String url, String title, int height, int width) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("orientation", orientation);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("height", height);
		intent.putExtra("width", width);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		// With no extras, the fields keep null and 0. An orientation of 0 is
		// SCREEN_ORIENTATION_LANDSCAPE.
		if (bundle != null) {
			webUrl = bundle.getString("url");
			orientation = bundle.getInt("orientation");
			title = bundle.getString("title");
			height = bundle.getInt("height");
			width = bundle.getInt("width");
		}
		// Runs before any dialog exists, so the first page is laid out in the requested
		// orientation.
		init(this);

		// 启动界面
		// This must be set before opening, because the view factory builds every dialog on
		// WebViewWindowManager's Activity.
		WebViewWindowManager.getInstance().setActivity(this);
		// The height and width extras are not used here; the screen size is passed instead.
		// ObvivanViewFactory marks the dialog full screen when the page reports exactly the screen
		// dimensions.
		WebViewWindowManager.openHtmlNotitleBarPage(webUrl, DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth(), 1, "");

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish(); // 销毁当前Activity
	}

	private void init(Activity activity) {

		setRequestedOrientation(orientation);

	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The chrome client is called first, then the QQ logic, and every result goes to both.
		ObviVanWebviewChromeClient.getInstance().onActivityResult(requestCode, resultCode, data);
		// 从QQ返回时关闭等待页
		ObviVanWebQQLogic.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Logs both Activities so a mismatch between the dialog host and the plugin's Activity
		// shows up in the log.
		GfLogUtil.d("WebViewWindowManager.getInstance().getActivity() = " + WebViewWindowManager.getInstance().getActivity());
		GfLogUtil.d("GFSDKPlugin.getInstance().getActivity() = " + GFSDKPlugin.getInstance().getActivity());
		// The Activity passed on is the one registered with WebViewWindowManager, which need not
		// be this one.
		ObviVanWebviewChromeClient.getInstance().onRequestPermissionsResult(WebViewWindowManager.getInstance().getActivity(), requestCode, permissions, grantResults);
	}
}
