/*
 * Base class for the update plugin that GfUpdate loads by name. Every method has an empty body, so
 * a subclass overrides the update check and the activity callbacks it needs, and the rest stay
 * no-ops.
 */
package com.obvivan.framework.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * Declared as a class rather than an interface, so a plugin must extend it to pass the cast in
 * GfUpdate.init.
 */
public class IUpdatePlugin {
	
	/**
	 * 检查更新.
	 */
	public void checkUpdate(JSONObject jsonObject) {
		
	}
	
	/**
	 * 设置Activity
	 */
	public void setActivity(Activity activity) {
		
	}
	
	/**
	 * 获取Activity
	 */
	public void getActivity(Activity activity) {
		
	}
	
	/**
	 * onStart生命周期.
	 */
	public void onStart(Activity activity) {
		
	}

	/**
	 * onPause生命周期.
	 */
	public void onPause(Activity activity) {
		
	}

	/**
	 * onResume生命周期.
	 */
	public void onResume(Activity activity) {
		
	}
	
	/**
	 * onNewIntent.
	 */
	public void onNewIntent(Activity activity, Intent intent) {
		
	}
	
	/**
	 * onStop生命周期.
	 */
	public void onStop(Activity activity) {
		
	}
	
	/**
	 * onDestroy生命周期.
	 */
	public void onDestroy(Activity activity) {
		
	}
	
	/**
	 * onRestart生命周期.
	 */
	public void onRestart(Activity activity) {
		
	}
	
	/**
	 * onSaveInstanceState.
	 */
	public void onSaveInstanceState(Bundle bundle) {
		
	}
	
	/**
	 * onRequestPermissionsResult.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		
	}
	
	/**
	 * onWindowFocusChanged.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		
	}
	
	/**
	 * onRestoreInstanceState.
	 */
	public void onRestoreInstanceState(Bundle bundle) {
		
	}

}
