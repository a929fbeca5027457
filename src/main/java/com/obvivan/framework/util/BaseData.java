/*
 * Keeps a record's values in an insertion-ordered map filled through put and shows them as JSON
 * text through toString; subclasses supply initMap, and the path is only stored here, with no file
 * read or written.
 */
package com.obvivan.framework.util;

import org.json.JSONObject;

import java.io.File;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A record kept as a JSON file: its values live in a map, and setPath names the file.
 */
public abstract class BaseData implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<String, Object> mMap = new LinkedHashMap<>();
	private String mPath;

	public BaseData(String json) {
	}

	protected abstract void initMap();

	public void put(String key, Object value) {
		mMap.put(key, value);
	}

	public Object get(String key) {
		return mMap.get(key);
	}

	public void setPath(String dir, String name) {
		// Either part null clears the path; ("/data", "u.json") gives "/data/u.json".
		mPath = dir == null || name == null ? null : new File(dir, name).getPath();
	}

	public String getPath() {
		return mPath;
	}

	@Override
	public String toString() {
		return new JSONObject(mMap).toString();
	}
}
