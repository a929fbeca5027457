/*
 * Completes a login by turning a successful response into a LoginToken and registering it, with
 * user_id, through GFUserManager.onLoginSuccess; failures keep the inherited no-op.
 */
package com.obvivan.sdkplugin.sdkimpl.http;

import com.obvivan.sdkplugin.sdkimpl.GFUserManager;
import com.obvivan.sdkplugin.sdkimpl.api.LoginToken;

import org.json.JSONObject;

/**
 * GF登入回调的解析类
 */

public class GFLoginResponseHandler extends GFHttpResponseHandler {

    @Override
    public void onResponseSuccess(JSONObject data) {
        // The parent passes an empty object when data is missing, which gives empty strings and an
        // expiry of 0 here.
        LoginToken loginToken = new LoginToken(
                data.optString("access_token"),
                data.optString("token_type"),
                data.optLong("expired_at"));
        GFUserManager.getInstance().onLoginSuccess(data.optString("user_id"),
                loginToken);
    }

    @Override
    public void onResponse(int responseCode, String responseBody) {
        super.onResponse(responseCode, responseBody);
    }

    @Override
    public void onResponseFail() {
        super.onResponseFail();
    }
}
