/*
 * Pairs a user id with its cpToken; both are set at construction and stay publicly writable.
 */
package com.obvivan.sdkplugin.bean;

public class GFUserInfo {
    public String userId;
    public String cpToken;

    public GFUserInfo(String userId, String cpToken) {
        this.userId = userId;
        this.cpToken = cpToken;
    }
}
