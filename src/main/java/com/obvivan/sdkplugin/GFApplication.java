/*
 * Forwards the application's base-context attach and its creation to the GFSDKPlugin singleton,
 * each after the framework's own super call.
 */
package com.obvivan.sdkplugin;

import android.app.Application;
import android.content.Context;

public class GFApplication extends Application {

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        GFSDKPlugin.getInstance().attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        GFSDKPlugin.getInstance().applicationOnCreate(this);
    }
}
