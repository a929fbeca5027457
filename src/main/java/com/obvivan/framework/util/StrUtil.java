/*
 * Copies a JSONObject into a LinkedHashMap, so the map keeps the order in which the object's keys
 * iterate.
 */
package com.obvivan.framework.util;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class StrUtil {

	/**
	 * Every top-level value of the object as text; a null object throws.
	 */
	public static Map<String, String> jsonToMap(JSONObject json) {
		Map<String, String> map = new LinkedHashMap<>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// optString gives nested objects and arrays as their JSON text.
			map.put(key, json.optString(key));
		}
		return map;
	}
}
