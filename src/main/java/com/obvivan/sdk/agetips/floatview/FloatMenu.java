/*
 * Shows a small age-rating badge as its own window through WindowManager; building one creates the
 * view and adds it to the window at once. The badge image is picked from the game's age in
 * ProxySdkAgeTipsPlugin's config, and its start position comes from screen-percentage values in
 * PlatformConfig. A tap opens AgeTipsActivity with the age-tips text. When the config has is_debug
 * set, the badge can be dragged and, on release, shows its position as screen percentages. show,
 * hide and destroy change visibility or remove the window, and orientation changes re-place it.
 */
package com.obvivan.sdk.agetips.floatview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.framework.util.PlatformConfig;
import com.obvivan.framework.util.ResourcesUtil;
import com.obvivan.framework.util.StringUtil;
import com.obvivan.framework.util.ToastUtil;
import com.obvivan.sdk.ProxySdkAgeTipsPlugin;
import com.obvivan.sdk.ui.activity.AgeTipsActivity;
import com.obvivan.sdkplugin.GFSDKPlugin;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * 悬浮logo
 */
public class FloatMenu extends FrameLayout implements View.OnTouchListener {

    /**
     * Main-looper handler that receives the message posted by hide(); its handleMessage only calls
     * the superclass.
     */
    final Handler mTimerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Message code that hide() posts to mTimerHandler.
     */
    private final int HANDLER_TYPE_HIDE_LOGO = 100;
    private Context mContext;
    //悬浮球 所在的布局
    private FrameLayout mFloatLogoFra;
    private WindowManager mWindowManager;
    /**
     * Used as the logo frame's translationX at the start of every touch in onTouch.
     */
    private float beforeHideX;
    //创建一个WindowManager.LayoutParams类对象
    private WindowManager.LayoutParams mWinParams;
    //存储悬浮球的图片
    private ImageView mFloatLogoImv;
    //点击悬浮球时，折叠的线性布局
    private LinearLayout mFloatMenuLine;
    //当手指按下屏幕时mTouchStartX,mTouchStartY记录当前手指在悬浮球上的位置
    private float mTouchStartX;
    private float mTouchStartY;
    //悬浮球所在的位置是否在屏幕的右侧
    private boolean mIsRight;
    //悬浮球是否正在被拖动
    private boolean mDraging;
    //屏幕宽度
    private int mScreenWidth;
    //屏幕高度
    private int mScreenHeight;
    private boolean isInitingLoader;
    //悬浮图片资源
    private int floatLogo = -1;

    /**
     * Takes the context and logo resource from the builder, then init adds this view to a window,
     * so a constructed FloatMenu is already on screen.
     */
    public FloatMenu(FloatMenu.Builder builder) {
        super(builder.mContext);
        floatLogo = builder.floatLogoRes;
        mContext = builder.mContext;
        init(mContext);
    }

