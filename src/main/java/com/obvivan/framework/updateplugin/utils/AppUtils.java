/*
 * Reads the host app's icon as a resource id or a Bitmap, decodes other resources by id, and
 * checks whether a given activity class name appears among the activities AppInfo reports. Each
 * method gets its Context from the application context of the GFSDKPlugin singleton.
 */
package com.obvivan.framework.updateplugin.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.obvivan.framework.updateplugin.UpdateModule;
import com.obvivan.framework.util.AppInfo;
import com.obvivan.framework.util.GfLogUtil;
import com.obvivan.sdkplugin.GFSDKPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用相关工具类
 */
public abstract class AppUtils {

    /**
     * 获取手机内项目的icon图标
     * @return 图标drawable 资源id
     */
    public static int getAppIcon(){
        PackageManager pm = GFSDKPlugin.getInstance().getApplicationContext().getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(GFSDKPlugin.getInstance().getApplicationContext().getPackageName(), 0);
            return  info.icon;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning -1 signals that the package lookup failed.
        return  -1;
    }

    /**
     * 获取应用图标的Bitmap
     */
    public static Bitmap getAppBitmap() {
        try {
            PackageManager pm = GFSDKPlugin.getInstance().getApplicationContext().getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(GFSDKPlugin.getInstance().getApplicationContext().getPackageName(), 0);
            Drawable drawable = applicationInfo.loadIcon(pm);
            // The cast works only when the icon is a BitmapDrawable. Other drawable types, such as
            // adaptive icons, throw, are caught, and lead to a null return.
            return ((BitmapDrawable) drawable).getBitmap();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Bitmap getResourceBitmap(int id){
        return BitmapFactory.decodeResource(GFSDKPlugin.getInstance().getApplicationContext().getResources(), id);
    }

    /**
     * 验证AndroidManifest清单文件里是否已注册
     */
    public static boolean checkManifestDef(String activityClass) {
        List<Class> classes = new ArrayList<>();
        classes.add(UpdateModule.class.getClass());
        List<Class> activities = AppInfo.getActivitiesClass(classes);
        if (activities != null) {
            for (int i = 0; i < activities.size(); i++) {
                Class activity = activities.get(i);
                // getName returns the fully qualified name, so activityClass must be given in that
                // form and not as a simple name.
                if (activity.getName().equals(activityClass)) {
                    return true;
                }
            }
        } else {
            GfLogUtil.e("GfSDK_Update", "checkManifestDef: 获取activity信息失败");
        }
        // A null list from AppInfo also yields false, after the failure is logged.
        return false;
    }
}
