/*
 * A started service that drives a repeating loop on a main-thread Handler. Each beat reads the
 * static GfSDKConfig.setGameRoleInfo and, when it is set, sends it through ObviVanSDK. Every start
 * cancels any pending beat and schedules the first one a full interval later. onDestroy removes
 * the beat so the loop stops.
 */
package com.obvivan.sdkplugin.sdkimpl.utils;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.sdk.ObviVanSDK;

/**
 * The role-info heartbeat: while a role is stored (GFSDKPlugin.setGameRoleInfo), it is sent to the
 * server again at each interval.
 */
public class GFGameRoleInfoAlarmService extends Service {

    /**
     * 5 * 60 * 1000 = 300000 ms between beats.
     */
    public static final long INTERVAL_MS = 5 * 60 * 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mBeat = new Runnable() {
        @Override
        public void run() {
            // The stored role is read again on every beat, so clearing it stops the sends while
            // the loop keeps rescheduling itself.
            if (GfSDKConfig.setGameRoleInfo != null) {
                ObviVanSDK.getInstance().setGameRoleInfo(GfSDKConfig.setGameRoleInfo);
            }
            mHandler.postDelayed(this, INTERVAL_MS);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing the pending beat first stops repeated startService calls from stacking several
        // loops.
        mHandler.removeCallbacks(mBeat);
        mHandler.postDelayed(mBeat, INTERVAL_MS);
        // The system may recreate the service after killing it, and onStartCommand then schedules
        // the beat again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mBeat);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service can only be started, not bound.
        return null;
    }
}
