/*
 * Dialog that binds a phone number: it loads selectable area codes from the server into a
 * drop-down, sends an SMS code with a 60-second resend countdown, and submits phone plus code for
 * binding. One shared instance is held in a static field and managed through getInstance,
 * DismissInstance and DestoryInstance. Login data stored with setLoginData decides whether a
 * successful bind is followed by the identity dialog. Views are looked up in onCreate, which
 * Dialog runs on first show, so the config request and listeners are set up once per instance.
 * Both sending and binding prefix the phone with the chosen area code unless that code is empty or
 * 86.
 */
package com.obvivan.sdk.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.framework.util.PlatformConfig;
import com.obvivan.framework.util.ResourcesUtil;
import com.obvivan.framework.util.StringUtil;
import com.obvivan.framework.util.ToastUtil;
import com.obvivan.sdk.bean.CountryCodeBean;
import com.obvivan.sdk.ui.adapter.SmsConfigAdapter;
import com.obvivan.sdk.utils.NetworkUtils;
import com.obvivan.sdk.utils.ResourceUtil;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.sdkimpl.api.Api;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class BinePhoneValidateCodeDialog extends BaseDialog {
    /**
     * Shared across instances and read after a successful bind, where a null value skips the
     * identity check.
     */
    private static JSONObject sLoginData;

    public static JSONObject getLoginData() {
        return sLoginData;
    }

    public static void setLoginData(JSONObject loginData) {
        sLoginData = loginData;
    }

    private static BinePhoneValidateCodeDialog sDialog;

    public Context mContext;

    /**
     * Seconds left before the send button is enabled again; 0 means it can be used.
     */
    private int mTimeCount = 0;
    EditText mEtPhone;
    EditText mEtCode;
    TextView mTvSendCode;
    TextView mTvSmsConfig;
    View mTvBindPhone;
    View mBtnBack;

    private PopupWindow smsConfigPopView;

    /**
     * Read from PlatformConfig in onCreate with an empty default; it also picks the popup
     * background in initPopView.
     */
    String sdkPlatform;

    public BinePhoneValidateCodeDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "ObviVanDialog"));
        mContext = context;
    }

    public BinePhoneValidateCodeDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    public static BinePhoneValidateCodeDialog getInstance(Context context) {
        // Returns null when no instance exists and context is null. Once an instance exists, later
        // calls ignore their context until DestoryInstance clears the field.
        if (sDialog == null && context != null) {
            synchronized (BaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new BinePhoneValidateCodeDialog(context);
                }
            }
        }
        return sDialog;
    }

    /**
     * Hides the dialog but keeps the instance, so a later show reuses its views and state.
     */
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
        // Content is set before initView because findViewById searches the current content; for
        // the "jb" platform the second layout replaces the first, so both layouts need the ids
        // initView looks up.
        setContentView(ResourceUtil.getLayoutId(mContext, "obvivan_dialog_bind_phone_validate_code"));

        sdkPlatform = PlatformConfig.getInstance().getData("HH_PLATFORM", "");
        if ("jb".equals(sdkPlatform)){
            setContentView(ResourceUtil.getLayoutId(mContext, "obvivan_dialog_new_bind_phone_validate_code"));
        }

        initView();
        setListener();
    }

    private void setListener() {
        mTvBindPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindPhone(v.getContext());
            }
        });

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mTvSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode(mEtPhone.getText().toString());
            }
        });
    }

    private void initView() {
        mEtPhone = findViewById(ResourceUtil.getId(mContext, "edit_phone"));
        mTvBindPhone = findViewById(ResourceUtil.getId(mContext, "tv_bind_phone"));
        mBtnBack = findViewById(ResourceUtil.getId(mContext, "btn_back"));
        mEtCode = findViewById(ResourceUtil.getId(mContext, "edit_code"));
        mTvSmsConfig = findViewById(ResourceUtil.getId(mContext, "obvivan_sms_config_text"));
        mTvSendCode = findViewById(ResourceUtil.getId(mContext, "tv_send_code"));


        // 获取配置
        final LoadingDialog loadingDialog = new LoadingDialog(GFSDKPlugin.getInstance().getActivity(), "加载中...");
        loadingDialog.show();
        Api.smsConfig(new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                ArrayList<CountryCodeBean> countryCodeBeans = new ArrayList<>();
                JSONObject zones = response.optJSONObject("zones");
                // Each key of "zones" becomes one CountryCodeBean, and the key itself is the text
                // the selector shows.
                Iterator<String> iterator = zones.keys();
                while (iterator.hasNext()) {
                    String code = iterator.next();
                    JSONObject zone = zones.optJSONObject(code);
                    CountryCodeBean countryCodeBean = new CountryCodeBean();
                    countryCodeBean.setCountryIdKey(code);
                    countryCodeBean.setCountryNameEng(zone.optString("english"));
                    countryCodeBean.setCountryNameCn(zone.optString("chinese"));
                    countryCodeBean.setCountryCode(zone.optString("code"));
                    countryCodeBean.setCountryNum(zone.optInt("num"));
                    countryCodeBean.setLength(zone.optInt("length"));
                    countryCodeBeans.add(countryCodeBean);
                }
                // With no zones the selector keeps its layout text and gets no popup. Popup setup
                // touches views, so it is posted to the main thread.
                if(countryCodeBeans.size() > 0) {
                    GFSDKPlugin.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            initPopView(countryCodeBeans);
                            // The first parsed zone becomes the default selection.
                            mTvSmsConfig.setText(countryCodeBeans.get(0).getCountryIdKey());
                            // All four roles use mTvSmsConfig, which selects the TextView
                            // overload: tapping the code text toggles the list below it.
                            setTextViewWithPop(mTvSmsConfig, mTvSmsConfig, smsConfigPopView, mTvSmsConfig);
                        }
                    });
                }
            }

            @Override
            public void onResponse() {
                loadingDialog.dismiss();
            }

            @Override
            public void onFail() {

            }

            @Override
            public void onSuccess(JSONArray response) {

            }
        });

    }

    private void initPopView(ArrayList<CountryCodeBean> countryCodeBeans) {
        // The adapter is built while smsConfigPopView may still be null, so setPopView below hands
        // it the window once that exists.
        SmsConfigAdapter adapter = new SmsConfigAdapter(mContext, countryCodeBeans, mTvSmsConfig, smsConfigPopView);
        ListView listView = new ListView(mContext);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);

        if ("jb".equals(sdkPlatform)) {
            // Measured sizes are 0 before layout, but each time the toggle shows the popup it
            // calls update with the anchor's real width and triple height.
            smsConfigPopView = new PopupWindow(listView, mTvSmsConfig.getMeasuredWidth(), mTvSmsConfig.getMeasuredHeight() * 3, true);
            listView.setBackgroundResource(ResourcesUtil.getDrawableId(mContext,"obvivan_new_login_edittext_bg"));

        }else {
            smsConfigPopView = new PopupWindow(listView, mTvSmsConfig.getMeasuredWidth(), mTvSmsConfig.getMeasuredHeight() * 3, true);
        }

        smsConfigPopView.setFocusable(true);// 得到焦点
        smsConfigPopView.setOutsideTouchable(true);// 点击外部关闭
        adapter.setPopView(smsConfigPopView);
        adapter.notifyDataSetChanged();
    }

    private void sendCode(String phone) {
        if (!NetworkUtils.isNetConnected(mContext)) {
            ToastUtil.showToast(mContext, "当前没有可用的网络连接");
            return;
        }
        if (!checkPhoneInput(mContext)) {
            return;
        }
        // Stripping "+" makes "+852" and "852" equal; with phone 91234567 the request gets
        // "852+91234567", while "86" or an empty code sends the bare number.
        String areaCode = mTvSmsConfig.getText().toString().replace("+", "");
        if (!StringUtil.isEmpty(areaCode) && !"86".equals(areaCode)) {
            phone = areaCode + "+" + phone;
        }
        Api.sms(phone, new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject object) {
            }

            @Override
            public void onResponse() {

            }

            @Override
            public void onFail() {

            }

            @Override
            public void onSuccess(JSONArray array) {

            }
        });
        // The countdown starts as soon as the request is issued, without waiting for its result.
        mTimeCount = 60;
        updateTimeCount();
    }

    private void updateTimeCount() {
        if (mTvSendCode == null) {
            return;
        }
        if (mTimeCount == 0) {
            mTvSendCode.setEnabled(true);
            mTvSendCode.setText("发送验证码");
            return;
        }
        // Pre-decrement: starting from 60 the label shows 59 down to 0, one step per second, and
        // the tick after 0 re-enables the button, 60 seconds after sending.
        mTvSendCode.setText(String.format("重发(%s)", --mTimeCount));
        mTvSendCode.setEnabled(false);
        // Posting through the button schedules the next tick on the UI thread.
        mTvSendCode.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateTimeCount();
            }
        }, 1000);
    }


    private boolean checkPhoneInput(Context context) {
        // Only emptiness is checked, so a number made of spaces passes.
        if (mEtPhone.getText().length() == 0) {
            ToastUtil.showToast(context, "请输入手机号");
            return false;
        }
        return true;
    }

    private boolean checkInput(Context context) {
        if (!checkPhoneInput(context)) {
            return false;
        }
        if (mEtCode.getText().length() == 0) {
            ToastUtil.showToast(context, "请输入验证码");
            return false;
        }
        return true;
    }

    private void bindPhone(Context context) {
        if (!checkInput(context)) {
            return;
        }
        String phone = mEtPhone.getText().toString();
        String areaCode = mTvSmsConfig.getText().toString().replace("+", "");
        if (!StringUtil.isEmpty(areaCode) && !"86".equals(areaCode)) {
            phone = areaCode + "+" + phone;
        }
        String code = mEtCode.getText().toString();
        // 请求服务器去绑定
        final LoadingDialog loadingDialog = new LoadingDialog(GFSDKPlugin.getInstance().getActivity(), "手机号验证中...");
        loadingDialog.show();
        Api.bindPhone(phone, code, new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                // optInt defaults to 0, so login data without "identified" counts as not
                // identified; the identity dialog also needs GfSDKConfig.isLoginCert.
                if (sLoginData != null && sLoginData.optInt("identified", 0) == 0) {
                    if (GfSDKConfig.isLoginCert) {
                        //显示实名认证弹窗
                        ObvivanDialogManager.show(GFSDKPlugin.getInstance().getActivity(), ObvivanDialogManager.MenuIdentify);
                    }
                }
                // Dismisses but keeps the shared instance; on failure nothing here closes the
                // dialog.
                DismissInstance();
            }

            @Override
            public void onResponse() {
                loadingDialog.dismiss();
            }

            @Override
            public void onFail() {

            }

            @Override
            public void onSuccess(JSONArray array) {

            }
        });
    }

    /**
     * Swallows the back key without calling super, so pressing back does not close this dialog.
     */
    @Override
    public void onBackPressed() {
    }

}
