/*
 * Pairs a user id with its cpToken in two public, mutable fields.
 */
package com.obvivan.sdk.bean;

public class UserInfo {
    public String userId;
    public String cpToken;

    public UserInfo(String userId, String cpToken) {
        this.userId = userId;
        this.cpToken = cpToken;
    }
}
