/*
 * Callback handing back one result object of any FkBaseResult subtype.
 */
package com.obvivan.sdk.listener;

import com.obvivan.sdk.result.FkBaseResult;

public interface FkCallBack<T extends FkBaseResult> {

    void onCallback(T fkBaseResult);
}