    /**
     * 创建FloatView对象
     *
     * @return
     */
    private View createView(Context context) {
        // Builds a full-size frame that holds the logo frame and an empty menu layout; this outer
        // frame is the one that receives touches and clicks.
        FrameLayout floatMenu = new FrameLayout(context);
        //设置全屏模式，布局也将充斥整个屏幕
        FrameLayout.LayoutParams floatMenuParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        floatMenuParams.gravity = Gravity.CENTER;
        floatMenu.setLayoutParams(floatMenuParams);

        //展开菜单的线性布局
        mFloatMenuLine = new LinearLayout(context);

        mFloatLogoFra = new FrameLayout(context);
        FrameLayout.LayoutParams fraLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mFloatLogoFra.setLayoutParams(fraLayoutParams);
        fraLayoutParams.gravity = Gravity.CENTER;

        //创建一个imageView用来显示悬浮球的图片
        mFloatLogoImv = new ImageView(context);
        getImageViewLayoutParams();
        //根据游戏适龄等级选择图标
        String drawableName = "";
        // The drawable name follows game_package.game.age in the config: 8, 12 or 16 select the
        // matching obvivan_*plus image. Any other age, or no config, leaves the name as "" for the
        // lookup below.
        if (GfSDKConfig.OBVIVAN_CHANNEL_PACKAGE_CONFIGDATA != null) {
            if (ProxySdkAgeTipsPlugin.OBVIVAN_CHANNEL_PACKAGE_CONFIGDATA.optJSONObject("game_package").optJSONObject("game").optInt("age") == 8) {
                drawableName = "obvivan_8plus";
            } else if (ProxySdkAgeTipsPlugin.OBVIVAN_CHANNEL_PACKAGE_CONFIGDATA.optJSONObject("game_package").optJSONObject("game").optInt("age") == 12) {
                drawableName = "obvivan_12plus";
            } else if (ProxySdkAgeTipsPlugin.OBVIVAN_CHANNEL_PACKAGE_CONFIGDATA.optJSONObject("game_package").optJSONObject("game").optInt("age") == 16) {
                drawableName = "obvivan_16plus";
            }
        }
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                ResourcesUtil.getDrawableId(context, drawableName));
        mFloatLogoImv.setAdjustViewBounds(true);           //设置ImageView对象布局自适应
        mFloatLogoImv.setScaleType(ImageView.ScaleType.FIT_XY);          //设置ImageView对象显示方式，自动适应
        mFloatLogoImv.setImageBitmap(bitmap);                       //设置显示图像
        mFloatLogoFra.addView(mFloatLogoImv);

        floatMenu.addView(mFloatLogoFra);

