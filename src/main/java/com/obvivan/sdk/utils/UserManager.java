/*
 * Holds the signed-in player's identity and tokens in a process-wide singleton and mirrors most
 * values into the shared preference file so they outlive the process. Each setter updates its
 * in-memory field and writes the value under a fixed key. Each getter reads the stored value and
 * falls back to the field only when that key is absent. The user id and base info live in memory
 * only, so isLogin reports false after a restart even while tokens stay stored. Login runs through
 * onLoginSuccess, which records the id and the token; logout resets the id and clears several
 * stored values.
 */
package com.obvivan.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.obvivan.sdk.bean.LoginToken;
import com.obvivan.sdk.bean.UserBaseInfo;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.sdkimpl.GFUserManager;

public class UserManager {
    private static UserManager sInstance;
    /**
     * Not persisted; setUserId also forwards it to GFUserManager, and isLogin checks this field
     * alone.
     */
    private String userId;
    private String accessToken;
    private String officialToken;
    private String gmeOpenid;
    private String gmeToken;
    private String imToken;
    private String imUserid;
    /**
     * Expiry fields hold seconds since the epoch, as the multiplication by 1000 in the expiry
     * checks shows; 0 means no expiry has been recorded.
     */
    private long expiredAt = 0;
    private long officailTokenExpiredAt = 0;
    private long imTokenExpiredAt = 0;
    private long gmeTokenExpiredAt = 0;
    private UserBaseInfo userBaseInfo;


