/*
 * Shows a scan-to-login QR code and polls the server until someone uses it. On create it logs out
 * any current session, binds the views and requests a key through Api.qrcodeToSdk with an empty
 * argument. The key is drawn as a 300-pixel QR bitmap on the UI thread and passed to heartbeat,
 * which calls qrcodeToSdk with that key every 3000 ms on a main-looper Handler. A successful poll
 * stores the login, reports it through the SDK login callback, syncs the float ball and closes
 * this dialog, then may open phone binding or identity verification. The singleton, handler and
 * key are shared state, and detaching from the window clears them, which ends the polling loop.
 */
package com.obvivan.sdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.google.zxing.encoding.EncodingHandler;
import com.obvivan.framework.GfSDKConfig;
import com.obvivan.framework.util.GfLogUtil;
import com.obvivan.framework.util.StringUtil;
import com.obvivan.framework.util.UserDateCacheUtil;
import com.obvivan.sdk.ObviVanCode;
import com.obvivan.sdk.ObviVanSDK;
import com.obvivan.sdk.bean.LoginToken;
import com.obvivan.sdk.bean.UserInfo;
import com.obvivan.sdk.floatball.FloatBallManager;
import com.obvivan.sdk.iface.ObviVanCallback;
import com.obvivan.sdk.utils.Logger;
import com.obvivan.sdk.utils.ResourceUtil;
import com.obvivan.sdk.utils.UserManager;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.sdkimpl.api.Api;

import org.json.JSONArray;
import org.json.JSONObject;

public class QrcodeLoginDialog extends BaseDialog {

    private static String TAG = "QrcodeLoginDialog";
    /**
     * Single shared instance from getInstance. DestoryInstance clears it so the next getInstance
     * builds a fresh dialog, while DismissInstance keeps it.
     */
    private static QrcodeLoginDialog sDialog;
    public Context mContext;
    // ui
    ImageView mIvQrcodeClose;
    ImageView mIvQrcode;

