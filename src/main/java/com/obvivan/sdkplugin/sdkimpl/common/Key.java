/*
 * Shared string constants naming stored account and session fields, so each key such as
 * access_token or expired_at is spelled in one place.
 */
package com.obvivan.sdkplugin.sdkimpl.common;

public class Key {

    public static final String ACCESS_TOKEN = "access_token";
    public static final String EXPIRED_AT = "expired_at";
    public static final String ACCOUNT = "account";
    public static final String PASSWORD = "password";
    public static final String GDID = "gdid";
    public static final String SAVE_PASSWORD = "save_password";
    public static final String FIRST_INSTALL = "first_install";
}
