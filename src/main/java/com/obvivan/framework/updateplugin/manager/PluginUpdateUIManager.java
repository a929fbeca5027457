/*
 * Downloads a batch of plugins and shows one shared progress screen until every one has a result.
 * startDownload registers for completion messages, optionally registers a progress observer, opens
 * MyActivity and queues all downloads. MyActivity calls pluginDownload, which builds the screen
 * and records the activity. Each onPluginDownload message for a URL in the batch adds or replaces
 * one result. When there are as many results as plugins, finishDownload unregisters everything,
 * closes the screen and passes the results to the callback. isStart gates every step, so messages
 * and progress that arrive late are ignored.
 */
package com.obvivan.framework.updateplugin.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.obvivan.framework.updateplugin.activity.MyActivity;
import com.obvivan.framework.updateplugin.core.UpdateUIOperate;
import com.obvivan.framework.updateplugin.download.PluginDownloadCompleteInformer;
import com.obvivan.framework.updateplugin.entity.DownloadEntity;
import com.obvivan.framework.updateplugin.entity.PluginUpdateBean;
import com.obvivan.framework.updateplugin.export.DownloadHelper;
import com.obvivan.framework.updateplugin.impl.DownloadSubjectImpl;
import com.obvivan.framework.updateplugin.impl.SimpleDownloadObserverImpl;
import com.obvivan.framework.updateplugin.inter.Constant;
import com.obvivan.framework.updateplugin.inter.IPluginDownloadCallback;
import com.obvivan.framework.updateplugin.inter.StringConstant;
import com.obvivan.framework.updateplugin.utils.ToolsUtils;
import com.obvivan.framework.util.GfLogUtil;
import com.obvivan.framework.util.ResourcesUtil;
import com.obvivan.sdkplugin.GFSDKPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * 插件更新界面：下载一组插件（类型 6，依次下载），在 MyActivity（type "pluginUpdate"）中显示进度，
 * 全部结束前界面不能关闭；结束后关闭界面并通过 IPluginDownloadCallback 返回每个任务的结果。
 */
public class PluginUpdateUIManager implements PluginDownloadCompleteInformer.OnPluginDownloadListener {

    /** 附加参数中的下载地址，用于认出本界面的任务 */
    private static final String KEY_URL = "url";

    private static final PluginUpdateUIManager INSTANCE = new PluginUpdateUIManager();

    /**
     * Copy of the current batch: isOwnTask matches URLs against it, and its size is the number of
     * results needed to finish.
     */
    private final ArrayList<PluginUpdateBean> mBeans = new ArrayList<>();
    /**
     * One entry per finished URL; entities compare by URL only, so a repeated report replaces the
     * earlier one instead of adding to the count.
     */
    private final ArrayList<DownloadEntity> mResults = new ArrayList<>();
    /**
     * Used to bring progress updates from the observer onto the UI thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * True from startDownload until finishDownload; pluginDownload, onPluginDownload and the
     * progress runnable all check it.
     */
    private boolean isStart = false;
    private IPluginDownloadCallback mCallback;
    /**
     * Set only when startDownload is asked to observe progress; finishDownload unregisters it and
     * sets it back to null.
     */
    private SimpleDownloadObserverImpl mObserver;
    /**
     * Set by pluginDownload and cleared when the batch finishes; the task count and progress are
     * updated only while it is set.
     */
    private Activity mActivity;

    private PluginUpdateUIManager() {
    }

    public static PluginUpdateUIManager INST() {
        return INSTANCE;
    }

    /**
     * 是否有插件更新正在进行
     */
    public boolean isStart() {
        return isStart;
    }

    /**
     * 下载全部结束后界面才能关闭
     */
    public boolean canClose() {
        return !isStart;
    }

    public void setPluginDownloadCallback(IPluginDownloadCallback callback) {
        mCallback = callback;
    }

