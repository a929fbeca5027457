/*
 * The contract a statistics plugin fulfils for GfStatistics. Event reports pass a SortedMap of
 * string parameters, and game events pass role info plus a type string. The remaining methods
 * mirror activity lifecycle calls, permission results and privacy consent.
 */
package com.obvivan.framework.plugin;

import android.app.Activity;
import android.content.Context;

import com.obvivan.sdkplugin.bean.GFGameRoleInfo;

import java.util.SortedMap;

/**
 * Methods written without public are still public, because interface members are implicitly
 * public.
 */
public interface IStatistics {

	/**
	 * 数据统计SDK初始化
	 * @param context Context
	 * @param initStatus int
	 */
	public void initStatisticsSDK(Context context, int initStatus);

	/**
	 * 布点注册成功
	 */
	public void setRegisterSuccess(SortedMap<String, String> sdkParams);
	
	/**
	 * 布点登录信息
	 */
	public void setLoginSuccess(SortedMap<String, String> sdkParams);
	
	/**
	 * 布点拉起支付
	 */
	public void setPaymentStart(SortedMap<String, String> sdkParam);
	
	/**
	 * 布点支付完成
	 */
	public void setPayment(SortedMap<String, String> sdkParam);
	
	/**
	 * 统计游戏事件
	 */
	public void setGameEvent(GFGameRoleInfo gameRoleInfo, String gfType);
	
	/**
	 * 停止统计的行为
	 */
	void onStop(Activity activity);

	/**
	 * onCreate事件
	 */
	void onCreate(Activity activity);

	/**
	 * onStart事件
	 */
	void onStart(Activity activity);

	/**
	 * onPause事件
	 */
	void onPause(Activity activity);

	/**
	 * onResume事件
	 */
	void onResume(Activity activity);
	
	/**
	 * onDestroy事件
	 */
	void onDestroy(Activity activity);
	
	/**
	 * onRestart事件
	 */
	void onRestart(Activity activity);

	/**
	 * onRequestPermissionsResult事件
	 */
	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

	/**
	 * 同意隐私协议
	 */
	void permissionAgree();
}
