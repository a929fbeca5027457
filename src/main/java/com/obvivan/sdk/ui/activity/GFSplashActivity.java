/*
 * Splash entry that shows an orientation-specific image from assets and then decides which screen
 * comes next. If no permission-tips value is stored yet, it opens permissiontips.html in a WebView
 * window and does not continue itself. If a value is stored, or the asset cannot be opened, goNext
 * routes by HH_SPLASH_TYPE. An empty type starts the game action at once. Types "0" and "2" (with
 * a splash extra) fade the image in over DELAY_TIME and then start the game action. Type "1" fades
 * and then opens the configured QD splash class, and type "2" without a splash extra jumps
 * straight to that class. A back press marks an exit, and onDestroy then ends the process.
 */
package com.obvivan.sdk.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvivan.framework.util.PlatformConfig;
import com.obvivan.framework.util.SharePreferencesHelper;
import com.obvivan.framework.util.StringUtil;
import com.obvivan.sdk.gfsplash.DisplayUtil;
import com.obvivan.sdk.gfsplash.GFUserNotchScreen;
import com.obvivan.sdk.web_ui.WebViewWindowManager;
import com.obvivan.sdk.web_ui.tools.DensityUtil;
import com.obvivan.framework.updateplugin.utils.ToolsUtils;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.sdkimpl.Logger;
import com.obvivan.sdk.utils.ResourceUtil;

import java.io.InputStream;

public class GFSplashActivity extends Activity {
    public static final String TAG = "GFSplashActivity";