    /**
     * 开始下载并打开插件更新界面
     *
     * @param pluginUpdateBeans 要下载的插件
     * @param enableObserver    是否观察下载进度并在界面上显示
     */
    public void startDownload(ArrayList<PluginUpdateBean> pluginUpdateBeans, boolean enableObserver) {
        // Nothing happens for a null or empty batch: no screen opens and the callback is never
        // called.
        if (pluginUpdateBeans == null || pluginUpdateBeans.isEmpty()) {
            return;
        }
        isStart = true;
        // A new call replaces the batch and drops the results collected so far, even if an earlier
        // batch is still running.
        mBeans.clear();
        mBeans.addAll(pluginUpdateBeans);
        mResults.clear();
        // addListener ignores duplicates, so calling startDownload again does not deliver each
        // result twice.
        PluginDownloadCompleteInformer.getInstance().addListener(this);
        if (enableObserver) {
            mObserver = new ProgressObserver();
            DownloadSubjectImpl.getInstance().registerObserver(mObserver);
        }

        Context context = GFSDKPlugin.getInstance().getActivity();
        Intent intent = new Intent();
        // Without a current activity the screen is started from the application context, which
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (context == null) {
            context = GFSDKPlugin.getInstance().getApplicationContext();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setClass(context, MyActivity.class);
        intent.putExtra("type", Constant.TYPE_PLUGIN_UPDATE);
        // isStart is already true here, so pluginDownload in the new activity builds the screen
        // instead of closing it.
        context.startActivity(intent);

        File dir = ToolsUtils.getDownloadBaseDir("downloadPluginDirs");
        for (PluginUpdateBean bean : pluginUpdateBeans) {
            TreeMap<String, String> map = new TreeMap<>();
            // The completion message carries only this map, so the URL is stored in it for
            // onPluginDownload and isOwnTask to recognise the task.
            map.put(KEY_URL, bean.getUrl());
            // Each plugin is queued without a notification, on any network (type 3), with an empty
            // title and package name, as package type 6, into the shared plugin folder.
            DownloadHelper.startDownload(bean.getUrl(), false, 3, bean.getFileSize(), "", "", 6, dir, map,
                    bean.getApkName(), Constant.TYPE_PLUGIN_UPDATE);
        }
    }

    /**
     * MyActivity 创建时显示插件更新界面；没有进行中的更新时直接关闭。
     */
    @SuppressWarnings("deprecation")
    public void pluginDownload(Activity activity) {
        // If the screen is opened with no batch running, or after the batch finished, it closes at
        // once.
        if (!isStart) {
            activity.finish();
            return;
        }
        mActivity = activity;
        UpdateUIOperate ui = UpdateUIOperate.getInstance();
        ui.init(activity);
        ui.getPrepareView().setVisibility(View.GONE);
        ui.getDownloadView().setVisibility(View.VISIBLE);
        ui.getContentView().setVisibility(View.GONE);
        ui.getTv_content_download_update_tips().setVisibility(View.GONE);
        ui.getIbStart().setVisibility(View.GONE);
        // INVISIBLE keeps the close button's space but hides it; canClose reports whether closing
        // is allowed.
        ui.setFirstCloseViewVisible(View.INVISIBLE);
        ui.getRootView().findViewById(ResourcesUtil.getViewID(activity, "tv_webview_download_btn")).setVisibility(View.GONE);

        int totalSize = 0;
        for (PluginUpdateBean bean : mBeans) {
            // Sizes of 0 or below count as 0. For example, 2,000,000 and 0 bytes give 2,000,000
            // bytes; if every size is 0 the "unknown size" text is shown.
            totalSize += Math.max(bean.getFileSize(), 0);
        }
        TextView tips = ui.getTv_content_activity_plugin_update();
        tips.setVisibility(View.VISIBLE);
        tips.setText(Html.fromHtml(String.format(StringConstant.PLUGIN_UPDATE_TEXT,
                totalSize > 0 ? ToolsUtils.formatFileSize(totalSize) : StringConstant.sDialogApkSizeUnKnow)));

        // Pivots at half the view's width and height, so the loading image spins around its centre
        // once per second, forever, at constant speed.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        ui.getIv_update_plguin_loading().setVisibility(View.VISIBLE);
        ui.getIv_update_plguin_loading().startAnimation(rotate);

        ui.getTv_download_task_count().setVisibility(View.VISIBLE);
        // mActivity was set above, so this already shows results over total, for example "0/3".
        refreshTaskCount();
        ui.setProgress(0);
        ui.setProgressText(StringConstant.sDownloading);
        // The content is set only after every view is configured, so the screen appears complete.
        activity.setContentView(ui.getRootView());
    }

    /**
     * 插件下载结果（主线程）
     */
    @Override
    public void onPluginDownload(boolean success, TreeMap<String, String> data) {
        // Ignored after the batch has finished, for a message without a map, or for a URL that is
        // not in the batch.
        if (!isStart || data == null || !isOwnTask(data.get(KEY_URL))) {
            return;
        }
        // The result holds only the URL, whether the download succeeded and, when the message gave
        // one, the downloaded file.
        DownloadEntity result = new DownloadEntity();
        result.setApkUrl(data.get(KEY_URL));
        result.setComplete(success);
        String apkPath = data.get(Constant.APK_PATH);
        if (apkPath != null) {
            result.setTargetApkFile(new File(apkPath));
        }
        // Removing before adding replaces an earlier result for the same URL. Example: with 3
        // plugins, URL A first fails and then succeeds, so the count stays 1/3 and A's newest
        // result is last.
        mResults.remove(result);
        mResults.add(result);
        refreshTaskCount();
        // Finishes once the number of results reaches the number of plugins.
        if (mResults.size() >= mBeans.size()) {
            finishDownload();
        }
    }

    private void finishDownload() {
        GfLogUtil.d(StringConstant.TAG, "PluginUpdateUIManager: 插件更新结束 " + mResults.size());
        // isStart is cleared first so pending progress runnables and late messages do nothing.
        // Removing the listener while the informer is calling it is allowed because the informer
        // uses a copy-on-write list.
        isStart = false;
        PluginDownloadCompleteInformer.getInstance().removeListener(this);
        if (mObserver != null) {
            DownloadSubjectImpl.getInstance().removeObserver(mObserver);
            mObserver = null;
        }
        if (mActivity != null) {
            // The screen closes before the callback runs, and mActivity is cleared so no more UI
            // updates are made.
            mActivity.finish();
            mActivity = null;
        }
        if (mCallback != null) {
            // A copy is passed, so clearing the results in a later startDownload does not empty
            // the list the callback received.
            mCallback.onComplete(new ArrayList<>(mResults));
        }
    }

    private boolean isOwnTask(String url) {
        for (PluginUpdateBean bean : mBeans) {
            // Requires an exact match; a null URL never matches.
            if (bean.getUrl() != null && bean.getUrl().equals(url)) {
                return true;
            }
        }
        return false;
    }

    private void refreshTaskCount() {
        TextView count = UpdateUIOperate.getInstance().getTv_download_task_count();
        // The count view may not exist before the screen has been built, so both the activity and
        // the view are checked.
        if (mActivity != null && count != null) {
            count.setText(mResults.size() + "/" + mBeans.size());
        }
    }

    /**
     * 把本界面任务的下载进度显示到进度条上
     */
    private class ProgressObserver extends SimpleDownloadObserverImpl {

        ProgressObserver() {
            super(Constant.TYPE_PLUGIN_UPDATE);
        }

        @Override
        public void onDownloadListener(DownloadEntity downloadEntity, int downloadSize, int fileSize) {
            // An unknown or zero file size would divide by zero, so such updates are skipped, as
            // are tasks outside the batch.
            if (fileSize <= 0 || !isOwnTask(downloadEntity.getApkUrl())) {
                return;
            }
            // Computed in float so downloadSize × 100 cannot overflow an int. Example: 512,000 of
            // 2,048,000 bytes gives 25; a download size larger than the file size is capped at
            // 100.
            final int progress = Math.min((int) (downloadSize * 100f / fileSize), 100);
            // Views may only be touched on the UI thread, so the update is posted to the main
            // handler.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the batch may finish between posting and running;
                    // updates for a closed screen are dropped.
                    if (mActivity != null && isStart) {
                        UpdateUIOperate.getInstance().setProgress(progress);
                        UpdateUIOperate.getInstance().setProgressText(progress + StringConstant.sNotifyDownloadPer);
                    }
                }
            });
        }
    }
}
