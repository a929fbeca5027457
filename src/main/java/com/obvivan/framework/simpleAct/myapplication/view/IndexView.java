/*
 * Lets the test channel's views convert dp to pixels through one method that forwards to
 * simplePView.
 */
package com.obvivan.framework.simpleAct.myapplication.view;

import android.content.Context;

import com.obvivan.framework.simpleAct.plugin.simplePView;

/**
 * Size helper of the test channel's views.
 */
public class IndexView {

    /**
     * Converts dp to pixels, the same conversion as simplePView.dpToPx.
     */
    public static int dpToPx(Context context, int dp) {
        return simplePView.dpToPx(context, dp);
    }
}
