/*
 * Singleton that starts in-app payments. It fetches the allowed payment methods and opens
 * AppPayDialog for one order. It runs the Alipay SDK on a worker thread and reports the raw result
 * as event 101. It also builds and sends a WeChat PayReq from fields supplied by the server.
 */
package com.obvivan.sdk.pay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.obvivan.sdk.common.EventHandler;
import com.obvivan.sdk.ui.AppPayDialog;
import com.obvivan.sdk.ui.ObvivanDialogManager;
import com.obvivan.sdk.ui.LoadingDialog;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.sdkimpl.api.Api;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支付工具类
 */

public class PayTools {
    private static PayTools sInstance;

    /**
     * Lazily created; synchronized so that concurrent first calls still share one instance.
     */
    public static synchronized PayTools getInstance() {
        if (sInstance == null)
            sInstance = new PayTools();
        return sInstance;
    }

    public void showAppPayDialog(final Activity activity, final String orderNo) {
        final LoadingDialog loadingDialog = new LoadingDialog(activity, "加载中...");
        loadingDialog.show();
        // The loading dialog closes in onResponse; only the array form of success is used, so a
        // JSON object reply never opens the pay dialog.
        Api.paymentMethod(new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
            }

            @Override
            public void onSuccess(JSONArray jsonArray) {
                // 显示支付页面
                ArrayList<String> paymentMethod = new ArrayList<>(jsonArray.length());
                // optString turns each entry into text rather than failing on non-string items;
                // for example ["alipay","wxpay"] gives a two-item list.
                for (int i = 0; i < jsonArray.length(); i++) {
                    paymentMethod.add(jsonArray.optString(i));
                }
                // 弹窗在 onCreate 里读取订单号和支付方式，每笔订单用新的弹窗
                AppPayDialog.DestoryInstance();
                // Because DestoryInstance has just cleared the old dialog, this getInstance call
                // builds a new AppPayDialog tied to this activity.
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

    public void alipayUseApp(final Activity activity, final String params) {
        // 支付宝 SDK 的 payV2 会阻塞，须在子线程调用；结果以事件 101 交给支付弹窗
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The params string and the true flag go straight to PayTask; the returned map
                // holds the SDK's result fields unparsed.
                Map<String, String> result = new PayTask(activity).payV2(params, true);
                EventHandler.getInstance().post(101, result);
            }
        }).start();
    }

    public void wxpayUseApp(String appid, String partnerid, String prepayid, String package_name, String noncestr, String timestamp, String sign) {
        // A fresh API object is made for each payment, using the appid from the server reply, and
        // is registered before the request is sent.
        IWXAPI api = WXAPIFactory.createWXAPI(GFSDKPlugin.getInstance().getApplicationContext(), appid);
        api.registerApp(appid);
        PayReq req = new PayReq();
        req.appId = appid;
        req.partnerId = partnerid;
        req.prepayId = prepayid;
        req.packageValue = package_name;
        req.nonceStr = noncestr;
        req.timeStamp = timestamp;
        req.sign = sign;
        // Nothing is returned here; the outcome of the WeChat payment is not routed back through
        // this method.
        api.sendReq(req);
    }






}
