/*
 * Static GET and POST helpers that send the Gme token as a Bearer Authorization header and recover
 * from a 401 once. Each request runs through a CheckOfficialTokenHttpResponseHandler. Non-401
 * results are passed to the caller's callback. On a 401 the official token is refreshed and the
 * request is sent again with the refreshed token in the same header map. The resend uses the
 * caller's callback directly, so a second 401 is delivered as it is rather than refreshed again.
 */
package com.obvivan.sdkplugin.sdkimpl.http;

import android.text.TextUtils;

import com.obvivan.sdk.utils.UserManager;
import com.obvivan.sdkplugin.sdkimpl.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

public class GmeHttp {
    public static final String TAG = GmeHttp.class.getName();

    public static void get(String url, SimpleHttpResponseHandler callback) {
        get(url, null, callback);
    }

    public static void get(final String url, Map<String, String> headers, final SimpleHttpResponseHandler callback) {
        // A caller-supplied map is modified in place: Authorization is added here and overwritten
        // on the resend.
        if (headers == null) {
            headers = new LinkedHashMap<>(1);
        }

        String gmeToken = UserManager.getInstance().getGmeToken();
        // With no Gme token, the first GET goes out without Authorization.
        if (!TextUtils.isEmpty(gmeToken)) {
            headers.put("Authorization", "Bearer " + gmeToken);
        }

        Logger.log("GET called to: " + url);
        // only header names, the values carry the bearer token
        Logger.log("Headers: " + headers.keySet());

        final Map<String, String> finalHeaders = headers;
        HttpGetTask getTask = new HttpGetTask(new CheckOfficialTokenHttpResponseHandler() {

            @Override
            public void onRefreshToken(String accessToken, long expiredAt, String tokenType) {
                finalHeaders.put("Authorization", "Bearer " + accessToken);
                new HttpGetTask(callback , finalHeaders).execute(url);
            }

            @Override
            public void handleResponse(int responseCode, String responseBody) {
                callback.onResponse(responseCode, responseBody);
            }
        }, headers);
        getTask.execute(url);
    }

    public static void post(String url, Map<String, ?> parameters, SimpleHttpResponseHandler callback) {
        post(url, parameters, null, callback);
    }

    public static void post(final String url, final Map<String, ?> parameters, Map<String, String> headers, final SimpleHttpResponseHandler callback) {
        Logger.log("POST called to: " + url);
        Logger.log("Headers: " + headers);

        if (headers == null) {
            headers = new LinkedHashMap<>(1);
        }
        // Unlike get, post sets Authorization whatever the token value is.
        headers.put("Authorization", "Bearer " + UserManager.getInstance().getGmeToken());

        final Map<String, String> finalHeaders = headers;
        new HttpPostTask(parameters, headers, new CheckOfficialTokenHttpResponseHandler() {

            @Override
            public void onRefreshToken(String accessToken, long expiredAt, String tokenType) {
                finalHeaders.put("Authorization", "Bearer " + accessToken);
                // The same parameters map is sent again for the resend.
                new HttpPostTask(parameters, finalHeaders, callback).execute(url);
            }

            @Override
            public void handleResponse(int responseCode, String responseBody) {
                callback.onResponse(responseCode, responseBody);
            }
        }).execute(url);
    }
}