        // Touches reach onTouch first, and it returns false on every path, so the frame's own
        // handling still turns a tap into the click below.
        floatMenu.setOnTouchListener(this);
        floatMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap opens the age-tips screen with the text held in
                // ProxySdkAgeTipsPlugin.AGETIPS_CONTENT.
                AgeTipsActivity.start(context, ProxySdkAgeTipsPlugin.AGETIPS_CONTENT);

            }
        });

        floatMenu.addView(mFloatMenuLine);
        return floatMenu;
    }

    private FrameLayout.LayoutParams getImageViewLayoutParams() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        return layoutParams;
    }

    /**
     * 初始化
     */
    private void init(Context context) {
        // Picks the WindowManager and window type, sizes and places the window from config
        // percentages, then builds the content and adds this view to the window.
        this.mContext = context;
        DisplayMetrics dm = new DisplayMetrics();
        Activity activity = GFSDKPlugin.getInstance().getActivity();

        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        //创建悬浮球Layout
        mWinParams = new WindowManager.LayoutParams();
        // With a host activity, the badge is an application window tied to that activity. With no
        // activity (null), it uses the system WindowManager and an overlay type chosen by API
        // level: APPLICATION_OVERLAY from O, PHONE on N, TOAST from KITKAT and PHONE below that.
        if (activity instanceof Activity) {
            mWindowManager = activity.getWindowManager();
            //设置window type 为 TYPE_APPLICATION，依附于当前Activity
            mWinParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        } else {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mWinParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mWinParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mWinParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            } else {
                mWinParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
        }

        mWindowManager.getDefaultDisplay().getMetrics(dm);
        mWinParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mWinParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        //设置显示图片格式
        mWinParams.format = PixelFormat.RGBA_8888;
        //设置浮动窗口不可聚焦（实现操作除浮动窗口外的其它可见窗口的操作）
        mWinParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                //设置窗口可以显示在状态栏之上
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        //调整悬浮窗显示的停靠位置为左侧置顶
        mWinParams.gravity = Gravity.LEFT | Gravity.TOP;

        // 以屏幕左上角为原点，设置x、y初始值
        mScreenWidth = mWindowManager.getDefaultDisplay().getWidth();
        mScreenHeight = mWindowManager.getDefaultDisplay().getHeight();

        // Percent values are fractions of the screen size. For example, "0.25" and "0.1" on a
        // 1080x1920 display give x = 270 and y = 192, since BigDecimal.intValue truncates. If
        // either value is not numeric, the exception is caught before any assignment, and x and y
        // keep their default of 0.
        String targetPercentX = PlatformConfig.getInstance().getData("HH_AGETIPS_PERCENT_X", "0");
        String targetPercentY = PlatformConfig.getInstance().getData("HH_AGETIPS_PERCENT_Y", "0");
        //传入图标XY百分比
        if (!StringUtil.isEmpty(targetPercentX) && !StringUtil.isEmpty(targetPercentY)) {
            try {
                double percentX = Double.parseDouble(targetPercentX);
                double percentY = Double.parseDouble(targetPercentY);
                NumberFormat.getInstance();
                BigDecimal bigDecimalX = new BigDecimal(percentX * mScreenWidth);
                BigDecimal bigDecimalY = new BigDecimal(percentY * mScreenHeight);
                int floatX = bigDecimalX.intValue();
                int floatY = bigDecimalY.intValue();
                mWinParams.x = floatX;
                mWinParams.y = floatY;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } else {
            mWinParams.x = 0;
            mWinParams.y = 0;
        }

        View floatView = createView(context);
        addView(floatView);
        bringToFront();
        // WindowManager.addView fails if this view is already attached, so init must run only once
        // per instance; the menu layout is hidden only after the window exists.
        mWindowManager.addView(this, mWinParams);
        mFloatMenuLine.setVisibility(View.GONE);
    }

    /**
     * 屏幕方向改变的钩子方法
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A hidden badge is not repositioned on rotation.
        if (getVisibility() == View.GONE) return;
        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        int curX = mWinParams.x;
        int curY = mWinParams.y;
        // Portrait and landscape are handled the same way. A badge on the right side gets x set to
        // the new screen width, so it moves back to that edge. Otherwise the previous x and y are
        // kept.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                //竖屏
                if (mIsRight) {
                    //横屏时靠边位置，切换后添加view未更新，需要强制刷新
                    mWinParams.x = mScreenWidth;
                    mWinParams.y = curY;
                } else {
                    mWinParams.x = curX;
                    mWinParams.y = curY;
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                //横屏
                if (mIsRight) {
                    mWinParams.x = mScreenWidth;
                    mWinParams.y = curY;
                } else {
                    mWinParams.x = curX;
                    mWinParams.y = curY;
                }
                break;
            default:
                break;
        }
        // New coordinates take effect only through updateViewLayout on the attached view.
        mWindowManager.updateViewLayout(this, mWinParams);
    }

    /**
     * 悬浮球触摸事件的处理
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //悬浮球所在的位置
        mFloatLogoFra.setTranslationX(beforeHideX );
        // Every touch first restores the logo frame to the beforeHideX offset and full opacity,
        // then handles the event.
        mFloatLogoFra.setAlpha(1.0f);

        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (event.getAction()) {
            // Touch down records the point inside the view, dims the whole window to 0.9 alpha and
            // clears the drag state.
            case MotionEvent.ACTION_DOWN:
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                isInitingLoader = true;
                mWinParams.alpha = 0.9f;
                mWindowManager.updateViewLayout(FloatMenu.this, mWinParams);
                mDraging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging is enabled only when the config has is_debug == 1. A move counts only
                // when the finger has moved more than 3 px on both axes, so a purely horizontal or
                // vertical move is ignored. The window's top-left then follows the raw screen
                // point minus the start offset: raw (500, 800) with start (20, 30) gives x = 480
                // and y = 770.
                if (ProxySdkAgeTipsPlugin.OBVIVAN_CHANNEL_PACKAGE_CONFIGDATA != null && ProxySdkAgeTipsPlugin.OBVIVAN_CHANNEL_PACKAGE_CONFIGDATA.optInt("is_debug", 0) == 1) {
                    float moveX = event.getX();
                    float moveY = event.getY();
                    //如果移动量大于3才移动
                    if (Math.abs(mTouchStartX - moveX) > 3
                            && Math.abs(mTouchStartY - moveY) > 3) {
                        mDraging = true;
                        mWinParams.x = (int) (rawX - mTouchStartX);
                        mWinParams.y = (int) (rawY - mTouchStartY);
                        mWindowManager.updateViewLayout(FloatMenu.this, mWinParams);
                        //拖动悬浮球的时候，需要然菜单线性布局隐藏，这样ui好看点
                        mFloatMenuLine.setVisibility(View.GONE);
                        return false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // On release, the position is written as a fraction of the screen size with at
                // most three decimals; for example, x = 100 on a 1080 px wide screen gives
                // "0.093". Locale.US keeps '.' as the separator, so parseDouble accepts the
                // string. This is the same form that init reads from HH_AGETIPS_PERCENT_X and
                // HH_AGETIPS_PERCENT_Y, and in debug mode the values are shown in a toast.
                NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
                //设置精确到小数点后3位
                numberFormat.setMaximumFractionDigits(3);
                String screenXPercent = numberFormat.format((double) mWinParams.x / (double) mScreenWidth);
                String screenYPercent = numberFormat.format((double) mWinParams.y / (double) mScreenHeight);
                double curXPercent = Double.parseDouble(screenXPercent);
                double curYPercent = Double.parseDouble(screenYPercent);
                numberFormat.format(curXPercent * mScreenWidth);
                numberFormat.format(curYPercent * mScreenHeight);
                //调试模式下提示当前坐标百分比
                if (ProxySdkAgeTipsPlugin.OBVIVAN_CHANNEL_PACKAGE_CONFIGDATA != null && ProxySdkAgeTipsPlugin.OBVIVAN_CHANNEL_PACKAGE_CONFIGDATA.optInt("is_debug", 0) == 1) {
                    ToastUtil.showToast(mContext, "pensentX= " + screenXPercent + ", pensentY = "+screenYPercent);
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Removes the window and ignores any exception, for example when the view is no longer
     * attached.
     */
    private void removeFloatView() {
        try {
            mWindowManager.removeView(this);
        } catch (Exception e) {
        }
    }

    /**
     * Hides the view and posts HANDLER_TYPE_HIDE_LOGO to the main-looper handler; the window stays
     * attached, so show can make it visible again.
     */
    public void hide() {
        try {
            setVisibility(View.GONE);
            Message msg = mTimerHandler.obtainMessage();
            msg.what = HANDLER_TYPE_HIDE_LOGO;
            mTimerHandler.sendMessage(msg);
        } catch (IllegalArgumentException ex) {

        }

    }

    /**
     * Makes the badge visible again with a window alpha of 0.9. updateViewLayout requires the view
     * to still be attached, so show must not be called after destroy.
     */
    public void show() {
        setVisibility(View.VISIBLE);
        isInitingLoader = true;
        mWinParams.alpha = 0.9f;
        mWindowManager.updateViewLayout(FloatMenu.this, mWinParams);
    }

    /**
     * Hides the view, removes the window, then clears queued handler messages whose code is 1;
     * after this the instance cannot be shown again.
     */
    public void destroy() {
        hide();
        removeFloatView();
        try {
            mTimerHandler.removeMessages(1);
        } catch (Exception e) {

        }

    }

    /**
     * Collects the context and the logo resource. build() constructs the FloatMenu, which adds
     * itself to a window at once, so build should be called only when the badge is meant to
     * appear.
     */
    public static class Builder {
        private Context mContext;
        private int floatLogoRes;

        public Builder(Context context) {
            this.mContext = context;
        }

        public FloatMenu.Builder floatLogo(int res) {
            this.floatLogoRes = res;
            return this;
        }


        public FloatMenu build() {
            return new FloatMenu(this);
        }
    }


}
