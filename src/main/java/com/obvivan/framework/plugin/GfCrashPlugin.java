/*
 * Forwards crash-reporting calls to a single ICrashPlugin kept in a static field. The first
 * getInstance call builds the singleton and, still holding lock, loads the plugin under a fixed
 * name through initPlugin. initPlugin loads only while the field is null, so a later call with
 * another name returns the plugin already held. While the field is null, initCreash,
 * setUserSceneTag and setUserId do nothing.
 */
package com.obvivan.framework.plugin;

import android.content.Context;
import android.util.Log;

import com.obvivan.framework.factory.GfFactory;

/**
 * 描述: 崩溃相关的
 */
public class GfCrashPlugin {
    public static String TAG = "GfCrashPlugin";
   private static GfCrashPlugin instance;
   private static byte[] lock = new byte[]{};
   private static byte[] lockPlugin = new byte[]{};

    public static GfCrashPlugin getInstance() {
        if(instance == null) {
            synchronized(lock) {
                if(instance == null) {
                    instance = new GfCrashPlugin();
                    //插件初始化 这个插件名是先写死的
                    initPlugin("com.obvivan.plugin.stacrash.tencentcrash");
                }
            }
        }
        return instance;
    }
    private static ICrashPlugin crashPlugin = null;
    
    public void initCreash(Context context) {
        if(crashPlugin != null) {
            crashPlugin.initCreash(context);
        }
    }


    public void setUserSceneTag(int userSceneTag) {
        if(crashPlugin != null) {
            crashPlugin.setUserSceneTag(userSceneTag);
        }
    }

    public void setUserId(String userId) {
        if(crashPlugin != null) {
            crashPlugin.setUserId(userId);
        }
    }
    public static ICrashPlugin initPlugin(String pluginName){
        //插件初始化
        if(crashPlugin == null) {
            synchronized(lockPlugin) {
                if(crashPlugin == null) {
                    // The cast throws ClassCastException if the factory returns something that is
                    // not an ICrashPlugin.
                    crashPlugin = (ICrashPlugin) GfFactory.newPlugin(pluginName);
                }
            }
        }
        Log.d(TAG, "ICrashPlugin init");
        return crashPlugin;
    }
}
