/*
 * Gives callers a thin entry point to both tasks. Every call logs the request, merges headers
 * through withToken, and starts a new task, so it returns at once and each task runs only once.
 */
package com.obvivan.sdkplugin.sdkimpl.http;

import android.text.TextUtils;

import com.obvivan.sdkplugin.sdkimpl.GFUserManager;
import com.obvivan.sdkplugin.sdkimpl.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Requests to the SDK and box hosts. They run in the background and answer on the main thread;
 * the signed-in user's bearer token is sent unless the caller gives its own Authorization.
 */
public class SimpleHttp {

    /**
     * Even with no caller headers, the token header is still added through withToken.
     */
    public static void get(String url, SimpleHttpResponseHandler handler) {
        get(url, null, handler);
    }

    public static void get(String url, Map<String, String> headers, SimpleHttpResponseHandler handler) {
        Logger.log("GET " + url);
        new HttpGetTask(handler, withToken(headers)).execute(url);
    }

    public static void post(String url, Map<String, String> params, SimpleHttpResponseHandler handler) {
        post(url, params, null, handler);
    }

    public static void post(String url, Map<String, String> params, Map<String, String> headers, SimpleHttpResponseHandler handler) {
        // Logs only the parameter names, never their values.
        Logger.log("POST " + url + " " + (params == null ? "{}" : params.keySet()));
        new HttpPostTask(params, withToken(headers), handler).execute(url);
    }

    /**
     * Builds a new map, so the caller's map is left untouched. Authorization is put first and the
     * caller's headers after it, so a caller-supplied "Authorization" replaces the token. Example:
     * token "abc" and {X=1} give {Authorization=Bearer abc, X=1}. With a null or empty token, no
     * Authorization header is added.
     */
    private static Map<String, String> withToken(Map<String, String> headers) {
        Map<String, String> all = new LinkedHashMap<>();
        String token = GFUserManager.getInstance().getAccessToken();
        if (!TextUtils.isEmpty(token)) {
            all.put("Authorization", "Bearer " + token);
        }
        if (headers != null) {
            all.putAll(headers);
        }
        return all;
    }
}
