/*
 * Writes messages at error level under the ObviVanSDK tag, but only when GfSDKConfig.HH_DEBUG is
 * true.
 */
package com.obvivan.sdk.utils;

import android.util.Log;

import com.obvivan.framework.GfSDKConfig;

/**
 * SDK 打印工具类
 */
public class Logger {


	public static final String TAG = "ObviVanSDK";

	private static final boolean DEBUG = GfSDKConfig.HH_DEBUG;
	
	public static void log(String message) {
		if (DEBUG) {
			Log.e(TAG,message);
		}
	}
}
