/*
 * Handles a QR-code login reply as plain JSON, with no decryption and no toast. On status 1 with a
 * data object it calls onResponseSuccess, then records user_id as the global uid, hands it to the
 * crash plugin and clears the stored user name. A non-empty uid also marks the SDK logged in,
 * notifies GfPublicPlugin and records a login statistic. Missing data gives onResponseSuccess an
 * empty object and changes no state, and other statuses and exceptions go to onResponseFail.
 */
package com.obvivan.sdkplugin.sdkimpl.http;

import android.util.Log;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.framework.plugin.GfCrashPlugin;
import com.obvivan.framework.plugin.GfPublicPlugin;
import com.obvivan.framework.plugin.GfStatistics;
import com.obvivan.framework.util.StringUtil;
import com.obvivan.sdkplugin.sdkimpl.Logger;

import org.json.JSONObject;

/**
 * GF请求回调的解析类
 *
 */

public abstract class GFQrcodeLoginHttpResponseHandler implements SimpleHttpResponseHandler {

    private boolean showToast = true;

    public GFQrcodeLoginHttpResponseHandler(boolean showToast) {
        this.showToast = showToast;
    }

    public GFQrcodeLoginHttpResponseHandler() {
        this(true);
    }

    public abstract void onResponseSuccess(JSONObject jObject);

    @Override
    public void onResponse(int responseCode, String responseBody) {

        Logger.log("onResponse responseCode=" + responseCode + ", responseBody=" + responseBody);

        try {
            JSONObject jObject = new JSONObject(responseBody);
            int status = jObject.optInt("status");

            String message = jObject.optString("message");

            if (status == 1) //success
            {
                JSONObject data = jObject.optJSONObject("data");
                if (data != null) {
                    // The subclass runs before the global uid and login flag are updated, so it
                    // still sees the previous values.
                    onResponseSuccess(data);

                    GfSDKConfig.sNewUid = data.optString("user_id");
                    GfCrashPlugin.getInstance().setUserId(GfSDKConfig.sNewUid);
                    GfSDKConfig.sUserName = "";

                    // An empty user_id still overwrites the uid and user name but leaves the login
                    // flag unchanged.
                    if (!StringUtil.isEmpty(GfSDKConfig.sNewUid)) {
                        GfSDKConfig.getInstance().setIsLogin(true);

                        GfPublicPlugin.getInstance().loginSuccess(data);

                        //埋点
                        GfStatistics.getInstance().setLoginSuccess(null);
                    }

                } else {
                    onResponseSuccess(new JSONObject());
                    Log.e("ObviVanSDK", "onResponse data=" + data);
                }

            } else {

                //error
                onResponseFail();

            }

        } catch (Exception e) {
            e.printStackTrace();
            this.onResponseFail();

        }
    }

    public void onResponseFail() {
    }

}
