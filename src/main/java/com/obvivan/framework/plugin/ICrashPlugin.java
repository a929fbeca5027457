/*
 * Base class with empty hooks for crash reporting setup, user id and scene tag, which a subclass
 * overrides as needed.
 */
package com.obvivan.framework.plugin;

import android.content.Context;

public class ICrashPlugin {
	/**
	 * 崩溃统计sdk初始化
	 */
	public void initCreash(Context context) {
	}
	
	/**
	 * 崩溃统计sdk，传入游戏的userId
	 */
	public void setUserId(String userId) {
	}
	
	/**
	 * 崩溃统计sdk，传入游戏区服scene
	 */
	public void setUserSceneTag(int userSceneTag) {
	}
	
}
