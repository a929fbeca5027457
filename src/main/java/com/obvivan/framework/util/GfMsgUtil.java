/*
 * Saves and reads one string under the key "oaid" in a private preferences file through
 * SharePreferencesHelper; a read before any save gives "".
 */
package com.obvivan.framework.util;

import android.content.Context;

public class GfMsgUtil {

	private static final String PREFS = "gf_msg";
	private static final String KEY_OAID = "oaid";

	public static String getOAID(Context context) {
		return SharePreferencesHelper.getInstance().getCommonPreferences(context, Context.MODE_PRIVATE, PREFS, KEY_OAID, "");
	}

	public static void saveOAID(Context context, String oaid) {
		SharePreferencesHelper.getInstance().setCommonPreferences(context, Context.MODE_PRIVATE, PREFS, KEY_OAID, oaid);
	}
}
