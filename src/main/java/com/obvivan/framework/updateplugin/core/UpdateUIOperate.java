/*
 * Singleton that builds and drives the update screen: init inflates the layout from an Activity,
 * looks up each view by resource name, adds a SparkView and sets margins for the orientation. It
 * also wires the prepare, start, close and browser-download clicks to callbacks set from outside.
 * Later calls from the update flow change the progress, the text and the start button image, and
 * mState records the current step, which the browser link reads to pause an active download. init
 * must run before any method that touches a view, and the getters return null until then.
 */
package com.obvivan.framework.updateplugin.core;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.framework.updateplugin.inter.IButtonCallback;
import com.obvivan.framework.updateplugin.inter.ICloseViewCallback;
import com.obvivan.framework.updateplugin.inter.IDownload;
import com.obvivan.framework.updateplugin.utils.ToolsUtils;
import com.obvivan.framework.updateplugin.view.SparkView;
import com.obvivan.framework.util.GfLogUtil;
import com.obvivan.framework.util.ResourcesUtil;

/**
 * UI之间转化
 */

public class UpdateUIOperate {

    private static final UpdateUIOperate INSTANCE = new UpdateUIOperate();

    /**
     * Created in init and added to the container at full size, with 85dp side margins in
     * landscape.
     */
    private SparkView sparkView;

    /**
     * Starts at STATE_NETWORK. setCurrentState maps STATE_FAIL and STATE_NETWORK to the pause
     * image, and STATE_DOWNLOAD and STATE_COMPLETE to the start image.
     */
    private int mState = BaseModule.STATE_NETWORK;

    /** 根布局 */
    private View mRootView;
    /** 文字内容 */
    private TextView mContentView;
    /** 按钮 暂停与开始*/
    private ImageButton mIbStart;

    /** 关闭按钮 */
    private ImageButton mCloseView;

    /** 更新中进度条显示 */
    private ProgressBar mPictureProgressBar;

    /** 首次界面 */
    private View mPrepareView;
    /** 下载页 */
    private View mDownloadView;

    /** 点击start按钮触发事件 */
    private IButtonCallback mButtonCallback;
    /** 点击关闭触发事件 */
    private ICloseViewCallback mCloseViewCallback;

    /**下载动画*/
    private ImageView iv_update_plguin_loading;

    /**下载内容提示*/
    private TextView tv_content_activity_plugin_update;

    /**网页下载提示*/
    private TextView tv_content_download_update_tips;

    /**下载任务数*/
    private TextView tv_download_task_count;

    /**下载按钮*/
    private TextView tv_webview_download_btn;

    /** 进度条小圈文字 */
    private TextView mProgressText;

    /**
     * Private selectors for refreshButtonState; any other value leaves the button as it is.
     */
    private static final int BUTTON_PAUSE = 0;

    private static final int BUTTON_START = 1;

    private UpdateUIOperate() {
    }

    public static UpdateUIOperate getInstance() {
        return INSTANCE;
    }

    public ImageView getIv_update_plguin_loading() {
        return iv_update_plguin_loading;
    }

    public ImageButton getIbStart() {
        return mIbStart;
    }

    public TextView getTv_content_activity_plugin_update() {
        return tv_content_activity_plugin_update;
    }

    public TextView getTv_content_download_update_tips() {
        return tv_content_download_update_tips;
    }

    public TextView getTv_download_task_count() {
        return tv_download_task_count;
    }

    public TextView getContentView() {
        return mContentView;
    }

    public ImageButton getCloseView() {
        return mCloseView;
    }

    /**
     * Set by init and used by refreshButtonState to load images.
     */
    private Activity mActivity;

    /**
     * Each call inflates a fresh root without a parent and replaces every view reference, so views
     * from an earlier call are no longer updated; getRootView hands the new root to whoever shows
     * it.
     */
    public void init(Activity activity) {
        mActivity = activity;
        int layoutId = ResourcesUtil.getLayoutId(mActivity, "gf_activity_update");
        mRootView = View.inflate(mActivity, layoutId, null);
        int id = ResourcesUtil.getViewID(mActivity, "fl_container_activity_update");
        FrameLayout layout = mRootView.findViewById(id);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        int orientation = mActivity.getResources().getConfiguration().orientation;
        // In landscape the spark view is inset by 85dp on each side.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.leftMargin = ToolsUtils.dp2px(mActivity, 85);
            params.rightMargin = ToolsUtils.dp2px(mActivity, 85);
        }

