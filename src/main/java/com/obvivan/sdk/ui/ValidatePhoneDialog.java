/*
 * Runs the phone-number step of registration as one shared dialog: the user types a number, picks
 * an area code from a popup list and must tick the protocol checkbox. The server then checks the
 * number, and on success the number goes to RegisterDialog and the register menu opens. onCreate
 * picks a layout from the platform setting, then initView binds the views and fetches the country
 * codes, and setListener wires the buttons. When the codes arrive, the popup is built on the main
 * thread. The static instance lives until DestoryInstance, so dismissing only hides it and keeps
 * its views and entered text.
 */
package com.obvivan.sdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvivan.framework.util.PlatformConfig;
import com.obvivan.framework.util.ResourcesUtil;
import com.obvivan.framework.util.StringUtil;
import com.obvivan.framework.util.ToastUtil;
import com.obvivan.sdk.bean.CountryCodeBean;
import com.obvivan.sdk.ui.adapter.SmsConfigAdapter;
import com.obvivan.sdk.utils.ResourceUtil;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.sdkimpl.api.Api;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 验证手机号弹窗
 */
public class ValidatePhoneDialog extends BaseDialog{
    /**
     * The one shared dialog: getInstance creates it lazily and only DestoryInstance clears it.
     */
    private static ValidatePhoneDialog sDialog;
    /**
     * Read only in setListener, which runs once from onCreate on first show, so setPhone must be
     * called before that first show to prefill the field.
     */
    private String mPhone;
    public String getPhone() {
        return mPhone;
    }
    public void setPhone(String phone) {
        this.mPhone = phone;
    }
    public ValidatePhoneDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "ObviVanDialog"));
        this.mContext = context;
    }

    /**
     * Returns null when no instance exists and context is null; once an instance exists, the
     * context argument is ignored and the first context stays in use.
     */
    public static ValidatePhoneDialog getInstance(Context context) {
        if (sDialog == null) {
            if(context!=null) {
                synchronized (BaseDialog.class) {
                    if (sDialog == null) {
                        sDialog = new ValidatePhoneDialog(context);
                    }
                }
            }
        }
        return sDialog;
    }

    /**
     * Hides the dialog but keeps the instance, so the next getInstance reuses it with its typed
     * text and loaded popup.
     */
    public static void DismissInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
        }
    }

    /**
     * Dismisses and drops the instance, so the next getInstance builds a fresh dialog and onCreate
     * runs again.
     */
    public static void DestoryInstance() {
        if (sDialog != null){
            sDialog.dismiss();
            sDialog = null;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default layout is set first, and the "jb" platform replaces it before any view
        // lookup, so both layouts must contain the same view ids.
        setContentView(ResourceUtil.getLayoutId(mContext, "obvivan_dialog_validate_phone"));
        // Kept in a field because initPopView and both link colours also branch on the "jb" value.
        sdkPlatform= PlatformConfig.getInstance().getData("HH_PLATFORM","");
        if("jb".equals(sdkPlatform)){
            setContentView(ResourceUtil.getLayoutId(mContext, "obvivan_dialog_new_validate_phone"));
        }
        // initView must run before setListener, because the listeners are attached to the fields
        // it fills.
        initView();
        setListener();
    }

    private void setListener() {
        mTvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPhone(v.getContext());//下一步
            }
        });

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the login menu through the dialog manager, then hides this dialog without
                // destroying it.
                ObvivanDialogManager.show(mContext, ObvivanDialogManager.MenuLogin);
                DismissInstance();
            }
        });

        // An empty or null stored phone leaves the input as the layout defines it.
        if(!StringUtil.isEmpty(mPhone)){
            mEtPhone.setText(mPhone);
        }
    }

    /**
     * Null until the country-code request returns at least one zone; it is rebuilt on each
     * successful load.
     */
    private PopupWindow smsConfigPopView;
    private void initView() {
        mEtPhone = findViewById(ResourceUtil.getId(mContext, "edit_phone"));//手机号输入
        mTvNext = findViewById(ResourceUtil.getId(mContext, "tv_next"));//下一步
        mBtnBack = findViewById(ResourceUtil.getId(mContext, "btn_back"));//返回
        mCbAgreeProtocol = findViewById(ResourceUtil.getId(mContext, "cb_agree_protocol"));//阅读并同意协议
        mTvProtocol = findViewById(ResourceUtil.getId(mContext, "tv_protocol"));
        mTvSmsConfig = findViewById(ResourceUtil.getId(mContext, "obvivan_sms_config_text"));
        // The loading dialog covers only the country-code request and is closed in onResponse,
        // whatever the outcome.
        LoadingDialog loadingDialog = new LoadingDialog(GFSDKPlugin.getInstance().getActivity(),"加载中...");
        loadingDialog.show();
        Api.smsConfig(new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONArray jsonArray) {
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Each key of the "zones" object becomes one bean holding the key, both names, the
                // code, num and length; a missing field comes back as an empty string or 0 from
                // the opt getters.
                ArrayList<CountryCodeBean> countryCodeBeans=new ArrayList<>();
                JSONObject jsonZones = jsonObject.optJSONObject("zones");
                Iterator<String> it = jsonZones.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    JSONObject jsonZone = jsonZones.optJSONObject(key);
                    CountryCodeBean countryCodeBean=new CountryCodeBean();
                    countryCodeBean.setCountryIdKey(key);
                    countryCodeBean.setCountryNameEng(jsonZone.optString("english"));
                    countryCodeBean.setCountryNameCn(jsonZone.optString("chinese"));
                    countryCodeBean.setCountryCode(jsonZone.optString("code"));
                    countryCodeBean.setCountryNum(jsonZone.optInt("num"));
                    countryCodeBean.setLength(jsonZone.optInt("length"));
                    countryCodeBeans.add(countryCodeBean);
                }
                // With no zones, the area-code text and popup are left untouched, and checkPhone
                // then reads whatever text the layout shows.
                if(countryCodeBeans.size()>0){
                    GFSDKPlugin.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            initPopView(countryCodeBeans);
                            // The first zone in JSONObject key order becomes the default, and
                            // checkPhone later reads this text as the area code.
                            mTvSmsConfig.setText(countryCodeBeans.get(0).getCountryIdKey());
                            setTextViewWithPop(mTvSmsConfig,mTvSmsConfig,smsConfigPopView,mTvSmsConfig);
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
        setProtocolAndPrivacy();
    }

    private void initPopView(ArrayList<CountryCodeBean> countryCodeBeans){
        // The adapter gets smsConfigPopView before the new popup exists, so setPopView below hands
        // it the popup once it is built.
        final SmsConfigAdapter smsConfigAdapter = new SmsConfigAdapter(mContext,countryCodeBeans,mTvSmsConfig,smsConfigPopView);
        ListView listView=new ListView(mContext);
        listView.setDivider(null);//消除item间分割线
        listView.setDividerHeight(0);
        listView.setAdapter(smsConfigAdapter);
        if("jb".equals(sdkPlatform)) {
            // The popup is as wide as the area-code view and three times its height; both measured
            // sizes are 0 if that view has not been laid out yet.
            smsConfigPopView= new PopupWindow(listView, mTvSmsConfig.getMeasuredWidth(), mTvSmsConfig.getMeasuredHeight() * 3, true);
            listView.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "obvivan_new_login_edittext_bg"));
        }else{
            smsConfigPopView = new PopupWindow(listView, mTvSmsConfig.getMeasuredWidth(), mTvSmsConfig.getMeasuredHeight()*3, true);
        }
        smsConfigPopView.setFocusable(true);
        // Together with focusable, a touch outside the popup dismisses it.
        smsConfigPopView.setOutsideTouchable(true);//点击外部可收回popupwindow;
        smsConfigAdapter.setPopView(smsConfigPopView);
        smsConfigAdapter.notifyDataSetChanged();
    }

    private void setProtocolAndPrivacy() {
        // The link ranges are found with indexOf, so both link words must appear verbatim in this
        // label.
        String protocolAndPrivacy="阅读并同意用户协议和隐私政策";
        SpannableString ssb = new SpannableString(protocolAndPrivacy);//创建一个SpannableString对象

        //设置隐私协议，用户协议点击事件
        int protocolIndex = protocolAndPrivacy.indexOf("用户协议");
        // Tapping the first link opens a WebViewDialog on the plugin's activity with the protocol
        // URL.
        ssb.setSpan(new ClickableSpan () {
            @Override
            public void onClick(View widget) {
                new WebViewDialog(GFSDKPlugin.getInstance().getActivity(),"用户协议", Api.PROTOCOL_URL).show();
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                // After the default link styling is applied, the colour is overridden per platform
                // and the underline and shadow are removed.
                super.updateDrawState(ds);
                //设置文字颜色
                if("jb".equals(sdkPlatform)) {
                    ds.setColor(Color.parseColor("#fd5a56"));
                }else {
                    ds.setColor(Color.parseColor("#FF8901"));
                }
                //去除下划线
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        } ,protocolIndex ,protocolIndex + "用户协议".length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        int privacyIndex = protocolAndPrivacy.indexOf("隐私政策");
        // Same styling as the first link, but it opens the privacy URL.
        ssb.setSpan(new ClickableSpan () {
            @Override
            public void onClick(@NonNull View widget) {
                new WebViewDialog(GFSDKPlugin.getInstance().getActivity(),"隐私政策", Api.PRIVACY_URL).show();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                //设置文字颜色
                if("jb".equals(sdkPlatform)) {
                    ds.setColor(Color.parseColor("#fd5a56"));
                }else {
                    ds.setColor(Color.parseColor("#FF8901"));
                }
                //去除下划线
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        } ,privacyIndex ,privacyIndex + "隐私政策".length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvProtocol.setText(ssb);
        // A transparent highlight stops a tapped link from flashing a background colour.
        mTvProtocol.setHighlightColor(0);
        //设置点击事件
        mTvProtocol.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 判断是否勾选协议
     * @return true:勾选了，false:没勾选
     */
    private boolean checkAgreeProtocol(){
        // When the box is unticked, shows a toast and blocks the request.
        if (!mCbAgreeProtocol.isChecked()) {
            ToastUtil.showToast(mContext, "请阅读并同意用户协议与隐私政策");
            return false;
        }
        return true;
    }

    private boolean checkInput(Context context) {
        // Only checks that something was typed; the number's format is left to the server check.
        if (mEtPhone.getText().length() == 0) {
            ToastUtil.showToast(context, "请输入手机号");
            return false;
        }
        return true;
    }

    private void checkPhone(Context context) {
        // The protocol check runs first and short-circuits, so if both checks fail only the
        // protocol toast appears.
        if(checkAgreeProtocol()&&checkInput(context)) {
            // For example, "+852" and "5551234" become "852+5551234"; an empty code or "86" sends
            // the bare number.
            String areaCode = mTvSmsConfig.getText().toString().replace("+", "");
            String phone = mEtPhone.getText().toString();//获取输入的手机号
            if (!StringUtil.isEmpty(areaCode) && !"86".equals(areaCode)) {
                phone = areaCode + "+" + phone;
            }
            LoadingDialog loadingDialog = new LoadingDialog(GFSDKPlugin.getInstance().getActivity(),"手机号验证中...");
            loadingDialog.show();
            // A final copy is needed because phone is reassigned above and is used inside the
            // callback.
            String finalPhone = phone;
            Api.checkPhone(phone, new Api.HttpCallback() {
                @Override
                public void onSuccess(JSONArray jsonArray) {
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // On success the checked number is handed to RegisterDialog, the register menu
                    // opens and this dialog hides; onFail does nothing, so the user stays here.
                    RegisterDialog.getInstance(mContext).setPhone(finalPhone);
                    ObvivanDialogManager.show(mContext, ObvivanDialogManager.MenuRegister);//跳到注册页
                    DismissInstance();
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
    }

    /**
     * These view fields are filled by initView and stay null until onCreate runs.
     */
    View mBtnBack;
    EditText mEtPhone;
    TextView mTvSmsConfig;
    View mTvNext;
    CheckBox mCbAgreeProtocol;
    TextView mTvProtocol;
    String sdkPlatform;
    /**
     * This is the constructor's context, used for resource lookups, toasts and the dialog manager.
     */
    public Context mContext;
}
