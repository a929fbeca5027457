/*
 * Checks connectivity through the active network reported by ConnectivityManager. If any piece is
 * missing (no Context, no service or no active network), the answer is false.
 */
package com.obvivan.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接检查
 */
public class NetworkUtils {

    /**
     * True when the device has an active, connected network.
     */
    public static boolean isNetConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // isConnected is false while a network is still connecting, so that state counts as
        // offline.
        return info != null && info.isConnected();
    }
}
