/*
 * Same 401 interception as the official handler, but for the login token held by GFUserManager: a
 * 401 sends that token to Api.refreshToken, and other codes go to handleResponse. On success,
 * access_token, token_type and expired_at (missing fields read as an empty string or 0) are stored
 * as a LoginToken and passed to onRefreshToken. On failure the pre-refresh code and body go to
 * handleResponse.
 */
package com.obvivan.sdkplugin.sdkimpl.http;

import com.obvivan.sdkplugin.sdkimpl.GFUserManager;
import com.obvivan.sdkplugin.sdkimpl.api.Api;
import com.obvivan.sdkplugin.sdkimpl.api.LoginToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public abstract class CheckTokenHttpResponseHandler implements SimpleHttpResponseHandler {

    @Override
    public void onResponse(final int responseCode, final String responseBody) {
        if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {

            // token失效，需要刷新token
            String token = GFUserManager.getInstance().getAccessToken();
            Api.refreshToken(token, new Api.HttpCallback() {

                // The bare onResponse and array results are ignored; only object success and
                // failure are acted on.
                @Override
                public void onResponse() {

                }

                @Override
                public void onSuccess(JSONArray data) {

                }

                @Override
                public void onSuccess(JSONObject data) {
                    String accessToken = data.optString("access_token");
                    long expiredAt = data.optLong("expired_at");
                    String tokenType = data.optString("token_type");
                    GFUserManager.getInstance().setLoginToken(new LoginToken(accessToken, tokenType, expiredAt));

                    onRefreshToken(accessToken, expiredAt, tokenType);
                }

                @Override
                public void onFail() {
                    /**
                     * 刷新失败,直接返回刷新token前的请求结果
                     */
                    handleResponse(responseCode, responseBody);
                }
            });

            // Returning here means the 401 reaches handleResponse only if the refresh fails.
            return;
        }

        handleResponse(responseCode, responseBody);
    }

    public abstract void onRefreshToken(String accessToken, long expiredAt, String tokenType);

    public abstract void handleResponse(int responseCode, String responseBody);
}
