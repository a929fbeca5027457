/*
 * Builds objects from a class name by reflection and returns null instead of throwing. newPlugin
 * looks for a constructor that takes one Activity and passes it the current activity, which it
 * gets from the SDK plugin singleton by reflection. If that fails, it falls back to
 * newPluginNoParam. newPluginContext passes a Context the caller supplies. Each method logs a
 * failure under TAG and returns null.
 */
package com.obvivan.framework.factory;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class GfFactory {
    public static String TAG = "GfFactory";

    public GfFactory() {
    }

    /**
     * A failed activity lookup does not stop construction: the constructor then runs with a null
     * activity. Only failures to find or run the Activity constructor reach the no-argument
     * fallback.
     */
    public static Object newPlugin(String className) {
        try {
            Class pluginClass = Class.forName(className);
            if (pluginClass != null) {
                // Only a constructor with exactly one Activity parameter matches. If there is
                // none, a NoSuchMethodException is thrown and handled by the fallback path below.
                Constructor constructor = pluginClass.getDeclaredConstructor(new Class[]{Activity.class});
                Activity activity = null;
                try {
                    // Look up the current activity through the SDK plugin singleton via reflection
                    Class<?> sdkPluginClass = Class.forName("com.obvivan.sdkplugin.GFSDKPlugin");
                    Method getInstance = sdkPluginClass.getMethod("getInstance");
                    Object sdkPlugin = getInstance.invoke(null);
                    Method getActivity = sdkPluginClass.getMethod("getActivity");
                    activity = (Activity) getActivity.invoke(sdkPlugin);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The activity is still null here if the reflective lookup above threw.
                return constructor.newInstance(new Object[]{activity});
            }
        } catch (Exception e) {
            Log.e(TAG, "GfFactory: fail to new Plugin =" + className);
            // With a null className, Class.forName has already thrown, so a retry would fail the
            // same way and is skipped.
            if (className != null) {
                try {
                    return newPluginNoParam(className);
                } catch (Exception e2) {
                    Log.e(TAG, "GfFactory: fail2 to new Plugin = " + className);
                }
            }
        }

        return null;
    }

    /**
     * Returns null if the class or a constructor with a single Context parameter cannot be found
     * or invoked. The context is passed through as given.
     */
    public static Object newPluginContext(String className, Context context) {
        try {
            Class pluginClass = Class.forName(className);
            if (pluginClass != null) {
                Constructor constructor = pluginClass.getDeclaredConstructor(new Class[]{Context.class});
                return constructor.newInstance(new Object[]{context});
            }
        } catch (Exception e) {
            Log.e(TAG, "GfFactory: fail to new Plugin = " + className);
        }

        return null;
    }

    // Creates a plugin object through its no-argument constructor
    public static Object newPluginNoParam(String className) {
        try {
            Class pluginClass = Class.forName(className);
            if (pluginClass != null) {
                // Needs a declared no-argument constructor; otherwise the exception is logged and
                // the method returns null.
                Constructor constructor = pluginClass.getDeclaredConstructor();
                return constructor.newInstance(new Object[]{});
            }
        } catch (Exception e) {
            Log.e(TAG, "GfFactory: fail3 to new Plugin = " + className);
        }

        return null;

    }
}
