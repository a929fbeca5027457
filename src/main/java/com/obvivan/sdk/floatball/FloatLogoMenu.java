/*
 * Builds a float ball as a small window on the given Activity. The Builder gathers the logo,
 * items, side and listeners, and showWithListener constructs the menu and calls show. The
 * constructor lays out a horizontal row holding the hidden menu strip and then the logo with its
 * red point, and fixes the window parameters. mAdded tracks whether the row is attached to the
 * window and mExpanded whether the strip is open: show, hide and destroyFloat change the first,
 * expand and collapse the second. setFloatItemList keeps the items, the strip and the red point in
 * step.
 */
package com.obvivan.sdk.floatball;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvivan.framework.updateplugin.utils.ToolsUtils;

import java.util.ArrayList;

/**
 * 悬浮球：贴在屏幕左边或右边的logo，依附于所给的Activity窗口。
 * <p>
 * A tap calls the float-ball click listener; a long press opens or folds the menu of FloatItems,
 * which opens on the logo's left. The ball stays on the side defaultLocation gives. The logo
 * carries a red point while any item has a dotNum.
 */
public class FloatLogoMenu {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    private static final int RED_POINT_COLOR = 0xffff3b30;

    private final Activity mActivity;
    private final WindowManager mWindowManager;
    private final WindowManager.LayoutParams mParams;
    private final LinearLayout mRootView;
    private final FrameLayout mLogoView;
    private final View mLogoPoint;
    private final FloatMenuView mMenuView;
    private final View.OnClickListener mBallClickListener;
    private final Listener mListener;
    private final FloatMenuView.OnMenuClickListener mMenuListener;

    /**
     * Null or empty keeps the menu from opening.
     */
    private ArrayList<FloatItem> mItems;
    /**
     * True while the row is attached to the window manager; it keeps the row from being added
     * twice or removed when absent.
     */
    private boolean mAdded;
    private boolean mExpanded;

