/*
 * Switches the SDK's resource locale by updating the configuration held by the application
 * context's resources.
 */
package com.obvivan.framework.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.obvivan.sdkplugin.GFSDKPlugin;

import java.util.Locale;

public class LanguageUtil {

	/**
	 * Sets the locale of the SDK's resources: "cn", "TW" or "en".
	 */
	public static void setSdkLanguage(String language) {
		Locale locale;
		if ("cn".equals(language)) {
			locale = Locale.SIMPLIFIED_CHINESE;
		} else if ("TW".equals(language)) {
			locale = Locale.TRADITIONAL_CHINESE;
		} else {
			// Any other value, including null or a lower-case "tw", falls through to English.
			locale = Locale.ENGLISH;
		}
		Context context = GFSDKPlugin.getInstance().getApplicationContext();
		if (context == null) {
			// Before GFSDKPlugin has a context the call does nothing and the choice is not
			// remembered.
			return;
		}
		Resources resources = context.getResources();
		Configuration config = resources.getConfiguration();
		config.setLocale(locale);
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}
}
