/*
 * Same request flow as the Gme helpers, but authorising with the IM token from UserManager. GET
 * and POST each wrap the caller's callback in a CheckOfficialTokenHttpResponseHandler, which
 * forwards any non-401 result unchanged. On a 401 it refreshes the official token and resends once
 * with that token written into the shared header map. The result goes straight to the caller, so
 * the refresh never loops.
 */
package com.obvivan.sdkplugin.sdkimpl.http;

import android.text.TextUtils;

import com.obvivan.sdk.utils.UserManager;
import com.obvivan.sdkplugin.sdkimpl.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

public class ImHttp {
    public static final String TAG = ImHttp.class.getName();

    public static void get(String url, SimpleHttpResponseHandler callback) {
        get(url, null, callback);
    }

    public static void get(final String url, Map<String, String> headers, final SimpleHttpResponseHandler callback) {
        // The headers map, whether passed in or created here, is the one later updated on the
        // resend, so callers see Authorization added to their own map.
        if (headers == null) {
            headers = new LinkedHashMap<>(1);
        }

        String imToken = UserManager.getInstance().getImToken();
        if (!TextUtils.isEmpty(imToken)) {
            headers.put("Authorization", "Bearer " + imToken);
        }

        Logger.log("GET called to: " + url);
        // only header names, the values carry the bearer token
        Logger.log("Headers: " + headers.keySet());

        final Map<String, String> finalHeaders = headers;
        HttpGetTask getTask = new HttpGetTask(new CheckOfficialTokenHttpResponseHandler() {

            @Override
            public void onRefreshToken(String accessToken, long expiredAt, String tokenType) {
                finalHeaders.put("Authorization", "Bearer " + accessToken);
                // Example: the GET returns 401 and the refresh succeeds with token T. The header
                // becomes "Bearer T", and this second task reports to the callback even if it
                // fails again.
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
        // This logs the map as passed, before Authorization is added, and logs null when none was
        // given.
        Logger.log("Headers: " + headers);

        if (headers == null) {
            headers = new LinkedHashMap<>(1);
        }
        headers.put("Authorization", "Bearer " + UserManager.getInstance().getImToken());

        final Map<String, String> finalHeaders = headers;
        new HttpPostTask(parameters, headers, new CheckOfficialTokenHttpResponseHandler() {

            @Override
            public void onRefreshToken(String accessToken, long expiredAt, String tokenType) {
                finalHeaders.put("Authorization", "Bearer " + accessToken);
                new HttpPostTask(parameters, finalHeaders, callback).execute(url);
            }

            @Override
            public void handleResponse(int responseCode, String responseBody) {
                callback.onResponse(responseCode, responseBody);
            }
        }).execute(url);
    }
}
