/*
 * Shows the account login dialog: it fills the username and password fields from saved accounts,
 * offers a drop-down of saved accounts, sends the credentials to the login API and then moves on
 * to phone binding or identity checks. onCreate runs a fixed order: choose the layout, look up
 * views, attach listeners, attach delete buttons, prefill from the saved user list, build the
 * popup, then attach the popup to the username field. One shared instance is kept in a static
 * field, so callers reach it through getInstance and close it through DismissInstance or
 * DestoryInstance. The "jb" platform value picks another layout, other eye icons and a taller
 * drop-down.
 */
package com.obvivan.sdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvivan.GfPlatform;
import com.obvivan.framework.GfSDKConfig;
import com.obvivan.framework.updateplugin.utils.AppUtil;
import com.obvivan.framework.util.PlatformConfig;
import com.obvivan.framework.util.ResourcesUtil;
import com.obvivan.framework.util.StringUtil;
import com.obvivan.framework.util.ToastUtil;
import com.obvivan.framework.util.UserData;
import com.obvivan.framework.util.UserDateCacheUtil;
import com.obvivan.sdk.ObviVanCode;
import com.obvivan.sdk.ObviVanSDK;
import com.obvivan.sdk.bean.LoginToken;
import com.obvivan.sdk.bean.UserInfo;
import com.obvivan.sdk.iface.ObviVanCallback;
import com.obvivan.sdk.ui.adapter.LoginAdapter;
import com.obvivan.sdk.ui.view.welcomeToast;
import com.obvivan.sdk.utils.Logger;
import com.obvivan.sdk.utils.PreferenceUtils;
import com.obvivan.sdk.utils.ResourceUtil;
import com.obvivan.sdk.utils.UserManager;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.sdkimpl.api.Api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginDialog extends BaseDialog{
    /**
     * The single shared dialog; it is created once from the first non-null context passed to
     * getInstance and is cleared only by DestoryInstance.
     */
    private static LoginDialog sDialog;
    private EditText mEtUsername, mEtPassword;
    private LinearLayout m_ll_userName,m_ll_userPwd;
    private LoginAdapter accountDropDownAdapter;
    private PopupWindow accountPopView;
    private ArrayList<UserData> allUserList;
    private ImageView account_iv_more;
    private ImageView iv_account_delete;
    private ImageView iv_password_show;
    private ImageView iv_password_delete;
    private ImageView qrcode_iv_close;
    CheckBox mCbAutologin;
    View mTvLogin;
    View mTvRegister;
    View mTvFindPassword;
    /**
     * Starts false because the password field starts masked; each eye click reads this flag to
     * choose the new state and then flips it.
     */
    boolean isEyeChanged = false;

    public LoginDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "ObviVanDialog"));
        mContext = context;
    }

    /**
     * Double-checked creation under the BaseDialog class lock. A null context with no existing
     * instance returns null, and later calls keep the first context even if they pass a different
     * one.
     */
    public static LoginDialog getInstance(Context context){
        if(sDialog == null && context != null) {
            synchronized (BaseDialog.class) {
                if(sDialog == null) {
                    sDialog = new LoginDialog(context);
                }
            }
        }
        return sDialog;
    }

    /**
     * Hides the dialog but keeps the shared instance, so the next getInstance returns the same
     * dialog with its views and entered text.
     */
    public static void DismissInstance(){
        if(sDialog != null){
            sDialog.dismiss();
        }
    }

    /**
     * Dismisses and drops the shared instance, so the next getInstance builds a new dialog from
     * the context it is given.
     */
    public static void DestoryInstance(){
        if(sDialog != null){
            sDialog.dismiss();
            sDialog = null;
        }
    }

    /**
     * Used for every resource lookup and preference access; it is set in the constructor, so it
     * stays the context the dialog was created with.
     */
    public Context mContext;



    /**
     * Read in onCreate from PlatformConfig under "HH_PLATFORM" with an empty default; any value
     * other than "jb" uses the default layout and icons.
     */
    String sdkPlatform;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

         sdkPlatform = PlatformConfig.getInstance().getData("HH_PLATFORM", "");
        // The default layout is set first and replaced when the platform is "jb". The view ids in
        // initView must therefore exist in both layouts.
        setContentView(ResourceUtil.getLayoutId(mContext, "obvivan_dialog_login"));


        if ("jb".equals(sdkPlatform)) {
            setContentView(ResourceUtil.getLayoutId(mContext, "obvivan_dialog_new_login"));

        }
        // initView must run before setListener and processLogic, because both use the view fields
        // it fills; calling them first would throw a NullPointerException.
        initView();
        setListener();
        setEditTextWithDelete(mEtUsername, iv_account_delete);
        setEditTextWithDelete(mEtPassword, iv_password_delete);

        // The same list feeds the prefill and the drop-down adapter, so both show the same saved
        // accounts.
        ArrayList<UserData> userList = GfPlatform.getInstance().getmAllUsers();
        processLogic(userList);

        initPopView(userList);

        // accountPopView is created inside initPopView, so this call must stay after it or a null
        // popup would be passed.
        setEditTextWithPop(mEtUsername,account_iv_more,accountPopView,m_ll_userName,iv_account_delete);
        //设置用户协议隐私政策
        setProtocolAndPrivacy();

    }

    private void setListener(){
        mTvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login(view.getContext());
            }
        });
        mTvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                register();
            }
        });
        mTvFindPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findPassword();
            }
        });
        // Auto-login defaults to on when no preference has been saved. Each later toggle is
        // written both to preferences and to the login cache, so the two stay in step.
        mCbAutologin.setChecked(PreferenceUtils.getInstance().getBoolean(mContext, "autologin", true));
        mCbAutologin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                PreferenceUtils.getInstance().setBoolean(mContext, "autologin", isChecked);
                UserDateCacheUtil.setCanAutoLogin(isChecked);
            }
        });

        // Switches the password between masked and plain text. Example: with isEyeChanged false, a
        // click shows the "show" icon, applies HideReturnsTransformationMethod and the
        // visible-password input type, then sets the flag to true; the next click reverses all
        // three.
        iv_password_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("jb".equals(sdkPlatform)) {
                    if (isEyeChanged) {
                        iv_password_show.setImageDrawable(mContext.getResources().getDrawable(ResourceUtil.getDrawableId(mContext, "obvivan_password_hide_new")));
                        mEtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    } else {
                        iv_password_show.setImageDrawable(mContext.getResources().getDrawable(ResourceUtil.getDrawableId(mContext, "obvivan_password_show_new")));
                        mEtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                    }
                } else {
                    if (isEyeChanged) {
                        iv_password_show.setImageDrawable(mContext.getResources().getDrawable(ResourceUtil.getDrawableId(mContext, "obvivan_password_hide")));
                        mEtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    } else {
                        iv_password_show.setImageDrawable(mContext.getResources().getDrawable(ResourceUtil.getDrawableId(mContext, "obvivan_password_show")));
                        mEtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                    }
                }
                // Reads the flag before it is flipped on the next line, so the input type matches
                // the transformation just applied.
                mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | (isEyeChanged
                        ? InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD));
                isEyeChanged = !isEyeChanged;

            }
        });

        // The QR-code button exists only in some layouts, so a null check guards both the listener
        // here and the setup in initView.
        if (qrcode_iv_close != null) {
            qrcode_iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the QR-code login dialog and then hides this one without destroying
                    // it.
                    ObvivanDialogManager.show(mContext, ObvivanDialogManager.MenuQRcodeLogin);
                    DismissInstance();
                }
            });
        }
    }




    private void initView(){
        mEtUsername = findViewById(ResourceUtil.getId(mContext, "edit_username"));
        mEtPassword = findViewById(ResourceUtil.getId(mContext, "edit_password"));
        m_ll_userName = findViewById(ResourceUtil.getId(mContext, "obvivan_login_ll_username"));
        m_ll_userPwd = findViewById(ResourceUtil.getId(mContext, "obvivan_login_ll_password"));
        mCbAutologin = findViewById(ResourceUtil.getId(mContext, "cb_auto_login"));
        account_iv_more = findViewById(ResourceUtil.getId(mContext, "obvivan_login_iv_more"));
        iv_account_delete = findViewById(ResourceUtil.getId(mContext, "obvivan_iv_account_delete"));
        iv_password_delete = findViewById(ResourceUtil.getId(mContext, "obvivan_iv_password_delete"));
        iv_password_show = findViewById(ResourceUtil.getId(mContext, "obvivan_login_iv_eye"));
        qrcode_iv_close = findViewById(ResourceUtil.getId(mContext, "obvivan_qrcode_btn_close"));
        if (qrcode_iv_close != null) {
            qrcode_iv_close.setVisibility(View.VISIBLE);
            qrcode_iv_close.setImageResource(ResourcesUtil.getDrawableId(mContext, "obvivan_logo_qrcode_open" ));
        }

        //登录按钮初始化
        mTvLogin = findViewById(ResourceUtil.getId(mContext, "tv_login"));
        mTvRegister = findViewById(ResourceUtil.getId(mContext, "tv_register"));
        mTvFindPassword = findViewById(ResourceUtil.getId(mContext, "tv_find_password"));
    }


    /**
     * Picks the account to prefill. It first looks for the cached last login username in the list.
     * If there is no match it takes the first entry that has a saved password. If neither is
     * found, the fields are left empty.
     */
    public void processLogic( ArrayList<UserData> allUserList) {
        //没有已保存的用户时隐藏下拉按钮和删除按钮
        if (  (allUserList == null || (allUserList != null && allUserList.size() < 1)) ) {
            // With no saved accounts the drop-down arrow is removed and both delete icons are
            // hidden.
            account_iv_more.setVisibility(View.GONE);
            iv_account_delete.setVisibility(View.INVISIBLE);
            iv_password_delete.setVisibility(View.INVISIBLE);
        }
        UserData userData = null;
        String lastLoginUser = UserDateCacheUtil.getLastLoginUser(mContext);
        if (allUserList != null && allUserList.size() > 0 && !StringUtil.isEmpty(lastLoginUser)) {
            for (int i = 0; i < allUserList.size(); i++) {
                // Compares by exact username equality and stops at the first match, so duplicate
                // usernames resolve to the earliest entry.
                if (allUserList.get(i).getUsername().equals(lastLoginUser)) {
                    userData = allUserList.get(i);
                    break;
                }
            }
        }
        if (userData == null) {
            userData = getFirstUserData(allUserList);
        }

        if (userData != null && userData.getUsername() != null)
            setTextByUserData(userData);

    }

    /**
     * The cached last-login pair wins when both the username and its stored password are
     * non-empty; otherwise the given user's name is shown. Its password is filled only when
     * non-empty, so an earlier value in the field is left as it was.
     */
    private void setTextByUserData(UserData userData){
        //如果本地最后一次登录用户名和密码不为空，则用本地最后一次登录用户名密码
        String lastLoginUser = UserDateCacheUtil.getLastLoginUser(mContext);
        String lastLoginPassword = UserDateCacheUtil.getPasswordByUsername(mContext, lastLoginUser);
        if (!StringUtil.isEmpty(lastLoginUser) && !StringUtil.isEmpty(lastLoginPassword)) {
            mEtUsername.setText(lastLoginUser);
            mEtPassword.setText(lastLoginPassword);
        } else {
            //否则使用传入的用户数据
            mEtUsername.setText(userData.getUsername());
            if (!StringUtil.isEmpty(userData.getPassword())) {
                if (!StringUtil.isEmpty(userData.getPassword()) && userData.getPassword().length() > 0) {
                    mEtPassword.setText(userData.getPassword());
                } else {
                    mEtPassword.setText("");
                }
            }

        }
    }

    /**
     * Returns the first user in list order whose password is non-empty, or null when the list is
     * null, empty or has no user with a password.
     */
    private UserData getFirstUserData(ArrayList<UserData> allUserList){
        if (allUserList == null) {
            return null;
        }
        ArrayList<UserData> userDataWithPwd = new ArrayList<>();
        UserData firstUserData = null;
        for (UserData item : allUserList) {
            if (StringUtil.isEmpty(item.getPassword())) {
                continue;
            }
            if (firstUserData == null) {
                firstUserData = item;
            }
            userDataWithPwd.add(item);
        }
        return firstUserData;
    }



    /**
     * The adapter is built before the popup exists, so setPopView hands it the window once it has
     * been made. The popup's size comes from the measured username row: three row heights on "jb",
     * two otherwise.
     */
    private void initPopView(ArrayList<UserData> allUserList){
        accountDropDownAdapter = new LoginAdapter(mContext, allUserList, mEtUsername, mEtPassword,  account_iv_more, accountPopView);
        ListView lv = new ListView(mContext);
        lv.setDivider(null);
        lv.setDividerHeight(0);
        lv.setAdapter(accountDropDownAdapter);

        //设置PopupWindow和ListView样式
        if ("jb".equals(sdkPlatform)){
            accountPopView = new PopupWindow(lv, m_ll_userName.getMeasuredWidth(), m_ll_userName.getMeasuredHeight() * 3, true);
            lv.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "obvivan_new_login_edittext_bg"));
        }else {
            accountPopView = new PopupWindow(lv, m_ll_userName.getMeasuredWidth(), m_ll_userName.getMeasuredHeight() * 2, true);
        }

        // Focusable and outside-touchable let a tap outside the list close the popup.
        accountPopView.setFocusable(true);
        accountPopView.setOutsideTouchable(true);
        accountDropDownAdapter.setPopView(accountPopView);
        accountDropDownAdapter.notifyDataSetChanged();
    }


    /**
     * Makes the two keywords inside the agreement sentence clickable. Each keyword opens a
     * WebViewDialog on the plugin's current activity with the matching Api URL.
     */
    private void setProtocolAndPrivacy() {
        String read = "阅读并同意用户协议和隐私政策";
        SpannableString protocol = new SpannableString(read);
        // Each keyword is four characters long, which is why the span end is the start index plus
        // 4.
        int beginIndex = read.indexOf("用户协议");
        protocol.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewDialog dialog = new WebViewDialog(GFSDKPlugin.getInstance().getActivity(), "用户协议", Api.PROTOCOL_URL);
                dialog.show();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Overrides the link style so the keyword is drawn in the given colour with no
                // underline and no shadow.
                ds.setColor(Color.parseColor("#169BD5"));
                ds.setUnderlineText(false);      // 去除超链接的下划线
                ds.clearShadowLayer();
            }
        }, beginIndex, beginIndex + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int privacyBeginIndex = read.indexOf("隐私政策");
        protocol.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebViewDialog dialog = new WebViewDialog(GFSDKPlugin.getInstance().getActivity(), "隐私政策", Api.PRIVACY_URL);
                dialog.show();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#169BD5"));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        }, privacyBeginIndex, privacyBeginIndex + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Only checks for empty fields: a single space counts as input, and the username is checked
     * before the password, so only one toast shows at a time.
     */
    private boolean checkInput(Context context){
        if (mEtUsername.getText().length() == 0) {
            ToastUtil.showToast(context, "请输入用户名");
            return false;
        }
        if (mEtPassword.getText().length() == 0) {
            ToastUtil.showToast(context, "请输入密码");
            return false;
        }
        return true;
    }

    /**
     * Sends the typed credentials to Api.login. The login button is disabled while the request
     * runs, so repeated taps cannot start a second request. onResponse closes the loading dialog
     * and enables the button again.
     */
    private void login(final Context context){
        if (!checkInput(context)) {
            return;
        }

        final String username = mEtUsername.getText().toString();
        final String password = mEtPassword.getText().toString();

        final LoadingDialog dialog = new LoadingDialog(GFSDKPlugin.getInstance().getActivity(), "登录中...");
        dialog.show();

        mTvLogin.setClickable(false);
        Api.login(username, password, new Api.HttpCallback(){
            @Override
            public void onSuccess(JSONObject data) {
                // Fields missing from the response become empty strings through optString, and a
                // missing expired_at becomes 0 through optLong.
                final UserInfo userInfo = new UserInfo(data.optString("user_id"), data.optString("cp_token"));
                Logger.log("login success userId=" + userInfo.userId);

                // The game's login callback is told of success before the local session and cache
                // are written.
                ObviVanCallback<UserInfo> loginCallback = ObviVanSDK.getInstance().getLoginCallback();
                if (loginCallback != null){
                    loginCallback.callback(ObviVanCode.LOGIN_SUCCESS, userInfo);
                }

                final LoginToken loginToken = new LoginToken(data.optString("access_token"), data.optString("token_type"), data.optLong("expired_at"));
                // Stores the session through UserManager, and the credentials with the SDK host in
                // the login cache, so the next opening of the dialog can prefill them.
                UserManager.getInstance().onLoginSuccess(context, username, password, userInfo.userId, loginToken);
                UserDateCacheUtil.saveLoginUser(context, username, password, ObviVanSDK.getInstance().getSDKHost());

                welcomeToast.Show(context, username);

                //选择自动登录 处理
                boolean isAutoLogin = PreferenceUtils.getInstance().getBoolean(context, "autologin", true);
                // Copies the saved auto-login choice into the cache, defaulting to on, so a login
                // made without touching the checkbox still enables auto-login.
                UserDateCacheUtil.setCanAutoLogin(isAutoLogin);
                //缓存用户信息
                UserData loginUserData = new UserData(username, password);
                // Also writes the username and password to a file through AppUtil, apart from the
                // preference-based cache.
                AppUtil.saveDatatoFile(loginUserData);

                //登录后判断用户是否绑定过手机
                if (StringUtil.isEmpty(data.optString("phone"))) {
                    //未绑定手机显示绑定手机界面
                    BinePhoneValidateCodeDialog.setLoginData(data);
                    // An empty phone field means no bound phone, so the phone binding dialog is
                    // shown, with the login data passed first through setLoginData.
                    ObvivanDialogManager.show(mContext, ObvivanDialogManager.MenuBinePhoneValidateCode);
                } else {
                    //若已绑定手机，需判断身份证是否认证
                    if (data.optInt("identified", 0) == 0 && GfSDKConfig.isLoginCert) {
                        // With a phone already bound, the identity dialog opens only when
                        // identified is 0 (also the default when the field is missing) and
                        // GfSDKConfig.isLoginCert is on.
                        ObvivanDialogManager.show(GFSDKPlugin.getInstance().getActivity(), ObvivanDialogManager.MenuIdentify);
                    }
                }
                // The login dialog is hidden in every success branch, after any follow-up dialog
                // has been requested.
                DismissInstance();

            }

            // A failed login does nothing here, so the entered text stays in place and onResponse
            // enables the button again.
            @Override
            public void onFail() {

            }

            @Override
            public void onSuccess(JSONArray data) {

            }

            // Closes the loading dialog and enables the button again.
            @Override
            public void onResponse(){
                dialog.dismiss();
                mTvLogin.setClickable(true);
            }
        });
    }

    /**
     * Opens the phone validation dialog used for registration and hides this one, keeping the
     * instance for a later return.
     */
    private void register(){
        ObvivanDialogManager.show(mContext, ObvivanDialogManager.MenuValidatePhone);
        DismissInstance();
    }

    /**
     * Opens the password recovery dialog and hides this one in the same way as register.
     */
    private void findPassword(){
        ObvivanDialogManager.show(mContext, ObvivanDialogManager.MenuFindPasswordValidateCode);
        DismissInstance();
    }

}