        sparkView = new SparkView(mActivity);
        layout.addView(sparkView, params);

        int prepareId = ResourcesUtil.getViewID(mActivity, "layout_page_update_prepare");
        mPrepareView = mRootView.findViewById(prepareId);

        int downloadId = ResourcesUtil.getViewID(mActivity, "layout_page_update_download");
        mDownloadView = mRootView.findViewById(downloadId);

        id = ResourcesUtil.getViewID(mActivity, "tv_content_activity_update");
        mContentView = mRootView.findViewById(id);
        // Lets long update notes scroll inside the text view.
        mContentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        mContentView.setVisibility(View.VISIBLE);

        id = ResourcesUtil.getViewID(mActivity, "tv_content_download_update_tips");
        tv_content_download_update_tips = mRootView.findViewById(id);
        tv_content_download_update_tips.setVisibility(View.VISIBLE);

        id = ResourcesUtil.getViewID(mActivity, "ib_start_activity_update");
        mIbStart = mRootView.findViewById(id);
        mIbStart.setVisibility(View.VISIBLE);

        id = ResourcesUtil.getViewID(mActivity, "iv_update_plguin_loading");
        iv_update_plguin_loading = mRootView.findViewById(id);
        // The loading image, plugin tips and task count start hidden, while the content text, web
        // tips and start button start visible.
        iv_update_plguin_loading.setVisibility(View.GONE);

        id = ResourcesUtil.getViewID(mActivity, "tv_content_download_plugin_tips");
        tv_content_activity_plugin_update = mRootView.findViewById(id);
        tv_content_activity_plugin_update.setVisibility(View.GONE);

        id = ResourcesUtil.getViewID(mActivity, "tv_download_task_count");
        tv_download_task_count = mRootView.findViewById(id);
        tv_download_task_count.setVisibility(View.GONE);


        id = ResourcesUtil.getViewID(mActivity, "pb_activity_update");
        mPictureProgressBar = mRootView.findViewById(id);
        id = ResourcesUtil.getViewID(mActivity, "tv_webview_download_btn");
        tv_webview_download_btn = mRootView.findViewById(id);
        tv_webview_download_btn.setVisibility(View.VISIBLE);
        // setFlags replaces all paint flags with underline, so anti-aliasing has to be switched
        // back on after it.
        tv_webview_download_btn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_webview_download_btn.getPaint().setAntiAlias(true);

