/*
 * Test-channel implementation of login, logout and payment. A lazily built singleton keeps the
 * host Activity in the static mAct, taken from GFSDKPlugin in initChannelSDK or replaced by
 * onCreate. Toasts and dialogs use that Activity, so one of those two calls has to come first.
 * login hands the static mIEvent to LoginManager; mIEvent's callEvent turns button codes into Api
 * requests, toggles or dialogs and reports each outcome through the callbacks held by GFSDKPlugin.
 * pay asks for confirmation before creating an order, and showTestResult lists the integration
 * status gathered by PlatformUntilTest.
 */
package com.obvivan.framework.simpleAct;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.obvivan.framework.plugin.GfPublicPlugin;
import com.obvivan.framework.plugin.IPublicPlugin;
import com.obvivan.framework.simpleAct.myapplication.callback.IEvent;
import com.obvivan.framework.simpleAct.myapplication.manager.LoginManager;
import com.obvivan.framework.simpleAct.plugin.simpleUserPlugin;
import com.obvivan.framework.util.PlatformUntilTest;
import com.obvivan.framework.util.StringUtil;
import com.obvivan.framework.util.ToastUtil;
import com.obvivan.sdk.ObviVanCode;
import com.obvivan.sdkplugin.GFCallback;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.bean.GFPayInfo;
import com.obvivan.sdkplugin.bean.GFUserInfo;
import com.obvivan.sdkplugin.sdkimpl.GFUserManager;
import com.obvivan.sdkplugin.sdkimpl.Logger;
import com.obvivan.sdkplugin.sdkimpl.api.Api;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class simpleAct extends Activity{
    private static simpleAct instance;
    /**
     * Zero-length array used only as the monitor for getInstance.
     */
    private static byte[] lock = new byte[0];
    /**
     * Double-checked creation: the unlocked null test skips locking once the instance exists, and
     * the second test inside the lock stops two threads that both saw null from each building one.
     */
    public static simpleAct getInstance() {
        if (null == instance) {
            synchronized (lock) {
                if (null == instance) {
                    instance = new simpleAct();
                }
            }
        }
        return instance;
    }
    public simpleAct() {
    }

    /**
     * Static so the anonymous mIEvent and the static helpers showToast and showTestResult can
     * reach it; it stays null until initChannelSDK or onCreate has run.
     */
    private static Activity mAct;
    public void initChannelSDK(){
        /**
         *  获取CP Activity
         */
        mAct = GFSDKPlugin.getInstance().getActivity();
        // Adds a new publicPlugin on each call, so extended-function requests land on the toast in
        // publicPlugin.
        GfPublicPlugin.getInstance().addPlugin(new publicPlugin());

    }

    /**
     * Toast通用方法
     */
    private static void showToast(String msg) {
        ToastUtil.showToast(mAct, msg);
    }
    public void onCreate(Activity act){
        // Replaces the Activity taken from GFSDKPlugin in initChannelSDK with the one passed here.
        mAct = act;
    }


    public void init(Activity act){

    }


    public void login(Activity act){
        // 使用默认界面时调用,回调中得到登录成功或失败返回值
        LoginManager.login(act, mIEvent);
    }


    /**
     * Shared handler for every login-screen action, chosen by code; account and password matter
     * only for codes 1 and 2, and codes outside 0 to 7 do nothing.
     */
    public static IEvent mIEvent = new IEvent() {
        @Override
        public void callEvent(int code, String account, String password) {
            switch (code) {
                case 0: {// 返回键
                    GFCallback<GFUserInfo> callback = GFSDKPlugin.getInstance().getLoginCallback();
                    if (null != callback) {
                        // The back key reports 106 with empty user info, the same code onFail
                        // sends below, so a caller cannot tell a cancelled login from a failed one
                        // by the code alone.
                        callback.callback(106, new GFUserInfo("", ""));
                    }
                    break;
                }

                case 1: {// 1、登录按钮
                    // TextUtils.isEmpty treats null and "" alike, and each check returns before
                    // any request is sent.
                    if(TextUtils.isEmpty(account)) {
                        ToastUtil.showToast(mAct, "请输入用户名");
                        return;
                    }
                    if(TextUtils.isEmpty(password)) {
                        ToastUtil.showToast(mAct, "请输入密码");
                        return;
                    }
                    // Only onFail and the JSONObject form of onSuccess reach the login callback;
                    // onResponse and the JSONArray form do nothing.
                    Api.login(account, password, new Api.HttpCallback() {
                        @Override
                        public void onResponse() {

                        }
                        @Override
                        public void onFail() {
                            GFCallback<GFUserInfo> callback = GFSDKPlugin.getInstance().getLoginCallback();
                            if (null != callback) {
                                callback.callback(106, new GFUserInfo("", ""));
                            }
                        }

                        @Override
                        public void onSuccess(JSONArray result) {

                        }

                        @Override
                        public void onSuccess(JSONObject result) {
                            Logger.log("login success userId=" + result.optString("user_id"));
                            GFCallback<GFUserInfo> callback = GFSDKPlugin.getInstance().getLoginCallback();
                            // GFUserManager is updated only inside this null check, so with no
                            // login callback registered a successful login stores neither user id
                            // nor token.
                            if (null != callback) {
                                // The game receives user_id with cp_token, while GFUserManager
                                // keeps access_token; optString yields "" for any key the response
                                // lacks.
                                GFUserInfo user = new GFUserInfo(result.optString("user_id"), result.optString("cp_token"));
                                GFUserManager.getInstance().setUserId(result.optString("user_id"));
                                GFUserManager.getInstance().setAccessToken(result.optString("access_token"));
                                callback.callback(ObviVanCode.LOGIN_SUCCESS, user);
                            }
                        }
                    });
                    break;
                }
                case 2: {// 2、注册按钮
                    if(TextUtils.isEmpty(account)) {
                        ToastUtil.showToast(mAct, "请输入用户名");
                        return;
                    }
                    if(TextUtils.isEmpty(password)) {
                        ToastUtil.showToast(mAct, "请输入密码");
                        return;
                    }
                    // Both lengths must fall in 6 to 12 inclusive: a 5-character name is rejected,
                    // and 12 characters pass.
                    if(account.length() < 6 || account.length() > 12) {
                        ToastUtil.showToast(mAct, "用户名过短,用户名为6-12个字母或数字");
                        return;
                    }
                    if(password.length() < 6 || password.length() > 12) {
                        ToastUtil.showToast(mAct, "密码过短,密码为6-12个字母或数字");
                        return;
                    }
                    break;
                }
                case 3: {// 注销
                    showToast("注销帐号");
                    GFCallback<String> callback = GFSDKPlugin.getInstance().getLogoutCallback();
                    if (null != callback) {
                        // Logout reports LOGOUT_SUCCESS with an empty string as payload.
                        callback.callback(ObviVanCode.LOGOUT_SUCCESS, "");
                    }
                    break;
                }
                case 4: {// 检测
                    showToast("检查数据");
                    showTestResult();
                    break;
                }
                case 5: {// 切换退出窗口
                    showToast("切换退出窗口");
                    // Each press flips the static flag, so two presses restore the starting value.
                    if(simpleUserPlugin.useSdkBackPressed){
                        simpleUserPlugin.useSdkBackPressed = false;
                    }else{
                        simpleUserPlugin.useSdkBackPressed = true;
                    }
                    break;
                }
                case 6: {// 切换账号按钮
                    showToast("暂时没开放切换帐号");
                    break;
                }
                case 7: {// 阻塞式的注销
                    showToast("阻塞式注销");
                    // The logout callback does not fire here; it fires only when the user presses
                    // the button in simpleActivity.
                    Intent intent =new Intent(mAct, simpleActivity.class);
                    mAct.startActivity(intent);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Reports 104 when the user cancels, 103 when order creation fails and 102 when it succeeds;
     * the userId check returns before any dialog and without a callback.
     */
    public void pay(final GFPayInfo param){
        if (StringUtil.isEmpty(param.getUserId())) {
            ToastUtil.showToast(mAct, "请传入userId");
            return;
        }
        // 弹窗确认充值参数,确认后下单
        AlertDialog.Builder dialog = new AlertDialog.Builder(GFSDKPlugin.getInstance().getActivity());
        dialog.setTitle("请查看充值信息是否正确");
        dialog.setMessage("(真实充值由我方测试,研发只需要检查参数和处理回调即可)调用支付：userId="
                + param.getUserId() + ", amount=" + param.getAmount() + ", cpOrderNo=" + param.getCpOrderNo()
                + ", productId=" + param.getProductId() + ", subject=" + param.getSubject() + ", body="
                + param.getBody() + ", zoneId=" + param.getZoneId() + ", roleId=" + param.getRoleId() + ", notifyUrl="
                + param.getNotifyUrl());
        dialog.setPositiveButton("好的", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                dlg.dismiss();
                // The order is created only after the user confirms the shown parameters.
                Api.createOrder(param, new Api.HttpCallback() {
                    @Override
                    public void onResponse() {

                    }

                    @Override
                    public void onFail() {
                        if (null != GFSDKPlugin.getInstance().getPayCallback()) {
                            GFSDKPlugin.getInstance().getPayCallback().callback(103, param);
                        }
                    }

                    @Override
                    public void onSuccess(JSONArray result) {

                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        if (null != GFSDKPlugin.getInstance().getPayCallback()) {
                            // Only the JSONObject success counts as paid; a JSONArray response
                            // reports nothing.
                            GFSDKPlugin.getInstance().getPayCallback().callback(102, param);
                        }
                    }
                });
            }
        });
        dialog.setNegativeButton("取消充值", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                dlg.dismiss();
                // Closing the dialog with the back key calls neither button listener, so in that
                // case no pay callback fires.
                if (null != GFSDKPlugin.getInstance().getPayCallback()) {
                    GFSDKPlugin.getInstance().getPayCallback().callback(104, param);
                }
            }
        });
        dialog.create().show();
    }
    /**
     * Inner class bound to this simpleAct; every ExtendedFunctions call shows the same toast
     * whatever type and param hold.
     */
    public class publicPlugin extends IPublicPlugin {
        @Override
        public void ExtendedFunctions(String type, String param) {
            ToastUtil.showToast(mAct, "触发扩展字段接口");
        }
    }


    /**
     * Builds one text block per PlatformUntilTest entry (key header, description from
     * descriptions.getData, then the status value) and puts a summary of entry count and failed
     * entries before it. For example, 3 entries with one value containing "未接入" give the prefix
     * "事件数:3没调用:1". Entries appear in the order the map iterates, and the dialog uses the static
     * mAct.
     */
    public static void showTestResult(){
        String baseinfo = "游戏信息:\n"
                + "游戏ID:\n";
        Map<String,String> mapping = PlatformUntilTest.getInstance().getMap();
        int errorTotal = 0;
        for (Map.Entry<String, String> entry : mapping.entrySet()) {
            String linkname = "\n----"+entry.getKey()+"-----\n";
            String linkinfo = "";
            String linktask = PlatformUntilTest.descriptions.getData(entry.getKey(),"")+":\n";
            linkinfo = linkname+linktask+entry.getValue()+"\n";
            baseinfo = baseinfo+linkinfo;
            // An entry containing both markers still adds only 1.
            if(entry.getValue().contains("未接入") || entry.getValue().contains("未调用")){
                errorTotal+=1;
            }
        }
        // With no failures the else branch writes the same layout with 0, e.g. "事件数:5没调用:0" for 5
        // entries.
        if(errorTotal>0){
            baseinfo = "事件数:"+String.valueOf(mapping.size()) + "没调用:" + errorTotal+"\n" + baseinfo;
        }else{
            baseinfo = "事件数:"+String.valueOf(mapping.size()) + "没调用:0\n" + baseinfo;

        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(mAct, AlertDialog.THEME_HOLO_LIGHT);
        dialog.setTitle("接入接口提示,请检查清楚");
        dialog.setMessage(baseinfo);
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dlg, int which) {
                dlg.dismiss();
            }
        });
        dialog.create().show();
    }

}
