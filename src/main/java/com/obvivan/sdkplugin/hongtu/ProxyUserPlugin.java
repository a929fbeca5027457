/*
 * Adapts the IUserPlugin interface to the shared ProxyPluginSDK singleton. Login, logout, exit,
 * role info, the activity lifecycle, system events and the callback setters are forwarded to it.
 * Where the interface method carries no activity, GFSDKPlugin's current activity is passed
 * instead. Both constructors call init on the singleton, and state save/restore and the float
 * window methods do nothing.
 */
package com.obvivan.sdkplugin.hongtu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.framework.plugin.IUserPlugin;
import com.obvivan.sdkplugin.GFCallback;
import com.obvivan.sdkplugin.GFExitListener;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.ProxyPluginSDK;
import com.obvivan.sdkplugin.bean.GFPayInfo;
import com.obvivan.sdkplugin.bean.GFUserInfo;

public class ProxyUserPlugin extends IUserPlugin {

    /**
     * The activity argument is unused; this behaves exactly like the no-argument constructor, and
     * each new instance calls init on the same singleton again.
     */
    public ProxyUserPlugin(Activity activity) {
        ProxyPluginSDK.getInstance().init();
    }

    public ProxyUserPlugin() {
        ProxyPluginSDK.getInstance().init();
    }

    @Override
    public void attachBaseContext(Context base) {
        ProxyPluginSDK.getInstance().attachBaseContext(base);
    }

    @Override
    public void applicationOnCreate(Context context) {
        ProxyPluginSDK.getInstance().applicationOnCreate(context);
    }

    @Override
    public void initChannelSDK() {
        ProxyPluginSDK.getInstance().initChannelSDK();
    }

    @Override
    public void login() {
        // Uses the activity stored in GFSDKPlugin, so that activity must be set before login;
        // logout, exit and onActivityResult depend on it in the same way.
        ProxyPluginSDK.getInstance().login(GFSDKPlugin.getInstance().getActivity());
    }

    @Override
    public void logout() {
        ProxyPluginSDK.getInstance().logout(GFSDKPlugin.getInstance().getActivity());
    }

    @Override
    public void setGameRoleInfo() {
        // Passes the static GfSDKConfig.setGameRoleInfo field as it stands at call time, so the
        // role data must be written there before this runs.
        ProxyPluginSDK.getInstance().setGameRoleInfo(GfSDKConfig.setGameRoleInfo);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ProxyPluginSDK.getInstance().onActivityResult(GFSDKPlugin.getInstance().getActivity(), requestCode, resultCode, data);
    }

    @Override
    public void onCreate(final Activity activity) {
        // Lifecycle calls forward the activity the caller supplies, not the stored one, so they
        // work even before GFSDKPlugin has an activity.
        ProxyPluginSDK.getInstance().onCreate(activity);
    }

    @Override
    public void onStart(final Activity activity) {
        ProxyPluginSDK.getInstance().onStart(activity);
    }

    @Override
    public void onPause(final Activity activity) {
        ProxyPluginSDK.getInstance().onPause(activity);
    }

    @Override
    public void onResume(final Activity activity) {
        ProxyPluginSDK.getInstance().onResume(activity);
    }

    @Override
    public void onNewIntent(final Activity activity, Intent intent) {
        ProxyPluginSDK.getInstance().onNewIntent(activity, intent);
    }

    @Override
    public void onStop(final Activity activity) {
        ProxyPluginSDK.getInstance().onStop(activity);
    }

    @Override
    public void onDestroy(final Activity activity) {
        ProxyPluginSDK.getInstance().onDestroy(activity);
    }

    @Override
    public void onRestart(final Activity activity) {
        ProxyPluginSDK.getInstance().onRestart(activity);
    }

    /**
     * Saved instance state is neither restored nor saved, so the channel SDK sees none of it.
     */
    @Override
    public void onRestoreInstanceState(Bundle bundle) {

    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {

    }

    @Override
    public void exit(GFExitListener listener) {
        // Whether and when the listener is called is left entirely to ProxyPluginSDK.
        ProxyPluginSDK.getInstance().exit(GFSDKPlugin.getInstance().getActivity(), listener);
    }

    /**
     * showFloat and closeFloat are empty, so no floating window is shown or closed by this plugin.
     */
    @Override
    public void showFloat() {

    }

    @Override
    public void closeFloat() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        ProxyPluginSDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ProxyPluginSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ProxyPluginSDK.getInstance().onWindowFocusChanged(hasFocus);
    }

    @Override
    public void setLoginCallback(GFCallback<GFUserInfo> callback) {
        // Callbacks are stored on ProxyPluginSDK, not on this plugin.
        ProxyPluginSDK.getInstance().setLoginCallback(callback);
    }

    @Override
    public void setLogoutCallback(GFCallback<String> callback) {
        ProxyPluginSDK.getInstance().setLogoutCallback(callback);
    }

    @Override
    public void setPayCallback(GFCallback<GFPayInfo> callback) {
        // ProxyPayPlugin reports its 103 failures through GFSDKPlugin.getPayCallback, so which
        // callback receives those depends on what GFSDKPlugin holds.
        ProxyPluginSDK.getInstance().setPayCallback(callback);
    }
}
