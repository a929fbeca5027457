/*
 * Groups an access token, its type and its expiry value in public fields that the constructor sets
 * and callers may still change.
 */
package com.obvivan.sdk.bean;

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
