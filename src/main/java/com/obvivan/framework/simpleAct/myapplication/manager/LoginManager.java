/*
 * Builds the test channel's login dialog from LoginView and adds a "一键注册" text link to its inner
 * panel. Tapping the link replaces the dialog's content with a RegisterView that shares the same
 * dialog and callback. Both views get the dialog so they can close it themselves.
 */
package com.obvivan.framework.simpleAct.myapplication.manager;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvivan.framework.simpleAct.myapplication.callback.IEvent;
import com.obvivan.framework.simpleAct.myapplication.view.IndexView;
import com.obvivan.framework.simpleAct.myapplication.view.LoginView;
import com.obvivan.framework.simpleAct.myapplication.view.RegisterView;

/**
 * Shows the test channel's login dialog. Its "一键注册" link switches the same dialog to the
 * register view; every result goes to the given IEvent.
 */
public class LoginManager {

    /**
     * Set by the views when a login or register is sent, cleared by the logout items.
     */
    public static boolean isLogin = false;

    public static void login(final Activity act, final IEvent callback) {
        // A fresh dialog is built on every call, so each call shows a separate dialog.
        final Dialog dialog = new Dialog(act);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Closed only through its buttons, so the game always gets a result from the login view
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The view gets the dialog so its buttons can dismiss it, and the callback so it can
        // report the result.
        LoginView loginView = new LoginView(act, dialog, callback);

        // 一键注册
        TextView register = new TextView(act);
        LinearLayout.LayoutParams registerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        registerParams.gravity = Gravity.CENTER_HORIZONTAL;
        registerParams.bottomMargin = IndexView.dpToPx(act, 10);
        register.setLayoutParams(registerParams);
        register.setText("一键注册");
        register.setTextColor(Color.parseColor("#3F51B5"));
        register.setTextSize(13);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same dialog now shows RegisterView; this code offers no way back to the
                // login view.
                dialog.setContentView(new RegisterView(act, dialog, callback));
            }
        });
        // Appended to the end of the login view's inner panel, so the link sits below everything
        // LoginView already put there.
        loginView.getFrameworkLinearLayout().addView(register);

        dialog.setContentView(loginView);
        dialog.show();
        // The layout is set after show so the 320 dp width applies to the dialog window that is
        // now on screen.
        dialog.getWindow().setLayout(IndexView.dpToPx(act, 320), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
