package com.obvivan.sdk;

/**
 * Status codes for login, logout and payment outcomes; logout in ObviVanSDK sends LOGOUT_SUCCESS
 * to its logout callback.
 */
public class ObviVanCode {
    public static final int LOGIN_SUCCESS = 100;  //登录成功
    public static final int LOGOUT_SUCCESS = 101;  //注销账号成功
    public static final int PAY_SUCCESS = 102;  //支付成功
    public static final int PAY_FAIL = 103;  //支付失败
    public static final int PAY_CANCEL = 104;  //取消支付
}
