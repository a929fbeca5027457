/*
 * Login result pairing the code and message kept by FkBaseResult with a UserInfo object.
 */
package com.obvivan.sdk.result;

import com.obvivan.sdk.bean.UserInfo;

public class FkLoginResult extends FkBaseResult {
    private UserInfo userInfo;

    public FkLoginResult(int code, String msg, UserInfo userInfo) {
        super(code, msg);
        this.userInfo = userInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

}
