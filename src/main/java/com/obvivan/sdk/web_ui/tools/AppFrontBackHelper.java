/*
 * Reports when the app as a whole comes to the foreground or goes to the background by counting
 * started Activities through Application lifecycle callbacks. The count goes up in
 * onActivityStarted and down in onActivityStopped. When the app moves from one of its Activities
 * to another, the next one starts before the previous one stops, so the count stays above zero and
 * nothing is reported.
 */
package com.obvivan.sdk.web_ui.tools;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 应用前后台切换监听：按已启动的 Activity 数计算
 */
public class AppFrontBackHelper {

    public interface OnAppStatusListener {
        void onFront();

        void onBack();
    }

    private OnAppStatusListener mOnAppStatusListener;
    private int mActivityStartCount = 0;

    /**
     * Activities already started before this call are not counted, so it should run before the
     * first Activity starts; a second call registers the same callbacks again and every event
     * would then count twice.
     */
    public void register(Application application, OnAppStatusListener listener) {
        mOnAppStatusListener = listener;
        application.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
    }

    /**
     * Only the start and stop hooks change anything; the other hooks are empty.
     */
    private final Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            mActivityStartCount++;
            // 数值从 0 变到 1 说明是从后台切到前台
            if (mActivityStartCount == 1 && mOnAppStatusListener != null) {
                mOnAppStatusListener.onFront();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            mActivityStartCount--;
            // 数值从 1 变到 0 说明是从前台切到后台
            if (mActivityStartCount == 0 && mOnAppStatusListener != null) {
                mOnAppStatusListener.onBack();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
}
