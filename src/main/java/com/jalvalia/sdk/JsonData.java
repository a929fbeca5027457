/*
 * Collects key/value pairs into one JSON object and renders it as JSON text through toString; the
 * overloads only differ in the value type stored.
 */
package com.jalvalia.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonData {
    private JSONObject jsonObj = new JSONObject();

    public void addKV(String k, String v) {
        try {
            // Putting an existing key replaces its value; a JSONException is only printed, so that
            // pair is left out and the call returns normally.
            jsonObj.put(k, v);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void addKV(String k, Integer v) {
        try {
            jsonObj.put(k, v);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void addKV(String k, boolean v) {
        try {
            jsonObj.put(k, v);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return jsonObj.toString();
    }
}