    private FloatLogoMenu(Builder builder) {
        mActivity = builder.mActivity;
        mBallClickListener = builder.mBallClickListener;
        mListener = builder.mListener;
        mMenuListener = builder.mMenuListener;
        // The activity's own window manager, which ties the ball to that activity's window; a null
        // activity throws here.
        mWindowManager = mActivity.getWindowManager();

        mParams = new WindowManager.LayoutParams();
        //依附于当前Activity
        mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        mParams.format = PixelFormat.TRANSLUCENT;
        // Not focusable, so keys and touches outside the ball stay with the game.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Any value other than RIGHT docks left (2, for example); x stays 0, so the ball touches
        // that edge.
        mParams.gravity = (builder.mDefaultLocation == RIGHT ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP;
        // Under TOP gravity y counts down from the top: a 1920 px tall screen puts the ball at 480
        // px.
        mParams.y = mActivity.getResources().getDisplayMetrics().heightPixels / 4;

        mRootView = new LinearLayout(mActivity);
        mRootView.setOrientation(LinearLayout.HORIZONTAL);
        mRootView.setGravity(Gravity.CENTER_VERTICAL);

        //悬浮球logo和它的红点
        mLogoView = new FrameLayout(mActivity);
        ImageView logo = new ImageView(mActivity);
        logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        logo.setImageBitmap(builder.mLogo);
        // The logo takes a dp2px(48) square, and the red point below a dp2px(10) one pinned to the
        // top-right corner.
        mLogoView.addView(logo, new FrameLayout.LayoutParams(ToolsUtils.dp2px(mActivity, 48), ToolsUtils.dp2px(mActivity, 48)));
        mLogoPoint = new View(mActivity);
        GradientDrawable pointBg = new GradientDrawable();
        pointBg.setShape(GradientDrawable.OVAL);
        pointBg.setColor(RED_POINT_COLOR);
        mLogoPoint.setBackground(pointBg);
        FrameLayout.LayoutParams pointParams = new FrameLayout.LayoutParams(ToolsUtils.dp2px(mActivity, 10), ToolsUtils.dp2px(mActivity, 10));
        pointParams.gravity = Gravity.TOP | Gravity.RIGHT;
        mLogoView.addView(mLogoPoint, pointParams);

        //展开的菜单
        mMenuView = new FloatMenuView(mActivity, builder.mDrawRedPointNum, builder.mMenuListener);
        mMenuView.setBackground(builder.mBgDrawable);
        // GONE until a long press opens it, so the row takes only the logo's width.
        mMenuView.setVisibility(View.GONE);
        // The strip is added first, which is what puts it to the logo's left in the row.
        mRootView.addView(mMenuView);
        mRootView.addView(mLogoView);

        mLogoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on an open menu only folds it; the ball listener fires only while the menu
                // is folded.
                if (mExpanded) {
                    collapse();
                } else if (mBallClickListener != null) {
                    mBallClickListener.onClick(v);
                }
            }
        });
        mLogoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mExpanded) {
                    collapse();
                } else {
                    expand();
                }
                // Returning true consumes the press, so no click follows a long press.
                return true;
            }
        });

        // Sets the first red point from the builder's items, which default to an empty list.
        setFloatItemList(builder.mItems);
    }

    /**
     * Puts the ball on the activity's window, or shows it again after hide. False when the
     * activity is finishing or gone, or its window refuses the view; the caller then builds a new
     * menu for the current activity.
     */
    public boolean show() {
        if (mActivity.isFinishing() || mActivity.isDestroyed()) {
            return false;
        }
        try {
            // Visibility is restored first, so a ball hidden by hide comes back even though it is
            // already attached.
            mRootView.setVisibility(View.VISIBLE);
            if (!mAdded) {
                mWindowManager.addView(mRootView, mParams);
                mAdded = true;
            }
            return true;
        } catch (Exception e) {
            // BadTokenException and the like, when the activity's window is not usable.
            e.printStackTrace();
            return false;
        }
    }

    public boolean isShow() {
        // mAdded alone would still be true after hide, so visibility is checked too.
        return mAdded && mRootView.getVisibility() == View.VISIBLE;
    }

    /**
     * Hides the ball but keeps it on the window, so show brings it back in place.
     */
    public void hide() {
        // Folding first means the menu starts closed the next time show brings the ball back.
        collapse();
        mRootView.setVisibility(View.GONE);
        if (mListener != null) {
            // Told on every call, even when the ball was already hidden.
            mListener.onHide();
        }
    }

    /**
     * Folds an open menu; the menu listener's dismiss is told.
     */
    public void collapse() {
        // Returns early, so dismiss is told only for a menu that was actually open.
        if (!mExpanded) {
            return;
        }
        mExpanded = false;
        mMenuView.setVisibility(View.GONE);
        if (mMenuListener != null) {
            mMenuListener.dismiss();
        }
    }

    private void expand() {
        // With no items a long press does nothing and mExpanded stays false.
        if (mItems == null || mItems.isEmpty()) {
            return;
        }
        mExpanded = true;
        mMenuView.setVisibility(View.VISIBLE);
    }

    /**
     * Takes the ball off the window. After this, the object is not used again.
     */
    public void destroyFloat() {
        mExpanded = false;
        if (mAdded) {
            try {
                // removeViewImmediate detaches the row before returning rather than on a later
                // pass.
                mWindowManager.removeViewImmediate(mRootView);
            } catch (Exception e) {
                // Already gone with its window.
                e.printStackTrace();
            }
            // Cleared even when removal threw, so isShow reports false afterwards.
            mAdded = false;
        }
    }

    /**
     * Replaces the items and redraws the menu and the logo's red point.
     */
    public void setFloatItemList(ArrayList<FloatItem> items) {
        mItems = items;
        mMenuView.setItemList(items);
        boolean hasDot = false;
        if (items != null) {
            for (FloatItem item : items) {
                // One non-empty dotNum is enough: dotNums null, "" and "3" show the point, while
                // all null or "" hide it.
                if (!TextUtils.isEmpty(item.dotNum)) {
                    hasDot = true;
                    break;
                }
            }
        }
        mLogoPoint.setVisibility(hasDot ? View.VISIBLE : View.GONE);
    }

    public interface Listener {
        void onHide();
    }

    public static class Builder {
        /**
         * Required: the menu's constructor calls getWindowManager on it, so building without an
         * activity throws.
         */
        private Activity mActivity;
        private Bitmap mLogo;
        private Drawable mBgDrawable;
        /**
         * Defaults: an empty item list, the right side, and drawRedPointNum off.
         */
        private ArrayList<FloatItem> mItems = new ArrayList<>();
        private int mDefaultLocation = RIGHT;
        private boolean mDrawRedPointNum;
        private View.OnClickListener mBallClickListener;
        private Listener mListener;
        private FloatMenuView.OnMenuClickListener mMenuListener;

        public Builder withActivity(Activity activity) {
            mActivity = activity;
            return this;
        }

        public Builder logo(Bitmap logo) {
            mLogo = logo;
            return this;
        }

        /**
         * No effect: the menu strip's background is the one setBgDrawable gives.
         */
        public Builder drawCicleMenuBg(boolean drawCicleMenuBg) {
            return this;
        }

        /**
         * No effect: the menu strip's background is the one setBgDrawable gives.
         */
        public Builder backMenuColor(int color) {
            return this;
        }

        /**
         * Background of the menu strip.
         */
        public Builder setBgDrawable(Drawable drawable) {
            mBgDrawable = drawable;
            return this;
        }

        /**
         * The menu keeps this list, so later changes to its items show after setFloatItemList.
         */
        public Builder setFloatItems(ArrayList<FloatItem> items) {
            mItems = items;
            return this;
        }

        /**
         * LEFT (0) or RIGHT (1): the side the ball docks to.
         */
        public Builder defaultLocation(int location) {
            mDefaultLocation = location;
            return this;
        }

        public Builder drawRedPointNum(boolean drawNum) {
            mDrawRedPointNum = drawNum;
            return this;
        }

        public Builder setOnFloatBallClickListener(View.OnClickListener listener) {
            mBallClickListener = listener;
            return this;
        }

        public Builder setListener(Listener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Builds the menu with its item listener and puts it on screen (see show).
         */
        public FloatLogoMenu showWithListener(FloatMenuView.OnMenuClickListener listener) {
            mMenuListener = listener;
            FloatLogoMenu menu = new FloatLogoMenu(this);
            // show's result is dropped; callers can check isShow on the returned menu.
            menu.show();
            return menu;
        }
    }
}
