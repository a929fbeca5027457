/*
 * Turns an update-check JSON object into an ApkInfo and starts the update screen. checkUpdate
 * reads the download URL, MD5, force flag and file size, and also stores the URL in
 * GfSDKConfig.HH_UPDATE_URL. When the manifest declares MyActivity, it launches that activity
 * through init. Without that activity, only a forced update reacts: a toast appears after three
 * seconds, then after five the browser opens the URL and the game process ends. Any exception
 * while parsing is caught and only printed, so a malformed payload shows no update UI.
 */
package com.obvivan.framework.updateplugin;

import android.content.Intent;
import android.widget.Toast;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.framework.plugin.IUpdatePlugin;
import com.obvivan.framework.updateplugin.activity.MyActivity;
import com.obvivan.framework.updateplugin.core.BaseModule;
import com.obvivan.framework.updateplugin.entity.ApkInfo;
import com.obvivan.framework.updateplugin.inter.Constant;
import com.obvivan.framework.updateplugin.utils.AppUtils;
import com.obvivan.framework.updateplugin.utils.ToolsUtils;
import com.obvivan.framework.util.GfLogUtil;
import com.obvivan.sdkplugin.GFSDKPlugin;

import org.json.JSONObject;

public class UpdateModule extends IUpdatePlugin {

    /**
     * Releases what BaseModule set up on the host activity: the service binding, the network
     * receiver, pending handler messages and notifications.
     */
    public void onDestroy() {
        BaseModule.getInstance().onMainDestroy();
    }

    @Override
    public void checkUpdate(JSONObject updateJson) {
        // 这里是需要实现apk 是否更新
        GfLogUtil.e("GfSDK_Update", "updateModule: updateJson -> " + updateJson);

        try {
            String url = updateJson.has("download_url") ? updateJson.getString("download_url") : "";
            GfSDKConfig.HH_UPDATE_URL = url;
            String md5 = updateJson.has("package_md5") ? updateJson.getString("package_md5") : "";
            // A missing key gives 0, and a non-numeric value also gives 0 because optInt is used.
            int forceUpdate = updateJson.has("force_update") ? updateJson.optInt("force_update", 0) : 0;
            String fileSize = updateJson.has("package_filesize") ? updateJson.getString("package_filesize") : "0";
            // Reads the same force_update key as forceUpdate but defaults to 1 when the key is
            // absent. getInt throws on a non-numeric value, which lands in the outer catch and
            // skips the whole update.
            int type = updateJson.has("force_update") ? updateJson.getInt("force_update") : 1;
            int size = 0;
            try {
                // A non-numeric size leaves 0, which makes BaseModule query the size from the URL
                // before it shows the dialog.
                size = Integer.parseInt(fileSize);
            } catch (Exception e) {
            }

            ApkInfo apkInfo = new ApkInfo();
            apkInfo.setUrl(url);
            apkInfo.setMd5(md5);
            apkInfo.setType(type);
            apkInfo.setApkSize(size);
            apkInfo.setUpdateType(forceUpdate);
            // 在AndroidManifest.xml中定义Activity才执行下面的命令
            if (AppUtils.checkManifestDef("com.obvivan.framework.updateplugin.activity.MyActivity")) {
                init(apkInfo);
            } else {
                GfLogUtil.e("GfSDK_Update", "updateModule: 清单文件中并没有定义 MyActivity");
                // A non-forced update ends here with nothing shown.
                if (forceUpdate == 1) {
                    ToolsUtils.runOnUIThreadDelay(3000, new ToolsUtils.Callback() {
                        @Override
                        public void doSomething() {
                            ToolsUtils.showToast("游戏即将关闭！请下载新版本。", Toast.LENGTH_LONG);
                        }
                    });
                    // 打开浏览器下载新版本后退出游戏
                    ToolsUtils.runOnUIThreadDelay(5000, new ToolsUtils.Callback() {
                        @Override
                        public void doSomething() {
                            ToolsUtils.openBrowser(url);
                            GFSDKPlugin.getInstance().getActivity().finish();
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(0);
                        }
                    });
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Starts MyActivity from the SDK's host activity. apkInfo travels as a Serializable extra,
     * which MyActivity reads back with getSerializableExtra.
     */
    private void init(ApkInfo apkInfo) {
        GfLogUtil.e("GfSDK_Update", "updateModule: init -> " + apkInfo);
        Intent intent = new Intent(GFSDKPlugin.getInstance().getActivity(), MyActivity.class);
        intent.putExtra("type", Constant.TYPE_APK_UPDATE);
        intent.putExtra("apkInfo", apkInfo);
        GFSDKPlugin.getInstance().getActivity().startActivity(intent);
    }
}
