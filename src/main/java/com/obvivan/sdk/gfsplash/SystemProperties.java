/*
 * Reads Android system properties: it looks up the hidden android.os.SystemProperties class and
 * calls its get(String) through reflection. getInstance hands out one shared object with no state,
 * and DeviceBrandTools relies on it.
 */
package com.obvivan.sdk.gfsplash;

import java.lang.reflect.Method;

/**
 * 读取系统属性（android.os.SystemProperties 为隐藏类，通过反射调用）
 */
public class SystemProperties {

    private static SystemProperties instance;

    public static SystemProperties getInstance() {
        if (instance == null) {
            instance = new SystemProperties();
        }
        return instance;
    }

    /**
     * The property's value, or "" when it is unset or cannot be read.
     */
    public String get(String key) {
        // Any failure, such as a missing class or method, denied access or an error inside the
        // call, ends in the catch, so callers never see an exception. The class and the method are
        // looked up again on every call.
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            String value = (String) get.invoke(null, key);
            return value == null ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }
}
