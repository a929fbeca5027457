// Stand-in for the HongTu channel SDK (com.hongtu.sdk), a vendor sign-in and billing SDK that
// cannot be had: only the members the platform code calls, with plain behaviour (see HTApiImpl).
package com.hongtu.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class HTFactory {

    private static HTApiImpl sApi;

    /**
     * Hands the process's one api to the callback, on the main thread after this call returns.
     */
    public static void getHTApi(Activity activity, final HTCallback callback) {
        if (sApi == null) {
            sApi = new HTApiImpl();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCallBack(sApi);
            }
        });
    }
}
