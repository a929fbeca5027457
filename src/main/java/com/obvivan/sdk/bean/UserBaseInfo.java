/*
 * Bundles a user's id, username, phone, real name and ID card number as public fields filled by
 * the constructor in that order.
 */
package com.obvivan.sdk.bean;

public class UserBaseInfo {

    public String id;
    public String username;
    public String phone;
    public String realName;
    public String idCard;

    public UserBaseInfo(String id, String username, String phone, String realName, String idCard) {
        this.id = id;
        this.username = username;
        this.phone = phone;
        this.realName = realName;
        this.idCard = idCard;
    }
}
