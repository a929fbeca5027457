/*
 * A dialog without a title whose only content is OperatePanelView; the dialog passes itself and
 * the callback to the panel. A touch outside the panel cancels it without any event being sent.
 */
package com.obvivan.framework.simpleAct.myapplication.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import com.obvivan.framework.simpleAct.myapplication.callback.IEvent;
import com.obvivan.framework.simpleAct.myapplication.view.IndexView;
import com.obvivan.framework.simpleAct.myapplication.view.OperatePanelView;

/**
 * The float icon's test panel: a dialog holding OperatePanelView, whose items send their event
 * codes to iEvent and close the dialog.
 */
public class CheckDataDialog extends Dialog {

    /**
     * Handed unchanged to the panel, which sends its item codes to it.
     */
    private IEvent mIEvent;

    public CheckDataDialog(Activity activity, IEvent iEvent) {
        super(activity);
        mIEvent = iEvent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, or the dialog throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window leaves only the panel's own background visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(true);
        setContentView(new OperatePanelView(getContext(), this, mIEvent));
        // Set after the content so the 340 dp width replaces the default dialog width; the height
        // follows the panel.
        getWindow().setLayout(IndexView.dpToPx(getContext(), 340), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
