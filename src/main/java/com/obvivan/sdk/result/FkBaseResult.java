package com.obvivan.sdk.result;

public class FkBaseResult {
    private int code;
    private String msg;

    public FkBaseResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
