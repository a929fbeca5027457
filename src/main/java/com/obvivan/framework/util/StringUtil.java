/*
 * Small string helpers: an emptiness test, and a JSON parse that turns any failure into a logged
 * null.
 */
package com.obvivan.framework.util;

import android.util.Log;

import org.json.JSONObject;

public class StringUtil {
    
    public final static String STATISTICSHARENAME = "statistic_setting";
    public final static String KEY_NEWINSTALL = "key_newinstall";
    
    /**
     * 判断字符串是否为空
     */
    public static boolean isEmpty(String str) {
        // Only null and a length of zero count as empty, so " " returns false.
        if (str == null) {
            return true;
        }
        if (str.length() == 0) {
            return true;
        }
        return false;
    }
    
    /**
     * 将json字符串解析成json对象
     */
    public static JSONObject toJSON(String srcJson) {
        JSONObject jsonObj = null;
        // Any exception from parsing is caught and logged along with the input, so callers must
        // check the result for null.
        try {
            jsonObj = new JSONObject(srcJson);
        } catch (Exception e) {
            Log.e("StringUtil", "to json fail 【"+srcJson+"】"+e);
        }
        return jsonObj;
    }
}
