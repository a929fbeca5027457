/*
 * Makes an activity's window full screen and, where a notch or cutout is detected, lets content
 * draw into that area. setUseNotchScreen chooses the path by API level. Below 26 it only applies
 * the generic fullscreen flags. From 26 to 27 it asks DeviceBrandTools for the brand and calls the
 * matching detector and setter, each of which leaves the window alone when its detector says no;
 * unmatched brands get the generic flags. From 28 up it uses the platform
 * layoutInDisplayCutoutMode. Detectors use reflection, system properties or resources, and lookup
 * failures count as no notch.
 */
package com.obvivan.sdk.gfsplash;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class GFUserNotchScreen {
    //华为刘海屏的特性标识
    public static final int FLAG_NOTCH_SUPPORT = 0x00010000;

    /**
     * Created on the first getInstance call and then reused, so the cached reflective lookups in
     * mFtFeatureClass and mIsFeatureSupportMethod are shared by all callers.
     */
    private static GFUserNotchScreen instance;

    public static GFUserNotchScreen getInstance() {
        if (instance == null) {
            instance = new GFUserNotchScreen();
        }
        return instance;
    }
    /************************以下******用于全面屏的判断与相关设置*****************************/

    /***
     * 全屏工具（刘海屏、挖孔屏等），期望渲染到状态栏，实际上全屏
     *
     * @param activity
     */
    public void setUseNotchScreen(Activity activity) {

        // Below API 26 no brand detection runs. The static generic setter is used with no
        // listener, so the bars stay hidden only until the system shows them again.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

            GFUserNotchScreen.setPhoneFullScreenWithSystemUi(activity.getWindow(), false);

            return; // 8.0以下不做厂商适配，直接全屏

        }

        DeviceBrandTools deviceBrandTools = DeviceBrandTools.getInstance();

        // API 26 and 27 need a brand-specific hook here. The first brand check that matches wins,
        // in the order written, and the later checks are not evaluated.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) { //8.0.0至8.1.0

            if (deviceBrandTools.isHuaWei()) {

                setHUAWEIFullScreenWindowLayoutInDisplayCutout(activity.getWindow());

            } else if (deviceBrandTools.isMiui()) {

                setMIUIfullScreenUseStatus(activity);

            } else if (deviceBrandTools.isVivo()) {

                setVIVOFullScreenWithSystemUi(activity.getWindow(), false);

            } else if (deviceBrandTools.isOppo()) {

                setOPPOFullScreenWithSystemUi(activity.getWindow(), false);

            } else if (deviceBrandTools.isSamsung()) {

                setSamsungfullScreenUseStatus(activity);

            } else {

                GFUserNotchScreen.setPhoneFullScreenWithSystemUi(activity.getWindow(), false);

            }

        } else { //9.0及以上

            // From API 28 every brand takes the same route, through the platform cutout mode in
            // fullPhoneScreenUseStatus.
            if (deviceBrandTools.isHuaWei()) {

                fullPhoneScreenUseStatus(activity);

            } else {

                fullPhoneScreenUseStatus(activity);

            }

        }

    }

    /**
     * Asks the vendor utility class, loaded through the window's class loader, whether the screen
     * has a notch. The Class object is passed as the receiver, which reflection ignores only for a
     * static method; a non-static method would throw and land in a catch that returns false.
     */
    public boolean isHUAWEINotchScreen(Window window) {

        try {

            ClassLoader classLoader = window.getContext().getClassLoader();

            Class hwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");

            Method hasNotchInScreen = hwNotchSizeUtil.getMethod("hasNotchInScreen");

            // A null result would throw NullPointerException on unboxing, and the Exception catch
            // would turn that into false.
            return (Boolean) hasNotchInScreen.invoke(hwNotchSizeUtil);

        } catch (ClassNotFoundException e) {

            Log.d("dkmh5", "hasNotchInScreen ClassNotFoundException");

            return false;

        } catch (NoSuchMethodException e) {

            Log.d("dkmh5", "hasNotchInScreen NoSuchMethodException");

            return false;

        } catch (Exception e) {

            Log.d("dkmh5", "hasNotchInScreen Exception");

            return false;

        } catch (Throwable e) {

        }

        return false;

    }

    /**
     * 华为刘海屏：通过 LayoutParamsEx 添加刘海屏标识
     *
     * @param window
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)

    public void setHUAWEIFullScreenWindowLayoutInDisplayCutout(Window window) {

        if (window == null) {

            return;

        }

        // The flag is added only when the notch check passes; on any other device this method
        // changes nothing.
        if (this.isHUAWEINotchScreen(window)) {

            WindowManager.LayoutParams layoutParams = window.getAttributes();

            try {

                Class<?> layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");

                Constructor<?> constructor = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class);

                // The wrapper is constructed around the window's current LayoutParams object, and
                // addHwFlags is invoked on that wrapper. Each reflective step can fail on devices
                // without these classes, and every failure is only logged.
                Object layoutParamsExObj = constructor.newInstance(layoutParams);

                Method method = layoutParamsExCls.getMethod("addHwFlags", int.class);

                method.invoke(layoutParamsExObj, FLAG_NOTCH_SUPPORT);

            } catch (ClassNotFoundException e) {

                Log.e("dkmh5", "hw add notch screen flag api error");

            } catch (NoSuchMethodException e) {

                Log.e("dkmh5", "hw add notch screen flag api error");

            } catch (IllegalAccessException e) {

                Log.e("dkmh5", "hw add notch screen flag api error");

            } catch (InstantiationException e) {

                Log.e("dkmh5", "hw add notch screen flag api error");

            } catch (InvocationTargetException e) {

                Log.e("dkmh5", "hw add notch screen flag api error");

            } catch (Exception e) {

                Log.e("dkmh5", "other Exception");

            }

        }

    }

    //用于判断小米是否是刘海屏
    public boolean isMIUINotchScreen(Window window) {

        // Only the exact string "1" counts as a notch, so a missing or empty property yields
        // false. The window argument is not read.
        return "1".equals(SystemProperties.getInstance().get("ro.miui.notch"));

    }

    public void setMIUIfullScreenUseStatus(Activity activity) {

        // The API 26 check is repeated here so that a direct call on an older release does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isMIUINotchScreen(activity.getWindow())) {

            try {

                // addExtraFlags is found by reflection on Window, so on builds without it the
                // NoSuchMethodException is caught and only printed. The three bit values are ORed
                // into a single argument.
                Method method = Window.class.getMethod("addExtraFlags", int.class);

                if (!method.isAccessible()) {

                    method.setAccessible(true);

                }

                method.invoke(activity.getWindow(), 0x00000100 | 0x00000200 | 0x00000400);

            } catch (Exception e) {

                e.printStackTrace();

            }

        }

    }

    //OPPO是否是刘海屏
    public boolean isOPPONotchScreen(Window window) {
        if (window == null) {

            return false;

        }
        // Notch presence is read as a declared package-manager system feature. A device that
        // doesn't declare it gets no flags from setOPPOFullScreenWithSystemUi.
        return window.getContext().getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public void setOPPOFullScreenWithSystemUi(final Window window, boolean isAddListener) {

        if (isOPPONotchScreen(window)) {

            // Flags start at 0. API 16 and up adds the layout-fullscreen, fullscreen and
            // hide-navigation bits, and API 19 and up also adds sticky immersive. Below 16 the
            // value stays 0, which clears any system UI flags already set on the decor view.
            int flag = 0;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                flag |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                flag |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            }

            window.getDecorView().setSystemUiVisibility(flag);
            // With isAddListener, the listener re-applies the flags whenever visibility returns to
            // 0, that is, when the bars have come back. The re-call passes false so no second
            // listener is stacked. The decor view keeps only one such listener, so this replaces
            // any earlier one.
            if (isAddListener) {
                window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if (visibility == 0) {
                            setOPPOFullScreenWithSystemUi(window, false);
                        }
                    }
                });
            }

        }

    }

    private Class mFtFeatureClass;

    private Method mIsFeatureSupportMethod;

    public boolean isVIVONotchScreen(Window window) {

        if (window == null) {

            return false;

        }

        // mFtFeatureClass and mIsFeatureSupportMethod cache the reflective lookup. A failed class
        // load leaves mFtFeatureClass null and is retried on the next call. If only the method lookup
        // failed, mFtFeatureClass is set and the block below retries the method.
        if (mFtFeatureClass == null) {

            ClassLoader classLoader = window.getContext().getClassLoader();

            try {

                mFtFeatureClass = classLoader.loadClass("android.util.FtFeature");

                mIsFeatureSupportMethod = mFtFeatureClass.getMethod("isFeatureSupport", int.class);

                // The first successful lookup answers at once with the same int argument that the
                // cached call below uses, so both paths ask the same question.
                return (boolean) mIsFeatureSupportMethod.invoke(mFtFeatureClass, 0x00000020);

            } catch (ClassNotFoundException e) {

                return false;

            } catch (NoSuchMethodException e) {

                return false;

            } catch (IllegalAccessException e) {

                return false;

            } catch (InvocationTargetException e) {

                return false;

            }

        }

        if (mIsFeatureSupportMethod == null) {

            try {

                mIsFeatureSupportMethod = mFtFeatureClass.getMethod("isFeatureSupport", int.class);

            } catch (NoSuchMethodException e) {

                return false;

            }

        }

        try {

            return (boolean) mIsFeatureSupportMethod.invoke(mFtFeatureClass, 0x00000020);

        } catch (IllegalAccessException e) {

            return false;

        } catch (InvocationTargetException e) {

            return false;

        }

    }

    public void setVIVOFullScreenWithSystemUi(final Window window, boolean isAddListener) {

        // Uses the same flag set and re-hide listener as the OPPO setter, gated by the reflective
        // FtFeature check instead.
        if (isVIVONotchScreen(window)) {

            int flag = 0;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                flag |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                flag |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            }

            window.getDecorView().setSystemUiVisibility(flag);
            if (isAddListener) {
                window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if (visibility == 0) {
                            setVIVOFullScreenWithSystemUi(window, false);
                        }
                    }
                });
            }

        }

    }

    /**
     * 设置窗口全屏并隐藏系统栏
     *
     * @param window
     */
    public static void setPhoneFullScreenWithSystemUi(final Window window, boolean isAddListener) {
        // Unlike the brand setters, this runs with no notch check. It first sets FLAG_FULLSCREEN
        // on the window attributes and writes them back, then sets the decor view's system UI
        // flags. Being static, it is also called from the class's other paths without an instance,
        // and it needs a non-null window.
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.setAttributes(attributes);
        int flag = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            flag |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            flag |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        }
        window.getDecorView().setSystemUiVisibility(flag);
        if (isAddListener) {
            window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if (visibility == 0) {
                        setPhoneFullScreenWithSystemUi(window, false);
                    }
                }
            });
        }

    }

    public boolean isSamsungNotchScreen(Window window) {
        if (window == null) return false;
        boolean notch = false;
        try {
            Resources resources = window.getContext().getResources();
            // getIdentifier returns 0 when the framework has no resource of this name. In that
            // case spec stays null and the result is false.
            int resourceId = resources.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
            String spec = null;
            if (resourceId > 0) {
                spec = resources.getString(resourceId);
            }
            // Any non-empty string is treated as a notch description, without parsing its
            // contents.
            notch = spec != null && !TextUtils.isEmpty(spec);
        } catch (Exception e) {
            notch = false;
        }
        return notch;
    }

    /**
     * 开启三星刘海屏全屏模式
     */
    public void setSamsungfullScreenUseStatus(Activity activity) {
        if (isSamsungNotchScreen(activity.getWindow())) {
            Window window = activity.getWindow();
            WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
            try {
                // The field is reached by reflection because this runs on API 26 and 27, where
                // LayoutParams may not have it. The SHORT_EDGES value is a compile-time int
                // constant, so it is inlined and needs no runtime support. If getField throws, the
                // attributes are left unchanged.
                Field layoutInDisplayCutoutMode = windowLayoutParams.getClass().getField("layoutInDisplayCutoutMode");
                layoutInDisplayCutoutMode.setAccessible(true);
                layoutInDisplayCutoutMode.setInt(windowLayoutParams, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
                // Writing the params back with setAttributes is what makes the changed mode take
                // effect on the window.
                window.setAttributes(windowLayoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 判断手机本身是否是刘海屏。要求API 28及以上。
     *
     * @param window
     * @return
     */
    public boolean isPhoneNotchScreen(Window window) {
        // getRootWindowInsets returns null until the decor view is attached, so a call made before
        // the window is attached gets false even on a notched screen.
        WindowInsets windowInsets = window
                .getDecorView()
                .getRootWindowInsets();
        if (windowInsets == null) {
            return false;
        } else {
            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            return displayCutout != null && displayCutout.getBoundingRects() != null;
        }
    }


    /**
     * 全屏工具（刘海屏、挖孔屏），使用 API 28 的 layoutInDisplayCutoutMode 占据刘海区域
     *
     * @param activity
     */

    public void fullPhoneScreenUseStatus(Activity activity) {
        // Fullscreen flags are set first. The attributes are then read fresh, so the
        // FLAG_FULLSCREEN just written is kept when the cutout mode is added and written back.
        setPhoneFullScreenWithSystemUi(activity.getWindow(), false);
        isPhoneNotchScreen(activity.getWindow());

        WindowManager.LayoutParams lp = activity.getWindow()
                .getAttributes();

        // SHORT_EDGES lets the window extend into a cutout on the screen's short edges in both
        // portrait and landscape.
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

        activity.getWindow().setAttributes(lp);

    }
}
