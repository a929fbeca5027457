/*
 * Generic callback receiving an integer result code plus a typed payload.
 */
package com.obvivan.sdk.iface;

public interface ObviVanCallback<T> {
    void callback(int code, T data);

}
