/*
 * Builds a registration form on top of FrameworkEditView and wires its button to a login callback.
 * Two Base64 image strings are decoded into Bitmaps for the account and password rows and passed
 * with a title to drawEditView. A rounded button is then appended to the framework layout. The
 * account and password fields are prefilled with a generated account and a fixed password. On
 * click, both fields must be non-empty; the callback then receives event 2 with the credentials,
 * LoginManager.isLogin is set and the attached dialog is closed.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obvivan.framework.simpleAct.myapplication.callback.IEvent;
import com.obvivan.framework.simpleAct.myapplication.data.IPictureData;
import com.obvivan.framework.simpleAct.myapplication.manager.LoginManager;
import com.obvivan.framework.util.ToastUtil;

/**
 * 注册方式View
 */
public class RegisterView extends FrameworkEditView{
    /**
     * The generated account is "test" followed by this many random characters, so it is 12
     * characters long.
     */
    private static final int ACCOUNT_SIZE = 8; // 随机生成的账号长度
    private Dialog mAttachDialog; // 依附的对话框

    public RegisterView(Context context, final Dialog attachDialog, final IEvent callback) {
        super(context);
        this.mAttachDialog = attachDialog;
        init(callback);
    }

    private void init(final IEvent callback){
        // Each image goes from Base64 text to bytes and then to a Bitmap, because drawEditView
        // takes Bitmaps.
        byte[] registerAccountBytes = Base64.decode(IPictureData.REG_ACCOUNT_DATA, Base64.DEFAULT);
        Bitmap registerAccountBitmap = BitmapFactory.decodeByteArray(registerAccountBytes, 0, registerAccountBytes.length);
        byte[] registerPasswordBytes = Base64.decode(IPictureData.REG_PASSWORD_DATA, Base64.DEFAULT);
        Bitmap registerPasswordBitmap = BitmapFactory.decodeByteArray(registerPasswordBytes, 0, registerPasswordBytes.length);

        // The button is added to the layout returned after this drawing step.
        super.drawEditView("注册", registerAccountBitmap, registerPasswordBitmap);
        LinearLayout layout = super.getFrameworkLinearLayout();
        Button buttonRegister = new Button(getContext());
        // The button spans the full width and is 35dp high, with margins of 15dp left, 20dp right
        // and 15dp top.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, IndexView.dpToPx(getContext(), 35));
        params.leftMargin = IndexView.dpToPx(getContext(), 15);
        params.rightMargin = IndexView.dpToPx(getContext(), 20);
        params.topMargin = IndexView.dpToPx(getContext(), 15);
        buttonRegister.setLayoutParams(params);

        int radius = IndexView.dpToPx(getContext(), 12);//圆角
        // RoundRectShape takes eight radii, an x and y pair for each of the four corners, so every
        // corner is rounded by 12dp.
        float[] outerR = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        RoundRectShape rr = new RoundRectShape(outerR, null, null);
        ShapeDrawable drawable = new ShapeDrawable(rr);
        drawable.getPaint().setColor(Color.parseColor("#aaff0000"));// 将该shape背景颜色更改为半透明红色
        drawable.getPaint().setStyle(Paint.Style.FILL); //设置填充样式
        // setBackground exists only from API 16, so on older devices the button keeps its default
        // background.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            buttonRegister.setBackground(drawable);
        }
        buttonRegister.setText("一键注册");
        buttonRegister.setTextColor(Color.parseColor("#ffffff"));
        buttonRegister.setTextSize(14f);
        // Only the bottom gets padding, 2dp, which nudges the label up slightly.
        buttonRegister.setPadding(0, 0, 0, IndexView.dpToPx(getContext(), 2));
        buttonRegister.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The fields are read when the button is clicked, so any edits to the prefilled
                // values are what gets sent.
                String account = loginEditUserView.getUserEdit().getText().toString();
                String password = loginEditPswView.getPasswordEdit().getText().toString();
                if(TextUtils.isEmpty(account) || TextUtils.isEmpty(password)){
                    ToastUtil.showToast(getContext(), "请输入完整的帐号密码");
                    return;
                }
                // With a null callback the click does nothing after validation: the login flag is
                // not set and the dialog stays open.
                if(callback != null) {
                    // Event code 2 carries the account and password; the dialog is dismissed only
                    // after callEvent returns.
                    callback.callEvent(2, account, password);
                    LoginManager.isLogin = true;
                    mAttachDialog.dismiss();
                }
            }
        });
        layout.addView(buttonRegister);

        // The fields are prefilled after the button is built, so the user sees ready-made
        // credentials and can register with one tap.
        generateRandomAccount();
        loginEditPswView.setPwdCheckbox();
    }

    /**
     * 生成随机的帐号密码
     */
    private void generateRandomAccount(){
        // The pool has 62 characters: 10 digits, then 26 lowercase letters, then 26 uppercase
        // letters.
        char[] randomStr = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
        StringBuilder account = new StringBuilder();
        StringBuilder password = new StringBuilder();
        account.append("test");
        for(int i = 0;i < ACCOUNT_SIZE;i++) {
            // Math.random() is in [0,1), so multiplying by 62 and truncating gives an index from 0
            // to 61; for example, 0.5 gives 31, which is 'v'.
            account.append(randomStr[(int) (Math.random() * 62)]);
        }
        // 密码固定
        password.append("a111111");
        // 设置帐号密码
        loginEditUserView.getUserEdit().setText(account.toString());
        loginEditPswView.getPasswordEdit().setText(password.toString());
    }
}
