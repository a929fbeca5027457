/*
 * Lets the user prove ownership of a phone number with an SMS code before choosing an account to
 * reset. onCreate picks a layout by the HH_PLATFORM setting, finds the views and requests the SMS
 * zone list, which becomes a country-code popup whose first key is shown in the area-code field.
 * The send button requests a code for the area-code-plus-phone string, then disables itself for a
 * 60 second countdown driven by mTimeCount and postDelayed. Next sends the same phone string and
 * the typed code to Api.resetPasswordToken and hands the result to the account list dialog. A
 * single lazily created instance is shared through static methods.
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared dialog for proving ownership of a phone by SMS code. On success it fills
 * FindPasswordAccountListDialog with the account list and token, then switches to that dialog.
 */
public class FindPasswordValidateCodeDialog extends BaseDialog {
    private static FindPasswordValidateCodeDialog sDialog;

    public Context mContext;

    //短信配置popview
    TextView mTvSmsConfig;
    private PopupWindow smsConfigPopView;

    EditText mEtPhone, mEtCode;
    View mTvNext;
    View mBtnBack;
    TextView mTvSendCode;
    String sdkPlatform;
    //重新发送计时器
    private int mTimeCount = 0;


    public FindPasswordValidateCodeDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "ObviVanDialog"));
        mContext = context;
    }

    public FindPasswordValidateCodeDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    /**
     * Follows the same lazy pattern as the account dialog: the first non-null context is kept, a
     * null context with no instance returns null, and the lock is BaseDialog.class.
     */
    public static FindPasswordValidateCodeDialog getInstance(Context context) {
        if (sDialog == null) {
            if (context != null) {
                synchronized (BaseDialog.class) {
                    if (sDialog == null) {
                        sDialog = new FindPasswordValidateCodeDialog(context);
                    }
                }
            }
        }
        return sDialog;
    }

    public static void DismissInstance() {
        if (null != sDialog) {
            sDialog.dismiss();
        }
    }

    public static void DestoryInstance() {
        if (null != sDialog) {
            sDialog.dismiss();
            sDialog = null;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // sdkPlatform is read after the default layout is set; on "jb" the second setContentView
        // replaces it, and otherwise the default layout stays.
        setContentView(ResourceUtil.getLayoutId(mContext, "obvivan_dialog_find_password_validate_code"));
        sdkPlatform = PlatformConfig.getInstance().getData("HH_PLATFORM", "");
        if ("jb".equals(sdkPlatform)) {
            setContentView(ResourceUtil.getLayoutId(mContext, "obvivan_dialog_new_find_password_validate_code"));
        }

        initView();
        setListener();
    }

    private void setListener() {
        mTvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPhone(v.getContext());
            }
        });
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObvivanDialogManager.show(mContext, ObvivanDialogManager.MenuLogin);
                DismissInstance();
            }
        });
        mTvSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone is read at tap time; sendCode adds the area code.
                sendCode(mEtPhone.getText().toString());
            }
        });

    }


    /**
     * 初始化view
     */
    private void initView() {
        mEtPhone = findViewById(ResourceUtil.getId(mContext, "edit_phone"));
        mTvNext = findViewById(ResourceUtil.getId(mContext, "tv_next"));
        mBtnBack = findViewById(ResourceUtil.getId(mContext, "btn_back"));
        mEtCode = findViewById(ResourceUtil.getId(mContext, "edit_code"));
        mTvSendCode = findViewById(ResourceUtil.getId(mContext, "tv_send_code"));
        mTvSmsConfig = findViewById(ResourceUtil.getId(mContext, "obvivan_sms_config_text"));
        // The zone list is requested every time the dialog is created, behind a loading dialog on
        // the plugin activity that onResponse closes.
        LoadingDialog loadingDialog = new LoadingDialog(GFSDKPlugin.getInstance().getActivity(), "加载中...");
        loadingDialog.show();
        Api.smsConfig(new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONArray jsonArray) {

            }

            @Override
            public void onSuccess(JSONObject data) {
                final ArrayList<CountryCodeBean> countryCodeBeans = new ArrayList<>();
                JSONObject zonesJSONObject = data.optJSONObject("zones");
                // Each key of the zones object becomes one CountryCodeBean, in the order the keys
                // iterate. A zone with absent fields gets empty strings and zeros from optString
                // and optInt.
                Iterator<String> iterator = zonesJSONObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    JSONObject value = zonesJSONObject.optJSONObject(key);
                    CountryCodeBean countryCodeBean = new CountryCodeBean();
                    countryCodeBean.setCountryIdKey(key);
                    countryCodeBean.setCountryNameEng(value.optString("english"));
                    countryCodeBean.setCountryNameCn(value.optString("chinese"));
                    countryCodeBean.setCountryCode(value.optString("code"));
                    countryCodeBean.setCountryNum(value.optInt("num"));
                    countryCodeBean.setLength(value.optInt("length"));
                    countryCodeBeans.add(countryCodeBean);
                }
                // With no zones nothing changes and no popup is built. Otherwise the view work is
                // posted to the main thread, and the first entry's key becomes the displayed area
                // code, which sendCode and checkPhone later read back with "+" removed.
                if (countryCodeBeans.size() > 0) {
                    GFSDKPlugin.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            initPopView(countryCodeBeans);
                            mTvSmsConfig.setText(countryCodeBeans.get(0).getCountryIdKey());
                            // The area-code text view fills every role passed here, and
                            // smsConfigPopView is non-null only from this point on.
                            setTextViewWithPop(mTvSmsConfig, mTvSmsConfig, smsConfigPopView, mTvSmsConfig);
                        }
                    });
                }
            }

            @Override
            public void onFail() {

            }

            @Override
            public void onResponse() {
                loadingDialog.dismiss();
            }
        });
    }

    private void initPopView(ArrayList<CountryCodeBean> countryCodeList) {
        // The adapter gets the current smsConfigPopView, which is null on first creation, and
        // setPopView below hands it the new one.
        SmsConfigAdapter smsConfigAdapter = new SmsConfigAdapter(mContext, countryCodeList, mTvSmsConfig, smsConfigPopView);
        ListView listView = new ListView(mContext);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setAdapter(smsConfigAdapter);
        // Both branches make the popup three field heights tall and as wide as the field; only
        // "jb" adds a background drawable.
        if ("jb".equals(sdkPlatform)) {
            smsConfigPopView = new PopupWindow(listView, mTvSmsConfig.getMeasuredWidth(), mTvSmsConfig.getMeasuredHeight() * 3, true);
            listView.setBackgroundResource(ResourcesUtil.getDrawableId(mContext,"obvivan_new_login_edittext_bg"));
        } else {
            smsConfigPopView = new PopupWindow(listView, mTvSmsConfig.getMeasuredWidth(), mTvSmsConfig.getMeasuredHeight() * 3, true);
        }
        smsConfigPopView.setFocusable(true);
        smsConfigPopView.setOutsideTouchable(true);
        smsConfigAdapter.setPopView(smsConfigPopView);
        smsConfigAdapter.notifyDataSetChanged();
    }

    private void sendCode(final String phone) {
        if (!NetworkUtils.isNetConnected(mContext)) {
            ToastUtil.showToast(mContext, "当前没有可用的网络连接");
            return;
        }
        if (!checkPhoneInput(mContext)) {
            return;
        }
        // The area code is the displayed text without "+". An empty code or 86 sends the bare
        // phone; otherwise the code is prefixed, so "+852" with 91234567 gives "852+91234567",
        // while "+86" gives 91234567.
        String areaCode = mTvSmsConfig.getText().toString().replace("+", "");
        final String cellPhone;
        if (StringUtil.isEmpty(areaCode) || "86".equals(areaCode)) {
            cellPhone = phone;
        } else {
            cellPhone = areaCode + "+" + phone;
        }
        // Every callback is empty, so the outcome of the request is not shown to the user.
        Api.sms(cellPhone, new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONArray jsonArray) {

            }

            @Override
            public void onSuccess(JSONObject data) {

            }

            @Override
            public void onFail() {

            }

            @Override
            public void onResponse() {

            }
        });
        // The countdown starts as soon as the request is issued, whatever its outcome. mTimeCount
        // holds the seconds left, and 0 means the button is idle.
        mTimeCount = 60;
        updateTimeCount();
    }

    private void updateTimeCount() {
        if (mTvSendCode == null) {
            return;
        }
        // The count is decremented before display, so a start of 60 shows 59 down to 0 in
        // one-second steps, and the tick after 0 re-enables the button about 60 seconds after
        // sending. The disabled button blocks new sends while counting.
        if (mTimeCount == 0) {
            mTvSendCode.setEnabled(true);
            mTvSendCode.setText("发送验证码");
        } else {
            mTvSendCode.setText(String.format("重发(%s)", --mTimeCount));
            mTvSendCode.setEnabled(false);
            mTvSendCode.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateTimeCount();
                }
            }, 1000);
        }
    }

    private boolean checkPhoneInput(Context context) {
        if (mEtPhone.getText().length() == 0) {
            ToastUtil.showToast(context, "请输入手机号");
            return false;
        }
        return true;
    }

    /**
     * The phone is checked before the code, so an empty phone shows only the phone toast.
     */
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

    private void checkPhone(Context context) {
        if (!checkInput(context)) {
            return;
        }
        final String phone = mEtPhone.getText().toString();
        // Builds the phone string exactly as sendCode does, so the token request uses the same
        // number the code was sent to, provided the area code was not changed in between.
        String areaCode = mTvSmsConfig.getText().toString().replace("+", "");
        final String cellPhone;
        if (StringUtil.isEmpty(areaCode) || "86".equals(areaCode)) {
            cellPhone = phone;
        } else {
            cellPhone = areaCode + "+" + phone;
        }
        String code = mEtCode.getText().toString();
        LoadingDialog loadingDialog = new LoadingDialog(GFSDKPlugin.getInstance().getActivity(), "手机号验证中...");
        loadingDialog.show();
        Api.resetPasswordToken(cellPhone, code, new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONArray jsonArray) {

            }

            @Override
            public void onSuccess(JSONObject data) {
                try {
                    // A missing users array leaves jsonArray null; the exception the loop then
                    // throws is caught below, and this dialog stays open.
                    JSONArray jsonArray = data.optJSONArray("users");
                    String token = data.optString("token");
                    List<String> accountList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        accountList.add(jsonArray.getString(i));
                    }
                    // The list and token must be set before that dialog is shown, because the account
                    // dialog's onCreate reads them. getInstance creates that dialog here if it
                    // does not exist yet.
                    FindPasswordAccountListDialog.getInstance(mContext).setAccountList(accountList);
                    FindPasswordAccountListDialog.getInstance(mContext).setToken(token);
                    ObvivanDialogManager.show(mContext, ObvivanDialogManager.MenuFindPassWordAccountList);
                    DismissInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail() {

            }

            @Override
            public void onResponse() {
                // This is the only place the loading dialog for this request is closed.
                loadingDialog.dismiss();
            }
        });
    }
}
