/*
 * Lets the user pick one of several accounts returned for a verified phone and set a new password
 * for it. A single lazily created instance is shared through static methods. onCreate picks a
 * layout by the HH_PLATFORM setting, finds the views, then fills the username field with the first
 * account and builds a drop-down popup listing all of them. Tapping next checks that a password
 * was typed and sends the stored token, the displayed username and the password to
 * Api.resetPassword; on success it returns to the login menu through ObvivanDialogManager. Back
 * returns to the login menu without any request.
 */
package com.obvivan.sdk.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obvivan.framework.util.PlatformConfig;
import com.obvivan.framework.util.ResourcesUtil;
import com.obvivan.framework.util.ToastUtil;
import com.obvivan.sdk.ui.adapter.FindPasswordAdapter;
import com.obvivan.sdk.utils.ResourceUtil;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.sdkimpl.api.Api;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One shared dialog for choosing which account tied to a verified phone gets a new password.
 * setAccountList and setToken must be called before it is first shown, because onCreate reads
 * the list.
 */
public class FindPasswordAccountListDialog extends BaseDialog {
    private static FindPasswordAccountListDialog sDialog;

    public Context mContext;

    //选择账号列表
    private TextView mTextUsername;
    private FindPasswordAdapter findPasswordDropDownAdapter;
    private PopupWindow findPasswordPopView;
    private LinearLayout m_ll_userName;
    private ImageView account_iv_more;

    EditText mEtPassword;
    View mTvNext;
    View mBtnBack;
    String sdkPlatform;

    //账号列表
    private List<String> mAccountList;

    //token
    private String mToken;

    public List<String> getAccountList() {
        return mAccountList;
    }

    public void setAccountList(List<String> accountList) {
        this.mAccountList = accountList;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        this.mToken = token;
    }

    public FindPasswordAccountListDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "ObviVanDialog"));
        mContext = context;
    }

    public FindPasswordAccountListDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    /**
     * The first non-null context builds the instance and is kept; later contexts are ignored. With
     * no instance and a null context this returns null. The lock is BaseDialog.class, the same one
     * FindPasswordValidateCodeDialog uses.
     */
    public static FindPasswordAccountListDialog getInstance(Context context) {
        if (sDialog == null) {
            if (context != null) {
                synchronized (BaseDialog.class) {
                    if (sDialog == null) {
                        sDialog = new FindPasswordAccountListDialog(context);
                    }
                }
            }
        }
        return sDialog;
    }

    /**
     * Only hides the dialog, so the instance, its views and its account list are kept for the next
     * show. DestoryInstance also clears the reference, so the next getInstance builds a new
     * dialog.
     */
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
        sdkPlatform = PlatformConfig.getInstance().getData("HH_PLATFORM", "");
        setContentView(ResourceUtil.getLayoutId(mContext, "obvivan_dialog_find_password_account_list"));
        // For the "jb" platform the second setContentView replaces the default layout; any other
        // value, including the empty default, keeps the first one.
        if ("jb".equals(sdkPlatform)) {
            setContentView(ResourceUtil.getLayoutId(mContext, "obvivan_dialog_new_find_password_account_list"));
        }
        initView();
        setListener();
    }

    private void setListener() {
        mTvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword(v.getContext());
            }
        });
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObvivanDialogManager.show(mContext, ObvivanDialogManager.MenuLogin);
                DismissInstance();
            }
        });
        // A null or empty list leaves the username text as the layout defines it.
        if (mAccountList != null && mAccountList.size() > 0) {
            mTextUsername.setText(mAccountList.get(0));
        }

        initPopView(mAccountList);
        // initView's call ran before any popup existed and passed null; this call passes the popup
        // that initPopView just built.
        setTextViewWithPop(mTextUsername, account_iv_more, findPasswordPopView, m_ll_userName);
    }


    /**
     * 初始化view
     */
    private void initView() {
        m_ll_userName = findViewById(ResourceUtil.getId(mContext, "obvivan_login_ll_username"));
        account_iv_more = findViewById(ResourceUtil.getId(mContext, "obvivan_login_iv_more"));
        mTextUsername = findViewById(ResourceUtil.getId(mContext, "text_username"));
        setTextViewWithPop(mTextUsername, account_iv_more, findPasswordPopView, m_ll_userName);
        mEtPassword = findViewById(ResourceUtil.getId(mContext, "edit_password"));
        mTvNext = findViewById(ResourceUtil.getId(mContext, "tv_next"));
        mBtnBack = findViewById(ResourceUtil.getId(mContext, "btn_back"));
    }

    private void initPopView(List<String> accountList) {
        // The adapter receives findPasswordPopView before it is reassigned below, which is null on
        // first creation, so setPopView afterwards hands it the new popup.
        findPasswordDropDownAdapter = new FindPasswordAdapter(mContext, accountList, mTextUsername, account_iv_more, findPasswordPopView);
        ListView listView = new ListView(mContext);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setAdapter(findPasswordDropDownAdapter);
        if ("jb".equals(sdkPlatform)) {
            // Popup size comes from the username row's measured size: three row heights on "jb",
            // otherwise two. A row measured at 40 px therefore gives a popup 120 px or 80 px tall.
            findPasswordPopView = new PopupWindow(listView, m_ll_userName.getMeasuredWidth(), m_ll_userName.getMeasuredHeight() * 3, true);
            listView.setBackgroundResource(ResourcesUtil.getDrawableId(mContext,"obvivan_new_login_edittext_bg"));
        } else {
            findPasswordPopView = new PopupWindow(listView, m_ll_userName.getMeasuredWidth(), m_ll_userName.getMeasuredHeight() * 2, true);
        }
        findPasswordPopView.setFocusable(true);
        findPasswordPopView.setOutsideTouchable(true);
        findPasswordDropDownAdapter.setPopView(findPasswordPopView);
        findPasswordDropDownAdapter.notifyDataSetChanged();
    }


    private boolean checkInput(Context context) {
        if (mEtPassword.getText().length() == 0) {
            ToastUtil.showToast(context, "请输入密码");
            return false;
        }
        return true;
    }

    /**
     * The username sent is whatever the text view shows at the moment of the tap.
     */
    private void resetPassword(Context context) {
        if (!checkInput(context)) {
            return;
        }
        String username = mTextUsername.getText().toString();
        String password = mEtPassword.getText().toString();
        LoadingDialog loadingDialog = new LoadingDialog(GFSDKPlugin.getInstance().getActivity(), "手机号验证中...");
        loadingDialog.show();
        // Only a JSON object success leaves this dialog; an array success or a failure does
        // nothing here, and onResponse closes the loading dialog.
        Api.resetPassword(mToken, username, password, new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONArray jsonArray) {

            }

            @Override
            public void onSuccess(JSONObject data) {
                ToastUtil.showToast(context, "重置密码成功");
                ObvivanDialogManager.show(mContext, ObvivanDialogManager.MenuLogin);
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
