/*
 * Real-name verification dialog that collects a name and an ID number, checks that neither is
 * empty, and sends both through Api.identify while a LoadingDialog spins. One shared instance is
 * handed out by getInstance and cleared by DismissInstance or DestoryInstance, which lets
 * ObvivanDialogManager reuse it. onCreate picks a layout, binds the views in initView, and only
 * then attaches click handlers in setListener. When GfSDKConfig.isForceCert is set, the back
 * button is hidden and the system back key is ignored, so the user cannot leave through either
 * back path.
 */
package com.obvivan.sdk.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.framework.util.PlatformConfig;
import com.obvivan.framework.util.ToastUtil;
import com.obvivan.sdk.utils.ResourceUtil;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.sdkimpl.api.Api;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 实名认证
 */
public class IdentifyDialog extends BaseDialog {

    /**
     * Single shared instance. It is created by the first getInstance call with a non-null context
     * and kept until DestoryInstance or a getInstance call with another context.
     */
    private static IdentifyDialog sDialog;
    /**
     * The context this instance was built for. getInstance compares it by reference to decide
     * whether to reuse the instance, and every resource id lookup goes through it.
     */
    public Context mContext;
    EditText mEtName;
    EditText mEtIdentify;
    View mTvSubmit;
    //返回按钮
    View mBtnBack;


    /**
     * The dialog style is resolved by its name, "ObviVanDialog", at runtime.
     */
    public IdentifyDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "ObviVanDialog"));
        this.mContext = context;
    }

    public IdentifyDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(mContext, "obvivan_dialog_identify"));
        // An absent HH_PLATFORM value reads as "", which keeps the default layout. Both layouts
        // must hold views named edit_name, edit_identify, tv_submit and btn_back, because initView
        // looks them up by those names.
        if ("jb".equals(PlatformConfig.getInstance().getData("HH_PLATFORM",""))){
            // jb 渠道使用另一套实名认证布局
            setContentView(ResourceUtil.getLayoutId(mContext, "obvivan_dialog_new_identify"));
        }
        // initView must run first, because setListener uses mTvSubmit, which initView binds.
        initView();
        setListener();
    }

    /**
     * Returns null if no instance exists yet and context is null. A non-null context other than
     * the instance's own (say a new activity) drops the instance, so a new one is built for it.
     */
    public static IdentifyDialog getInstance(Context context) {

        // The check compares object identity, not equality. For example, after activity A built
        // the instance, a call with activity B drops it and builds a new one for B, while a call
        // with null keeps the one for A.
        if (sDialog != null && context != null && sDialog.mContext != context) {
            sDialog = null;
        }
        if (sDialog == null) {
            if (context != null) {
                // The second null check inside the lock stops two threads that both saw null from
                // each building an instance.
                synchronized (BaseDialog.class) {
                    if (sDialog == null) {
                        sDialog = new IdentifyDialog(context);
                    }
                }
            }
        }

        return sDialog;
    }
    /**
     * Hides the dialog but keeps the instance, so a later show with the same context brings back
     * the same views.
     */
    public static void DismissInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
        }
    }
    /**
     * Also clears the reference, so the next getInstance with a non-null context builds a fresh
     * dialog.
     */
    public static void DestoryInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
            sDialog = null;
        }
    }
    protected void initView() {
        mEtName = findViewById(ResourceUtil.getId(mContext, "edit_name"));
        mEtIdentify = findViewById(ResourceUtil.getId(mContext, "edit_identify"));
        mTvSubmit = findViewById(ResourceUtil.getId(mContext, "tv_submit"));
        mBtnBack = findViewById(ResourceUtil.getId(mContext, "btn_back"));
        mBtnBack.setVisibility(GfSDKConfig.isForceCert ? View.GONE : View.VISIBLE);
    }

    public void setListener() {
        mTvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        mBtnBack = findViewById(ResourceUtil.getId(mContext, "btn_back"));
        // Back goes through the static DismissInstance, so it hides whatever instance sDialog
        // holds at that moment.
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DismissInstance();
            }
        });
    }

    /**
     * Returns false without a message if the views are not bound. Otherwise it toasts about the
     * first empty field only; for example, with both fields empty the user sees just the name
     * prompt. Only emptiness is checked, not the format of the ID number.
     */
    private boolean checkInput(Context context) {
        if (mEtName == null
                || mEtIdentify == null) {
            return false;
        }

        if (mEtName.getText().length() == 0) {
            ToastUtil.showToast(context, "请输入姓名");
            return false;
        }

        if (mEtIdentify.getText().length() == 0) {
            ToastUtil.showToast(context, "请输入身份证号");
            return false;
        }

        return true;
    }
    private void submit() {
        // Toasts use the application context, so the success message can still appear after this
        // dialog has closed.
        Context context = GFSDKPlugin.getInstance().getApplicationContext();
        if (!checkInput(context)) {
            return;
        }
        // LoadingDialog takes an Activity, so the plugin's current activity is used rather than
        // mContext.
        final LoadingDialog loadingDialog = new LoadingDialog(GFSDKPlugin.getInstance().getActivity(),
                "实名认证中...");
        loadingDialog.show();
        // Only the JSONObject success path closes this dialog. Closing the spinner is left to
        // onResponse, and the array-success and failure callbacks leave this dialog open.
        Api.identify(mEtName.getText().toString(), mEtIdentify.getText().toString(),
                new Api.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        ToastUtil.showToast(context, "实名认证成功");
                        DismissInstance();
                    }

                    @Override
                    public void onSuccess(JSONArray result) {

                    }

                    @Override
                    public void onFail() {

                    }

                    @Override
                    public void onResponse() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                });

    }

    @Override
    public void onBackPressed() {
        // When certification is forced, the back key does nothing, so the dialog stays up.
        if (!GfSDKConfig.isForceCert){
            super.onBackPressed();
        }
    }
}
