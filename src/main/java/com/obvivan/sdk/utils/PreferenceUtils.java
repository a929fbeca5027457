/*
 * Keeps one private SharedPreferences file behind a lazily created process-wide singleton and
 * offers typed read and write helpers that fall back to the caller's default. Every helper goes
 * through getSharedPreferences, which opens the file on first use and caches it in sp. Each write
 * commits synchronously and returns whether the commit succeeded, or false when no preferences
 * object is available.
 */
package com.obvivan.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PreferenceUtils {
    private static PreferenceUtils sInstance;
    private SharedPreferences sp;

    /**
     * Synchronized so two threads calling at once cannot each build their own instance.
     */
    public synchronized static PreferenceUtils getInstance() {
        if (sInstance == null) {
            sInstance = new PreferenceUtils();
        }
        return sInstance;
    }


    public SharedPreferences getSharedPreferences(Context context) {
        // Only the first context passed decides which file is opened; later calls return the
        // cached object and ignore their context argument.
        if (sp == null) {
            // Private file "obvivan_preferences"; changing this name loses every stored value.
            sp = context.getSharedPreferences("obvivan_preferences", Context.MODE_PRIVATE);
        }
        return sp;
    }

    public boolean getBoolean(Context context, String key,
                              boolean defValue) {

        boolean value = defValue;
        SharedPreferences pref = getSharedPreferences(context);
        if (pref != null) {
            value = pref.getBoolean(key, defValue);
        }
        return value;
    }

    public boolean setBoolean(Context context, String key,
                              boolean value) {

        SharedPreferences pref = getSharedPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(key, value);
            // commit writes to disk before returning, so the caller gets the real success flag and
            // waits until the write finishes.
            return editor.commit();
        }
        return false;
    }

    public long getLong(Context context, String key, long defValue) {

        long value = defValue;
        SharedPreferences pref = getSharedPreferences(context);
        if (pref != null) {
            value = pref.getLong(key, defValue);
        }
        return value;
    }

    public boolean setLong(Context context, String key,
                           long value) {

        SharedPreferences pref = getSharedPreferences(context);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putLong(key, value);
            return editor.commit();
        }
        return false;
    }

    public boolean setString(Context context, String key,
                             String value) {

        SharedPreferences pref = getSharedPreferences(context);
        // A null or empty key is refused and reported as false. A null value passed to putString
        // removes the key, so a later getString returns the caller's default.
        if (pref != null && !TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(key, value);
            return editor.commit();
        }
        return false;
    }

    /**
     * @param defValue 默认值
     */
    public String getString(Context context, String key, String defValue) {

        SharedPreferences pref = getSharedPreferences(context);
        if (pref != null) {
            return pref.getString(key, defValue);
        }
        return defValue;
    }

    /**
     * Uses a null default, so an absent key yields null.
     */
    public String getString(Context context, String key) {

        return getString(context, key, null);
    }

}
