/*
 * Keeps one payment plugin and hands pay requests to it. init loads the plugin named by the PAYJAR
 * config entry only when none is held, while setPlugin replaces it every time. So after setPlugin,
 * a later init keeps that plugin. Without a plugin, pay logs the request as an error and drops it.
 */
package com.obvivan.framework.plugin;

import android.util.Log;

import com.obvivan.framework.factory.GfFactory;
import com.obvivan.framework.util.PlatformConfig;
import com.obvivan.sdkplugin.bean.GFPayInfo;

public class GfPay {
    public static String TAG = "GfPay";
    private static GfPay instance;
    private static byte[] lock = new byte[]{};
    private static byte[] lockPlugin = new byte[]{};

    private GfPay() {
    }

    public static GfPay getInstance() {
        if(instance == null) {
            synchronized(lock) {
                if(instance == null) {
                    instance = new GfPay();
                }
            }
        }
        return instance;
    }
    private IPayPlugin payPlugin = null;

    /**
     * 初始化
     */
    public void init() {
        if(payPlugin == null) {
            synchronized(lockPlugin) {
                if(payPlugin == null) {
                    payPlugin = (IPayPlugin) GfFactory.newPlugin(PlatformConfig.getInstance().getData("PAYJAR",""));
                }
            }
        }
        Log.d(TAG, "GfPay init");
    }

    /**
     * 可以动态设置支付计费点
     */
    public void setPlugin(String plugin) {
        synchronized(lockPlugin) {
            payPlugin = ((IPayPlugin)GfFactory.newPlugin(plugin));
        }
        Log.d(TAG, "GfPay setPlugin = " + plugin);
    }

    /**
     * 默认支付
     */
    public void pay(GFPayInfo data) {
        // Reading the field once into a local makes the null check and the call use the same
        // object, even if setPlugin swaps the field in between.
        IPayPlugin payPlugin = this.payPlugin;
        if(payPlugin != null) {
            payPlugin.pay(data);
        } else {
            Log.e(TAG, "no instance for payplugin = " + data);
        }
    }
}
