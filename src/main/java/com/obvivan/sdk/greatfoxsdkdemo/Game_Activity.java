/*
 * Demo game activity that drives the GFSDKPlugin singleton. onCreate passes the activity to the
 * plugin's onCreate and then init, wires five buttons looked up by resource name, and hides the
 * system bars. Login, logout and pay callbacks are registered on each click, just before the
 * plugin call they answer. mUserId is filled by the login callback, cleared by the logout
 * callback, and sent with pay and role-info requests. Lifecycle, result, permission, focus, state
 * and configuration events are forwarded to the plugin after the superclass call, and the back key
 * starts the plugin's exit flow.
 */
package com.obvivan.sdk.greatfoxsdkdemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obvivan.framework.util.ToastUtil;
import com.obvivan.sdk.ObviVanCode;
import com.obvivan.sdkplugin.GFCallback;
import com.obvivan.sdkplugin.GFExitListener;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.bean.GFGameRoleInfo;
import com.obvivan.sdkplugin.bean.GFPayInfo;
import com.obvivan.sdkplugin.bean.GFUserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Game_Activity extends Activity implements View.OnClickListener{
    private Activity context;
    private Button mLogin;
    private Button mLogout;
    private Button mPay;
    private Button gameInfo;
    private Button createRoleInfo;
    /**
     * Starts empty, so pay and role requests made before a successful login carry an empty user
     * id.
     */
    private String mUserId = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and view ids are resolved by name rather than through R constants. A missing
        // name yields 0, so setContentView throws, and findViewById returns null, which makes the
        // listener setup below throw.
        setContentView(this.getResources().getIdentifier("obvivan_demo_main", "layout", this.getPackageName()));
        context = this;
        // The plugin receives onCreate before init, and both calls happen before any button can
        // trigger a plugin request.
        GFSDKPlugin.getInstance().onCreate(this);
        GFSDKPlugin.getInstance().init(this);
        mLogin = findViewById(getResources().getIdentifier("login", "id", this.getPackageName()));
        mLogout = findViewById(getResources().getIdentifier("logout", "id", this.getPackageName()));
        mPay = findViewById(getResources().getIdentifier("pay", "id", this.getPackageName()));
        createRoleInfo = findViewById(getResources().getIdentifier("createRoleInfo", "id", this.getPackageName()));
        gameInfo = findViewById(getResources().getIdentifier("gameInfo", "id", this.getPackageName()));

        mLogin.setOnClickListener(this);
        mLogout.setOnClickListener(this);
        mPay.setOnClickListener(this);
        createRoleInfo.setOnClickListener(this);
        gameInfo.setOnClickListener(this);
        hideBottomUIMenu();
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by reference, comparing the clicked view with the fields set in
        // onCreate.
        if(v == mLogin){
            GFSDKPlugin.getInstance().setLoginCallback(new GFCallback<GFUserInfo>() {
                @Override
                public void callback(int code, GFUserInfo data) {
                    // Only LOGIN_SUCCESS stores the user id; any other code leaves mUserId as it
                    // was.
                    if (code == ObviVanCode.LOGIN_SUCCESS) {
                        mUserId = data.userId;
                        ToastUtil.showToast(context, "登录成功：userId=" + data.userId + ", cpToken=" + data.cpToken);
                    }
                }
            });
            // This callback ignores its code and always clears mUserId. It is registered only by
            // the login button, so the logout button relies on an earlier login click having set
            // it.
            GFSDKPlugin.getInstance().setLogoutCallback(new GFCallback<String>() {
                @Override
                public void callback(int code, String data) {
                    mUserId = "";
                    ToastUtil.showToast(context, "登出游戏");
                }
            });
            GFSDKPlugin.getInstance().login(this);
        }else if(v == mPay){
            GFSDKPlugin.getInstance().setPayCallback(new GFCallback<GFPayInfo>() {
                @Override
                public void callback(int code, GFPayInfo data) {
                    // Codes other than 102, 103 and 104 show no toast.
                    switch (code){
                        case 102:
                            ToastUtil.showToast(context, "支付成功");
                            break;
                        case 103:
                            ToastUtil.showToast(context, "支付失败");
                            break;
                        case 104:
                            ToastUtil.showToast(context, "取消支付");
                            break;
                    }
                }
            });
            GFPayInfo payInfo = new GFPayInfo();
            payInfo.setUserId(mUserId);
            payInfo.setAmount(1.00f);
            // The order number is the click time in milliseconds as a decimal string, so it
            // differs between clicks made in different milliseconds.
            payInfo.setCpOrderNo("" + System.currentTimeMillis());
            payInfo.setProductId("1");
            payInfo.setSubject("钻石100");
            payInfo.setBody("首充100送100");
            payInfo.setZoneId("302");
            payInfo.setRoleId("1");
            payInfo.setNotifyUrl("http://pay-callback.example"); // 该笔订单支付成功后回调地址
            GFSDKPlugin.getInstance().pay(this, payInfo);

        }else if(v == mLogout){
            GFSDKPlugin.getInstance().logout(this);
        }else if(v == createRoleInfo){
            GFGameRoleInfo info = new GFGameRoleInfo();
            info.setUserId(mUserId);
            info.setGameId(GFSDKPlugin.getInstance().getGameId());
            info.setZoneId("2");
            info.setRoleId("1");
            info.setZoneName("区服名称");
            info.setName("角色名称");
            info.setLevel(1);
            info.setLogoutAt("");
            info.setType(2);
            // The creation time is formatted by getSimpleDate.
            info.setCreatedAt(getSimpleDate(System.currentTimeMillis()));
            GFSDKPlugin.getInstance().setGameRoleInfo(info);
        }else if(v == gameInfo){
            String gameId = GFSDKPlugin.getInstance().getGameId();
            String channelPackageId = GFSDKPlugin.getInstance().getChannelPackageId();
            ToastUtil.showToast(context, "GameId:" + gameId + " channelPackageId:" + channelPackageId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GFSDKPlugin.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }


    @Override
    protected void onStart() {
        super.onStart();
        GFSDKPlugin.getInstance().onStart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        GFSDKPlugin.getInstance().onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GFSDKPlugin.getInstance().onResume(this);
        // The bars are hidden again on every resume, not only in onCreate, so they are hidden each
        // time the user returns to the activity.
        hideBottomUIMenu();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GFSDKPlugin.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GFSDKPlugin.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GFSDKPlugin.getInstance().onDestroy(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        GFSDKPlugin.getInstance().onRestart(this);
    }

    @Override
    public void onBackPressed() {
        // Back press never finishes the activity directly; it only hands control to the plugin's
        // exit flow.
        exitGame();
    }

    private void exitGame() {
        // The plugin calls onExit to end the game right away, or onNoExitProvide to let the
        // activity show its own confirmation dialog. Both exit paths finish the activity and then
        // end the process with System.exit(0).
        GFSDKPlugin.getInstance().exit(this, new GFExitListener() {
            @Override
            public void onExit() {
                finish();
                System.exit(0);
            }

            @Override
            public void onNoExitProvide() {
                AlertDialog.Builder dialog = new AlertDialog.Builder(Game_Activity.this);
                dialog.setTitle("cp发起退出游戏窗口");

                dialog.setCancelable(true);
                // The positive button has a null listener, so it only dismisses the dialog. The
                // neutral button ends the process. Because the dialog is cancelable, back or an
                // outside tap also dismisses it.
                dialog.setPositiveButton("取消", null);
                dialog.setNeutralButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        finish();
                        System.exit(0);
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * 隐藏底部系统栏
     */
    protected void hideBottomUIMenu() {
        // API 12 to 18 gets only hide-navigation, which the system clears on the next touch. API
        // 19 and up adds fullscreen and sticky immersive, so a swipe shows the bars only briefly.
        // At API 11 and below nothing is set.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }
    /**
     6.0权限需求回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GFSDKPlugin.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     *description : 窗口焦点相应处理
     *@param hasFocus 是否聚焦
    */
    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        GFSDKPlugin.getInstance().onWindowFocusChanged(hasFocus);
    }

    /**
     *description : 恢复保存数据时调用(在onStart之后,onResume之前)
     *@param savedInstanceState 恢复的数据
    */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        GFSDKPlugin.getInstance().onRestoreInstanceState(savedInstanceState);
    }

    /**
     *description : 保存数据调用
     *@param outState 需要保存的数据
    */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        GFSDKPlugin.getInstance().onSaveInstanceState(outState);
    }

    /**
     *description : 屏幕旋转处理接口
     *@param newConfig 新的配置变更
    */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GFSDKPlugin.getInstance().onConfigurationChanged(newConfig);
    }
    /**
     * 将毫秒时间戳格式化为日期字符串
     * @param millis
     */
    public static String getSimpleDate(long millis){
        // The pattern gives 24-hour time in the device's default time zone. A fixed locale keeps
        // the output independent of the device language.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CANADA);
        Date d = new Date(millis);
        return fmt.format(d);
    }
}
