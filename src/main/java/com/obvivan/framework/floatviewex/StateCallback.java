/*
 * Defines the user-state codes, from IDLE (-1) to TRIAL (3), and the lifecycle hooks of a floating
 * view. FloatManager uses DEFAULT as the key of its one registered callback and forwards activity
 * events to these hooks.
 */
package com.obvivan.framework.floatviewex;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

public interface StateCallback {

    /**
     * 空闲期，用户没有进行充值或者游戏。
     */
    int IDLE = -1;

    /**
     * 默认模式
     */
    int DEFAULT = 0;

    /**
     * 用户处于充值状态。包含以下阶段：
     * 所有充值相关的UI，加载界面，充值参数请求，充值结果等页面的状态。
     */
    int PAYMENT = 1;

    /**
     * 用户处于游戏中状态。包含以下阶段：
     * 正常游戏阶段；登录游戏主页；游戏启动时的授权页面等。
     */
    int GAMING = 2;

    /**
     * 用户处于试玩状态。当用户单机试玩模式时，回调该方法。
     */
    int TRIAL = 3;

    /**
     * 用户状态发生变化时回调。
     */
    void onUserStateChanged(Context ctx, int state);

    /**
     * FloatManager calls this when it replaces the current model with a new one and when the float
     * is closed.
     */
    void onRelease();

    void onResume(Activity activity);

    void onPause();

    void onActivityDestroy();

    void onConfigurationChanged(Configuration cfg);
}
