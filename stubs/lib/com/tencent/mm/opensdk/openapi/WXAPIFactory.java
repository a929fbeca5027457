// Stand-in for WXAPIFactory of WeChat's open SDK, which cannot be had here. Its IWXAPI reaches no
// WeChat app: no request is sent (sendReq answers false), so no order gets paid.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                // Always false in this stub, whereas the real call registers the app id with
                // WeChat.
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }
        };
    }
}
