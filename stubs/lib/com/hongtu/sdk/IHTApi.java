// Stand-in for the HongTu channel SDK (com.hongtu.sdk), a vendor sign-in and billing SDK that
// cannot be had: only the members the platform code calls, with plain behaviour (see HTApiImpl).
package com.hongtu.sdk;

import android.app.Activity;
import android.content.Context;

public interface IHTApi {

    void initSdk(Activity activity, String appId, String appKey, IHTInitObsv obsv);

    void setSDKInnerEventObserver(IHTInnerEventObsv obsv);

    void login(Context context, IHTUserObsv obsv);

    String getLoginUin();

    String getLoginToken();

    void buy(HTBuyParams params, IHTBuyObsv obsv);

    void logout();

    void exit(IHTExitObsv obsv);

    void uploadPlayerInfo(HTPlayerInfo info, IHTUploadPlayerInfoObsv obsv);
}
