/*
 * Wraps an optional GFCallback so callers can call callback without a null check; calls made while
 * no delegate is set are silently dropped.
 */
package com.obvivan.sdkplugin.sdkimpl;

import com.obvivan.sdkplugin.GFCallback;

public class GFCallbackImpl<T> implements GFCallback<T> {

    private GFCallback<T> callback;

    @Override
    public void callback(int code, T data) {
        if(callback!=null){
            callback.callback(code, data);
        }
    }

    /**
     * Replaces any earlier delegate; passing null turns forwarding off again.
     */
    public void setCallback(GFCallback<T> callback) {
        this.callback = callback;
    }
}
