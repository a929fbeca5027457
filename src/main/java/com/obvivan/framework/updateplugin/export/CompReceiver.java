/*
 * Handles a tap on the download-complete notification: reads the DownloadEntity extra and launches
 * the app named by its notification package if that app is installed. Otherwise, for type 4
 * downloads only, it installs the saved APK when the file exists, the URL has a complete marker
 * and an md5 marker is stored.
 */
package com.obvivan.framework.updateplugin.export;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obvivan.framework.updateplugin.entity.DownloadEntity;
import com.obvivan.framework.updateplugin.utils.ToolsUtils;
import com.obvivan.framework.updateplugin.utils.spDownloadUtils;
import com.obvivan.framework.utils.ComUtil;

import java.io.File;

public class CompReceiver extends BroadcastReceiver {  

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            final DownloadEntity downloadEntity = (DownloadEntity) intent
                    .getSerializableExtra("DownloadEntity");
            // A missing extra ends handling without any action.
            if (null == downloadEntity) {
                return;
            }
            String packageName = downloadEntity.getNitificationEntity().getPackageName();

            // 如果应用已安装，则触发启动activity
            if (ComUtil.isAppInstalled(context, packageName)) {
                Intent appIntent = context.getPackageManager().
                        getLaunchIntentForPackage(packageName);
                context.startActivity(appIntent);
            }else {
                // 如果应用没有安装（比如清除数据或者安装失败等情况），且下载成功
                if(downloadEntity.getDownloadApkType() == 4) {
                    File downloadEntityApkFile = downloadEntity.getTargetApkFile();
                    if(downloadEntityApkFile.exists() &&
                            spDownloadUtils.getCompleteMarker(downloadEntity.getApkUrl())){
                        // 校验是否有md5信息
                        String md5Marker = spDownloadUtils.getMd5Marker(downloadEntity);
                        // An empty md5 marker stops the install even though the file is complete.
                        if (TextUtils.isEmpty(md5Marker)){
                            return;
                        }
                        //启动安装操作
                        ToolsUtils.installPackage(downloadEntityApkFile);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is printed instead of being thrown out of onReceive.
            e.printStackTrace();
        }           
    }  
}
