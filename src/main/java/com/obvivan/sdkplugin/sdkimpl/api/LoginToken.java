/*
 * Holds an access token with its token type and expiry time in public, non-final fields that the
 * constructor sets.
 */
package com.obvivan.sdkplugin.sdkimpl.api;

public class LoginToken {
    public String accessToken;
    public String tokenType;
    public long expiredAt;

    public LoginToken(String accessToken, String tokenType, long expiredAt) {
        this.accessToken = accessToken;
        this.tokenType = tokenType;
        this.expiredAt = expiredAt;
    }
}
