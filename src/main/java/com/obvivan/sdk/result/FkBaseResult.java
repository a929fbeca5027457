/*
 * Holds an integer result code, which callers read through getCode.
 */
package com.obvivan.sdk.result;

public class FkBaseResult {
    private int code;

    /** The message is not kept: nothing reads it. */
    public FkBaseResult(int code, String msg) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
