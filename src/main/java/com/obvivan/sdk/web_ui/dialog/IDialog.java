/*
 * A contract for a dialog that can be shown and dismissed, can report whether it is showing, and
 * accepts the Android show and dismiss listeners.
 */
package com.obvivan.sdk.web_ui.dialog;

import android.content.DialogInterface;

public interface IDialog {

	public void show();

	public void dismiss();

	public void setOnShowListener(DialogInterface.OnShowListener listener);

	public void setOnDismissListener(DialogInterface.OnDismissListener listener);

	public boolean isShow();
}
