/*
 * Shows a 48 dp draggable float icon on an activity's root view and moves it with the game from
 * activity to activity. The constructor only builds the view. switchFloatView(state, true)
 * attaches it to mRootView and places it, onRelease detaches it, and onResume with a different
 * activity re-attaches it to that activity's root view if the last request was to show it.
 * mPosition is shared by the drag handler, the clamping and getLastPosition, so a replacement
 * model can start where this one stopped. The touch listener consumes every event, so a tap
 * reaches the click listener only through performClick, which reports mState to FloatManager's
 * listener.
 */
package com.obvivan.framework.floatviewex;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvivan.framework.updateplugin.utils.ToolsUtils;

/**
 * A draggable float icon on the activity's root view. The icon is the app's icon
 * (FloatManager.getFloatIcon), or a round "测试" button when the app has none. A tap that is not a
 * drag reports to FloatManager's listener with the model's state.
 */
public class GameFloatModel implements StateCallback, IFloatModel {

    /**
     * Activity whose root view holds the icon; onResume replaces it, which is how the icon follows
     * the game.
     */
    private Activity mActivity;
    /**
     * State reported on a tap; switchFloatView and onUserStateChanged overwrite it.
     */
    private int mState;
    private ViewGroup mRootView;
    /**
     * Built once in the constructor and reused, so the same view is moved from one root view to
     * the next.
     */
    private TextView mFloatView;
    /**
     * Top-left corner of the icon in root-view pixels. Dragging and clamping change it in place,
     * so getLastPosition hands out a copy rather than this object.
     */
    private Point mPosition;
    /**
     * Last visibility that was requested; onResume uses it to decide whether to re-attach the icon
     * in the new activity.
     */
    private boolean isShow = false;

    public GameFloatModel(Activity activity, int state, View root) {
        this(activity, state, root, null);
    }

    /**
     * point is where the previous model's icon was; null puts the icon on the left edge.
     */
    public GameFloatModel(Activity activity, int state, View root, Point point) {
        mActivity = activity;
        mState = state;
        mRootView = (ViewGroup) root;
        // The given point is copied so later drags do not move the caller's Point; without one the
        // icon starts at x 0 and 100 dp down.
        mPosition = point != null ? new Point(point) : new Point(0, ToolsUtils.dp2px(activity, 100));
        // The view is not attached yet; nothing shows until switchFloatView is called with show
        // true.
        mFloatView = createFloatView(activity);
    }

