/*
 * Routes channel account operations to one IUserPlugin chosen at runtime, along with application
 * and activity lifecycle events. The account operations are login, logout, role info, the floating
 * ball, exit and the result callbacks. getInstance returns the shared object; init reads the
 * plugin class from the LOGINJAR config entry, and setPlugin can replace it with another class by
 * name. Until one of those has produced a plugin, every forwarding method only logs an error.
 * Calls made before init, such as attachBaseContext or setLoginCallback, are lost rather than
 * queued.
 */
package com.obvivan.framework.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.obvivan.framework.factory.GfFactory;
import com.obvivan.framework.util.PlatformConfig;
import com.obvivan.sdkplugin.GFCallback;
import com.obvivan.sdkplugin.GFExitListener;
import com.obvivan.sdkplugin.bean.GFPayInfo;
import com.obvivan.sdkplugin.bean.GFUserInfo;

public class GfUser {
	/**
	 * 标识
	 */
	public static String TAG = "GfUser";
	/**
	 * 单例对象
	 */
	private static GfUser instance;
	/**
	 * 同步锁
	 */
	private static byte[] lock = new byte[0];
	/**
	 * 同步锁
	 */
	private static byte[] lockPlugin = new byte[0];

	/**
	 * 用户接口
	 */
	private IUserPlugin userPlugin = null;
	
	/**
	 * 构造一个GfUser对象.
	 */
	private GfUser() {
	}

