/*
 * Full-screen Activity built entirely in code that shows a single "注销" button on a simplePView.
 * simpleAct opens it for the blocking logout code 7. Pressing the button closes the Activity and
 * reports LOGOUT_SUCCESS to GFSDKPlugin's logout callback; leaving any other way reports nothing.
 */
package com.obvivan.framework.simpleAct;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvivan.framework.simpleAct.myapplication.view.IndexView;
import com.obvivan.framework.simpleAct.plugin.simplePView;
import com.obvivan.sdk.ObviVanCode;
import com.obvivan.sdkplugin.GFCallback;
import com.obvivan.sdkplugin.GFSDKPlugin;

public class simpleActivity extends Activity {
    public Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=this;
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,  WindowManager.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // 去除标题  去除状态栏
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Both title-removal calls and the fullscreen flag come before setContentView below, which
        // Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The root view fills the window; the button asks for horizontal centring and a 10dp
        // bottom margin converted by IndexView.dpToPx.
        simplePView rl = new simplePView(mContext);
        rl.setLayoutParams(layoutParams);
        Button btn = new Button(this);
        LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layParams.gravity = Gravity.CENTER_HORIZONTAL;
        layParams.bottomMargin=IndexView.dpToPx(this, 10);
        btn.setLayoutParams(layParams);
        btn.setText("注销");
        btn.setTextColor(Color.parseColor("#000000"));
        btn.setTextSize(18);
        rl.addView(btn);
        setContentView(rl);

        // Applied after setContentView: the window fills the screen, rotates with the sensor, and
        // has its decor padding cleared so the content reaches the edges.
        WindowManager.LayoutParams param = getWindow().getAttributes();
        param.gravity = Gravity.CENTER;
        param.width = WindowManager.LayoutParams.MATCH_PARENT;
        param.height = WindowManager.LayoutParams.MATCH_PARENT;
        param.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(param);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish only schedules the close, so the callback below still runs during this
                // click.
                finish();
                GFCallback<String> callback = GFSDKPlugin.getInstance().getLogoutCallback();
                if (null != callback) {
                    callback.callback(ObviVanCode.LOGOUT_SUCCESS, "");
                }
            }
        });
    }
}
