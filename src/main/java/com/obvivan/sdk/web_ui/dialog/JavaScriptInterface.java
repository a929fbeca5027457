/*
 * Exposes methods to page JavaScript through @JavascriptInterface. They read host package info,
 * channel values from GFSDKPlugin, and keyboard metrics, and they can open a payment dialog from a
 * JSON request. The Activity is held in a WeakReferenceWrapper instead of a strong field. Payment
 * work is handed to that wrapper's execute.
 */
package com.obvivan.sdk.web_ui.dialog;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.obvivan.sdk.ui.WebViewDialog;
import com.obvivan.sdk.web_ui.tools.WeakReferenceWrapper;
import com.obvivan.sdkplugin.GFSDKPlugin;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JavaScriptInterface {
	private WeakReferenceWrapper<Activity> mActivityRef;
	/**
	 * Static fields shared by every instance and read as they stand. They are not written in this
	 * class, and they stay 0 until other code sets them.
	 */
	public static int keyboardHeight;
	public static float keyboardHeightPercent;

	public JavaScriptInterface(Activity activity) {
		this.mActivityRef = new WeakReferenceWrapper<Activity>(activity);
	}

	@JavascriptInterface
	public String getSDKVersion() {
		try {
			// Reads versionName for the application context's package. If the lookup fails, it
			// returns "-1".
			PackageInfo pInfo = GFSDKPlugin.getInstance().getApplicationContext().getPackageManager().getPackageInfo(GFSDKPlugin.getInstance().getApplicationContext().getPackageName(), 0);
			return pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "-1";
		}
	}

	@JavascriptInterface
	public String getChannelPackageId() {
		return GFSDKPlugin.getInstance().getChannelPackageId();
	}

	@JavascriptInterface
	public String getWalleParam(String key) {
		return GFSDKPlugin.getInstance().getWalleParam(key);
	}

	/*
	 * 获取键盘的高度
	 */
	@JavascriptInterface
	public int getKeyboardHeight() {
		return keyboardHeight;
	}

	@JavascriptInterface
	public float getKeyboardHeightPercent() {
		return keyboardHeightPercent;
	}

	@JavascriptInterface
	public void callPayment(final String data) {
		// Hands the wrapper a task that receives the Activity when it runs.
		mActivityRef.execute(new WeakReferenceWrapper.Task<Activity>() {
			@Override
			public void run(Activity activity) {
				try {
					// Expects input like {"type":"wxpay_h5","url":"...","referer":"..."}, and
					// optString yields "" for any missing key. A type other than alipay_h5 or
					// wxpay_h5 does nothing, and malformed JSON is caught and printed.
					JSONObject j = new JSONObject(data);
					String type = j.optString("type");
					if (TextUtils.equals(type, "alipay_h5")) {
						String url = j.optString("url");
						new WebViewDialog(activity, "支付宝支付", url).show();
					} else if (TextUtils.equals(type, "wxpay_h5")) {
						String url = j.optString("url");
						String referer = j.optString("referer");
						Map<String, String> header = new HashMap<String, String>();
						// The wxpay_h5 page is loaded with the Referer header taken from the
						// request.
						header.put("Referer", referer);
						new WebViewDialog(activity, "微信支付", url, header).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

}
