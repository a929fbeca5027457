/*
 * Polls the server for one order's payment state on a widening schedule and reports a confirmed
 * payment to statistics. doInBackground only schedules the checks on the main-thread handler and
 * returns. Each scheduled check calls Api.checkOrderState. The first response with a non-empty
 * paid_at marks the order uploaded in OrderManager and sends the payment event. The per-task stop
 * flag and OrderManager's shared set together make every later check return early.
 */
package com.obvivan.sdk.api;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obvivan.framework.plugin.GfStatistics;
import com.obvivan.sdk.utils.Logger;
import com.obvivan.sdkplugin.sdkimpl.api.Api;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckOrderStateTask extends AsyncTask<String, Integer, Boolean> {
    /**
     * Bound to the main looper, so every delayed check starts on the UI thread, not on the
     * AsyncTask worker.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    private boolean stop = false;


    @Override
    protected Boolean doInBackground(String... params) {
        // Only the first argument is used, as the order number.
        startLoop(params[0]);
        return true;
    }

    private void startLoop(String orderNo) {
        try {
            int[] waitTimeList = new int[]{30000, 60000, 60000, 60000, 60000, 300000, 300000, 600000}; // 迭代周期单位 ms
            int total = 0;
            for (int i = 0; i < waitTimeList.length; i++) {
                // This test runs while scheduling, all in one quick pass, so it ends the loop only
                // if the order is already uploaded or its number is empty (which OrderManager
                // treats as uploaded).
                if (isUploaded(orderNo)) {
                    break;
                }
                int waitTime = waitTimeList[i];
                // Delays add up, so checks fire at 30 s, 90 s, 150 s, 210 s, 270 s, 570 s, 870 s
                // and 1470 s after scheduling.
                total = total + waitTime;
                Logger.log("CheckOrderStateTask wait " + total + " " + orderNo);
                final int finalI = i;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Only the eighth and last check is flagged, so an order still unpaid
                        // there ends polling.
                        checkOrderState(orderNo, finalI == waitTimeList.length - 1);
                    }
                }, total);
            }
        } catch (Exception e) {
            Logger.log(e.getMessage());
        }
    }

    private void checkOrderState(final String orderNo, final boolean isLastTry) {
        if (isUploaded(orderNo)) {
            Logger.log("checkOrderState isUploaded=" + isUploaded(orderNo));
            return;
        }
        Api.checkOrderState(orderNo, new Api.HttpCallback() {

            @Override
            public void onResponse() {
            }

            @Override
            public void onSuccess(JSONObject data) {
                if (isUploaded(orderNo)) {
                    return;
                }
                String paidAt = data.optString("paid_at");
                boolean isSuccess = !TextUtils.isEmpty(paidAt);
                Logger.log("orderNo=" + orderNo + ", paid_at=" + paidAt + ", stop=" + stop + ", isUploaded="
                        + OrderManager.getInstance().isUploaded(orderNo)
                        + ", isSuccess=" + isSuccess);
                if (isSuccess) {
                    Logger.log("checkOrderState pay success");
                    // Set before uploading so later checks of this task return early.
                    stop = true;
                    uploadPayEvent(orderNo, data, isSuccess);
                } else if (isLastTry) {
                    Logger.log("checkOrderState pay fail");
                    stop = true;
                }

            }

            @Override
            public void onSuccess(JSONArray data) {

            }

            @Override
            public void onFail() {

            }
        });
    }

    private boolean isUploaded(String orderNo) {
        return stop || OrderManager.getInstance().isUploaded(orderNo);
    }

    private void uploadPayEvent(final String orderNo, JSONObject data, boolean isSuccess) {
        // Marked first so checks from any task for the same order skip it afterwards.
        OrderManager.getInstance().setUploaded(orderNo);
        SortedMap<String, String> map = new TreeMap<>();
        map.put("name", data.optString("subject"));
        map.put("num", String.valueOf(1));
        map.put("paymentChannel", data.optString("pay_type"));
        map.put("currency", "¥");
        map.put("isSuccess", "" + isSuccess);
        map.put("isFirstPay", "" + data.optInt("is_first_pay"));
        // Cast truncates toward zero, so "12.9" is reported as 12; a missing or empty amount as 0.
        map.put("amount", "" + (int) data.optDouble("amount", 0));
        map.put("payIsReportMedia", "" + data.optInt("is_report_media"));
        map.put("reportAmount", "" + (int) data.optDouble("report_amount", 0));
        GfStatistics.getInstance().setPayment(map);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        Logger.log("CheckOrderStateTask result=" + aBoolean);
    }
}
