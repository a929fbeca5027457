/*
 * Adapts the game-facing plugin calls to ObviVanSDK and keeps the float ball in step with login
 * state. MayiUserPlugin drives the lifecycle here: onCreate sets up the float ball manager and a
 * shake sensor, onResume shows or hides the ball and registers the sensor, onPause unregisters it,
 * and onDestroy tears the ball down. The login, logout and pay callbacks from the game are wrapped
 * in ObviVanCallback adapters and registered with ObviVanSDK. Login state is read from UserManager
 * on each check rather than kept here.
 */
package com.obvivan.sdkplugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.obvivan.framework.util.ToastUtil;
import com.obvivan.sdk.ObviVanCode;
import com.obvivan.sdk.ObviVanSDK;
import com.obvivan.sdk.bean.UserInfo;
import com.obvivan.sdk.floatball.FloatBallManager;
import com.obvivan.sdk.floatball.ShakeSensor;
import com.obvivan.sdk.iface.ObviVanCallback;
import com.obvivan.sdk.utils.Logger;
import com.obvivan.sdk.utils.UserManager;
import com.obvivan.sdkplugin.bean.GFPayInfo;
import com.obvivan.sdkplugin.bean.GFUserInfo;

/**
 * Lazy singleton that passes plugin lifecycle calls to ObviVanSDK and the float ball. getInstance
 * has no locking, so first use should happen on a single thread.
 */
public class GFGameSDKImpl {

    private static GFGameSDKImpl instance = null;

    /**
     * Created in onCreate and used by onResume and onPause without a null check, so onCreate must
     * run before either of them or they throw NullPointerException.
     */
    private ShakeSensor mShakeSensor;

    private String mUid = "";
    private String mAccount = "";
    private String mToken = "";
    private Activity mActivity;

    private GFGameSDKImpl() {
    }

    public static GFGameSDKImpl getInstance() {
        if (instance == null) {
            instance = new GFGameSDKImpl();
        }
        return instance;
    }

    public void onCreate(final Activity activity) {
        Logger.log("onCreate");
        // The manager is initialised with this activity before its listener is set; later,
        // onResume and onShake show the ball on whatever activity they are given.
        FloatBallManager.getInstance().init(activity);
        FloatBallManager.getInstance().setListener(new FloatBallManager.Listener() {
            @Override
            public void onShow() {
            }

            @Override
            public void onHide() {
                // The shake hint is shown only to a logged-in user, because onShake also requires
                // isLogin, so a logged-out user could not bring the ball back by shaking.
                if (UserManager.getInstance().isLogin()) {
                    ToastUtil.showToast(GFSDKPlugin.getInstance().getApplicationContext(), "摇一摇显示悬浮窗");
                }
            }
        });
        mShakeSensor = new ShakeSensor(activity);
        mShakeSensor.setOnShakeListener(new ShakeSensor.OnShakeListener() {
            @Override
            public void onShake() {
                // A shake shows the ball only when the SDK allows it, the ball is hidden and the
                // user is logged in. The vibration runs only in that case, so a shake that changes
                // nothing does not vibrate.
                if (ObviVanSDK.getInstance().isShowFloatBall() && !FloatBallManager.getInstance().isShow()
                        && UserManager.getInstance().isLogin()) {
                    FloatBallManager.getInstance().showFloat(activity);
                    mShakeSensor.vibrate(activity);
                }
            }
        });
    }

    public void onDestroy(final Activity activity) {
        Logger.log("onDestroy");
        // Only the float ball is torn down here; the shake sensor was already unregistered in
        // onPause.
        FloatBallManager.getInstance().destoryFloat();
    }

    public void onResume(final Activity activity) {
        Logger.log("onResume"
                + " isShowFloatBall=" + ObviVanSDK.getInstance().isShowFloatBall()
                + ", isLogin=" + UserManager.getInstance().isLogin()
        );
        // Keeps the ball matched to login state. Example: ball enabled and user logged out, so the
        // ball is hidden; ball enabled, user logged in and ball not shown, so it is shown on this
        // activity. When the SDK disallows the ball, nothing is changed here.
        if (ObviVanSDK.getInstance().isShowFloatBall()) {
            if (!UserManager.getInstance().isLogin()) {
                FloatBallManager.getInstance().hideFloat();
            }
            if (UserManager.getInstance().isLogin() && !FloatBallManager.getInstance().isShow()) {
                FloatBallManager.getInstance().showFloat(activity);
            }
        }
        // Registered on each resume and paired with unregister in onPause, so shakes are sensed
        // only between those two lifecycle points.
        mShakeSensor.register();
    }

