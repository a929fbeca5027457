/*
 * Every method locks the instance, so values can be set and read from several threads.
 */
package com.obvivan.framework.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A string key/value store; keys keep the order in which they were first set.
 */
public class DataTemplate {

	private final Map<String, String> mMap = new LinkedHashMap<>();

	public synchronized void setData(String key, String value) {
		mMap.put(key, value);
	}

	public synchronized String getData(String key, String defValue) {
		String value = mMap.get(key);
		// A key never set and a key set to null both give defValue.
		return value == null ? defValue : value;
	}

	/**
	 * Merges the given values into the store; keys not in the map keep their values.
	 */
	public synchronized void setMap(Map<String, String> map) {
		if (map != null) {
			mMap.putAll(map);
		}
	}

	public synchronized Map<String, String> getMap() {
		// Returns a copy, so callers can iterate or change it without holding the lock and without
		// touching the store.
		return new LinkedHashMap<>(mMap);
	}
}
