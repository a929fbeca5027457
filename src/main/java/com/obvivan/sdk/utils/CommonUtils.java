/*
 * Tells whether the calling thread's Looper is the main Looper.
 */
package com.obvivan.sdk.utils;

import android.os.Looper;

public class CommonUtils {
	
	/**
	 * 判断当前线程是否在主线程上
	 */
	public static boolean isMainThread(){
		return Looper.myLooper() == Looper.getMainLooper();
	}
}
