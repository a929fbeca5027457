// Stand-in for PayTask of Alipay's app-payment SDK, which cannot be had here. It opens no payment
// app and answers every order as not paid: resultStatus 6001 (the payer left without paying),
// unless a test's own call (answerNext) gives the status of the next answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static String sNextStatus;

    public PayTask(Activity activity) {
    }

    /** For tests: the resultStatus of the next payV2 answer only. */
    public static synchronized void answerNext(String resultStatus) {
        sNextStatus = resultStatus;
    }

    /**
     * Returns at once without showing anything; Alipay's payV2 blocks its thread until the payer
     * finishes or leaves.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        String status;
        synchronized (PayTask.class) {
            status = sNextStatus == null ? "6001" : sNextStatus;
            sNextStatus = null;
        }
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", status);
        result.put("memo", "9000".equals(status) ? "" : "not paid: no payment app here");
        result.put("result", "");
        return result;
    }
}
