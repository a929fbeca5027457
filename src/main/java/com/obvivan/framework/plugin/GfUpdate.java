/*
 * Holds one update plugin of a fixed class and forwards update checks and activity callbacks to
 * it. Unlike the statistics and user wrappers, the plugin is created in the constructor, so the
 * first getInstance call loads it. Each forwarding method silently does nothing while updatePlugin
 * is null.
 */
package com.obvivan.framework.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obvivan.framework.factory.GfFactory;

import org.json.JSONObject;

public class GfUpdate {
	/**
	 * 单例对象
	 */
	private static GfUpdate instance;
	/**
	 * 同步锁
	 */
	private static byte[] lock = new byte[0];
	/**
	 * 同步锁
	 */
	private static byte[] lockPlugin = new byte[0];
	/**
	 * updatePlugin
	 */
	private IUpdatePlugin updatePlugin = null;
	
	/**
	 * 构造一个GfUpdate对象.
	 */
	public GfUpdate() {
		// Loading happens at construction. init's null checks make a repeat call do nothing,
		// unless the first load gave null, in which case it tries again.
		init();
	}

	/**
	 * 获取对象.
	 * 
	 * @return GfUpdate对象
	 */
	public static GfUpdate getInstance() {
		// 单例锁
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new GfUpdate();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Double-checked creation under lockPlugin. The class name is fixed in code rather than read
	 * from configuration, and GfFactory.newPlugin is used where GfStatistics uses
	 * newPluginNoParam.
	 */
	public void init() {
		// 初始化更新插件实例
		if (updatePlugin == null) {
			synchronized (lockPlugin) {
				if (updatePlugin == null) {
					String pluginName = "com.obvivan.framework.updateplugin.UpdateModule";
					// The cast fails with ClassCastException if the factory returns an object that
					// is not an IUpdatePlugin.
					updatePlugin = (IUpdatePlugin) GfFactory.newPlugin(pluginName);
				}
			}
		}
	}
	
	/**
	 * 检查更新.
	 */
	public void checkUpdate(JSONObject json) {
		// The JSON object is handed on untouched; this wrapper reads no keys from it.
		if (updatePlugin != null) {
			updatePlugin.checkUpdate(json);
		}
	}
	
	/**
	 * setActivity.
	 */
	public void setActivity(Activity activity) {
		if (updatePlugin != null) {
			updatePlugin.setActivity(activity);
		}
	}
	
	/**
	 * getActivity.
	 */
	public void getActivity(Activity activity) {
		if (updatePlugin != null) {
			updatePlugin.getActivity(activity);
		}
	}
	
	/**
	 * onDestroy.
	 */
	public void onDestroy(Activity activity) {
		if (updatePlugin != null) {
			updatePlugin.onDestroy(activity);
		}
	}
	
	/**
	 * onStart.
	 */
	public void onStart(Activity activity) {
		if (updatePlugin != null) {
			updatePlugin.onStart(activity);
		}
	}
	
	/**
	 * onPause.
	 */
	public void onPause(Activity activity) {
		if (updatePlugin != null) {
			updatePlugin.onPause(activity);
		}
	}
	
	/**
	 * onResume.
	 */
	public void onResume(Activity activity) {
		if (updatePlugin != null) {
			updatePlugin.onResume(activity);
		}
	}
	
	/**
	 * onNewIntent.
	 */
	public void onNewIntent(Activity activity, Intent intent) {
		if (updatePlugin != null) {
			updatePlugin.onNewIntent(activity, intent);
		}
	}
	
	/**
	 * onStop.
	 */
	public void onStop(Activity activity) {
		if (updatePlugin != null) {
			updatePlugin.onStop(activity);
		}
	}
	
	/**
	 * onRestart.
	 */
	public void onRestart(Activity activity) {
		if (updatePlugin != null) {
			updatePlugin.onRestart(activity);
		}
	}
	
	/**
	 * onRequestPermissionsResult.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (updatePlugin != null) {
			updatePlugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	/**
	 * onSaveInstanceState.
	 */
	public void onSaveInstanceState(Bundle bundle) {
		// Instance state save and restore pass the Bundle through; this wrapper keeps no state of
		// its own.
		if (updatePlugin != null) {
			updatePlugin.onSaveInstanceState(bundle);
		}
	}
	
	/**
	 * onWindowFocusChanged.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		if (updatePlugin != null) {
			updatePlugin.onWindowFocusChanged(hasFocus);
		}
	}
	
	/**
	 * onRestoreInstanceState.
	 */
	public void onRestoreInstanceState(Bundle bundle) {
		if (updatePlugin != null) {
			updatePlugin.onRestoreInstanceState(bundle);
		}
	}
}