    /**
     * Fade length in milliseconds; it is also how long the splash stays, because navigation waits
     * for onAnimationEnd.
     */
    public final int DELAY_TIME = 3000;
    public final String GAME_SPLASH_ACTION = "greatfoxsdk.MAIN";
    public final String LANDSCAPE_PIC_NAME = "obvivan_gf_splash_landscape";
    public final String PORTRAIT_PIC_NAME = "obvivan_gf_splash_portrait";
    /**
     * Set only by onBackPressed; onDestroy checks it to decide whether to end the process.
     */
    private boolean isGameExit;
    private ImageView imageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(this, "obvivan_activity_gf_splash"));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LinearLayout layout = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(layoutParams);
        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(imageViewLayoutParams);
        GFUserNotchScreen.getInstance().setUseNotchScreen(this);

        int orientation = this.getResources().getConfiguration().orientation; //获取屏幕方向
        int screenWidth = DisplayUtil.getScreenWidth(this);
        int screenHeight = DisplayUtil.getScreenHeight(this);
        Logger.log("screenWidth = " + screenWidth);
        Logger.log("screenHeight = " + screenHeight);

        Drawable drawable = null;
        // Any orientation other than landscape, including undefined, loads the portrait picture.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            drawable = getBitmapDrawableFromAssets(this, LANDSCAPE_PIC_NAME + ".png");
        } else {
            drawable = getBitmapDrawableFromAssets(this, PORTRAIT_PIC_NAME + ".png");
        }
        if (drawable != null) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

            imageView.setImageBitmap(bitmap);
        } else {
            // A missing or undecodable picture leaves a transparent view, and the flow continues
            // unchanged.
            imageView.setBackgroundColor(Color.TRANSPARENT);
        }

        layout.addView(imageView);
        setContentView(layout);

        Intent intent = getIntent();
        String splash = "";
        if (intent != null) {
            try {
                // An intent without extras makes getExtras return null; the call then throws, the
                // catch swallows it, splash stays "" and nothing is written to preferences.
                splash = intent.getExtras().getString("splash");
                String permisstiontips = intent.getExtras().getString("permisstiontips");
                // Stored in the app-wide "data" preferences, so later launches find a value even
                // when their intent lacks the extra.
                SharePreferencesHelper.getInstance().setCommonPreferences(GFSDKPlugin.getInstance().getApplicationContext(), Context.MODE_PRIVATE,
                        "data", "permisstiontips", permisstiontips);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String permissionTips = SharePreferencesHelper.getInstance().getCommonPreferences(GFSDKPlugin.getInstance().getApplicationContext(), Context.MODE_PRIVATE,
                "data", "permisstiontips", "");
        // Any non-empty stored value, from this launch or an earlier one, counts as tips already
        // handled and skips the agreement page.
        if (!StringUtil.isEmpty(permissionTips)) {
            goNext(splash);
        } else {
            // 未记录过权限提示时，先展示本地的协议与隐私政策页面
            try {
                // The asset is opened only to check that it exists, then closed at once; a missing
                // file throws into the catch, which continues with goNext.
                InputStream is = this.getAssets().open("permissiontips.html");
                if (is == null) {
                    goNext(splash);
                } else {
                    is.close();
                    WebViewWindowManager.getInstance().setActivity(this);
                    // Both sides are 0.65 of the screen; on 1080x1920 the window is
                    // (int)(1920*0.65)=1248 high and (int)(1080*0.65)=702 wide.
                    int windowHeight = (int) (DensityUtil.getScreenHeight() * 0.65);
                    int windowWidth = (int) (DensityUtil.getScreenWidth() * 0.65);
                    WebViewWindowManager.openHtmlWithTitleBarPage("file:///android_asset/permissiontips.html", "用户协议和隐私政策指引", windowHeight, windowWidth, 1, "");
                }
            } catch (Exception e) {
                e.printStackTrace();
                goNext(splash);
            }
        }
    }

    private void goNext(String splash) {
        // A type outside "0" to "2" matches no case, so nothing is started from here.
        String splashType = PlatformConfig.getInstance().getData("HH_SPLASH_TYPE", "");
        final String qdSplashClassName = PlatformConfig.getInstance().getData("HH_QD_SPLASH_PACKAGENAME", "com.obvivan.sdkplugin.QDSplashActivity");

        if (!StringUtil.isEmpty(splashType)) {
            switch (splashType) {
                case "0":

                    gfSplashBegin("0", qdSplashClassName);

                    break;
                case "1":

                    gfSplashBegin("1", qdSplashClassName);

                    break;
                case "2":
                    // Type "2" plays the fade only when the launching intent supplied a non-empty
                    // splash extra.
                    if (StringUtil.isEmpty(splash)) {
                        this.gotoQDQSplashActivity(qdSplashClassName);
                    } else {
                        gfSplashBegin("2", qdSplashClassName);
                    }

                    break;
            }
        } else {
            Intent intent = new Intent();
            intent.setAction(GAME_SPLASH_ACTION);
            // setPackage limits resolution of the game action to activities of this app.
            intent.setPackage(getPackageName());
            startActivity(intent);
            finish();
        }

    }

    /**
     * Plays a fade from transparent to opaque over DELAY_TIME; the listener below performs the
     * navigation once the fade ends, and the type chooses the target.
     */
    private void gfSplashBegin(final String type, final String qdSplashClassName) {
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(DELAY_TIME);
        if (imageView != null)
            imageView.startAnimation(anim);

        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if ("0".equals(type)) {
                    Intent intent = new Intent();
                    intent.setAction(GAME_SPLASH_ACTION);
                    intent.setPackage(getPackageName());
                    startActivity(intent);
                    finish();
                } else if ("1".equals(type)) {

                    gotoQDQSplashActivity(qdSplashClassName);

                } else if ("2".equals(type)) {
                    Intent intent = new Intent();
                    intent.setAction(GAME_SPLASH_ACTION);
                    intent.setPackage(getPackageName());
                    startActivity(intent);
                    finish();
                }
            }
        });
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        Logger.log("闪屏开始");
    }

    /**
     * An empty name falls back to the same default goNext uses for its config lookup; setClassName
     * resolves the class inside this app's package.
     */
    private void gotoQDQSplashActivity(String className) {
        if (StringUtil.isEmpty(className)) {
            className = "com.obvivan.sdkplugin.QDSplashActivity";
        }
        Intent intent = new Intent();
        intent.setClassName(this, className);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // A back press on the splash or the agreement page is treated as quitting the game.
        isGameExit = true;
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only a back press sets the flag; finishing after normal navigation leaves the process
        // running, while this path ends the whole app process with System.exit(0).
        if (isGameExit) {
            try {
                System.exit(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Logger.log("闪屏结束");
    }

    /**
     * 从Assets中读取图片
     */
    public Drawable getBitmapDrawableFromAssets(Context context, String imageFile) {

        // Returns null when the asset is missing, cannot be decoded, or runs out of memory while
        // decoding; the finally block closes the stream in every case.
        InputStream is = null;
        Drawable drawable = null;
        try {
            is = context.getAssets().open(imageFile);
            if (is != null) {
                drawable = BitmapDrawable.createFromStream(is, imageFile);
            }
        } catch (Exception e) {
            Log.e(TAG, "no resource file from assets:" + imageFile);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "out of memory:" + imageFile);
        } finally {
            ToolsUtils.closeStream(is);
        }
        return drawable;
    }

}
