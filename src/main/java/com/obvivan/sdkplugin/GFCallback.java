/*
 * A callback that reports an integer result code together with typed data.
 */
package com.obvivan.sdkplugin;

public interface GFCallback<T> {
    void callback(int code, T data);
}
