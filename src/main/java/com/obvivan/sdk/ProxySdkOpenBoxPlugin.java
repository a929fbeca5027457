/*
 * Launches a companion app by package name when it is installed, passing the current access token
 * and platform value to it. When the app is not installed, the code copies an APK bundled in
 * assets to internal storage and hands it to the installer. Package, activity and action names
 * come from PlatformConfig, the token from GFUserManager and the host activity from GFSDKPlugin. A
 * public static flag lets other code ask for BoxAuthActivity to be opened when the next login
 * succeeds.
 */
package com.obvivan.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.obvivan.framework.plugin.IPublicPlugin;
import com.obvivan.framework.updateplugin.utils.ToolsUtils;
import com.obvivan.framework.util.GfLogUtil;
import com.obvivan.framework.util.PlatformConfig;
import com.obvivan.framework.util.StringUtil;
import com.obvivan.sdk.ui.activity.BoxAuthActivity;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.sdkimpl.GFUserManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProxySdkOpenBoxPlugin extends IPublicPlugin {
    private static String TAG = "ProxySdkOpenBoxPlugin";
    /**
     * Public static request flag: when it is true at the next loginSuccess, BoxAuthActivity is
     * started and the flag is reset to false, so one request yields one launch.
     */
    public static boolean openBoxAuth = false;

    /**
     * Config values that are absent default to "". With an empty package name, isAppInstall
     * returns false, so the code takes the install branch rather than the launch branch.
     */
    @Override
    public void openBox(JSONObject _jsonData) {
        super.openBox(_jsonData);
        // 获取宝盒包名,actName,action,access_token
        String boxPackageName = PlatformConfig.getInstance().getData("HH_BOX_PACKAGE_NAME", "");
        String boxActivityName = PlatformConfig.getInstance().getData("HH_BOX_ACTIVITY_NAME", "");
        String boxAction = PlatformConfig.getInstance().getData("HH_BOX_ACTION", "");
        String accessToken = GFUserManager.getInstance().getAccessToken();
        String sdkPlatform = PlatformConfig.getInstance().getData("HH_PLATFORM", "");

        GfLogUtil.d(TAG, "openBox boxPackageName =" + boxPackageName);
        GfLogUtil.d(TAG, "openBox boxActivityName =" + boxActivityName);
        GfLogUtil.d(TAG, "openBox boxAction =" + boxAction);
        // Only whether the token is empty is logged; a present token is printed as "***" instead
        // of its text.
        GfLogUtil.d(TAG, "openBox access_token =" + (StringUtil.isEmpty(accessToken) ? "empty" : "***"));
        GfLogUtil.d(TAG, "openBox sdkPlatform =" + sdkPlatform);
        if (isAppInstall(GFSDKPlugin.getInstance().getActivity(), boxPackageName)) {
            if (!StringUtil.isEmpty(boxPackageName)) {
                // getLaunchIntentForPackage returns null when the package has no launcher entry,
                // which leads to the failure toast below.
                Intent intent = GFSDKPlugin.getInstance().getActivity().getPackageManager().getLaunchIntentForPackage(boxPackageName);
                if (intent != null) {
                    intent.putExtra("access_token", accessToken);
                    intent.putExtra("sdk_platform", sdkPlatform);
                    // setFlags replaces any flags the launch intent already carried, so the target
                    // starts in a new task with only this flag.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    GFSDKPlugin.getInstance().getActivity().startActivity(intent);
                } else {
                    ToolsUtils.showToast("打开石魂app失败");
                }
            }
        } else {
            //如果应用不存在，安装一个本地的宝盒
            try {
                // Copies box.apk from assets into filesDir and passes the resulting File to the
                // installer; any exception from either step is caught and only logged.
                File boxFile = copyAssetsFile2Phone(GFSDKPlugin.getInstance().getActivity(),"box.apk");
                ToolsUtils.installPackage(boxFile);
            } catch (Exception e){
                e.printStackTrace();
                GfLogUtil.d(TAG,"openBox 安装本地盒子异常");
            }
        }
    }

    /**
     * Copies an asset into the app's files directory under the same name and returns that File, or
     * null on IOException. When a non-empty copy already exists, it closes the stream, deletes the
     * file and calls itself again. The second call then finds no file and writes a fresh copy, and
     * the outer call returns the same path.
     */
    public static File copyAssetsFile2Phone(Activity activity ,String fileName) {
        try {
            //打开Assets中的文件
            InputStream is = activity.getAssets().open(fileName);
            //获得路径
            File file = new File(activity.getFilesDir().getAbsolutePath() + File.separator + fileName);
            if (!file.exists() || file.length() == 0) {
                FileOutputStream fos = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int len = 0;
                // read returns -1 at end of stream; each pass writes only the len bytes just read,
                // so a final partly filled 1024-byte buffer is not padded.
                while (-1 != (len = is.read(buffer))) {
                    fos.write(buffer,0,len);
                }
                fos.flush();
                is.close();
                fos.close();
                Log.d(TAG,"模型文件复制完毕");
            }else{
                is.close();
                file.delete();
                Log.d(TAG,"模型文件已存在，先删除");
                copyAssetsFile2Phone(activity,fileName);
            }
            return  file;
        } catch (IOException e) {
            e.printStackTrace();
            return  null;
        }
    }

    /**
     * Builds a list of every installed package name the PackageManager returns and checks
     * membership; a package missing from that list counts as not installed.
     */
    private boolean isAppInstall(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        // 获取所有已安装程序的包信息
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        List<String> packageNames = new ArrayList<String>();
        // 用于存储所有已安装程序的包名
        // 从packageInfos中将包名字逐一取出，压入packageNames list中
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String name = packageInfos.get(i).packageName;
                packageNames.add(name);
            }
        }
        return packageNames.contains(packageName);// 判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
    }


    /**
     * Opens an APK Uri with the system viewer. From Android N on, read permission on the Uri is
     * granted to the receiver; below N, FLAG_ACTIVITY_NEW_TASK is added instead.
     */
    public static void openApk(Uri uri,Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * After the base handling, if openBoxAuth is set, starts BoxAuthActivity from the host
     * activity and clears the flag, so it fires once per request.
     */
    @Override
    public void loginSuccess(JSONObject  _jsonData) {
        super.loginSuccess(_jsonData);

        if(openBoxAuth){
            GFSDKPlugin.getInstance().getActivity().startActivity(new Intent(GFSDKPlugin.getInstance().getActivity(),BoxAuthActivity.class));
            openBoxAuth = false;
        }
    }

}