    public QrcodeLoginDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "ObviVanDialog"));
        this.mContext = context;
    }

    /**
     * Lazily creates the singleton with double-checked locking on BaseDialog.class. It returns
     * null only when no instance exists yet and context is null. A later call with another context
     * still gets the first instance, bound to the first context.
     */
    public static QrcodeLoginDialog getInstance(Context context) {
        if (sDialog == null) {
            if (context == null) {
                return null;
            }
            synchronized (BaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new QrcodeLoginDialog(context);
                }
            }
        }
        return sDialog;
    }

    /**
     * Hides the dialog but keeps the singleton with its fields.
     */
    public static void DismissInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
        }
    }

    /**
     * Hides and drops the singleton, so the next getInstance creates a new dialog whose onCreate
     * requests a new key.
     */
    public static void DestoryInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
            sDialog = null;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler = null;
        key = "";
        isQrLogin = false;
    }

    private Handler handler;
    public boolean isQrLogin = false;
    /**
     * Key from the last fetch, which starts empty. heartbeat sends no request while its key is
     * empty.
     */
    private String key = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the main looper, so every rescheduled heartbeat runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        setContentView(ResourceUtil.getLayoutId(mContext, "obvivan_dialog_new_qrcode_login"));
        // heartbeat only sends its request while GfSDKConfig.isLogin is false, so an existing
        // session is logged out first.
        if (GfSDKConfig.isLogin) {
            GFSDKPlugin.getInstance().logout(GFSDKPlugin.getInstance().getActivity());
        }
        initView();
        setListener();
    }

    private void setListener() {
        mIvQrcodeClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dropping the singleton leads to detachment, which stops polling; the login menu
                // is shown instead.
                QrcodeLoginDialog.DestoryInstance();
                ObvivanDialogManager.show(mContext, ObvivanDialogManager.MenuLogin);
            }
        });

        mIvQrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the image fetches a new key and redraws the code.
                getQrCode();
            }
        });
    }

    private void initView() {
        mIvQrcodeClose = findViewById(ResourceUtil.getId(mContext, "obvivan_qrcode_btn_close"));
        mIvQrcode = findViewById(ResourceUtil.getId(mContext, "iv_qrcode"));
        if (mIvQrcodeClose != null) {
            mIvQrcodeClose.setImageResource(ResourceUtil.getDrawableId(mContext, "obvivan_logo_qrcode_close"));
            mIvQrcodeClose.setVisibility(View.VISIBLE);
        }
        getQrCode();
    }

    private void getQrCode() {
        // An empty argument asks for a new key; heartbeat calls the same endpoint with that key.
        Api.qrcodeToSdk("", new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // The key update, the bitmap and the first heartbeat are moved onto the plugin
                // activity's UI thread before touching views.
                GFSDKPlugin.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        key = data.optString("key");
                        // An empty or missing key leaves the old image in place and starts no
                        // polling.
                        if (!StringUtil.isEmpty(key)) {
                            try {//生成二维码
                                Bitmap qrcode = EncodingHandler.createQRCode(key, 300);
                                GfLogUtil.d(TAG, "qrcode = " + qrcode);
                                mIvQrcode.setImageBitmap(qrcode);
                                heartbeat(key);
                            } catch (Exception e) {
                                e.printStackTrace();
                                GfLogUtil.e(TAG, "qrcode error" + e.toString());
                            }
                        }
                    }
                });
            }

            @Override
            public void onSuccess(JSONArray data) {

            }

            // Failures and array replies are ignored, so no new image appears and no poll starts.
            @Override
            public void onFail() {

            }

            @Override
            public void onResponse() {

            }
        });
    }

    /**
     * Sends one poll when not logged in and a key is present. While handler is non-null it then
     * reposts itself after 3000 ms with the same parameter key, which shadows the field inside the
     * Runnable. For example, a fetch at 0 s gives polls at 0, 3 and 6 s, continuing until
     * onDetachedFromWindow nulls handler.
     */
    private void heartbeat(String key) {
        Logger.log("GfSDKConfig.isLogin =" + GfSDKConfig.isLogin);
        // When this check fails the request is skipped, but the repost below still runs, so
        // polling resumes if the state changes.
        if ( !GfSDKConfig.isLogin && !StringUtil.isEmpty(key)) {
            Api.qrcodeToSdk(key, new Api.HttpCallback() {
                @Override
                public void onSuccess(JSONObject data) {
                    // Any JSON object reply counts as login data for this key.
                    isQrLogin = true;
                    UserInfo userInfo = new UserInfo(data.optString("user_id"), data.optString("cp_token"));
                    Logger.log("login success userId=" + userInfo.userId + ", isQrLogin =" + isQrLogin);
                    ObviVanCallback<UserInfo> loginCallback = ObviVanSDK.getInstance().getLoginCallback();
                    // The token is stored and LOGIN_SUCCESS reported only when a login callback is
                    // registered; the auto-login flag is then cleared.
                    if (loginCallback != null) {
                        LoginToken loginToken = new LoginToken(data.optString("access_token"), data.optString("token_type"), data.optLong("expired_at"));
                        UserManager.getInstance().onLoginSuccess(mContext, "", "", userInfo.userId, loginToken);
                        loginCallback.callback(ObviVanCode.LOGIN_SUCCESS, userInfo);
                        UserDateCacheUtil.setCanAutoLogin(false);
                    }
                    // Float ball changes run on the UI thread and only when the SDK enables the
                    // ball. It is hidden if the user manager reports no login, and shown if logged
                    // in and not yet visible.
                    GFSDKPlugin.getInstance().getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ObviVanSDK.getInstance().isShowFloatBall()) {
                                if (!UserManager.getInstance().isLogin()) {
                                    FloatBallManager.getInstance().hideFloat();
                                }
                                if (UserManager.getInstance().isLogin() && !FloatBallManager.getInstance().isShow()) {
                                    FloatBallManager.getInstance().showFloat(GFSDKPlugin.getInstance().getActivity());
                                }
                            }
                        }
                    });

                    // The singleton is only dismissed, and the dialog manager is cleared before
                    // any follow-up dialog.
                    QrcodeLoginDialog.DismissInstance();
                    ObvivanDialogManager.onDestory();
                    // The full login data goes to the binding dialog. In the branch below,
                    // identified defaults to 0 when absent.
                    if (StringUtil.isEmpty(data.optString("phone"))) {//未绑定手机，进入绑定手机界面
                        BinePhoneValidateCodeDialog.getInstance(mContext);
                        BinePhoneValidateCodeDialog.setLoginData(data);
                        ObvivanDialogManager.show(mContext, ObvivanDialogManager.MenuBinePhoneValidateCode);
                    //未实名，进入验证界面
                    }else if(data.optInt("identified", 0) == 0 && GfSDKConfig.isLoginCert) {
                        ObvivanDialogManager.show(mContext, ObvivanDialogManager.MenuIdentify);
                    }
                }

                @Override
                public void onSuccess(JSONArray data) {

                }

                @Override
                public void onFail() {

                }

                @Override
                public void onResponse() {

                }
            });
        }
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    heartbeat(key);
                }
            }, 3000);
        }
    }
}