    public synchronized static UserManager getInstance() {
        if (sInstance == null) {
            sInstance = new UserManager();
        }
        return sInstance;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccessToken() {
        // The stored value wins over the field. The field only matters if the key was never
        // written or was removed by setting null.
        return PreferenceUtils.getInstance().getString(GFSDKPlugin.getInstance().getApplicationContext(), "access_token", accessToken);
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        // Setting null removes the key, and the field is null too, so a later get returns null.
        PreferenceUtils.getInstance().setString(GFSDKPlugin.getInstance().getApplicationContext(), "access_token", accessToken);
    }

    public void setUserId(String userId) {
        this.userId = userId;
        GFUserManager.getInstance().setUserId(userId);
    }

    public String getOfficialToken() {
        return PreferenceUtils.getInstance().getString(GFSDKPlugin.getInstance().getApplicationContext(), "official_token", officialToken);
    }

    public void setOfficialToken(String officialToken) {
        this.officialToken = officialToken;
        PreferenceUtils.getInstance().setString(GFSDKPlugin.getInstance().getApplicationContext(), "official_token", officialToken);
    }

    public String getGmeToken() {
        return PreferenceUtils.getInstance().getString(GFSDKPlugin.getInstance().getApplicationContext(), "gme_token", gmeToken);
    }

    public void setGmeToken(String gmeToken) {
        this.gmeToken = gmeToken;
        PreferenceUtils.getInstance().setString(GFSDKPlugin.getInstance().getApplicationContext(), "gme_token", gmeToken);
    }

    public String getImToken() {
        return PreferenceUtils.getInstance().getString(GFSDKPlugin.getInstance().getApplicationContext(), "im_token", imToken);
    }

    public void setImToken(String imToken) {
        this.imToken = imToken;
        PreferenceUtils.getInstance().setString(GFSDKPlugin.getInstance().getApplicationContext(), "im_token", imToken);
    }

    public String getImUserid() {
        return PreferenceUtils.getInstance().getString(GFSDKPlugin.getInstance().getApplicationContext(), "im_userid", imUserid);
    }

    public void setImUserid(String imUserid) {
        this.imUserid = imUserid;
        PreferenceUtils.getInstance().setString(GFSDKPlugin.getInstance().getApplicationContext(), "im_userid", imUserid);
    }

    public void setExpiredAt(long expiredAt) {
        this.expiredAt = expiredAt;
        PreferenceUtils.getInstance().setLong(GFSDKPlugin.getInstance().getApplicationContext(), "expired_at", expiredAt);
    }


    public void setGmeOpenid(String gmeOpenid) {
        this.gmeOpenid = gmeOpenid;
        PreferenceUtils.getInstance().setString(GFSDKPlugin.getInstance().getApplicationContext(), "gme_openid", gmeOpenid);
    }

    public String getGmeOpenid() {
        return PreferenceUtils.getInstance().getString(GFSDKPlugin.getInstance().getApplicationContext(), "gme_openid", gmeOpenid);
    }

    public long getExpiredAt() {
        return PreferenceUtils.getInstance().getLong(GFSDKPlugin.getInstance().getApplicationContext(), "expired_at", expiredAt);
    }

    public void setOfficailTokenExpiredAt(long officailTokenExpiredAt) {
        this.officailTokenExpiredAt = officailTokenExpiredAt;
        // These key strings are the names already saved on devices; renaming one would orphan the
        // values stored under it.
        PreferenceUtils.getInstance().setLong(GFSDKPlugin.getInstance().getApplicationContext(), "officail_toen_expired_at", officailTokenExpiredAt);
    }

    public long getOfficailTokenExpiredAt() {
        return PreferenceUtils.getInstance().getLong(GFSDKPlugin.getInstance().getApplicationContext(), "officail_toen_expired_at", officailTokenExpiredAt);
    }

    public void setGmeTokenExpiredAt(long gmeTokenExpiredAt) {
        this.gmeTokenExpiredAt = gmeTokenExpiredAt;
        PreferenceUtils.getInstance().setLong(GFSDKPlugin.getInstance().getApplicationContext(), "gme_toen_expired_at", gmeTokenExpiredAt);
    }

    public long getGmeTokenExpiredAt() {
        return PreferenceUtils.getInstance().getLong(GFSDKPlugin.getInstance().getApplicationContext(), "gme_toen_expired_at", gmeTokenExpiredAt);
    }

    public void setImTokenExpiredAt(long imTokenExpiredAt) {
        this.imTokenExpiredAt = imTokenExpiredAt;
        PreferenceUtils.getInstance().setLong(GFSDKPlugin.getInstance().getApplicationContext(), "im_toen_expired_at", imTokenExpiredAt);
    }

    public long getImTokenExpiredAt() {
        return PreferenceUtils.getInstance().getLong(GFSDKPlugin.getInstance().getApplicationContext(), "im_toen_expired_at", imTokenExpiredAt);
    }

    /**
     * 判断登录token是否过期
     */
    public boolean isAccessTokenExpire() {
        // Seconds are turned into milliseconds before subtracting the current time. For example,
        // an expiry of 1,000 s is 1,000,000 ms; at 500,000 ms now, 500,000 ms remain.
        long timeLeft = getExpiredAt() * 1000 - System.currentTimeMillis();
        // A token counts as expired once less than ten minutes (600,000 ms) remain, so the 500,000
        // ms above reports expired. A stored 0 gives a negative remainder and always reports
        // expired.
        return timeLeft < 10 * 60 * 1000;
    }

    /**
     * 判断官方token是否过期
     */
    public boolean isOfficailTokenExpire() {
        long timeLeft = getOfficailTokenExpiredAt() * 1000 - System.currentTimeMillis();
        return timeLeft < 10 * 60 * 1000;
    }

    /**
     * 判断语音token是否过期
     */
    public boolean isGmeTokenExpire() {
        long timeLeft = getGmeTokenExpiredAt() * 1000 - System.currentTimeMillis();
        return timeLeft < 10 * 60 * 1000;
    }

    /**
     * 判断im token是否过期
     */
    public boolean isImTokenExpire() {
        long timeLeft = getImTokenExpiredAt() * 1000 - System.currentTimeMillis();
        return timeLeft < 10 * 60 * 1000;
    }

    /**
     * 设置玩家信息
     */
    public void setUserBaseInfo(UserBaseInfo userBaseInfo) {
        // Memory only; lost when the process ends and not reset by logout.
        this.userBaseInfo = userBaseInfo;
    }

    /**
     * 获取玩家信息
     */
    public UserBaseInfo getUserBaseInfo() {
        return userBaseInfo;
    }

    /**
     * 当前设备是否已经处于登录状态
     */
    public boolean isLogin() {
        return !TextUtils.isEmpty(userId);
    }

    /**
     * 当前设备清除登录状态
     */
    public void logout() {
        // Cleared directly rather than through setUserId, so nothing is forwarded to GFUserManager
        // here.
        userId = null;
        setAccessToken(null);
        setExpiredAt(0);
        // The IM token, the IM user id and the official and IM expiry times are left as stored.
        UserManager.getInstance().setOfficialToken(null);
        UserManager.getInstance().setGmeOpenid(null);
        UserManager.getInstance().setGmeToken(null);
        UserManager.getInstance().setGmeTokenExpiredAt(0);
    }

    /**
     * 设置登录token
     */
    public void setLoginToken(LoginToken loginToken) {
        // loginToken must not be null. Its expiredAt is stored as seconds, which is what
        // isAccessTokenExpire expects.
        setAccessToken(loginToken.accessToken);
        setExpiredAt(loginToken.expiredAt);
    }

    /**
     * 登录成功的回调
     */
    public void onLoginSuccess(Context context, String account, String password, String userId, LoginToken token) {
        // The id is set first, then the account name, then the token. The account is written
        // through the passed context, but since PreferenceUtils caches its first file, it lands in
        // the same preferences as the tokens.
        UserManager.getInstance().setUserId(userId);
        PreferenceUtils.getInstance().setString(context, "account", account);
        setLoginToken(token);
    }
}
