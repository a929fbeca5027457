/*
 * Hosts the update screen and keeps it on top until the update logic allows it to close. The type
 * extra picks either the APK flow or the plugin flow. The APK flow hands the host activity, this
 * activity and the ApkInfo to BaseModule; the plugin flow is run by PluginUpdateUIManager. Back
 * presses are swallowed. When the activity is destroyed without permission to close, it relaunches
 * itself with the same extras.
 */
package com.obvivan.framework.updateplugin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obvivan.framework.updateplugin.core.BaseModule;
import com.obvivan.framework.updateplugin.entity.ApkInfo;
import com.obvivan.framework.updateplugin.inter.Constant;
import com.obvivan.framework.updateplugin.manager.PluginUpdateUIManager;
import com.obvivan.sdkplugin.GFSDKPlugin;

public class MyActivity extends Activity {

    private String type;
    private ApkInfo apkInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getStringExtra("type");
        if (Constant.TYPE_APK_UPDATE.equals(type)) {
            apkInfo = (ApkInfo) getIntent().getSerializableExtra("apkInfo");
            // For update types 0 and 2, BaseModule finishes this activity at once, after setting
            // isClose so that onDestroy does not relaunch it.
            BaseModule.getInstance().init(GFSDKPlugin.getInstance().getActivity(), this, apkInfo);
        } else if (Constant.TYPE_PLUGIN_UPDATE.equals(type)) {
            PluginUpdateUIManager.INST().pluginDownload(this);
        }
    }

    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Constant.TYPE_APK_UPDATE.equals(type)) {
            BaseModule.getInstance().onAttachDestroy();
            // isClose stays false unless BaseModule set it through the close button, a non-forced
            // init or a non-forced finish message. Any other destroy, for example one by the
            // system, brings the screen back with the same ApkInfo.
            if (!BaseModule.getInstance().isClose) {
                Intent intent = new Intent(this, MyActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("apkInfo", apkInfo);
                startActivity(intent);
            }
        } else if (Constant.TYPE_PLUGIN_UPDATE.equals(type)) {
            // The plugin flow relaunches without apkInfo, since its state lives in
            // PluginUpdateUIManager.
            if (!PluginUpdateUIManager.INST().canClose()) {
                Intent intent = new Intent(this, MyActivity.class);
                intent.putExtra("type", type);
                startActivity(intent);
            }
        }
    }
}
