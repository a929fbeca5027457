/*
 * Builds the login form on top of FrameworkEditView. It decodes two icon bitmaps, calls
 * drawEditView with a title and those icons, and then appends a row of two equally wide buttons to
 * the inherited layout. The cancel button reports event 0 and closes the attached dialog. The
 * login button reads both inherited edit fields. If both are non-empty, it reports event 1 with
 * their text, sets the shared static LoginManager.isLogin flag and closes the dialog; otherwise it
 * shows a toast and leaves the dialog open.
 */
package com.obvivan.framework.simpleAct.myapplication.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvivan.framework.simpleAct.myapplication.callback.IEvent;
import com.obvivan.framework.simpleAct.myapplication.data.IPictureData;
import com.obvivan.framework.simpleAct.myapplication.manager.LoginManager;
import com.obvivan.framework.util.ToastUtil;

public class LoginView extends FrameworkEditView {

    // Dialog
    private Dialog mAttachDialog;

    public LoginView(Context context , Dialog dialog,IEvent callback) {
        super(context);

        // The dialog is stored before init runs because the click handlers built there capture
        // this field.
        this.mAttachDialog   = dialog;

        init(callback);
    }

    /**
     * callback is final so the anonymous click handlers can capture it. Each handler checks it for
     * null, so a null callback only suppresses the event reports.
     */
    private void init(final IEvent callback) {

        // The two decoded icons are passed to drawEditView below.
        byte[] accountBytes = Base64.decode(IPictureData.LOGIN_ACCOUNT, Base64.DEFAULT);
        final Bitmap accountIcon = BitmapFactory.decodeByteArray(accountBytes, 0, accountBytes.length);

        byte[] passwordBytes = Base64.decode(IPictureData.LOGIN_PASSWORD, Base64.DEFAULT);
        final Bitmap passwordIcon = BitmapFactory.decodeByteArray(passwordBytes, 0, passwordBytes.length);

        // NormalEditUserView布局的参数
        RelativeLayout.LayoutParams NormalEditUserViewParams = new RelativeLayout.LayoutParams(IndexView.dpToPx(getContext(),80), IndexView.dpToPx(getContext(),35));
        NormalEditUserViewParams.leftMargin = IndexView.dpToPx(getContext(),30);
        NormalEditUserViewParams.rightMargin = IndexView.dpToPx(getContext(),20);
        NormalEditUserViewParams.topMargin = IndexView.dpToPx(getContext(),0);
        NormalEditUserViewParams.bottomMargin = IndexView.dpToPx(getContext(),0);

        // Draws the base edit form with this title and the two icons. The button row below is then
        // appended to the layout returned by getFrameworkLinearLayout.
        super.drawEditView("登录",accountIcon,passwordIcon);

        // 获取到外层布局
        LinearLayout frameworkLinearLayout = super.getFrameworkLinearLayout();

        LinearLayout rowLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        rowLayoutParams.topMargin = IndexView.dpToPx(getContext(),10);

        rowLayout.setLayoutParams(rowLayoutParams);

        rowLayout.setOrientation(LinearLayout.HORIZONTAL);

        // 登录和取消
        {

            // Cancel Button
            {
                Button cancel = new Button(getContext());
                // Width 0 with weight 1 on both buttons splits the row's width equally once their
                // mirrored 20 dp and 15 dp side margins are taken out.
                LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(0, IndexView.dpToPx(getContext(),35), 1);
                cancelParams.leftMargin = IndexView.dpToPx(getContext(),20);
                cancelParams.rightMargin = IndexView.dpToPx(getContext(),15);
                cancelParams.topMargin = IndexView.dpToPx(getContext(),8);
                cancelParams.bottomMargin = IndexView.dpToPx(getContext(),10);


                cancel.setLayoutParams(cancelParams);
                cancel.setText("失败");
                cancel.setTextColor(Color.parseColor("#eeeeee"));
                cancel.setTextSize(14);
                cancel.setPadding(0,0,0,IndexView.dpToPx(getContext(),2));

                // 圆角
                int radius  = IndexView.dpToPx(getContext(),12);
                float[] outerRadii = new float[] {radius, radius, radius, radius, radius, radius, radius, radius};

                RoundRectShape rr = new RoundRectShape(outerRadii, null, null);
                ShapeDrawable drawable = new ShapeDrawable(rr);
                // Eight hex digits are read as alpha followed by RGB, so this gray fill is partly
                // transparent.
                drawable.getPaint().setColor(Color.parseColor("#aaaaaaaa"));
                drawable.getPaint().setStyle(Paint.Style.FILL);

                // Below API 16 the buttons keep the platform's default background.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                    cancel.setBackground(drawable);
                }

                cancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(callback != null){
                            // Code 0 signals cancel and carries no account data. The dialog is
                            // dismissed whether or not a callback exists.
                            callback.callEvent(0 ,null,null);
                        }

                        mAttachDialog.dismiss();
                    }
                });

                rowLayout.addView(cancel);
            }

            // login Button
            {
                Button loginButton = new Button(getContext());
                LinearLayout.LayoutParams loginParams = new LinearLayout.LayoutParams(0, IndexView.dpToPx(getContext(),35), 1);
                loginParams.leftMargin = IndexView.dpToPx(getContext(),15);
                loginParams.rightMargin = IndexView.dpToPx(getContext(),20);
                loginParams.topMargin = IndexView.dpToPx(getContext(),8);
                loginParams.bottomMargin = IndexView.dpToPx(getContext(),10);
                loginButton.setLayoutParams(loginParams);
                // 圆角
                int radius  = IndexView.dpToPx(getContext(),12);
                float[] outerRadii = new float[] {radius, radius, radius, radius, radius, radius, radius, radius};
                RoundRectShape rr  = new RoundRectShape(outerRadii, null, null);
                ShapeDrawable drawable  = new ShapeDrawable(rr);
                drawable.getPaint().setColor(Color.parseColor("#3F51B5"));
                drawable.getPaint().setStyle(Paint.Style.FILL);

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                    loginButton.setBackground(drawable);
                }

                loginButton.setText("登录");
                loginButton.setTextColor(Color.parseColor("#ffffff"));
                loginButton.setTextSize(14);


                // Both fields are prefilled with the same text, so a click succeeds without
                // typing. The inherited edit views are touched only after drawEditView has run
                // above.
                loginEditUserView.getUserEdit().setText("testuser01");
                loginEditPswView.getPasswordEdit().setText("testuser01");

                loginButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String userName = loginEditUserView.getUserEdit().getText().toString();
                        String password = loginEditPswView.getPasswordEdit().getText().toString();

                        // TextUtils.isEmpty is true only for null or zero length, so whitespace
                        // such as "  " counts as filled in and passes this check.
                        if(!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)){
                            if(callback != null){
                                // Code 1 carries the entered account and password as the second
                                // and third arguments.
                                callback.callEvent(1,userName,password);
                            }

                            // The shared static flag is set even when no callback is registered.
                            // OperatePanelView's switch-account, blocking-logout and logout
                            // options reset it to false.
                            LoginManager.isLogin = true;

                            mAttachDialog.dismiss();
                        }else{
                            // When a field is empty the dialog stays open so the user can complete
                            // the input.
                            ToastUtil.showToast(getContext(),"请输入完整的帐号密码");
                        }
                    }
                });

                rowLayout.addView(loginButton);

            }
            // Adding the row last places the buttons below the fields drawn by drawEditView.
            frameworkLinearLayout.addView(rowLayout);
        }

    }
}
