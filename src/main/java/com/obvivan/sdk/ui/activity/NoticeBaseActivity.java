/*
 * Base activity that removes the title bar and keeps the window in immersive fullscreen. onCreate
 * posts mHideRunnable once, then posts it again each time the system UI visibility changes, so
 * bars that reappear are hidden again. setWindowSize sizes the window as a fraction of the
 * display, with different ratios for landscape and portrait; onCreate does not call it, so a
 * subclass that wants this sizing calls it itself.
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

public class NoticeBaseActivity extends Activity {

    public static final int HIDDENDIALOG = 800;
    /**
     * Used only for landscape in setWindowSize; a 1920x1080 display gives a window 1056 wide and
     * 918 high.
     */
    public float widthScale = 0.55f;
    public float heightScale = 0.85f;
    private RelativeLayout mRelativeLayout = null;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title removal has to be requested before any content is set, which is why it sits at the
        // start of onCreate, before subclasses call setContentView.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mHandler = new Handler();
        // Posting defers the hide until after onCreate returns, running it on the main looper.
        mHandler.post(mHideRunnable);

        View decorView = getWindow().getDecorView();
        // The visibility listener API needs Honeycomb or later; older devices get only the single
        // hide from onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            decorView.setOnSystemUiVisibilityChangeListener
                    (new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            mHandler.post(mHideRunnable);
                        }
                    });
        }
    }

    public void setWindowSize() {
        int orientation = getResources().getConfiguration().orientation;
        //界面长短边发生变化的，根据横竖屏比例重新设置宽度
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Display display = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.height = (int) (display.getHeight() * heightScale);
            lp.width = (int) (display.getWidth() * widthScale);
            getWindow().setAttributes(lp);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            Display display = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.height = (int) (display.getHeight() * 0.6);
            lp.width = (int) (display.getWidth() * 0.9);
            getWindow().setAttributes(lp);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private Handler mHandler;

    Runnable mHideRunnable = new Runnable() {
        @SuppressLint("NewApi")
        @Override
        public void run() {
            int flags = 0;
            // The immersive sticky and layout flags need KitKat; earlier versions can only hide
            // the navigation bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                flags = View.SYSTEM_UI_FLAG_FULLSCREEN;
                flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            } else {
                flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    };

}
