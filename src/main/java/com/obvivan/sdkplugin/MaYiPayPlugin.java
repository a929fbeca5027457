/*
 * Starts a payment for a GFPayInfo, and first creates the order on the server when the object has
 * no order number. In that case a loading dialog is shown on the plugin's current activity while
 * Api.createOrder runs. Success opens ObviVanSDK's pay flow with the same object, and failure
 * reports status 103 to the pay callback. A null argument does nothing.
 */
package com.obvivan.sdkplugin;

import com.obvivan.framework.plugin.IPayPlugin;
import com.obvivan.framework.util.StringUtil;
import com.obvivan.sdk.ObviVanSDK;
import com.obvivan.sdk.ui.LoadingDialog;
import com.obvivan.sdkplugin.bean.GFPayInfo;
import com.obvivan.sdkplugin.sdkimpl.Logger;
import com.obvivan.sdkplugin.sdkimpl.api.Api;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaYiPayPlugin implements IPayPlugin {

    @Override
    public void pay(final GFPayInfo param) {
        Logger.log("MaYiPayPlugin pay param=" + param);
        if (param != null) {
            // An empty order number is treated as an order that does not exist yet, so the server
            // call comes first. Otherwise the pay flow opens immediately.
            if (StringUtil.isEmpty(param.getOrderNo())) {
                final LoadingDialog loadingDialog = new LoadingDialog(GFSDKPlugin.getInstance().getActivity(), "正在创建订单...");
                loadingDialog.show();
                Api.createOrder(param, new Api.HttpCallback() {

                    @Override
                    public void onResponse() {
                        // Only this handler dismisses the dialog; neither onSuccess nor onFail
                        // does.
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(JSONObject data) {
                        // The original param object is paid; nothing from the returned JSON is
                        // copied into it here.
                        ObviVanSDK.getInstance().pay(GFSDKPlugin.getInstance().getActivity(), param);
                    }

                    @Override
                    public void onSuccess(JSONArray data) {
                    }

                    @Override
                    public void onFail() {
                        // 创建订单失败，支付界面无法打开，直接回调支付失败
                        if (GFSDKPlugin.getInstance().getPayCallback() != null) {
                            GFSDKPlugin.getInstance().getPayCallback().callback(103, param);
                        }
                    }
                });
            } else {
                ObviVanSDK.getInstance().pay(GFSDKPlugin.getInstance().getActivity(), param);
            }
        }
    }

}
