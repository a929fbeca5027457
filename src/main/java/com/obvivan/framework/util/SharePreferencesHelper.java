/*
 * Gives singleton access to string reads and writes in any named SharedPreferences file, with the
 * caller choosing the file name, mode and key on each call.
 */
package com.obvivan.framework.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferencesHelper {

	private SharePreferencesHelper() {

	}

	/**
	 * Zero-length array used only as the monitor for creating the instance lazily.
	 */
	private static byte[] lock = new byte[0];
	private static SharePreferencesHelper instance;

	/**
	 * Checks instance outside the lock for the fast path, and again inside it so that two racing
	 * first callers do not both construct one.
	 */
	public static SharePreferencesHelper getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new SharePreferencesHelper();
				}
			}
		}
		return instance;
	}
	
    public static final String DEVICENO = "deviceno";
    public static final String DEVICENO_FILE = "deviceno_file";
    public static final String COPY_FILE = "copy_file";
    public static final String IS_COPY_FILE = "is_copy_file";
	
	/**
	 * 设置通用的preferences
	 */
	public boolean setCommonPreferences(Context context, int mode, String preferencesName, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(preferencesName, mode);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		// commit writes synchronously, blocking the calling thread, and returns false if the write
		// to storage failed.
		return editor.commit();
	}

	/**
	 * 获取通用的preferences
	 */
	public String getCommonPreferences(Context context, int mode, String preferencesName, String key, String defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(preferencesName, mode);
		// Returns defaultValue when the key is absent. A non-string value stored under the key
		// makes getString throw ClassCastException.
		return sp.getString(key, defaultValue);
	}

}