        id = ResourcesUtil.getViewID(mActivity, "btn_prepare_activity_update");
        mRootView.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the field directly instead of calling setCurrentState, so the button image
                // is not refreshed here, but getCurrentState already returns STATE_FAIL when the
                // callback runs.
                mState = BaseModule.STATE_FAIL;
                if (mButtonCallback != null) {
                    mButtonCallback.onClick(v);
                }
            }
        });
        mIbStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is not changed here; the callback can read the button's tag, "start"
                // or "pause" as set by refreshButtonState, which is null until that method has
                // run.
                if (mButtonCallback != null) {
                    mButtonCallback.onClick(v);
                }
            }
        });
        id = ResourcesUtil.getViewID(mActivity, "ib_close_activity_update");
        mCloseView = mRootView.findViewById(id);
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCloseViewCallback != null) {
                    mCloseViewCallback.onClick(view);
                }
            }
        });

        //打开网页浏览器下载
        tv_webview_download_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GfLogUtil.d("GfSDK_Update", "url = " + GfSDKConfig.HH_UPDATE_URL);
                // While downloading, the in-app download is paused before the browser opens.
                if(UpdateUIOperate.getInstance().getCurrentState() == BaseModule.STATE_DOWNLOAD)
                {
                    IDownload iDownload = BaseModule.getInstance().getiDownload();
                    if(iDownload != null)
                    {
                        iDownload.pauseDownload();
                    }
                }
                // The browser opens whether or not a download was paused; the URL comes from the
                // SDK config.
                ToolsUtils.openBrowser(GfSDKConfig.HH_UPDATE_URL);
            }
        });

        int marginTop = ToolsUtils.dp2px(mActivity, 60);
        int marginRight = ToolsUtils.dp2px(mActivity, 15);
        int closeRightMargin = marginRight;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            closeRightMargin = ToolsUtils.dp2px(mActivity, 80);
        }
        // The cast assumes the close button's parent is a RelativeLayout; the button sits 60dp
        // from the top and 15dp from the right, or 80dp from the right in landscape.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mCloseView.getLayoutParams();
        lp.setMargins(0, marginTop, closeRightMargin, 0);
        mCloseView.setLayoutParams(lp);
        mCloseView.requestLayout();


        id = ResourcesUtil.getViewID(mActivity, "tv_percent_activity_update");
        // May be null if the layout has no such view; setProgressText checks for that.
        mProgressText = mRootView.findViewById(id);
    }

    public View getPrepareView() {
        return mPrepareView;
    }

    public View getDownloadView() {
        return mDownloadView;
    }

    public void refreshButtonState(int state) {

        switch (state) {
            case BUTTON_START:
                // 刷新开始
                mIbStart.setImageBitmap(BitmapFactory.decodeResource(mActivity.getResources(), ResourcesUtil.getDrawableId(mActivity, "gf_update_btn_start")));
                mIbStart.setTag("start");
                break;
            case BUTTON_PAUSE:
                // 刷新暂停
                mIbStart.setImageBitmap(BitmapFactory.decodeResource(mActivity.getResources(), ResourcesUtil.getDrawableId(mActivity, "gf_update_btn_pause")));
                mIbStart.setTag("pause");
                break;
            default:
                break;
        }
    }

    public View getRootView() {
        return mRootView;
    }

    /**
     * The guard reads the bar's current progress, not the new value; the value is passed as is,
     * and ProgressBar limits it to its range.
     */
    public void setProgress(int progress) {
        if (mPictureProgressBar.getProgress() <= mPictureProgressBar.getMax()) {
            mPictureProgressBar.setProgress(progress);
        }
    }

    /**
     * Quietly does nothing when the percent view is missing.
     */
    public void setProgressText(String text) {
        if (mProgressText != null) {
            mProgressText.setText(text);
        }
    }

    public int getCurrentState() {
        return mState;
    }

    /**
     * Any value is stored, but only these four states change the button image.
     */
    public void setCurrentState(int state) {
        mState = state;
        switch (state) {
            case BaseModule.STATE_FAIL:
            case BaseModule.STATE_NETWORK:
                refreshButtonState(BUTTON_PAUSE);
                break;
            case BaseModule.STATE_DOWNLOAD:
            case BaseModule.STATE_COMPLETE:
                refreshButtonState(BUTTON_START);
                break;
            default:
                break;
        }
    }

    /**
     * 设置第一次关闭按钮显隐
     *
     * @param visible
     */
    public void setFirstCloseViewVisible(int visible) {
        // Expects a View visibility constant such as View.VISIBLE or View.GONE; does nothing
        // before init.
        if (mCloseView != null) {
            mCloseView.setVisibility(visible);
        }
    }

    /**
     *
     * @param title 显示的文字内容
     * @param content 未使用
     */
    public void setUpdateContent(String title, String content) {
        // The text colour is reset to white on every call.
        mContentView.setTextColor(Color.parseColor("#FFFFFF"));
        mContentView.setText(title);
    }


    /**
     * 提供给外层点击开始按钮监听
     *
     * @param listener listener
     */
    public void setButtonClickCallback(IButtonCallback listener) {
        // Replaces any earlier listener; with null, start clicks do nothing and prepare clicks
        // only set the state.
        mButtonCallback = listener;
    }

    /**
     * 提供给外层点击关闭按钮监听
     *
     * @param callback callback
     */
    public void setCloseViewCallback(ICloseViewCallback callback) {
        // Replaces any earlier listener; with null, close clicks do nothing.
        mCloseViewCallback = callback;
    }

    public void setSpecialEffects(boolean special) {

    }
}
