// Stand-in for PayTask of Alipay's app-payment SDK, which cannot be had here. It opens no payment
// app and answers every order as not paid: resultStatus 6001 (the payer left without paying).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("memo", "not paid: no payment app here");
        result.put("result", "");
        return result;
    }
}
