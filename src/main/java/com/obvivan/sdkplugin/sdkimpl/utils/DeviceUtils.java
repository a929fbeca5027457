/*
 * Static reads of device identifiers. The Android id, the MAC address and the user agent fall back
 * to "" rather than returning null or throwing; the model is returned as Build gives it.
 */
package com.obvivan.sdkplugin.sdkimpl.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.webkit.WebSettings;

import java.net.NetworkInterface;
import java.util.Collections;

public class DeviceUtils {

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        // ANDROID_ID can come back null, which is mapped to "".
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The MAC address of wlan0 (read from the network interfaces, as Android 6 and later hide it
     * from WifiManager), or "".
     */
    public static String getMacMoreThanM() {
        try {
            // Only the interface named wlan0 (compared ignoring case) is used, and the first match
            // returns. If getNetworkInterfaces gives null, Collections.list throws, and the catch
            // below returns "".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                byte[] mac = ni.getHardwareAddress();
                // If wlan0 has no hardware address, the method returns "" without looking further.
                if (mac == null) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // Each byte becomes two upper-case hex digits and a colon. For example, bytes
                    // 0x0A and 0xFF give "0A:FF:", and the trailing colon is removed below to give
                    // "0A:FF".
                    sb.append(String.format("%02X:", b));
                }
                // The guard covers an empty address, where there is no colon to delete.
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getUserAgent(Context context) {
        try {
            // Gives the WebView's default user agent; if that throws, it falls back to the
            // http.agent system property, or "" when that is unset.
            return WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            return System.getProperty("http.agent", "");
        }
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }
}
