/*
 * Answers questions about the host app (package, label, declared activities, minimum platform
 * level) through the application context that GFSDKPlugin holds. Every lookup goes through
 * context(), so the plugin must have its context before any of these is called.
 */
package com.obvivan.framework.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.obvivan.sdkplugin.GFSDKPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Facts about the running app, read from its context and manifest.
 */
public class AppInfo {

	private static Context context() {
		return GFSDKPlugin.getInstance().getApplicationContext();
	}

	public static String getAppPackage() {
		return context().getPackageName();
	}

	public static String getAppName() {
		Context context = context();
		return String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
	}

	/**
	 * The activity classes the manifest declares, loaded through the class loader of the first
	 * class given (or this one's); null when the manifest can't be read.
	 */
	public static List<Class> getActivitiesClass(List<Class> classes) {
		Context context = context();
		// A null list, an empty list or a first class with a null loader (as bootstrap classes
		// have) all fall back to AppInfo's loader.
		ClassLoader loader = classes != null && !classes.isEmpty() && classes.get(0).getClassLoader() != null
				? classes.get(0).getClassLoader() : AppInfo.class.getClassLoader();
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			List<Class> result = new ArrayList<>();
			if (info.activities != null) {
				for (ActivityInfo activity : info.activities) {
					try {
						// Passing false loads each class without running its static initialisers;
						// a name that can't be found is logged and skipped, so the list can be
						// shorter than the manifest.
						result.add(Class.forName(activity.name, false, loader));
					} catch (ClassNotFoundException e) {
						GfLogUtil.e("getActivitiesClass: " + e);
					}
				}
			}
			// An empty list means the manifest declares no activities; null, below, means the
			// package lookup itself failed.
			return result;
		} catch (Exception e) {
			GfLogUtil.e("getActivitiesClass: " + e);
			return null;
		}
	}

	public static boolean supportAndroidVersion() {
		// True from API 14 on.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
}
