/*
 * Intercepts an HTTP result so that a 401 starts an official-token refresh instead of reaching the
 * caller at once, while any other code goes straight to handleResponse. The refresh sends the
 * current UserManager access token to OffcialApi.refreshToken. On success the new token is saved
 * with setOfficialToken and handed to onRefreshToken, where subclasses resend the request. On
 * failure the original 401 code and body go to handleResponse.
 */
package com.obvivan.sdkplugin.sdkimpl.http;

import com.obvivan.sdk.utils.UserManager;
import com.obvivan.sdkplugin.sdkimpl.api.Api;
import com.obvivan.sdkplugin.sdkimpl.api.OffcialApi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public abstract class CheckOfficialTokenHttpResponseHandler implements SimpleHttpResponseHandler {

    @Override
    public void onResponse(final int responseCode, final String responseBody) {
        if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {

            // token失效，需要刷新token
            String token = UserManager.getInstance().getAccessToken();
            OffcialApi.refreshToken(token, new Api.HttpCallback() {

                @Override
                public void onSuccess(JSONObject data) {
                    String accessToken = data.optString("access_token");
                    long expiredAt = data.optLong("expired_at");
                    String tokenType = data.optString("token_type");

                    // Saved before onRefreshToken so requests built from UserManager afterwards
                    // carry the new token.
                    UserManager.getInstance().setOfficialToken(accessToken);

                    onRefreshToken(accessToken, expiredAt, tokenType);
                }

                @Override
                public void onFail() {
                    /**
                     * 刷新失败,直接返回刷新token前的请求结果
                     */
                    handleResponse(responseCode, responseBody);
                }


                @Override
                public void onResponse() {}

                @Override
                public void onSuccess(JSONArray data) {}
            });

            // After a successful refresh the original 401 is never delivered.
            return;
        }

        handleResponse(responseCode, responseBody);
    }

    public abstract void onRefreshToken(String accessToken, long expiredAt, String tokenType);

    public abstract void handleResponse(int responseCode, String responseBody);
}
