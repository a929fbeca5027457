/*
 * Keeps the logged-in user's id and access token for the SDK. The user id lives only in memory,
 * while the token and its expiry sit in fields and are also written to preferences under
 * "access_token" and "expired_at"; their getters read preferences and use the field only as the
 * default. onLoginSuccess stores a login, logout clears it, and isLogin and isAccessTokenExpire
 * read the persisted values.
 */
package com.obvivan.sdkplugin.sdkimpl;

import android.text.TextUtils;

import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.sdkimpl.api.LoginToken;
import com.obvivan.sdk.utils.PreferenceUtils;

public class GFUserManager  {

    private static GFUserManager sInstance;

    public synchronized static GFUserManager getInstance(){
        if (sInstance == null) {
            sInstance = new GFUserManager();
        }
        return sInstance;
    }

    private String userId;
    private String accessToken;
    private long expiredAt = 0;

    public String getUserId() {
        return userId;
    }

    public String getAccessToken() {
        return PreferenceUtils.getInstance().getString(GFSDKPlugin.getInstance().getApplicationContext(), "access_token", accessToken);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        PreferenceUtils.getInstance().setString(GFSDKPlugin.getInstance().getApplicationContext(), "access_token", accessToken);
    }

    public void setExpiredAt(long expiredAt) {
        this.expiredAt = expiredAt;
        PreferenceUtils.getInstance().setLong(GFSDKPlugin.getInstance().getApplicationContext(), "expired_at", expiredAt);
    }

    public long getExpiredAt() {
        return PreferenceUtils.getInstance().getLong(GFSDKPlugin.getInstance().getApplicationContext(), "expired_at", expiredAt);
    }

    /**
     * expiredAt is in seconds and is scaled to milliseconds; the result is true when under ten
     * minutes (600000 ms) remain, so an expiry of 0 or one in the past also counts as expired.
     */
    public boolean isAccessTokenExpire() {
        long creditTime = getExpiredAt() * 1000;
        return creditTime - System.currentTimeMillis() < 10 * 60 * 1000;
    }

    public void logout(){
        userId = null;
        setAccessToken(null);
        setExpiredAt(0);
    }


    /**
     * token must be non-null, as both of its fields are read.
     */
    public void setLoginToken(LoginToken token) {
        setAccessToken(token.accessToken);
        setExpiredAt(token.expiredAt);
    }

    public void onLoginSuccess(String userId, LoginToken token){
        setUserId(userId);
        setLoginToken(token);
    }

    /**
     * Looks only at the persisted token, with null as the default; the in-memory user id plays no
     * part.
     */
    public boolean isLogin() {
        return !TextUtils.isEmpty(PreferenceUtils.getInstance().getString(GFSDKPlugin.getInstance().getApplicationContext(),"access_token", null));
    }
}
