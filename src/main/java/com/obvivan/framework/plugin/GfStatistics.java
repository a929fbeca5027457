/*
 * Forwards analytics events from the game to one IStatistics plugin whose class is picked at
 * runtime from configuration. Callers get the shared object through getInstance and must call init
 * first to create the plugin. After that they can report registration, login, payment and game
 * events, activity lifecycle callbacks, permission results and privacy consent. Every forwarding
 * method checks the shared staPlugin field, and while it is still null it only writes a debug log
 * instead of throwing. Events sent before init, or after a load that returned null, are therefore
 * dropped.
 */
package com.obvivan.framework.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.obvivan.framework.factory.GfFactory;
import com.obvivan.framework.util.PlatformConfig;
import com.obvivan.sdkplugin.bean.GFGameRoleInfo;

import java.util.SortedMap;

public class GfStatistics {
	/**
	 * 标识
	 */
	public static String TAG = "GfStatistics";
	/**
	 * 单例对象
	 */
	private static GfStatistics instance;
	/**
	 * 同步锁
	 */
	private static byte[] lock = new byte[0];
	/**
	 * 同步锁
	 */
	private static byte[] lockPlugin = new byte[0];
	
	/**
	 * 统计插件接口
	 */
	private IStatistics staPlugin = null;
	
	/**
	 * 构造一个{@code GfStatistics}对象.
	 */
	private GfStatistics() {
	}
	
	/**
	 * 获取对象.
	 * @return 返回参数值
	 */
	public static GfStatistics getInstance() {
		/**
		 * 单例锁
		 */
		if (instance == null) {
			// Locks on a private empty byte array used only for creating the singleton, kept apart
			// from lockPlugin, which guards plugin creation.
			synchronized (lock) {
				// Checked again inside the lock because two threads can both pass the outer test;
				// without this second test each would create its own object.
				if (instance == null) {
					instance = new GfStatistics();
				}
			}
		}
		return instance;
	}
	
	/**
	 * ！！数据统计插件初始化
		 ------------------------------------------------
		插件类名从配置项 STAJAR 读取：
		STAJAR=插件类名
		 ------------------------------------------------
		SDK功能：
		 * 实现思路说明：创建数据统计插件实例
	 */
	public void init(Context context) {
		// Fast path: once a plugin exists, later init calls skip the lock and the config lookup
		// and only write the final log line.
		if (staPlugin == null) {
			synchronized (lockPlugin) {
				if (staPlugin == null) {
					// The plugin class name comes from the STAJAR config entry, and the factory
					// result is cast to IStatistics. A class that does not implement that
					// interface fails here with ClassCastException.
					String pluginName = PlatformConfig.getInstance().getData(
							"STAJAR", "");
					staPlugin = (IStatistics) GfFactory.newPluginNoParam(pluginName);
					// A null factory result leaves staPlugin unset, so only the plain init log
					// appears and a later init call retries the lookup.
					if (staPlugin != null) {
						Log.d(TAG, "GfStatistics init success");
					}
				}
			}
		}
		// Logged on every call whether or not a plugin was created, so only the success line above
		// shows that loading worked.
		Log.d(TAG, "GfStatistics init");
	}

	/**
	 * ！！统计初始化函数
		------------------------------------------------
		SDK功能：初始化数据统计
	 * @param context Context
	 * @param initStatus int
	 */
	public void initStatisticsSDK(Context context, int initStatus) {
		// context and initStatus are passed through unchanged; this class gives initStatus no
		// meaning of its own.
		if (null != staPlugin) {
			staPlugin.initStatisticsSDK(context, initStatus);
			Log.d(TAG, "GfStatistics:initStatisticsSDK");
		} else {
			Log.d(TAG, "initStatisticsSDK no instance for staPlugin");
		}
	}
	
	/**
	 * ！！注册成功
	------------------------------------------------
	SDK功能：统计用户成功注册
	 * @param sdkParams 参数值
	 */
	public void setRegisterSuccess(SortedMap<String, String> sdkParams) {
		if (null != staPlugin) {
			// Forwarding happens before logging, so an exception thrown by the plugin skips the
			// log line.
			staPlugin.setRegisterSuccess(sdkParams);
			Log.d(TAG, "GfStatistics:setRegisterSuccess:" + sdkParams);
		} else {
			Log.d(TAG, "setRegisterSuccess no instance for staPlugin");
		}
	}
	
	/**
	 *！！登录成功
	------------------------------------------------
	SDK功能：统计用户成功登录
	 * @param sdkParams 参数值
	 */
	public void setLoginSuccess(SortedMap<String, String> sdkParams) {
		if (null != staPlugin) {
			staPlugin.setLoginSuccess(sdkParams);
			Log.d(TAG, "GfStatistics:setLoginSuccess:" + sdkParams);
		} else {
			Log.d(TAG, "setLoginSuccess no instance for staPlugin");
		}
	}
	
