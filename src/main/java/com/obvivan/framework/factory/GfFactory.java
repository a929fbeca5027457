package com.obvivan.framework.factory;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Creates plugin objects by class name through reflection, returning null instead of throwing when
 * every attempt fails.
 */
public class GfFactory {
    public static String TAG = "GfFactory";

    public GfFactory() {
    }

    /**
     * Prefers a constructor taking an Activity. Any failure, including a missing class or
     * constructor, falls back to the no-argument constructor when the name is non-null.
     */
    public static Object newPlugin(String $canonicalName) {
        try {
            Class $pluginClass = Class.forName($canonicalName);
            if ($pluginClass != null) {
                Constructor $ct = $pluginClass.getDeclaredConstructor(new Class[]{Activity.class});
                Activity mActivity = null;
                try {
                    // Look up the current activity through the SDK plugin singleton via reflection
                    Class<?> mFactory = Class.forName("com.obvivan.sdkplugin.GFSDKPlugin");
                    Method mtGetInstance = mFactory.getMethod("getInstance");
                    Object obj = mtGetInstance.invoke(null);
                    Method mtGetAct = mFactory.getMethod("getActivity");
                    mActivity = (Activity) mtGetAct.invoke(obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If the activity lookup failed, the plugin is still constructed with a null
                // Activity.
                return $ct.newInstance(new Object[]{mActivity});
            }
        } catch (Exception e) {
            Log.e(TAG, "GfFactory: fail to new Plugin =" + $canonicalName);
            if ($canonicalName != null) {
                try {
                    return newPluginNoParam($canonicalName);
                } catch (Exception e2) {
                    Log.e(TAG, "GfFactory: fail2 to new Plugin = " + $canonicalName);
                }
            }
        }

        return null;
    }

    /**
     * Needs a constructor taking exactly a Context. There is no fallback, so any failure logs and
     * returns null.
     */
    public static Object newPluginContext(String $canonicalName, Context $context) {
        try {
            Class $pluginClass = Class.forName($canonicalName);
            if ($pluginClass != null) {
                Constructor $ct = $pluginClass.getDeclaredConstructor(new Class[]{Context.class});
                return $ct.newInstance(new Object[]{$context});
            }
        } catch (Exception e) {
            Log.e(TAG, "GfFactory: fail to new Plugin = " + $canonicalName);
        }

        return null;
    }

    // Creates a plugin object through its no-argument constructor
    public static Object newPluginNoParam(String $canonicalName) {
        try {
            Class $pluginClass = Class.forName($canonicalName);
            if ($pluginClass != null) {
                Constructor $ct = $pluginClass.getDeclaredConstructor();
                return $ct.newInstance(new Object[]{});
            }
        } catch (Exception e) {
            Log.e(TAG, "GfFactory: fail3 to new Plugin = " + $canonicalName);
        }

        return null;

    }
}
