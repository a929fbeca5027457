/*
 * Static GET and POST helpers for official API calls, authorising with the official token and
 * sending the plugin's language in a Lang header. Each request is wrapped in a
 * CheckOfficialTokenHttpResponseHandler. Other codes reach the caller's callback. A 401 refreshes
 * the official token, which is also saved in UserManager, and resends once with the new Bearer
 * value through the same header map. The resent request reports straight to the caller, so it is
 * never refreshed a second time.
 */
package com.obvivan.sdkplugin.sdkimpl.http;

import android.text.TextUtils;

import com.obvivan.sdk.utils.UserManager;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.sdkimpl.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

public class OffcialHttp {
    public static final String TAG = OffcialHttp.class.getName();

    public static void get(String url, SimpleHttpResponseHandler callback) {
        get(url, null, callback);
    }

    public static void get(final String url, Map<String, String> headers, final SimpleHttpResponseHandler callback) {
        if (headers == null) {
            headers = new LinkedHashMap<>(1);
        }

        String officialToken = UserManager.getInstance().getOfficialToken();
        // Lang is added only alongside a token, so a GET without a token carries neither header.
        if (!TextUtils.isEmpty(officialToken)) {
            headers.put("Authorization", "Bearer " + officialToken);
            headers.put("Lang", GFSDKPlugin.getInstance().getLanguage());
        }

        Logger.log("GET called to: " + url);
        // only header names, the values carry the bearer token
        Logger.log("Headers: " + headers.keySet());

        final Map<String, String> finalHeaders = headers;
        HttpGetTask getTask = new HttpGetTask(new CheckOfficialTokenHttpResponseHandler() {

            @Override
            public void onRefreshToken(String accessToken, long expiredAt, String tokenType) {
                // The same map is reused, so any Lang set on the first attempt is kept and only
                // Authorization is replaced.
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
        // POST always sets both headers, even when the token is empty, unlike get.
        headers.put("Authorization", "Bearer " + UserManager.getInstance().getOfficialToken());
        headers.put("Lang", GFSDKPlugin.getInstance().getLanguage());


        final Map<String, String> finalHeaders = headers;
        // The caller's parameters map is sent again unchanged if a resend follows a refresh.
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
