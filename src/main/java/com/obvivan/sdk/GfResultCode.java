/*
 * Shared integer result codes, where zero means success and minus one means failure.
 */
package com.obvivan.sdk;

public class GfResultCode {
    public static final int SUCCESS = 0;
    public static final int FAILURE = -1;
    public static final int SUCCESSCODE = 0;
}
