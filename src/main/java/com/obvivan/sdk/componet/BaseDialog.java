/*
 * A Dialog that keeps the Activity it was built with and shows no title bar.
 */
package com.obvivan.sdk.componet;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

/**
 * A dialog without a title, shown over the Activity that made it.
 */
public class BaseDialog extends Dialog {
    private final Activity mActivity;

    public BaseDialog(Activity activity) {
        super(activity);
        mActivity = activity;
        // Has to come before any content is set, which is why it sits in the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public Activity getActivity() {
        return mActivity;
    }
}
