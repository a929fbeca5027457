/*
 * Base activity for popups that removes the title bar and keeps the window immersive. onCreate
 * posts mHideRunnable once, and posts it again whenever the system UI visibility changes, so bars
 * the user pulls back are hidden on the next main-thread turn. mHideRunnable hides only the
 * navigation bar before KitKat and adds full-screen, stable-layout and sticky-immersive flags from
 * KitKat on. setWindowSize is a helper a subclass can call to size the window as a fraction of the
 * display.
 */
package com.obvivan.sdk.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class AgeTipsBaseActivity extends Activity {
    public static final int HIDDENDIALOG = 800;
    private Handler mHandler;

    /**
     * Public so a subclass can change both values before calling setWindowSize; only the landscape
     * branch uses them.
     */
    public float widthScale = 0.55f;//默认横屏时弹窗的宽度比例
    public float heightScale = 0.85f;//默认横屏时弹窗的高度比例
    private RelativeLayout mRelativeLayout = null;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title request has to come before any setContentView, which subclasses only call
        // after this super.onCreate returns.
        super.onCreate(savedInstanceState);
        // 全屏
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);


        // 沉浸式
        mHandler = new Handler();
        // Posting instead of calling directly applies the flags on a later main-thread turn, after
        // onCreate and the subclass's setContentView have finished.
        mHandler.post(mHideRunnable);
        final View decorView = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // Reposting on every visibility change re-hides bars that a swipe revealed,
                    // which also covers versions without sticky immersive mode.
                    mHandler.post(mHideRunnable);

                }
            });
        }
    }


    /**
     * Sizes the window from the default display and the current orientation. For a landscape
     * 1920x1080 display the height is (int)(1080*0.85)=918 and the width is (int)(1920*0.55)=1056.
     * For a portrait 1080x1920 display the height is (int)(1920*0.6)=1152 and the width is
     * (int)(1080*0.9)=972. Any other orientation value leaves the window unchanged.
     */
    public void setWindowSize() {
        Configuration configuration = this.getResources().getConfiguration(); //获取设置的配置信息
        int orientation = configuration.orientation; //获取屏幕方向
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Display display = this.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            lp.height = (int) (display.getHeight() * heightScale);
            lp.width = (int) (display.getWidth() * widthScale);
            this.getWindow().setAttributes(lp);

        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            Display display = this.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            lp.height = (int) (display.getHeight() * 0.6);
            lp.width = (int) (display.getWidth() * 0.9);
            this.getWindow().setAttributes(lp);
        }
    }

    Runnable mHideRunnable = new Runnable() {
        @SuppressLint("NewApi")
        @Override
        public void run() {
            // Below KitKat only the navigation bar is hidden; from KitKat on, the sticky flag
            // makes swiped-in bars hide again by themselves.
            int hideFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                hideFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            getWindow().getDecorView().setSystemUiVisibility(hideFlags);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