    public void handleLoginCancel() {
        // MayiUserPlugin.onResume calls this after each resume. While the user is still logged out
        // and a login callback is set, the game receives status 105 with an empty user id and
        // token.
        if (!UserManager.getInstance().isLogin() && GFSDKPlugin.getInstance().getLoginCallback() != null) {
            Log.d("ObviVanSDK", "handleLoginCancel"
                    + " userId=" + UserManager.getInstance().getUserId()
            );
            GFSDKPlugin.getInstance().getLoginCallback().callback(105, new GFUserInfo("", ""));
        }
    }

    public void onPause(final Activity activity) {
        Logger.log("onPause");
        mShakeSensor.unregister();
    }

    /**
     * 设置登录回调
     *
     * @param callback
     */
    public void setLoginCallback(final GFCallback<GFUserInfo> callback) {
        Logger.log("setLoginCallback " + callback);
        // The game's callback is wrapped so that ObviVanSDK's UserInfo becomes a GFUserInfo built
        // from its userId and cpToken. A null callback is still registered, but the wrapper then
        // does nothing.
        ObviVanSDK.getInstance().setLoginCallback(new ObviVanCallback<UserInfo>() {
            @Override
            public void callback(int status, UserInfo info) {
                if (callback != null) {
                    GFUserInfo userInfo = new GFUserInfo(info.userId, info.cpToken);
                    Logger.log("GFUserInfo"
                            + " userId=" + userInfo.userId
                    );
                    callback.callback(ObviVanCode.LOGIN_SUCCESS, userInfo);
                }
            }
        });
    }

    /**
     * 设置退出登录回调
     *
     * @param callback
     */
    public void setLogoutCallback(final GFCallback<String> callback) {
        Logger.log("setLogoutCallback " + callback);
        // The SDK's logout data string is passed to the game unchanged.
        ObviVanSDK.getInstance().setLogoutCallback(new ObviVanCallback<String>() {
            @Override
            public void callback(int status, String data) {
                if (callback != null) {
                    callback.callback(ObviVanCode.LOGOUT_SUCCESS, data);
                }
            }
        });
    }

    /**
     * 设置支付回调
     *
     * @param payCallback
     */
    public void setPayCallback(final GFCallback<GFPayInfo> payCallback) {
        Logger.log("setPayCallback " + payCallback);
        ObviVanSDK.getInstance().setPayCallback(new ObviVanCallback<GFPayInfo>() {
            @Override
            public void callback(int status, GFPayInfo gfPayInfo) {
                if (payCallback != null) {
                    // Only statuses 102, 103 and 104 are passed on, each unchanged. Any other
                    // status is dropped and the game's callback is not called. MaYiPayPlugin
                    // itself reports 103 when order creation fails.
                    switch (status) {
                        case 102:
                            payCallback.callback(102, gfPayInfo);
                            break;
                        case 103:
                            payCallback.callback(103, gfPayInfo);
                            break;
                        case 104:
                            payCallback.callback(104, gfPayInfo);
                            break;
                    }
                }
            }
        });
    }

    /**
     * 初始化SDK
     */
    public void init(Context context) {
        // MayiUserPlugin calls this from attachBaseContext with the attached context.
        ObviVanSDK.getInstance().init(context);
        Logger.log("init");
    }

    /**
     * 显示登录界面
     *
     * @param activity
     */
    public void login(Activity activity) {
        Logger.log("login");
        ObviVanSDK.getInstance().login(activity);
    }

    /**
     * cp调用支付接口
     *
     * @param activity
     * @param info
     */
    public void pay(Activity activity, GFPayInfo info) {
        Logger.log("pay " + info);
        ObviVanSDK.getInstance().pay(activity, info);
    }

    /**
     * 提供游戏简单接口，退出登录
     *
     * @param activity
     */
    public void logout(Activity activity) {
        Logger.log("logout");
        ObviVanSDK.getInstance().logout(activity);
    }

    /**
     * 退出游戏，无渠道退出界面时通知监听者
     *
     * @param activity
     */
    public void exit(final Activity activity, GFExitListener listener) {
        Logger.log("exit"
                + " listener=" + listener
        );
        // No exit screen is shown here. A non-null listener is told at once through
        // onNoExitProvide, and a null listener makes exit do nothing beyond the log.
        if (listener != null) {
            listener.onNoExitProvide();
        }
    }


}
