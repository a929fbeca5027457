// Stand-in for IpaynowPlugin of the NowPay (现在支付) app-payment SDK, which cannot be had here. It
// opens no payment app, so no order gets paid.
package com.ipaynow.plugin.api;

import android.content.Context;

public class IpaynowPlugin {
    private static IpaynowPlugin sInstance;

    public static synchronized IpaynowPlugin getInstance() {
        if (sInstance == null) {
            sInstance = new IpaynowPlugin();
        }
        return sInstance;
    }

    public IpaynowPlugin init(Context context) {
        return this;
    }

    public void pay(String preSignStr) {
    }
}
