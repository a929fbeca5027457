/*
 * Registers an account for a phone number set beforehand with setPhone, then logs the new account
 * in. sendCode requests an SMS for mPhone and starts a 60-second countdown on the send button.
 * register checks that all three fields are filled and calls Api.register behind a loading dialog.
 * It then stores the token and credentials, reports LOGIN_SUCCESS through the SDK login callback
 * and may open identity verification. Back returns to phone validation with the same phone. One
 * instance is shared through getInstance, DismissInstance and DestoryInstance.
 */
package com.obvivan.sdk.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.framework.updateplugin.utils.AppUtil;
import com.obvivan.framework.util.PlatformConfig;
import com.obvivan.framework.util.ToastUtil;
import com.obvivan.framework.util.UserData;
import com.obvivan.framework.util.UserDateCacheUtil;
import com.obvivan.sdk.ObviVanCode;
import com.obvivan.sdk.ObviVanSDK;
import com.obvivan.sdk.bean.LoginToken;
import com.obvivan.sdk.bean.UserInfo;
import com.obvivan.sdk.iface.ObviVanCallback;
import com.obvivan.sdk.utils.NetworkUtils;
import com.obvivan.sdk.utils.ResourceUtil;
import com.obvivan.sdk.utils.UserManager;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.sdkimpl.api.Api;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterDialog extends BaseDialog {

    /**
     * Shared instance; it keeps mPhone, the entered text and the countdown across dismiss and show
     * until DestoryInstance.
     */
    private static RegisterDialog sDialog;
    public Context mContext;

    // model
    private String mPhone;

    public String getPhone() {
        return mPhone;
    }

    /**
     * Must be set before sendCode or register, which both send mPhone as it is. Nothing in this
     * class validates it.
     */
    public void setPhone(String phone) {
        this.mPhone = phone;
    }

    // ui
    EditText mEtUsername;
    EditText mEtPassword;
    EditText mEtCode;
    TextView mTvSendCode;
    View mTvLogin;
    View mBtnBack;



    public RegisterDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "ObviVanDialog"));
        this.mContext = context;
    }

    /**
     * Double-checked creation locked on BaseDialog.class. It returns null only when no instance
     * exists and context is null.
     */
    public static RegisterDialog getInstance(Context context) {
        if (sDialog == null) {
            if (context == null) {
                return null;
            }
            synchronized (BaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new RegisterDialog(context);
                }
            }
        }
        return sDialog;
    }

    public static void DismissInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
        }
    }

    public static void DestoryInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
            sDialog = null;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(mContext, "obvivan_dialog_register"));
        // The default layout is replaced when the HH_PLATFORM config value is "jb". Both layouts
        // need every id initView looks up, because setListener calls methods on those views.
        if ("jb".equals(PlatformConfig.getInstance().getData("HH_PLATFORM", ""))) {
            setContentView(ResourceUtil.getLayoutId(mContext, "obvivan_dialog_new_register"));
        }
        initView();
        setListener();
    }

    private void setListener() {
        mTvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register(v.getContext());
            }
        });
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone is handed back to the validation dialog before it is shown. This
                // dialog is only dismissed, so typed fields remain.
                ValidatePhoneDialog.getInstance(mContext).setPhone(mPhone);
                ObvivanDialogManager.show(mContext, ObvivanDialogManager.MenuValidatePhone);
                RegisterDialog.DismissInstance();
            }
        });
        mTvSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is sent to mPhone, not to anything typed here.
                sendCode(mPhone);
            }
        });
    }


    private void initView() {
        mEtUsername = findViewById(ResourceUtil.getId(mContext, "edit_username"));
        mEtPassword = findViewById(ResourceUtil.getId(mContext, "edit_password"));
        mEtCode = findViewById(ResourceUtil.getId(mContext, "edit_code"));
        mTvSendCode = findViewById(ResourceUtil.getId(mContext, "tv_send_code"));
        mTvLogin = findViewById(ResourceUtil.getId(mContext, "tv_login"));
        mBtnBack = findViewById(ResourceUtil.getId(mContext, "btn_back"));
    }

    /**
     * Stops at the first empty field, in the order username, password, code, and shows a single
     * toast. Only length is checked, so spaces count as input.
     */
    private boolean checkInput(Context context) {
        if (mEtUsername.getText().length() == 0) {
            ToastUtil.showToast(context, "请输入用户名");
            return false;
        }
        if (mEtPassword.getText().length() == 0) {
            ToastUtil.showToast(context, "请输入密码");
            return false;
        }
        if (mEtCode.getText().length() == 0) {
            ToastUtil.showToast(context, "请输入验证码");
            return false;
        }
        return true;
    }

    private void sendCode(String phone) {
        // Without a network nothing is sent and the countdown does not start.
        if (!NetworkUtils.isNetConnected(mContext)) {
            ToastUtil.showToast(mContext, "当前没有可用的网络连接");
            return;
        }
        Api.sms(phone, new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {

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
        // The countdown starts as soon as the request is issued, whatever its outcome, since every
        // callback is empty.
        mTimeCount = 60;
        updateTimeCount();
    }

    /**
     * Seconds left before sending is allowed again; 0 means idle.
     */
    private int mTimeCount = 0;

    /**
     * Decrements before showing the count. Starting from 60, the button reads 59 first, reaches 0
     * after 59 steps, and is enabled again one second later. Each step reposts itself on the
     * button view.
     */
    private void updateTimeCount() {
        // Ends the chain if the send view was never bound.
        if (mTvSendCode == null) {
            return;
        }
        if (mTimeCount == 0) {
            mTvSendCode.setEnabled(true);
            mTvSendCode.setText("发送验证码");
            return;
        }
        mTimeCount--;
        mTvSendCode.setText(String.format("重发(%s)", mTimeCount));
        mTvSendCode.setEnabled(false);
        mTvSendCode.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateTimeCount();
            }
        }, 1000);
    }

    private void register(Context context) {
        if (!checkInput(context)) {
            return;
        }
        final String username = mEtUsername.getText().toString();
        final String password = mEtPassword.getText().toString();
        String code = mEtCode.getText().toString();
        // The loading dialog is built on the plugin activity, not mContext. The button stays
        // unclickable until onResponse, so repeated taps cannot submit twice.
        final LoadingDialog loadingDialog = new LoadingDialog(GFSDKPlugin.getInstance().getActivity(), "注册中...");
        loadingDialog.show();
        mTvLogin.setClickable(false);
        Api.register(mPhone, code, username, password, new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                UserInfo userInfo = new UserInfo(data.optString("user_id"), data.optString("cp_token"));
                LoginToken loginToken = new LoginToken(data.optString("access_token"), data.optString("token_type"), data.optLong("expired_at"));
                // Stores the token, then saves username, password and the SDK host through
                // UserDateCacheUtil and writes them to a file through AppUtil.
                UserManager.getInstance().onLoginSuccess(context, username, password, userInfo.userId, loginToken);

                UserDateCacheUtil.saveLoginUser(context, username, password, ObviVanSDK.getInstance().getSDKHost());
                AppUtil.saveDatatoFile(new UserData(username,password));
                ObviVanCallback<UserInfo> loginCallback = ObviVanSDK.getInstance().getLoginCallback();
                if (loginCallback != null) {
                    loginCallback.callback(ObviVanCode.LOGIN_SUCCESS, userInfo);
                }
                // identified defaults to 0 when absent, so a reply without it opens verification
                // whenever GfSDKConfig.isLoginCert is true.
                if (data.optInt("identified", 0) == 0 && GfSDKConfig.isLoginCert) {
                    ObvivanDialogManager.show(GFSDKPlugin.getInstance().getActivity(), ObvivanDialogManager.MenuIdentify);
                }
                // Only dismissed, so the shared instance keeps its fields.
                RegisterDialog.DismissInstance();
            }

            @Override
            public void onSuccess(JSONArray data) {

            }

            @Override
            public void onFail() {

            }

            @Override
            public void onResponse() {
                // Only onResponse closes the loading dialog and re-enables the button; onFail does
                // nothing by itself.
                loadingDialog.dismiss();
                mTvLogin.setClickable(true);
            }
        });
    }
}
