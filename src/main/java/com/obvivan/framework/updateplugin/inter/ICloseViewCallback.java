/*
 * Callback that receives the clicked View; it has the same shape as IButtonCallback but is a
 * separate type.
 */
package com.obvivan.framework.updateplugin.inter;

import android.view.View;

public interface ICloseViewCallback {
    void onClick(View v);
}
