/*
 * getOAID always returns the unsupported-manufacturer code and never calls the listener, so
 * callers that wait for the callback receive no id.
 */
package com.obvivan.sdkplugin.sdkimpl.utils;

import android.content.Context;

/**
 * The OAID look-up. The vendor OAID SDK it wraps is not part of this build, so it answers as on a
 * device without it: the manufacturer is not supported and no id is reported.
 */
public class MiitHelper {

    /** The OAID SDK's code for an unsupported manufacturer. */
    public static final int INIT_ERROR_MANUFACTURER_NOSUPPORT = 1008611;

    public interface AppIdsUpdater {
        void OnIdsAvalid(String ids);
    }

    public static int getOAID(Context context, AppIdsUpdater listener) {
        return INIT_ERROR_MANUFACTURER_NOSUPPORT;
    }
}
