/*
 * Callback that receives the clicked View for a button's action.
 */
package com.obvivan.framework.updateplugin.inter;

import android.view.View;

public interface IButtonCallback {
    void onClick(View v);
}
