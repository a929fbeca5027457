package com.obvivan.framework.util;

import android.content.Context;

public class GfMsgUtil {

	private static final String PREFS = "gf_msg";
	private static final String KEY_OAID = "oaid";

	public static String getOAID(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_OAID, "");
	}

	public static void saveOAID(Context context, String oaid) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_OAID, oaid).apply();
	}
}