	/**
	 * 获取对象.
	 * 
	 * @return GfUser对象
	 */
	public static GfUser getInstance() {
		// 单例锁
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new GfUser();
				}
			}
		}
		return instance;
	}
	
	/**
	 * attachBaseContext.
	 */
	public void attachBaseContext(Context context) {
		// attachBaseContext and applicationOnCreate also need a loaded plugin. If init has not run
		// by the time the application callbacks reach this class, they are only logged.
		if (null != userPlugin) {
			userPlugin.attachBaseContext(context);
		} else {
			Log.e(TAG, "attachBaseContext no instance for userPlugin");
		}
	}

	/**
	 * applicationOnCreate.
	 */
	public void applicationOnCreate(Context context) {
		if (null != userPlugin) {
			userPlugin.applicationOnCreate(context);
		} else {
			Log.e(TAG, "applicationOnCreate no instance for userPlugin");
		}
	}

	/**
	 * Creates the plugin once with double-checked locking on lockPlugin. Later calls only log, and
	 * a null factory result lets a later call try again.
	 */
	public void init() {
		// 初始化渠道用户库实例
		if (userPlugin == null) {
			synchronized (lockPlugin) {
				if (userPlugin == null) {
					// The class named by LOGINJAR is built through GfFactory.newPlugin. The cast
					// fails with ClassCastException if that class is not an IUserPlugin.
					String pluginName = PlatformConfig.getInstance().getData("LOGINJAR", "");
					userPlugin = (IUserPlugin) GfFactory.newPlugin(pluginName);
				}
			}
		}
		Log.d(TAG, "GfUser init");
	}
	
	/**
	 * 被其他渠道复用时使用.
	 */
	public void setPlugin(String pluginName) {
		// setPlugin always replaces the current plugin, even one that is already loaded, and the
		// field becomes null if the factory returns null.
		synchronized (lockPlugin) {
			// Holding lockPlugin keeps this swap from interleaving with the creation step inside
			// init.
			userPlugin = (IUserPlugin) GfFactory.newPlugin(pluginName);
		}
		Log.d(TAG, "GfUser setPlugin");
	}

	/**
	 * 初始化用户sdk.
	 */
	public void initChannelSDK() {
		// initChannelSDK is separate from init: init only loads the plugin class, while this asks
		// the loaded plugin to start the channel SDK.
		if (null != userPlugin) {
			userPlugin.initChannelSDK();
		} else {
			Log.e(TAG, "initChannelSDK no instance for userPlugin");
		}
	}
	
	/**
	 * 登录.
	 */
	public void login() {
		// login, logout and setGameRoleInfo take no arguments and return nothing; this wrapper
		// only triggers the plugin.
		if (null != userPlugin) {
			userPlugin.login();
		} else {
			Log.e(TAG, "login no instance for userPlugin");
		}
	}
	
	/**
	 * 登出.
	 */
	public void logout() {
		if (null != userPlugin) {
			userPlugin.logout();
		} else {
			Log.e(TAG, "logout no instance for userPlugin");
		}
	}
	
	/**
	 * 设置游戏角色信息.
	 */
	public void setGameRoleInfo() {
		if (null != userPlugin) {
			userPlugin.setGameRoleInfo();
		} else {
			Log.e(TAG, "setGameRoleInfo no instance for userPlugin");
		}
	}

	/**
	 * onActivityResult.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request and result codes are forwarded unchanged; the wrapper does not filter results
		// meant for other components.
		if (null != userPlugin) {
			userPlugin.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.e(TAG, "onActivityResult no instance for userPlugin");
		}
	}
	
	/**
	 * onCreate生命周期.
	 */
	public void onCreate(Activity activity) {
		// Each lifecycle forward passes the host Activity through, so the plugin sees only the
		// callbacks the host routes here.
		if (null != userPlugin) {
			userPlugin.onCreate(activity);
		} else {
			Log.e(TAG, "onCreate no instance for userPlugin");
		}
	}
	
	/**
	 * onStart生命周期.
	 */
	public void onStart(Activity activity) {
		if (null != userPlugin) {
			userPlugin.onStart(activity);
		} else {
			Log.e(TAG, "onStart no instance for userPlugin");
		}
	}

	/**
	 * onPause生命周期.
	 */
	public void onPause(Activity activity) {
		if (null != userPlugin) {
			userPlugin.onPause(activity);
		} else {
			Log.e(TAG, "onPause no instance for userPlugin");
		}
	}

	/**
	 * onResume生命周期.
	 */
	public void onResume(Activity activity) {
		if (null != userPlugin) {
			userPlugin.onResume(activity);
		} else {
			Log.e(TAG, "onResume no instance for userPlugin");
		}
	}
	
	/**
	 * onNewIntent.
	 */
	public void onNewIntent(Activity activity, Intent intent) {
		if (null != userPlugin) {
			userPlugin.onNewIntent(activity, intent);
		} else {
			Log.e(TAG, "onNewIntent no instance for userPlugin");
		}
	}
	
	/**
	 * onStop生命周期.
	 */
	public void onStop(Activity activity) {
		if (null != userPlugin) {
			userPlugin.onStop(activity);
		} else {
			Log.e(TAG, "onStop no instance for userPlugin");
		}
	}
	
	/**
	 * onDestroy生命周期.
	 */
	public void onDestroy(Activity activity) {
		if (null != userPlugin) {
			userPlugin.onDestroy(activity);
		} else {
			Log.e(TAG, "onDestroy no instance for userPlugin");
		}
	}
	
	/**
	 * onRestart生命周期.
	 */
	public void onRestart(Activity activity) {
		if (null != userPlugin) {
			userPlugin.onRestart(activity);
		} else {
			Log.e(TAG, "onRestart no instance for userPlugin");
		}
	}
	
	/**
	 * 退出.
	 */
	public void exit(GFExitListener gfExitListener) {
		// With no plugin loaded the listener is never handed on, so a caller waiting on it gets no
		// answer from this path.
		if (null != userPlugin) {
			userPlugin.exit(gfExitListener);
		} else {
			Log.e(TAG, "exit no instance for userPlugin");
		}
	}
	
	/**
	 * onSaveInstanceState.
	 */
	public void onSaveInstanceState(Bundle bundle) {
		if (null != userPlugin) {
			userPlugin.onSaveInstanceState(bundle);
		} else {
			Log.e(TAG, "onSaveInstanceState no instance for userPlugin");
		}
	}
	
	/**
	 * onConfigurationChanged.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		if (null != userPlugin) {
			userPlugin.onConfigurationChanged(newConfig);
		} else {
			Log.e(TAG, "onConfigurationChanged no instance for userPlugin");
		}
	}
	
	/**
	 * 显示悬浮球.
	 */
	public void showFloat() {
		// showFloat and closeFloat are forwarded as they are; this class keeps no record of
		// whether the float is shown.
		if (null != userPlugin) {
			userPlugin.showFloat();
		} else {
			Log.e(TAG, "showFloat no instance for userPlugin");
		}
	}
	
	/**
	 * 关闭悬浮球.
	 */
	public void closeFloat() {
		if (null != userPlugin) {
			userPlugin.closeFloat();
		} else {
			Log.e(TAG, "closeFloat no instance for userPlugin");
		}
	}
	
	/**
	 * onRequestPermissionsResult.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (null != userPlugin) {
			userPlugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
		} else {
			Log.e(TAG, "onRequestPermissionsResult no instance for userPlugin");
		}
	}
	
	/**
	 * onWindowFocusChanged.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		if (null != userPlugin) {
			userPlugin.onWindowFocusChanged(hasFocus);
		} else {
			Log.e(TAG, "onWindowFocusChanged no instance for userPlugin");
		}
	}
	
	/**
	 * onRestoreInstanceState.
	 */
	public void onRestoreInstanceState(Bundle bundle) {
		if (null != userPlugin) {
			userPlugin.onRestoreInstanceState(bundle);
		} else {
			Log.e(TAG, "onRestoreInstanceState no instance for userPlugin");
		}
	}
	
	/**
	 * setLoginCallback.
	 */
	public void setLoginCallback(GFCallback<GFUserInfo> callback) {
		// The three callback setters register on the current plugin only. They need init or
		// setPlugin to have run first, and a later setPlugin leaves the new plugin without them.
		if (null != userPlugin) {
			userPlugin.setLoginCallback(callback);
		} else {
			Log.e(TAG, "setLoginCallback no instance for userPlugin");
		}
	}
	
	/**
	 * setLogoutCallback.
	 */
	public void setLogoutCallback(GFCallback<String> callback) {
		if (null != userPlugin) {
			userPlugin.setLogoutCallback(callback);
		} else {
			Log.e(TAG, "setLogoutCallback no instance for userPlugin");
		}
	}
	
	/**
	 * setPayCallback.
	 */
	public void setPayCallback(GFCallback<GFPayInfo> callback) {
		if (null != userPlugin) {
			userPlugin.setPayCallback(callback);
		} else {
			Log.e(TAG, "setPayCallback no instance for userPlugin");
		}
	}

}
