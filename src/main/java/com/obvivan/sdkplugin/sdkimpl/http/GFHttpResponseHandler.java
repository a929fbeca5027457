/*
 * Object counterpart of the array handler: optional RSA decryption with the configured public key,
 * JSON parsing, an optional toast of message, then dispatch on the status field. Status 1 calls
 * onResponseSuccess with the data object, and other statuses and exceptions call onResponseFail.
 * The HTTP response code is logged but never decides the outcome.
 */
package com.obvivan.sdkplugin.sdkimpl.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.framework.util.PlatformConfig;
import com.obvivan.framework.util.ToastUtil;
import com.obvivan.framework.utils.cryptEx.RSAEncryptDecrypt;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.sdkimpl.Logger;

import org.json.JSONObject;

/**
 * GF请求回调的解析类
 *
 */

public abstract class GFHttpResponseHandler implements SimpleHttpResponseHandler {

    /**
     * When false the server message is not shown as a toast; the no-argument constructor sets it
     * to true.
     */
    private boolean showToast = true;

    public GFHttpResponseHandler(boolean showToast) {
        this.showToast = showToast;
    }

    public GFHttpResponseHandler() {
        this(true);
    }

    public abstract void onResponseSuccess(JSONObject jObject);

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
                if(context != null && showToast) {
                    ToastUtil.showToast(context, message);
                }
            }

            if (status == 1) {
                JSONObject data = jObject.optJSONObject("data");
                if (data != null) {
                    onResponseSuccess(data);
                } else {
                    // Missing or non-object data still counts as success and is passed as an empty
                    // object, so subclasses must tolerate absent fields.
                    onResponseSuccess(new JSONObject());
                    Log.e("ObviVanSDK", "onResponse data=" + data);
                }

            } else {
                //error
                onResponseFail();
            }

        } catch (Exception e) {
            // This also catches exceptions thrown inside onResponseSuccess, so a failing subclass
            // can see success and then onResponseFail.
            e.printStackTrace();
            this.onResponseFail();

        }
    }

    /**
     * Default no-op; subclasses override it to react to a non-1 status or a decrypt or parse
     * error.
     */
    public void onResponseFail() {
    }

}