    private TextView createFloatView(Context context) {
        final TextView view = new TextView(context);
        int icon = FloatManager.getInstance().getFloatIcon();
        // A resource id of 0 means there is no icon, so a semi-transparent oval with text is drawn
        // instead.
        if (icon != 0) {
            view.setBackgroundResource(icon);
        } else {
            ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
            drawable.getPaint().setColor(Color.parseColor("#cc3F51B5"));
            view.setBackground(drawable);
            view.setText("测试");
            view.setTextColor(Color.WHITE);
            view.setTextSize(12);
            view.setGravity(Gravity.CENTER);
        }
        // This runs only through performClick in the touch listener, because that listener
        // consumes every event.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatManager.FloatMangetListener listener = FloatManager.getInstance().getFloatViewListener();
                if (listener != null) {
                    listener.onFinished(mState, "");
                }
            }
        });
        // Dragging moves the icon; a touch that moves less than the touch slop is a tap
        view.setOnTouchListener(new View.OnTouchListener() {
            // Raw screen coordinates are used because they do not shift as the view moves;
            // view-relative coordinates would change under the finger while dragging.
            private float downX, downY;
            private Point downPosition;
            private boolean isDrag;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        // Offsets are applied to this copy taken at the press, not added up move
                        // by move, so rounding cannot drift.
                        downPosition = new Point(mPosition);
                        isDrag = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - downX;
                        float dy = event.getRawY() - downY;
                        int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                        // Once the slop is crossed, isDrag stays true, so later small moves still
                        // track the finger. With a 24 px slop, a 10 px jitter stays a tap.
                        if (isDrag || Math.abs(dx) > slop || Math.abs(dy) > slop) {
                            isDrag = true;
                            // Example: pressed at (0, 300), finger moved by dx 50 and dy -20, so
                            // the icon goes to (50, 280) before placeFloatView clamps it.
                            mPosition.set(downPosition.x + (int) dx, downPosition.y + (int) dy);
                            placeFloatView();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!isDrag) {
                            v.performClick();
                        }
                        break;
                    default:
                        break;
                }
                // Returning true claims the whole gesture, so the view's own click detection never
                // fires.
                return true;
            }
        });
        return view;
    }

    /**
     * Moves the icon to mPosition, kept inside the root view once that has a size.
     */
    private void placeFloatView() {
        // Before the first layout the width and height are 0, and clamping would pin the icon at
        // (0, 0). The position is therefore applied unclamped until the root view has a size.
        if (mRootView != null && mRootView.getWidth() > 0 && mRootView.getHeight() > 0) {
            int size = ToolsUtils.dp2px(mActivity, 48);
            // Example: root width 1080 px and size 144 px give x in 0..936, so 1000 becomes 936
            // and -30 becomes 0.
            mPosition.x = Math.max(0, Math.min(mPosition.x, mRootView.getWidth() - size));
            mPosition.y = Math.max(0, Math.min(mPosition.y, mRootView.getHeight() - size));
        }
        // setX and setY place the view within its parent, so mPosition is measured in the root
        // view's own pixels.
        mFloatView.setX(mPosition.x);
        mFloatView.setY(mPosition.y);
    }

    /**
     * Shows (adding it to the root view if needed) or hides the icon.
     */
    public void switchFloatView(int state, boolean show) {
        mState = state;
        isShow = show;
        if (show) {
            // A view can have only one parent, so it is added only when it is detached and a root
            // view exists.
            if (mFloatView.getParent() == null && mRootView != null) {
                int size = ToolsUtils.dp2px(mActivity, 48);
                mRootView.addView(mFloatView, new FrameLayout.LayoutParams(size, size));
            }
            placeFloatView();
            mFloatView.setVisibility(View.VISIBLE);
        } else {
            // GONE keeps the view attached and its position kept, so showing it again needs no
            // re-add.
            mFloatView.setVisibility(View.GONE);
        }
    }

    @Override
    public Point getLastPosition() {
        return new Point(mPosition);
    }

    @Override
    public void onUserStateChanged(Context ctx, int state) {
        // Only the state sent on the next tap changes; the icon itself is not redrawn.
        mState = state;
    }

    /**
     * Takes the icon off the root view; the position is kept for getLastPosition.
     */
    @Override
    public void onRelease() {
        // The instanceof check is also false for a null parent, so the method does nothing when
        // the icon is not attached.
        if (mFloatView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mFloatView.getParent()).removeView(mFloatView);
        }
    }

    /**
     * The icon follows the game to another activity.
     */
    @Override
    public void onResume(Activity activity) {
        // Resuming the same activity again, for example after onPause, leaves everything as it is.
        if (activity != null && activity != mActivity) {
            onRelease();
            mActivity = activity;
            mRootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();
            // A hidden icon stays detached in the new activity until switchFloatView asks to show
            // it.
            if (isShow) {
                switchFloatView(mState, true);
            }
        }
    }

    /**
     * The icon stays on the paused activity's window; nothing to do.
     */
    @Override
    public void onPause() {
    }

    @Override
    public void onActivityDestroy() {
        // mActivity is kept, so a later onResume with another activity can attach the icon there.
        onRelease();
    }

    /**
     * The root view changes size after a rotation; the icon is put back inside it once laid out.
     */
    @Override
    public void onConfigurationChanged(Configuration cfg) {
        if (mRootView != null) {
            // Posted so that the clamp runs after the current work on the UI thread, measured
            // against the root view's new width and height.
            mRootView.post(new Runnable() {
                @Override
                public void run() {
                    placeFloatView();
                }
            });
        }
    }
}
