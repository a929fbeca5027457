/*
 * Turns a raw response into a JSON array for the subclass, judging success by the body's status
 * field rather than the HTTP code. Unless RSA is switched off in GfSDKConfig, the body is first
 * decrypted with the configured public key and then parsed. Any message is shown as a toast.
 * Status 1 with a data array goes to onResponseSuccess, and any other status or any exception goes
 * to onResponseFail.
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * GF请求回调的解析类
 *
 */

public abstract class GFHttpResponseArrayHandler implements SimpleHttpResponseHandler {

    public abstract void onResponseSuccess(JSONArray jArray);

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
            // A missing status reads as 0 and so counts as failure; for example
            // {"status":1,"data":[]} succeeds with an empty array.
            int status = jObject.optInt("status");

            String message = jObject.optString("message");
            if (!TextUtils.isEmpty(message)) {
                Context context = GFSDKPlugin.getInstance().getApplicationContext();
                ToastUtil.showToast(context, message);
            }

            if (status == 1) {
                JSONArray data = jObject.optJSONArray("data");
                // When data is absent or not an array, only an error is logged, so neither
                // callback runs.
                if (data != null) {
                    onResponseSuccess(data);
                } else {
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
