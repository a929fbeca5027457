/*
 * Keeps a process-wide, synchronized set of order numbers whose payment has been reported, keyed
 * by the trimmed number so " A1" and "A1" match.
 */
package com.obvivan.sdk.api;

import android.text.TextUtils;

import java.util.HashSet;

public class OrderManager {
    private static OrderManager sInstance;
    private HashSet<String> uploadedOrder = new HashSet<>();

    private OrderManager() {
    }

    public static synchronized OrderManager getInstance() {
        if (sInstance == null) {
            sInstance = new OrderManager();
        }
        return sInstance;
    }

    public synchronized void setUploaded(String orderNo) {
        if (!TextUtils.isEmpty(orderNo)) {
            uploadedOrder.add(orderNo.trim());
        }
    }

    public synchronized boolean isUploaded(String orderNo) {
        if (!TextUtils.isEmpty(orderNo)) {
            return uploadedOrder.contains(orderNo.trim());
        }
        // Null or empty numbers count as uploaded, so polling for them stops at once.
        return true;
    }
}
