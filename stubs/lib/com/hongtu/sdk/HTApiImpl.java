// Stand-in for the HongTu channel SDK (com.hongtu.sdk), a vendor sign-in and billing SDK that
// cannot be had: only the members the platform code calls, with plain behaviour (see HTApiImpl).
package com.hongtu.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The stand-in SDK. It has no screens: init needs an app id and key; login signs in this device's
 * channel user (one uin per process) with a new token; a purchase is answered unpaid; player info
 * is taken; exit is answered "leave". Every answer reaches its observer on the main thread after
 * the call returns. What it was last given is kept for a test to read.
 */
public class HTApiImpl implements IHTApi {

    private boolean mInited = false;
    private String mAppId = "";
    private String mUin = "";
    private String mToken = "";
    private HTBuyParams mLastBuyParams;
    private HTPlayerInfo mLastPlayerInfo;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    HTApiImpl() {
    }

    @Override
    public void initSdk(Activity activity, String appId, String appKey, final IHTInitObsv obsv) {
        final HTInitResult result = new HTInitResult();
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
            mInited = true;
            mAppId = appId;
            result.mInitErrCode = 0;
        } else {
            result.mInitErrCode = -1;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (obsv != null) {
                    obsv.onInitFinish(result);
                }
            }
        });
    }

    /**
     * Not kept: its events are logouts started from the SDK's own screens, which the stand-in does
     * not have.
     */
    @Override
    public void setSDKInnerEventObserver(IHTInnerEventObsv obsv) {
    }

    @Override
    public void login(Context context, final IHTUserObsv obsv) {
        final HTUserResult result = new HTUserResult();
        if (mInited) {
            if (TextUtils.isEmpty(mUin)) {
                mUin = mAppId + "_" + Math.abs(UUID.randomUUID().getMostSignificantBits() % 100000000L);
            }
            mToken = UUID.randomUUID().toString().replace("-", "");
            result.mErrCode = 0;
        } else {
            result.mErrCode = -1;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                obsv.onFinish(result);
            }
        });
    }

    @Override
    public String getLoginUin() {
        return mUin;
    }

    @Override
    public String getLoginToken() {
        return mToken;
    }

    @Override
    public void buy(HTBuyParams params, final IHTBuyObsv obsv) {
        mLastBuyParams = params;
        final HTBuyResult result = new HTBuyResult();
        result.mResultCode = -1;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                obsv.onPayFinish(result);
            }
        });
    }

    /**
     * Ends the session: the next login gets a new token. The uin stays this device's user.
     */
    @Override
    public void logout() {
        mToken = "";
    }

    @Override
    public void exit(final IHTExitObsv obsv) {
        final HTExitResult result = new HTExitResult();
        result.mResultCode = 1;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                obsv.onExitFinish(result);
            }
        });
    }

    @Override
    public void uploadPlayerInfo(HTPlayerInfo info, final IHTUploadPlayerInfoObsv obsv) {
        mLastPlayerInfo = info;
        final HTUploadPlayerInfoResult result = new HTUploadPlayerInfoResult();
        result.mResultCode = 0;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                obsv.onUploadFinish(result);
            }
        });
    }

    public HTBuyParams getLastBuyParams() {
        return mLastBuyParams;
    }

    public HTPlayerInfo getLastPlayerInfo() {
        return mLastPlayerInfo;
    }
}