	/**
	 *！！统计购买拉起页面行为
	------------------------------------------------
	SDK功能：调起支付界面
	 * @param sdkParam 参数值
	 */
	public void setPaymentStart(SortedMap<String, String> sdkParam) {
		// setPaymentStart reports the opening of the purchase page and setPayment reports
		// completion. Both hand the same kind of sorted string map straight to the plugin.
		if (null != staPlugin) {
			staPlugin.setPaymentStart(sdkParam);
			Log.d(TAG, "GfStatistics:setPaymentStart:sdkParam = " + sdkParam);
		} else {
			Log.d(TAG, "setPaymentStart no instance for staPlugin");
		}
	}
	
	/**
	 *！！支付完成时调用
	------------------------------------------------
	SDK功能：统计支付完成
	 * @param sdkParam 参数值
	 */
	public void setPayment(SortedMap<String, String> sdkParam) {
		if (null != staPlugin) {
			staPlugin.setPayment(sdkParam);
			Log.d(TAG, "GfStatistics:setPayment:" + sdkParam);
		} else {
			Log.d(TAG, "setPayment no instance for staPlugin");
		}
	}
	
	/**
	 * ！！统计游戏事件
	------------------------------------------------
	SDK功能：游戏事件自定义
	 * @param gameRoleInfo 游戏角色信息
	 * @param gfType 事件类型
	 */
	public void setGameEvent(GFGameRoleInfo gameRoleInfo, String gfType) {
		if (null != staPlugin) {
			// gameRoleInfo is forwarded without inspection; only the event type string reaches the
			// log.
			staPlugin.setGameEvent(gameRoleInfo, gfType);
			Log.d(TAG, "GfStatistics:setGameEvent:" + gfType);
		} else {
			Log.d(TAG, "setGameEvent no instance for staPlugin");
		}
	}
	
	/**
	 * 结束统计停止行为
	 * @param activity onStop
	 */
	public void onStop(Activity activity) {
		// The lifecycle forwards from onStop through onRestart pass the Activity straight on. The
		// plugin sees only the callbacks the host activity actually routes here.
		if (null != staPlugin) {
			staPlugin.onStop(activity);
			Log.d(TAG, "GfStatistics:onStop");
		} else {
			Log.d(TAG, "onStop no instance for staPlugin");
		}
	}
	
	/**
	 * ！！activity onCreate 统计行为
	 * @param activity onCreate
	 */
	public void onCreate(Activity activity) {
		if (null != staPlugin) {
			staPlugin.onCreate(activity);
			Log.d(TAG, "GfStatistics:onCreate");
		} else {
			Log.d(TAG, "onCreate no instance for staPlugin");
		}
	}
	
	/**
	 * ！！activity onStart 统计行为
	 * @param activity onStart
	 */
	public void onStart(Activity activity) {
		if (null != staPlugin) {
			staPlugin.onStart(activity);
			Log.d(TAG, "GfStatistics:onStart");
		} else {
			Log.d(TAG, "onStart no instance for staPlugin");
		}
	}
	
	/**
	 * ！！activity onPause 统计行为
	 * @param activity onPause
	 */
	public void onPause(Activity activity) {
		if (null != staPlugin) {
			staPlugin.onPause(activity);
			Log.d(TAG, "GfStatistics:onPause");
		} else {
			Log.d(TAG, "onPause no instance for staPlugin");
		}
	}
	
	/**
	 * ！！activity onResume 统计行为
	 * @param activity onResume
	 */
	public void onResume(Activity activity) {
		if (null != staPlugin) {
			staPlugin.onResume(activity);
			Log.d(TAG, "GfStatistics:onResume");
		} else {
			Log.d(TAG, "onResume no instance for staPlugin");
		}
	}
	
	/**
	 * ！！activity onDestroy 统计行为
	 * @param activity onDestroy
	 */
	public void onDestroy(Activity activity) {
		if (null != staPlugin) {
			staPlugin.onDestroy(activity);
			Log.d(TAG, "GfStatistics:onDestroy");
		} else {
			Log.d(TAG, "onDestroy no instance for staPlugin");
		}
	}
	
	/**
	 * ！！activity onRestart 统计行为
	 * @param activity onRestart
	 */
	public void onRestart(Activity activity) {
		if (null != staPlugin) {
			staPlugin.onRestart(activity);
			Log.d(TAG, "GfStatistics:onRestart");
		} else {
			Log.d(TAG, "onRestart no instance for staPlugin");
		}
	}
	
	/**
	 * ！！activity onRequestPermissionsResult 统计行为
	 * @param requestCode 请求码
	 * @param permissions 权限
	 * @param grantResults 授权结果
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (null != staPlugin) {
			// The permission arrays are forwarded as received; this method neither copies them nor
			// checks that their lengths match.
			staPlugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
			Log.d(TAG, "GfStatistics:onRequestPermissionsResult");
		} else {
			Log.d(TAG, "onRequestPermissionsResult no instance for staPlugin");
		}
	}
	
	/**
	 * 用户同意隐私
	 */
	public void permissionAgree() {
		if (null != staPlugin) {
			// Consent is forwarded with no arguments. With no plugin loaded it is dropped, and
			// nothing stores it for a plugin created later.
			staPlugin.permissionAgree();
			Log.d(TAG, "GfStatistics:permissionDisagree");
		} else {
			Log.d(TAG, "permissionDisagree no instance for staPlugin");
		}
	}
}
