package com.obvivan.sdk.pay;

import android.app.Activity;

import com.obvivan.sdk.ui.AppPayDialog;
import com.obvivan.sdk.ui.ObvivanDialogManager;
import com.obvivan.sdk.ui.LoadingDialog;
import com.obvivan.sdkplugin.sdkimpl.api.Api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支付工具类
 */

public class PayTools {
    private static PayTools sInstance;

    public static synchronized PayTools getInstance() {
        if (sInstance == null)
            sInstance = new PayTools();
        return sInstance;
    }

    public void showAppPayDialog(final Activity activity, final String orderNo) {
        final LoadingDialog loadingDialog = new LoadingDialog(activity, "加载中...");
        loadingDialog.show();
        Api.paymentMethod(new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
            }

            @Override
            public void onSuccess(JSONArray jsonArray) {
                // 显示支付页面
                ArrayList<String> paymentMethod = new ArrayList<>(jsonArray.length());
                for (int i = 0; i < jsonArray.length(); i++) {
                    paymentMethod.add(jsonArray.optString(i));
                }
                AppPayDialog.getInstance(activity).setmOrderNo(orderNo);
                AppPayDialog.getInstance(activity).setPaymentMethod(paymentMethod);
                ObvivanDialogManager.show(activity, 9);
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onResponse() {
                loadingDialog.dismiss();
            }
        });
    }

    public void alipayUseApp(Activity activity, String params) {
    }

    public void wxpayUseApp(String appid, String partnerid, String prepayid, String package_name, String noncestr, String timestamp, String sign) {

    }






}
