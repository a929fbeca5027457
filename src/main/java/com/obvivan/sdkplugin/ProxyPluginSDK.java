/*
 * Bridges login, payment, logout, exit and role reporting to the IHTApi obtained from HTFactory,
 * with the game server in between through Api. onCreate stores the activity and asks HTFactory for
 * the API. Until that callback sets mIHTApi, each direct use of it outside its own observers is
 * skipped. Login runs IHTApi.login, exchanges the returned uin and token with the server in
 * unionLogin, and passes the resulting user id and cp token to loginCallback. Payment first asks
 * the server for buy parameters by order number, then doPay turns that JSON into HTBuyParams for
 * IHTApi.buy. Callbacks and the exit listener are kept in fields and read when the asynchronous
 * results arrive.
 */
package com.obvivan.sdkplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.obvivan.framework.util.PlatformConfig;
import com.obvivan.sdk.ObviVanCode;
import com.obvivan.sdkplugin.bean.GFGameRoleInfo;
import com.obvivan.sdkplugin.bean.GFPayInfo;
import com.obvivan.sdkplugin.bean.GFUserInfo;
import com.obvivan.sdkplugin.sdkimpl.Logger;
import com.obvivan.sdkplugin.sdkimpl.api.Api;
import com.hongtu.sdk.HTBuyParams;
import com.hongtu.sdk.HTBuyResult;
import com.hongtu.sdk.HTCallback;
import com.hongtu.sdk.HTExitResult;
import com.hongtu.sdk.HTFactory;
import com.hongtu.sdk.HTInitResult;
import com.hongtu.sdk.HTPlayerInfo;
import com.hongtu.sdk.HTUploadPlayerInfoResult;
import com.hongtu.sdk.HTUserResult;
import com.hongtu.sdk.IHTApi;
import com.hongtu.sdk.IHTBuyObsv;
import com.hongtu.sdk.IHTExitObsv;
import com.hongtu.sdk.IHTInitObsv;
import com.hongtu.sdk.IHTInnerEventObsv;
import com.hongtu.sdk.IHTUploadPlayerInfoObsv;
import com.hongtu.sdk.IHTUserObsv;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProxyPluginSDK {

    public String TAG = ProxyPluginSDK.class.getSimpleName();

    private static ProxyPluginSDK instance = null;

    /**
     * Set only in onCreate. It is used to initialise the API and, in mUserObsv, as the activity
     * handed to unionLogin, rather than the activity passed to login.
     */
    private Activity gameActivity;

    private String currentUserId = "";
    private boolean mIsInitSuc = false;
    private IHTApi mIHTApi;

    private GFCallback<GFUserInfo> loginCallback;
    private GFCallback<String> logoutCallback;
    private GFCallback<GFPayInfo> payCallback;
    private GFExitListener mGFExitListener;

    /**
     * Only error code 0 continues; any other code ends with no callback to the game. The uin and
     * token are read from the API after the result, not from the result object.
     */
    private IHTUserObsv mUserObsv = new IHTUserObsv() {
        @Override
        public void onFinish(HTUserResult result) {
            if (result.mErrCode == 0) {
                String uin = mIHTApi.getLoginUin();   //获取用户id
                String token = mIHTApi.getLoginToken();  //获取token
                unionLogin(gameActivity, uin, token);
            }
        }
    };

    private IHTInitObsv mInitObsv = new IHTInitObsv() {
        @Override
        public void onInitFinish(HTInitResult result) {
            Log.i(TAG, "HTSDKInitResult mInitErrCode: "
                    + result.mInitErrCode);
            if (result.mInitErrCode == 0) {
                mIsInitSuc = true;
            }
        }
    };

    private IHTExitObsv mExitObsv = new IHTExitObsv() {
        @Override
        public void onExitFinish(HTExitResult result) {
            // Only result code 1 reaches the game's onExit; any other code leaves the listener
            // uncalled.
            if (result.mResultCode == 1) {
                if (mGFExitListener != null) {
                    mGFExitListener.onExit();
                }
            }
        }
    };

    private IHTBuyObsv mPayObsv = new IHTBuyObsv() {
        @Override
        public void onPayFinish(HTBuyResult result) {
        }
    };
    /**
     * Only logs whether the upload succeeded; nothing is reported to the game.
     */
    private IHTUploadPlayerInfoObsv mUploadPlayerInfoObsv = new IHTUploadPlayerInfoObsv() {
        @Override
        public void onUploadFinish(HTUploadPlayerInfoResult result) {
            if (result.mResultCode == 0) {
                Log.d(TAG, "上报数据回调:" + "成功");
            } else {
                Log.d(TAG, "上报数据回调:" + "失败");
            }
        }
    };

    private ProxyPluginSDK() {
    }

    /**
     * There is no locking, so the first call should happen on a single thread.
     */
    public static ProxyPluginSDK getInstance() {
        if (instance == null) {
            instance = new ProxyPluginSDK();
        }
        return instance;
    }

    //----------------------------SDK Implement begin-------------------------------------

    public void attachBaseContext(Context base) {

    }

    public void init(Context context) {

    }

    public void applicationOnCreate(Context context) {
        init(context);
    }

    public void init() {

    }

    public void onStart(final Activity activity) {

    }

    public void onCreate(final Activity activity) {
        gameActivity = activity;
        // gameActivity must be set first, because initSDK and the factory callback both read the
        // field.
        initSDK();
    }

    private void initSDK() {
        //---调用HTFactory的getHTApi获取Api--------------------------------------
        final String unionHongTuAppid = PlatformConfig.getInstance().getData("HH_UNION_HongTu_APP_ID", "");
        // Both values come from PlatformConfig, fall back to an empty string when missing, and are
        // passed unchanged to initSdk.
        final String unionHongTuAppkey = PlatformConfig.getInstance().getData("HH_UNION_HongTu_APPKEY", "");

        // The API arrives asynchronously. A null api leaves mIHTApi null, so login, buy, exit and
        // uploads keep being skipped.
        HTFactory.getHTApi(
                gameActivity,
                new HTCallback() {

                    @Override
                    public void onCallBack(IHTApi api) {
                        mIHTApi = api;

                        if (mIHTApi != null) {
                            //初始化
                            mIHTApi.initSdk(gameActivity, unionHongTuAppid,
                                    unionHongTuAppkey, mInitObsv);

                            //-----注册SDK内部事件观察者------------------------------------------
                            mIHTApi.setSDKInnerEventObserver(new IHTInnerEventObsv() {
                                // A logout started inside the SDK is reported to the game as
                                // LOGOUT_SUCCESS with empty data.
                                @Override
                                public void onSdkLogout() {
                                    //登出回调
                                    Log.d(TAG, "sdk登出回调:登录成功");
                                    if (logoutCallback != null) {
                                        logoutCallback.callback(ObviVanCode.LOGOUT_SUCCESS, "");
                                    }
                                }
                            });
                        }
                    }
                });
    }


    /**
     * Each setter replaces the stored callback. Passing null silences that kind of result, because
     * every use checks for null.
     */
    public void setLoginCallback(GFCallback<GFUserInfo> loginCallback) {
        this.loginCallback = loginCallback;
    }

    public void setLogoutCallback(GFCallback<String> logoutCallback) {
        this.logoutCallback = logoutCallback;
    }

    public void setPayCallback(GFCallback<GFPayInfo> payCallback) {
        this.payCallback = payCallback;
    }

    public void login(final Activity activity) {

        // Before the API callback has arrived this does nothing and the game gets no callback. The
        // application context is used for the SDK login call.
        if (mIHTApi != null) {
            //注册用户观察者并且调用登陆接口
            mIHTApi.login(activity.getApplicationContext(), mUserObsv);
        }

    }

    /**
     * Sends the uin and token as a JSON string to Api.unionlogin under a fixed channel name. On
     * success, user_id and cp_token from the response become the GFUserInfo; optString yields an
     * empty string for a missing key.
     */
    private void unionLogin(final Activity activity, String uin, String token) {
        // JSONObject.put can throw JSONException. Any exception here is reported to the game as a
        // logout, the same as a failed server call.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("game_uin", uin);
            jsonObject.put("game_token", token);
            Api.unionlogin("hongtu", jsonObject.toString(), new Api.HttpCallback() {
                @Override
                public void onResponse() {

                }

                @Override
                public void onSuccess(final JSONObject data) {
                    if (loginCallback != null) {
                        GFUserInfo info = new GFUserInfo(data.optString("user_id"), data.optString("cp_token"));
                        loginCallback.callback(ObviVanCode.LOGIN_SUCCESS, info);
                        Logger.log("loginCallback=" + loginCallback + " userId=" + info.userId);
                    }
                }

                @Override
                public void onSuccess(JSONArray data) {

                }

                // A failed server login reaches the game through the logout callback as
                // LOGOUT_SUCCESS; the login callback is not called.
                @Override
                public void onFail() {
                    if (logoutCallback != null) {
                        logoutCallback.callback(ObviVanCode.LOGOUT_SUCCESS, "");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (logoutCallback != null) {
                logoutCallback.callback(ObviVanCode.LOGOUT_SUCCESS, "");
            }
        }
    }

    public void pay(final Activity activity, final GFPayInfo info) {

        // Only a JSONObject success leads on to doPay. Failure and array responses make no
        // callback to the game.
        Api.unionpay("hongtu", info.getOrderNo(), new Api.HttpCallback() {
            @Override
            public void onResponse() {

            }

            @Override
            public void onSuccess(JSONObject data) {
                doPay(activity, data);
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onSuccess(JSONArray data) {

            }
        });
    }

    /**
     * Each field is read from the server JSON with a default. Example: {"mItemPrice":6} gives
     * price 6.0f, count 1, mRate 0 and empty strings for the text fields.
     */
    private void doPay(Activity mCurrentActivity, JSONObject params) {
        HTBuyParams mBuyParams = new HTBuyParams();
        mBuyParams.mItemName = params.optString("mItemName", "");
        mBuyParams.mPaymentDes = params.optString("mPaymentDes", "");
        // optDouble without a fallback returns NaN for a missing key, and the float cast keeps it
        // NaN.
        mBuyParams.mItemPrice = (float) params.optDouble("mItemPrice");
        mBuyParams.mItemCount = params.optInt("mItemCount", 1);
        mBuyParams.mSerialNumber = params.optString("mSerialNumber", "");
        mBuyParams.mCurrentActivity = mCurrentActivity;
        mBuyParams.mItemId = params.optString("mItemId", "");
        mBuyParams.mReserved = params.optString("mReserved", "");
        mBuyParams.mPlayerId = params.optString("mPlayerId", "");
        mBuyParams.mPlayerNickName = params.optString("mPlayerNickName", "");
        mBuyParams.mServerId = params.optString("mServerId", "");
        mBuyParams.mServerName = params.optString("mServerName", "");
        mBuyParams.mRate = params.optInt("mRate");

        Log.e(TAG, mBuyParams.mReserved);

        mBuyParams.checkIsValid(mCurrentActivity);

        if (mIHTApi != null) {
            mIHTApi.buy(mBuyParams, mPayObsv);
        }
    }

    /**
     * The logout callback fires even when mIHTApi is null, so the game is told it is logged out
     * whether or not the SDK call ran.
     */
    public void logout(final Activity activity) {
        if (mIHTApi != null) {
            mIHTApi.logout();
        }
        if (logoutCallback != null) {
            logoutCallback.callback(ObviVanCode.LOGOUT_SUCCESS, "");
        }
    }

    public void onResume(final Activity activity) {

    }

    public void onPause(final Activity activity) {

    }

    public void onStop(final Activity activity) {

    }

    public void onDestroy(final Activity activity) {

    }

    public void exit(final Activity activity, GFExitListener listener) {
        // The listener is stored so mExitObsv can reach it, and a later exit replaces it. If
        // mIHTApi is null the listener is never called.
        mGFExitListener = listener;
        if (mIHTApi != null) {
            mIHTApi.exit(mExitObsv);
        }
    }

    /**
     * Maps the role event type to mType: 2 to 102, 4 to 101, 3 to 100 and 5 to 103. Type 1 and any
     * other value leave mType unset. Example: type 4 at level 12 uploads mGameLevel "12" with
     * mType 101.
     */
    public void setGameRoleInfo(GFGameRoleInfo info) {
        Logger.log("setGameRoleInfo " + info);
        HTPlayerInfo playerInfo = new HTPlayerInfo();
        playerInfo.mGameLevel = "" + info.getLevel();//角色等级
        playerInfo.mPlayerId = info.getRoleId();//角色id
        playerInfo.mPlayerNickName = info.getName();//角色名称
        playerInfo.mServerId = info.getZoneId();//服务器id
        playerInfo.mServerName = info.getZoneName();//服务器名称
        // Balance, VIP level and party name are always sent as fixed values, whatever the role
        // info holds.
        playerInfo.mBalance = 0;
        playerInfo.mGameVipLevel = "0";
        playerInfo.mPartyName = "";

        if (info.getType() == 2) {

            //角色创建上报
            playerInfo.mType = 102;
        } else if (info.getType() == 4) {

            //升级上报
            playerInfo.mType = 101;
        } else if (info.getType() == 3) {

            //进入游戏上报
            playerInfo.mType = 100;
        } else if (info.getType() == 5) {

            //退出游戏上报
            playerInfo.mType = 103;
        } else if (info.getType() == 1) {//角色登陆
        }

        if (mIHTApi != null) {
            mIHTApi.uploadPlayerInfo(playerInfo, mUploadPlayerInfoObsv);
        }
    }

    public void onRestart(final Activity activity) {

    }

    public void onConfigurationChanged(Configuration newConfig) {

    }

    public void onNewIntent(Activity activity, Intent intent) {

    }

    public void onWindowFocusChanged(boolean hasFocus) {

    }

    public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void initChannelSDK() {
    }

}
