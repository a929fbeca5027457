/*
 * A singleton that owns one floating view model, attached to an activity's root view, and relays
 * activity lifecycle events to it. startFloatView builds the model and keeps it both in floatModel
 * and in mStateCallbacks under the DEFAULT key. Before replacing a model it releases the previous
 * one, and it can carry over the previous model's last position. showFloat builds a model on
 * demand, and closeFloat releases it and clears floatModel. Each lifecycle method first returns
 * early below API 14, then forwards the event only when a model exists, and logs and swallows any
 * exception.
 */
package com.obvivan.framework.floatviewex;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.SparseArray;

import com.obvivan.sdkplugin.GFSDKPlugin;

public class FloatManager {

    private SparseArray<StateCallback> mStateCallbacks = new SparseArray<>();
    private int mState = StateCallback.DEFAULT;
    private static FloatManager ourInstance;
    private final Object obj = new Object();
    private boolean isShowFloat = true;

    private String mIcon = "";

    /**
     * The instance is created on the first call and reused afterwards.
     */
    public static FloatManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new FloatManager();
        }

        return ourInstance;
    }

    GameFloatModel floatModel;

    /**
     * Builds a model only for an Activity context; any other context does nothing. Returns mState
     * whether or not a model was built.
     */
    public int startFloatView(Context context, boolean resetPosition) {
        if (!supportAndroidVersion())
            return mState;

        try {
            if (context instanceof Activity) {
                Point point = null;

                // With resetPosition false, the old model's position is read before it is
                // released, so the new view appears in the same place.
                if (mStateCallbacks.get(StateCallback.DEFAULT) != null) {
                    if (!resetPosition)
                        point = ((IFloatModel) mStateCallbacks.get(StateCallback.DEFAULT))
                                .getLastPosition();
                    mStateCallbacks.get(StateCallback.DEFAULT).onRelease();
                    mStateCallbacks.remove(StateCallback.DEFAULT);
                }

                // point is null after a reset, when there was no previous model, or when the old
                // model reported no position; the constructor without a position is used then.
                if (point == null) {
                    floatModel = new GameFloatModel((Activity) context,
                            mState, ((Activity) context).getWindow().getDecorView().getRootView());
                } else {
                    floatModel = new GameFloatModel((Activity) context,
                            mState, ((Activity) context).getWindow().getDecorView().getRootView(), point);
                }

                mStateCallbacks.append(StateCallback.DEFAULT, floatModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mState;
    }

    public void setFloatIcon(String icon){
        mIcon = icon;
    }

    /**
     * Returns the application's icon resource id from the package manager, or 0 if looking up the
     * package throws NameNotFoundException.
     */
    public int getFloatIcon(){
        int iconId = 0;
        try {
            PackageManager manager = GFSDKPlugin.getInstance().getApplicationContext().getPackageManager();
            ApplicationInfo info;
            info = manager.getApplicationInfo(GFSDKPlugin.getInstance().getApplicationContext().getPackageName(), 0);
            iconId = info.icon;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return iconId;
    }

    public void showFloat(Activity activity) {
        if (!supportAndroidVersion())
            return;
        try {
            // setFloatClose(false) blocks showing a new view but does not hide a model that is
            // already shown.
            if (!isShowFloat){
                return;
            }
            // If startFloatView built no model, the call below throws; the catch logs it.
            if (floatModel == null) {
                startFloatView(activity, false);
                floatModel.switchFloatView(StateCallback.DEFAULT, true);
            } else {
                floatModel.switchFloatView(StateCallback.DEFAULT, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void closeFloat() {
        if (!supportAndroidVersion())
            return;
        try{
            if (floatModel != null) {
                floatModel.onRelease();
                // Only the field is cleared; the entry in mStateCallbacks stays. A later
                // startFloatView without a reset therefore reads its position from that entry.
                floatModel = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void floatResume(Activity activity) {
        if (!supportAndroidVersion())
            return;
        try {
            // showFloat finds the existing model here and only switches it to DEFAULT. onResume
            // then receives the activity that is resuming.
            if (floatModel != null) {
                showFloat(activity);
                floatModel.onResume(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void floatPause() {
        if (!supportAndroidVersion())
            return;
        try{
            if (floatModel != null) {
                floatModel.onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void floatDestroy() {
        if (!supportAndroidVersion())
            return;
        try {
            if (floatModel != null) {
                // Unlike closeFloat, this keeps floatModel, so a later resume acts on the same
                // model.
                floatModel.onActivityDestroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void floatConfigurationChanged(Configuration newConfig) {
        if (!supportAndroidVersion())
            return;
        try {
            if (floatModel != null) {
                floatModel.onConfigurationChanged(newConfig);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setFloatClose(boolean isShow){
        isShowFloat = isShow;

    }

    /**
     * Static, so the listener is held at class level rather than per instance.
     */
    static private FloatMangetListener mListener;
    public void setFloatViewListener(FloatMangetListener listener){
        mListener = listener;
    }
    public FloatMangetListener getFloatViewListener(){
        return mListener;
    }

    /**
     * API 14 is the lowest level on which any float operation runs.
     */
    public boolean supportAndroidVersion() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH);
    }

    public interface FloatMangetListener {
        void onFinished(int statusCode, String message);
    }
}
