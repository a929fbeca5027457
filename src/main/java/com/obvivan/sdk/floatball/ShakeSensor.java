/*
 * Detects a hard shake from accelerometer readings and reports it to one OnShakeListener, at most
 * once per second. register attaches this object to the default accelerometer and unregister
 * detaches it; onSensorChanged only receives readings between the two calls. mLastShakeTime
 * carries the debounce from one reading to the next. vibrate is independent and can give haptic
 * feedback from inside the listener.
 */
package com.obvivan.sdk.floatball;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * 摇一摇：监听加速度传感器，用力摇动手机时回调 OnShakeListener。
 * <p>
 * A shake is an acceleration of more than SHAKE_G_FORCE times gravity; shakes closer together than
 * SHAKE_INTERVAL_MS count once. Listening runs only between register and unregister.
 */
public class ShakeSensor implements SensorEventListener {
    /**
     * Compared against the magnitude of acceleration in units of g, which is about 1 at rest.
     */
    private static final float SHAKE_G_FORCE = 2.5f;
    /**
     * Minimum gap between two reported shakes, so the several strong readings of one shake count
     * once.
     */
    private static final long SHAKE_INTERVAL_MS = 1000;
    private static final long VIBRATE_MS = 200;

    private final SensorManager mSensorManager;
    private OnShakeListener mListener;
    /**
     * Wall-clock time of the last reported shake; it is 0 until the first one, so the first strong
     * reading always passes.
     */
    private long mLastShakeTime;

    public ShakeSensor(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        mListener = listener;
    }

    /**
     * Does nothing on a device without an accelerometer.
     */
    public void register() {
        if (mSensorManager == null) {
            return;
        }
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void unregister() {
        if (mSensorManager != null) {
            // Removes this listener from every sensor it was registered with.
            mSensorManager.unregisterListener(this);
        }
    }

    /**
     * A short vibration, e.g. to tell the player a shake was taken. Needs the VIBRATE permission.
     */
    public void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        // VibrationEffect exists only from API 26; older devices use the duration-only call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(VIBRATE_MS, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(VIBRATE_MS);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only the accelerometer is registered.
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        // About 1 at rest, whatever way the phone lies.
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        if (gForce <= SHAKE_G_FORCE) {
            return;
        }
        long now = System.currentTimeMillis();
        // Example: strong readings at 1000 ms and 1600 ms report only once, because the 1600 ms
        // one is dropped without moving mLastShakeTime; a reading at 2100 ms then reports again.
        if (now - mLastShakeTime < SHAKE_INTERVAL_MS) {
            return;
        }
        // Stamped before the callback, so the debounce applies even when no listener is set.
        mLastShakeTime = now;
        if (mListener != null) {
            mListener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnShakeListener {
        void onShake();
    }
}
