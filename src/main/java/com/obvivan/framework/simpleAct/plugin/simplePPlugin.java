/*
 * Payment plugin that logs the GFPayInfo, shows it in a toast on the SDK's current activity and
 * forwards it to the pay method of the simpleAct singleton. The constructor ignores its activity
 * argument.
 */
package com.obvivan.framework.simpleAct.plugin;

import android.app.Activity;

import com.obvivan.framework.plugin.IPayPlugin;
import com.obvivan.framework.simpleAct.simpleAct;
import com.obvivan.framework.util.ToastUtil;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.bean.GFPayInfo;
import com.obvivan.sdkplugin.sdkimpl.Logger;

/**
 * 常规的支付SDK插件
 */
public class simplePPlugin implements IPayPlugin {

    public simplePPlugin(Activity activity) {
    }

    // 调用支付
    @Override
    public void pay(GFPayInfo info) {
        Logger.log("pay " + info);
        ToastUtil.showToast(GFSDKPlugin.getInstance().getActivity(), "调用支付：" + info);
        simpleAct.getInstance().pay(info);
    }

}
