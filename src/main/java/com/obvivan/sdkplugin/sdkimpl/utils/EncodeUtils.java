/*
 * Wraps Base64 decoding so that a decoder error becomes null.
 */
package com.obvivan.sdkplugin.sdkimpl.utils;

import android.util.Base64;

public class EncodeUtils {

    /**
     * The decoded bytes, or null when the text is not Base64.
     */
    public static byte[] base64Decode(String str) {
        try {
            // The decoder throws IllegalArgumentException on bad input, and the catch turns any
            // exception into null, so callers must check for null.
            return Base64.decode(str, Base64.DEFAULT);
        } catch (Exception e) {
            return null;
        }
    }
}
