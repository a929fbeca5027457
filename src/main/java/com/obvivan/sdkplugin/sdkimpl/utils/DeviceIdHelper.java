/*
 * Gets the IMEI in two steps. requestDeviceId answers at once if READ_PHONE_STATE is already
 * granted; otherwise it asks for the permission. The activity must then pass its
 * onRequestPermissionsResult here, and only that call answers the listener.
 */
package com.obvivan.sdkplugin.sdkimpl.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.obvivan.framework.util.GfUtils;

/**
 * Asks for the phone-state permission and reports the device's IMEI ("" when there is none).
 */
public class DeviceIdHelper {

    /**
     * Only permission results carrying this code are handled, so the activity can pass every
     * result through here.
     */
    public static final int REQUEST_CODE = 10086;

    public interface Listener {
        void onGetDeviceId(String deviceId);
    }

    private final Listener mListener;

    public DeviceIdHelper(Listener listener) {
        mListener = listener;
    }

    public void requestDeviceId(Activity activity) {
        // Activity.checkSelfPermission and requestPermissions exist only from API 23.
        if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            mListener.onGetDeviceId(GfUtils.getImei(activity, "imei1"));
        } else {
            // The listener is not called on this path; the answer arrives only through
            // onRequestPermissionsResult.
            activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // Only the first result is checked, since only one permission is requested. A null or
        // empty array, as from an interrupted request, counts as denied.
        boolean granted = grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // A denial reports "" to the listener instead of an IMEI.
        mListener.onGetDeviceId(granted ? GfUtils.getImei(activity, "imei1") : "");
    }
}
