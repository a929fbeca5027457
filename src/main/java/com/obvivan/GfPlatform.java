/*
 * Drives the SDK's account entry point through a lazily created singleton that records the
 * device's known users, then either logs in the last cached account without user input or opens
 * the login dialog. login first checks the GfSDKConfig init flag, then guards against repeated
 * taps, then calls initSDK, so every accepted login refreshes the user list and the soft input
 * mode. A successful automatic login notifies the SDK login callback, updates the user caches and
 * the float ball, and opens the phone-binding or identity dialog. logout only turns off auto-login
 * and reports the result through the supplied callback.
 */
package com.obvivan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.framework.updateplugin.utils.AppUtil;
import com.obvivan.framework.util.GfLogUtil;
import com.obvivan.framework.util.StringUtil;
import com.obvivan.framework.util.UserData;
import com.obvivan.framework.util.UserDateCacheUtil;
import com.obvivan.sdk.GfConfigManager;
import com.obvivan.sdk.ObviVanCode;
import com.obvivan.sdk.ObviVanSDK;
import com.obvivan.sdk.bean.LoginToken;
import com.obvivan.sdk.bean.UserInfo;
import com.obvivan.sdk.floatball.FloatBallManager;
import com.obvivan.sdk.iface.ObviVanCallback;
import com.obvivan.sdk.listener.FkCallBack;
import com.obvivan.sdk.result.FkBaseResult;
import com.obvivan.sdk.ui.BinePhoneValidateCodeDialog;
import com.obvivan.sdk.ui.ObvivanDialogManager;
import com.obvivan.sdk.ui.TipsDialog;
import com.obvivan.sdk.ui.view.loginloadingToast;
import com.obvivan.sdk.ui.view.welcomeToast;
import com.obvivan.sdk.utils.CheckDoubleClick;
import com.obvivan.sdk.utils.Logger;
import com.obvivan.sdk.utils.PreferenceUtils;
import com.obvivan.sdk.utils.UserManager;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.sdkimpl.api.Api;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class GfPlatform {

    private static final String TAG = "FKPlatform";

    /**
     * Created on the first getInstance call; lock is an empty array used only as the monitor for
     * that creation.
     */
    private static GfPlatform sPlatform;
    private static byte[] lock = new byte[0];

    private UserData mUserData;//登录过的一个用户
    private ArrayList<UserData> mAllUsers;//本机登录过的所有用户

    /**
     * Public and static so other code can read the host activity's soft input mode; initSDK
     * overwrites the -999999 starting value with the mode read from the activity window.
     */
    public static int softInputMode = -999999;

    /**
     * Checks the field once without locking and again inside the lock, so concurrent first callers
     * still build a single instance.
     */
    public static GfPlatform getInstance() {
        if (sPlatform == null) {
            synchronized (lock) {
                if (sPlatform == null) {
                    sPlatform = new GfPlatform();
                }
            }
        }
        return sPlatform;
    }

    /**
     * Returns the list built by the latest initSDK call, or null if initSDK has not yet run on
     * this instance.
     */
    public ArrayList<UserData> getmAllUsers() {
        return mAllUsers;
    }

    //初始化SDK 收集登录过的用户列表
    public void initSDK(final Activity activity) {
        // Sets the flag that logout checks, then reloads the saved user list; a second call
        // replaces mAllUsers rather than appending to it.
        GfConfigManager.setSDKInitSuccess(true);
        mAllUsers = AppUtil.getAllUserData(activity);
        softInputMode = activity.getWindow().getAttributes().softInputMode;
    }

    public void setChangeAccountCallback(FkCallBack fkCallBack) {
        GfConfigManager.setChangeAccountCallback(fkCallBack);
    }

    public void setPayCallback(FkCallBack fkCallBack) {
        GfConfigManager.setPayCallback(fkCallBack);
    }

    public void setLoginCallback(FkCallBack fkCallBack) {
        GfConfigManager.setLoginCallback(fkCallBack);
    }

    public void login(final Activity activity) {
        // This gate reads GfSDKConfig's isInit, which is a different flag from the one initSDK
        // sets, so initSDK cannot open it; when it is closed the only choice in the tip dialog
        // restarts the game through Api.doRestart.
        if (!GfSDKConfig.getInstance().isInit()) {
            new TipsDialog(GFSDKPlugin.getInstance().getActivity(), "网络异常，请重启游戏再试", "好的", new TipsDialog.OnDialogSingleBtnClickListener() {

                @Override
                public void onPositiveButtonClick(Dialog dialog) {

                    dialog.dismiss();
                    Api.doRestart(GFSDKPlugin.getInstance().getActivity());
                }
            }).show();
            return;
        }
        // The cached auto-login switch picks the path below: true tries the last user's stored
        // credentials, false goes straight to the login dialog.
        final boolean autoLogin = UserDateCacheUtil.getCanAutoLogin();
        GfLogUtil.d(TAG, "autoLogin = " + autoLogin);

        // A fast second tap returns here without showing a dialog or invoking any callback.
        if (CheckDoubleClick.isFastDoubleClick()) {
            return;
        }
        // Runs on every accepted login, so the user list and soft input mode are refreshed each
        // time.
        initSDK(activity);



            if (autoLogin) {
                final String username = UserDateCacheUtil.getLastLoginUser(activity);
                // The login request is issued inside the toast's callback rather than directly
                // here, so it only starts when loginloadingToast invokes that callback.
                loginloadingToast.Show(activity, username, new FkCallBack<FkBaseResult>() {
                    @Override
                    public void onCallback(FkBaseResult result) {
                        // The password is looked up by the last username, and both are sent
                        // exactly as they were cached.
                        final String password = UserDateCacheUtil.getPasswordByUsername(activity, username);
                        Api.login(username, password, new Api.HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject data) {
                                // optString returns an empty string for a missing key, so a
                                // response without user_id still yields a UserInfo, with an empty
                                // userId.
                                final UserInfo user = new UserInfo(data.optString("user_id"), data.optString("cp_token"));
                                Logger.log("login success userId=" + user.userId);
                                // The game's login callback is notified before the token and
                                // credentials are stored below.
                                ObviVanCallback<UserInfo> loginSuccessCallback = ObviVanSDK.getInstance().getLoginCallback();
                                if (loginSuccessCallback != null) {
                                    loginSuccessCallback.callback(ObviVanCode.LOGIN_SUCCESS, user);
                                }
                                // A missing expired_at becomes 0 through optLong.
                                LoginToken token = new LoginToken(data.optString("access_token"), data.optString("token_type"), data.optLong("expired_at"));
                                UserManager.getInstance().onLoginSuccess(activity, username, password, user.userId, token);
                                UserDateCacheUtil.saveLoginUser(activity, username, password, ObviVanSDK.getInstance().getSDKHost());
                                welcomeToast.Show(activity, username);

                                // The checkbox preference defaults to true, so auto-login stays on
                                // after a success unless the user turned it off.
                                boolean autoLoginChecked = PreferenceUtils.getInstance().getBoolean(activity, "autologin", true);
                                UserDateCacheUtil.setCanAutoLogin(autoLoginChecked);
                                AppUtil.saveDatatoFile(new UserData(username, password));
                                // Float ball changes run on the plugin activity's UI thread and
                                // only when the SDK is set to show it; a logged-out state hides
                                // it, and a logged-in state shows it once if it is not already
                                // visible.
                                GFSDKPlugin.getInstance().getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //登录成功显示浮标
                                        if (ObviVanSDK.getInstance().isShowFloatBall()) {
                                            if (!UserManager.getInstance().isLogin()) {
                                                //隐藏浮标
                                                FloatBallManager.getInstance().hideFloat();
                                            }
                                            if (UserManager.getInstance().isLogin() && !FloatBallManager.getInstance().isShow()) {
                                                //显示浮标
                                                FloatBallManager.getInstance().showFloat(activity);
                                            }
                                        }
                                    }
                                });

                                // An empty phone field always opens the phone-binding dialog with
                                // the whole response attached, and the identity check is then
                                // skipped for this login; otherwise the identity dialog opens only
                                // when identified is 0 or absent and GfSDKConfig.isLoginCert is
                                // true.
                                if (StringUtil.isEmpty(data.optString("phone"))) {
                                    BinePhoneValidateCodeDialog.getInstance(activity);
                                    BinePhoneValidateCodeDialog.setLoginData(data);
                                    ObvivanDialogManager.show(activity, ObvivanDialogManager.MenuBinePhoneValidateCode);
                                } else {
                                    //防沉迷检测

                                    if (data.optInt("identified", 0) == 0 && GfSDKConfig.isLoginCert) {
                                        //展示实名认证信息
                                        ObvivanDialogManager.show(activity, ObvivanDialogManager.MenuIdentify);
                                    }
                                }
                            }



                            @Override
                            public void onFail() {
                                // A failed automatic login falls back to the manual login dialog
                                // on the activity's UI thread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ObvivanDialogManager.show(activity, ObvivanDialogManager.MenuLogin);
                                    }
                                });
                            }

                            @Override
                            public void onResponse() {
                            }

                            @Override
                            public void onSuccess(JSONArray data) {

                            }
                        });

                    }
                });

            } else {
                // With auto-login off, the login dialog is shown through runOnUiThread, the same
                // way as in the failure path.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ObvivanDialogManager.show(activity, ObvivanDialogManager.MenuLogin);
                    }
                });
            }

    }

    private void loginTask(Activity activity) {

        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            int timeValue = 1;

            @Override
            public void run() {

                timeValue = timeValue - 1;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (timeValue < 0) {
                            timer.cancel();
                        }
                    }
                });
            }
            // delay是延时多久执行这个run，preiod是第一次执行之后，每隔多久执行一次run
        }, 500L, 500L);

    }

    /**
     * Reports -1 and stops only when the flag set by initSDK is unset and a callback is given;
     * with that flag unset and a null callback, execution falls through and still turns off
     * auto-login.
     */
    public void logout(Context context, FkCallBack<FkBaseResult> fkCallBack) {
        if ((!GfConfigManager.isSDKInit()) && fkCallBack != null) {
            fkCallBack.onCallback(new FkBaseResult(-1, "未初始化"));
            return;
        }
        // Only the auto-login switch is cleared here, so the next login call opens the login
        // dialog instead of reusing stored credentials; cached usernames and passwords are not
        // touched by this method.
        UserDateCacheUtil.setCanAutoLogin(false);
        if (fkCallBack != null) {
            fkCallBack.onCallback(new FkBaseResult(0, "注销成功"));
        }
    }
}
