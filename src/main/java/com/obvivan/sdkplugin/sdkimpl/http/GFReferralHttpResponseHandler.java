/*
 * Like the other response handlers, it optionally RSA-decrypts the body, parses it and shows any
 * message as a toast when showToast allows. Unlike them, it hands the whole response object rather
 * than its data to the callbacks. Status 1 goes to onResponseSuccess and any other status goes to
 * onResponseFail with the full object, so subclasses can read message or status on failure.
 */
package com.obvivan.sdkplugin.sdkimpl.http;

import android.content.Context;
import android.text.TextUtils;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.framework.util.PlatformConfig;
import com.obvivan.framework.util.ToastUtil;
import com.obvivan.framework.utils.cryptEx.RSAEncryptDecrypt;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.sdkimpl.Logger;

import org.json.JSONObject;

/**
 * GF请求回调的解析类
 */

public abstract class GFReferralHttpResponseHandler implements SimpleHttpResponseHandler {

    private boolean showToast = true;

    public GFReferralHttpResponseHandler(boolean showToast) {
        this.showToast = showToast;
    }

    public GFReferralHttpResponseHandler() {
        this(true);
    }

    public abstract void onResponseSuccess(JSONObject jObject);

    /**
     * Default no-op; unlike the other handlers, the failure callback receives the parsed response.
     */
    public void onResponseFail(JSONObject jObject) {
    }

    @Override
    public void onResponse(int responseCode, String responseBody) {
        Logger.log("onResponse responseCode=" + responseCode + ", responseBody=" + responseBody);

        try {
            if (!GfSDKConfig.OBVIVAN_NOT_USE_RSA) {
                byte[] key = PlatformConfig.getInstance().getData("HH_PUBLIC_KEY", "").getBytes();
                byte[] data = responseBody.getBytes();
                byte[] decrypted = RSAEncryptDecrypt.publicKeyRSADecrypt(key, data);
                responseBody = new String(decrypted);
                Logger.log("onResponse rsaStr=" + responseBody);
            }

            JSONObject jObject = new JSONObject(responseBody);
            int status = jObject.optInt("status");

            String message = jObject.optString("message");
            if (!TextUtils.isEmpty(message)) {
                Context context = GFSDKPlugin.getInstance().getApplicationContext();
                if (context != null && showToast) {
                    ToastUtil.showToast(context, message);
                }
            }

            if (status == 1) { //success
                onResponseSuccess(jObject);
            } else { //error
                onResponseFail(jObject);
            }
        } catch (Exception e) {
            e.printStackTrace();

            // A decrypt or parse error, or an exception from a callback, reports failure with an
            // empty object, so status reads 0 and message is empty.
            this.onResponseFail(new JSONObject());
        }
    }
}
