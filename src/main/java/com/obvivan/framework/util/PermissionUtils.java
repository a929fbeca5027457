/*
 * Reports whether a runtime permission is granted; a null context gives false, otherwise
 * Context.checkSelfPermission decides.
 */
package com.obvivan.framework.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {

	public static boolean checkPermission(Context context, String permission) {
		return context != null && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
}
