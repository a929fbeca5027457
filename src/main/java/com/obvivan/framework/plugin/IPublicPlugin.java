/*
 * Base class whose methods all have empty bodies. They cover activity and application lifecycle
 * hooks, a listener registration, and a second group of game reports such as login, payment, role
 * and channel package events. Because the bodies are empty rather than abstract, a subclass
 * overrides only the hooks it handles. Any call it does not override returns without effect.
 * PublicPluginCallback defines the listener passed to addListen, with separate paths for text
 * messages, success data and failure data.
 */
package com.obvivan.framework.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvivan.sdkplugin.bean.GFPayInfo;

import org.json.JSONObject;

public class IPublicPlugin {
	
	/**
	 * 回调接口.
	 */
	public interface PublicPluginCallback {
		/**
		 * onMessage carries plain text, while onSuccess and onFail each carry a JSONObject
		 * payload.
		 */
		void onMessage(String msg);
		void onSuccess(JSONObject data);
		void onFail(JSONObject data);
	}
	
	/**
	 * The base version keeps no reference to the callback, so nothing reaches it unless a subclass
	 * overrides addListen and stores it.
	 */
	public void addListen(final PublicPluginCallback callback) {
		
	}

	/**
	 * 设置app中Activity.
	 */
	public void setActivity(Activity activity) {
		
	}
	
	/**
	 * getActivity.
	 */
	public void getActivity(Activity activity) {
		
	}
	
	/**
	 * attachBaseContext.
	 */
	public void attachBaseContext(Context context) {
		
	}
	
	/**
	 * applicationOnCreate.
	 */
	public void applicationOnCreate(Context context) {
		
	}
	
	/**
	 * onActivityResult.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	/**
	 * onCreate生命周期.
	 */
	public void onCreate(Activity activity) {
		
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
	 * onConfigurationChanged.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		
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
	
//---------------------------------------------------------------------------
	/**
	 * 初始化
	 */
	public void initstart() {
		
	}
	
	/**
	 * 用户登录成功上报
	 * @param jsonobj
	 */
	public void loginSuccess(JSONObject jsonobj) {
		
	}
	
	/**
	 * 用户登录
	 */
	public void loginstart() {
		
	}
	
	/**
	 * 支付
	 * @param gfPayInfo
	 */
	public void pay(GFPayInfo gfPayInfo) {
		
	}
	
	/**
	 * 退出登录
	 */
	public void logout() {
		
	}

	/**
	 * 支付成功
	 */
	public void PaySuccess(JSONObject jsonobj){

	}

	/**
	 * 支付失败
	 */
	public void PayFail(JSONObject jsonobj){

	}

	/**
	 * 初始化SDK成功
	 */
	public void initSuccessData(JSONObject jsonobj){

	}

	/**
	 * 角色升级成功
	 */
	public void roleUpLevel(JSONObject jsonobj){

	}

	/**
	 * 角色创建成功
	 */
	public void createRole(JSONObject jsonobj){

	}

	/**
	 * 登录游戏
	 */
	public void enterGame(JSONObject jsonobj){

	}

	/**
	 * 注册
	 */
	public void registerSuccess(JSONObject jsonobj){

	}

	/**
	 * 登录
	 */
	public void login() {

	}

	/**渠道包**/
    public void channelPackage(JSONObject jsonobj){

    }
    /**自定义功能**/
    public void ExtendedFunctions(String extendedKey,String param){

    }

	/**
	 * openGme, openBox and openWebview each take a JSONObject and, like the rest of this class, do
	 * nothing until overridden.
	 */
	public void openGme(JSONObject jsonobj){

	}

	public void openBox(JSONObject jsonobj){

	}

	public void openWebview(JSONObject jsonobj){

	}
}
