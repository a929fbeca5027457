/*
 * Small device and package lookups: a channel tag read from the installed APK's zip comment,
 * query-string parsing, and the IMEI of a SIM slot. Each one gives an empty result instead of
 * throwing.
 */
package com.obvivan.framework.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.TreeMap;
import java.util.zip.ZipFile;

public class GfUtils {

	/**
	 * The text after the given prefix in the installed package's zip comment, or "" when the
	 * package has none.
	 */
	public static String getLogicChannel(Context context, String prefix) {
		try (ZipFile zip = new ZipFile(context.getApplicationInfo().sourceDir)) {
			String comment = zip.getComment();
			if (comment != null) {
				int start = comment.indexOf(prefix);
				if (start >= 0) {
					// Everything after the first match, trimmed: prefix "ch=" on the comment "ch=
					// abc " gives "abc".
					return comment.substring(start + prefix.length()).trim();
				}
			}
		} catch (Exception e) {
			GfLogUtil.d("getLogicChannel: " + e);
		}
		return "";
	}

	/**
	 * Parses "k1=v1&k2=v2" into a map.
	 */
	public static TreeMap<String, String> parseStr(String str) {
		TreeMap<String, String> map = new TreeMap<>();
		if (str == null) {
			return map;
		}
		for (String pair : str.split("&")) {
			int eq = pair.indexOf('=');
			// eq > 0 skips pairs with no '=' or an empty key, and the value keeps any later '=':
			// "a=x=y&b" gives {a="x=y"}. A repeated key keeps its last value, and keys come back
			// sorted.
			if (eq > 0) {
				map.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
			}
		}
		return map;
	}

	/**
	 * The IMEI of the slot ("imei1" or "imei2"), or "" when the device doesn't give it.
	 */
	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static String getImei(Context context, String slot) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// "imei2" asks for index 1 and anything else for index 0; catching Throwable also
			// turns a method missing below API 26 or a denied permission into "".
			String imei = tm.getImei("imei2".equals(slot) ? 1 : 0);
			return imei == null ? "" : imei;
		} catch (Throwable e) {
			return "";
		}
	}
}
