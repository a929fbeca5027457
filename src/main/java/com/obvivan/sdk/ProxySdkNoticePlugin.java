/*
 * Shows the notice screen after login when the channel config turns notices on. initSuccessData
 * reads that config from GfSDKConfig and sets NoticeConfig.isNotice. login opens NoticeActivity
 * only after that has run, and only if no notice is showing yet.
 */
package com.obvivan.sdk;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.framework.plugin.IPublicPlugin;
import com.obvivan.framework.plugin.notice.NoticeConfig;
import com.obvivan.sdk.ui.activity.NoticeActivity;
import com.obvivan.sdkplugin.GFSDKPlugin;

import org.json.JSONObject;

public class ProxySdkNoticePlugin extends IPublicPlugin {
    JSONObject noticeData = null;

    @Override
    public void initSuccessData(JSONObject data) {
        super.initSuccessData(data);
        // The flag comes from the shared GfSDKConfig copy, not the data argument; a missing
        // is_notice reads as 0, so notices stay off.
        noticeData = GfSDKConfig.OBVIVAN_CHANNEL_PACKAGE_CONFIGDATA;
        NoticeConfig.isNotice = noticeData.optInt("is_notice") == 1;
    }

    @Override
    public void loginstart() {
        super.loginstart();
    }




    @Override
    public void login() {
        super.login();
        // noticeData stays null until initSuccessData runs, so a login before init shows nothing.
        if (noticeData != null) {
            if (NoticeConfig.isNotice) {
                if (!NoticeConfig.isNoticeShow) {
                    NoticeActivity.start(GFSDKPlugin.getInstance().getActivity());
                }
            }
        }
    }


}
