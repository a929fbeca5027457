/*
 * Masks phone numbers for display: digits at both ends stay and the middle is replaced with a mask
 * character. Each public method decides how many digits to keep, and both build the string through
 * the private mask.
 */
package com.obvivan.sdk.utils;

import android.text.TextUtils;

/**
 * 手机号打码显示（只做遮挡，不做加密）。
 */
public class EncryptUtils {

    /**
     * Mainland form: keeps the first 3 and last 4 digits, e.g. "13812345678" gives
     * "138****5678". A number of 7 digits or fewer is masked like encryptNewPhone. withSpace
     * puts a space between the three groups: "138 **** 5678".
     */
    public static String encryptPhone(String phone, char mask, boolean withSpace) {
        // Numbers of 7 or fewer characters use the quarter rule, because keeping 3 + 4 would leave
        // nothing to hide.
        if (TextUtils.isEmpty(phone) || phone.length() <= 7) {
            return encryptNewPhone(phone, mask, withSpace);
        }
        return mask(phone, 3, 4, mask, withSpace);
    }

    /**
     * Any length, for numbers behind a zone code: keeps a quarter of the digits at each end (at
     * least one when there are 3 or more), e.g. "91234567" gives "91****67". Empty or null gives
     * "".
     */
    public static String encryptNewPhone(String phone, char mask, boolean withSpace) {
        if (TextUtils.isEmpty(phone)) {
            return "";
        }
        // Example: 8 characters keep 8/4 = 2 at each end; 3 characters give 0, which is raised to
        // 1, so "123" becomes "1*3"; 1 or 2 characters keep nothing and are fully masked.
        int keep = phone.length() / 4;
        if (keep == 0 && phone.length() >= 3) {
            keep = 1;
        }
        return mask(phone, keep, keep, mask, withSpace);
    }

    private static String mask(String phone, int head, int tail, char mask, boolean withSpace) {
        StringBuilder sb = new StringBuilder();
        // head plus tail must not exceed the length; both public callers guarantee that.
        sb.append(phone, 0, head);
        // A space is added only next to a kept group that is not empty, so a fully masked number
        // gets no spaces.
        if (withSpace && head > 0) {
            sb.append(' ');
        }
        for (int i = head; i < phone.length() - tail; i++) {
            sb.append(mask);
        }
        if (withSpace && tail > 0) {
            sb.append(' ');
        }
        sb.append(phone, phone.length() - tail, phone.length());
        return sb.toString();
    }
}
