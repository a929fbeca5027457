/*
 * Tracks SDK integration for testing: a lazily created singleton, itself a DataTemplate, holds a
 * status text per entry point. The static descriptions DataTemplate holds, under the same keys,
 * what each entry point is and whether it is required. The first getInstance() call creates the
 * instance, fills descriptions through initTestData, and then seeds every key's status with a
 * not-yet-called message. Both halves share the same 25 keys.
 */
package com.obvivan.framework.util;

/**
 * Singleton. The instance holds a per-call status text, while descriptions holds a description under
 * the same keys.
 */
public class PlatformUntilTest extends DataTemplate{

	private static PlatformUntilTest instance;
	/**
	 * A zero-length array used only as the monitor for creating the instance.
	 */
	private static byte[] lock = new byte[0];
	/**
	 * Public and static, so its notes can be read directly by key without going through the
	 * instance.
	 */
	public static DataTemplate descriptions = new DataTemplate();
	public static PlatformUntilTest getInstance() {
		// Double-checked: the outer test skips locking once the instance exists, and the inner one
		// stops two threads that both saw null from creating and seeding it twice.
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					// instance must be set before the setData calls below. They go through
					// getInstance(), and with the field still null the reentrant lock would let
					// them recurse without end.
					instance = new PlatformUntilTest();
					// Runs only on first creation, so descriptions stays empty until getInstance() is
					// first called.
					initTestData();
					// Each status starts as a not-called message, most pointing to where the call
					// belongs, such as the Application subclass or the main game Activity.
					PlatformUntilTest.getInstance().setData("attachBaseContext", "未调用,请继承com.obvivan.sdkplugin.GFApplication");
					PlatformUntilTest.getInstance().setData("applicationOnCreate", "未调用,请继承com.obvivan.sdkplugin.GFApplication");
					PlatformUntilTest.getInstance().setData("init", "未调用,在 Application 的 attachBaseContext 方法中调用init");
					PlatformUntilTest.getInstance().setData("onActivityResult", "未调用,请检查是否在主游戏Activity");
					PlatformUntilTest.getInstance().setData("onCreate", "未调用,请检查是否在主游戏Activity");
					PlatformUntilTest.getInstance().setData("onStart", "未调用,请检查是否在主游戏Activity");
					PlatformUntilTest.getInstance().setData("onPause", "未调用,请检查是否在主游戏Activity");
					PlatformUntilTest.getInstance().setData("onResume", "未调用,请检查是否在主游戏Activity");
					PlatformUntilTest.getInstance().setData("onNewIntent", "未调用,请检查是否在主游戏Activity");
					PlatformUntilTest.getInstance().setData("onStop", "未调用,请检查是否在主游戏Activity");
					PlatformUntilTest.getInstance().setData("onDestroy", "未调用,请检查是否在主游戏Activity");
					PlatformUntilTest.getInstance().setData("onRestart", "未调用,请检查是否在主游戏Activity");
					PlatformUntilTest.getInstance().setData("onSaveInstanceState", "未调用,请检查是否在主游戏Activity");
					PlatformUntilTest.getInstance().setData("onConfigurationChanged", "未调用,请检查是否在主游戏Activity");
					PlatformUntilTest.getInstance().setData("onWindowFocusChanged", "未调用,请检查是否在主游戏Activity");
					PlatformUntilTest.getInstance().setData("onRequestPermissionsResult", "未调用,请检查是否在主游戏Activity");
					// login, logout and pay start with a bare not-called status that carries no
					// hint.
					PlatformUntilTest.getInstance().setData("login", "未调用");
					PlatformUntilTest.getInstance().setData("logout", "未调用");
					// Role-info reporting is split by event, with one key and one status per
					// report type.
					PlatformUntilTest.getInstance().setData("setGameRoleInfo_selectServer", "选择服务器上报角色信息未调用");
					PlatformUntilTest.getInstance().setData("setGameRoleInfo_createRole", "创建上报角色信息未调用");
					PlatformUntilTest.getInstance().setData("setGameRoleInfo_enterGame", "进入游戏上报角色信息未调用");
					PlatformUntilTest.getInstance().setData("setGameRoleInfo_levelUpdate", "升级上报角色信息未调用");
					PlatformUntilTest.getInstance().setData("setGameRoleInfo_exitGame", "退出上报角色信息未调用");
					PlatformUntilTest.getInstance().setData("setGameRoleInfo_roleChange", "修改上报角色信息未调用");
					PlatformUntilTest.getInstance().setData("pay", "未调用");
					
				}
			}
		}
		return instance;
	}
	private static void initTestData(){
		// Each lifecycle note ends with whether the entry point is required or optional; among the
		// lifecycle keys only onConfigurationChanged is marked optional.
		descriptions.setData("attachBaseContext", "请继承com.obvivan.sdkplugin.GFApplication");
		descriptions.setData("applicationOnCreate", "请继承com.obvivan.sdkplugin.GFApplication");
		descriptions.setData("init", "初始化SDK,必接");
		descriptions.setData("onActivityResult", "安卓Activity生命周期,必接");
		descriptions.setData("onCreate", "安卓Activity生命周期,必接");
		descriptions.setData("onStart", "安卓Activity生命周期,必接");
		descriptions.setData("onPause", "安卓Activity生命周期,必接");
		descriptions.setData("onResume", "安卓Activity生命周期,必接");
		descriptions.setData("onNewIntent", "安卓Activity生命周期,必接");
		descriptions.setData("onStop", "安卓Activity生命周期,必接");
		descriptions.setData("onDestroy", "安卓Activity生命周期,必接");
		descriptions.setData("onRestart", "安卓Activity生命周期,必接");
		descriptions.setData("onSaveInstanceState", "安卓Activity生命周期,必接");
		descriptions.setData("onConfigurationChanged", "安卓Activity生命周期,选接");
		descriptions.setData("onRequestPermissionsResult", "安卓Activity生命周期,必接");
		descriptions.setData("onWindowFocusChanged", "安卓Activity生命周期,必接");
		descriptions.setData("login", "游戏登陆接口");
		descriptions.setData("logout", "游戏注销接口");
		// Among the role-info keys, selectServer, exitGame and roleChange are marked optional and
		// the rest required.
		descriptions.setData("setGameRoleInfo_selectServer", "选择服务器上报角色信息接口,选接");
		descriptions.setData("setGameRoleInfo_createRole", "创建上报角色信息,必接");
		descriptions.setData("setGameRoleInfo_enterGame", "进入游戏上报角色信息,必接");
		descriptions.setData("setGameRoleInfo_levelUpdate", "升级上报角色信息,必接");
		descriptions.setData("setGameRoleInfo_exitGame", "退出上报角色信息,选接");
		descriptions.setData("setGameRoleInfo_roleChange", "修改上报角色信息,选接");
		// The pay note says that only the last payment's data is recorded.
		descriptions.setData("pay", "游戏调用支付接口记录, 记录最后一次支付数据,必接");
	}
}
