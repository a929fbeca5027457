/*
 * Runs background APK downloads through one shared instance. prepare lists an entity, registers
 * one connectivity receiver on first use and calls attemptDownload, which checks the entity's
 * downloadType against the network state before downloadFile gives a DownloadTask to
 * ThreadPoolManager. Each DownloadTask wraps a NetworkManager whose listener updates
 * notifications, forwards events to DownloadSubjectImpl and posts results to
 * DownloadHelper.sMainHandler, and for APK types 5 and 6 also to PluginDownloadCompleteInformer.
 * The entity's start flag is the shared guard: downloadFile sets it, and the pause, fail, error
 * and success paths clear it so resetConn or a network change can start the entity again. Removal
 * from downloadLists ends all retries and restarts for that entity.
 */
package com.obvivan.framework.updateplugin.export;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.obvivan.framework.updateplugin.core.ThreadPoolManager;
import com.obvivan.framework.updateplugin.download.PluginDownloadCompleteInformer;
import com.obvivan.framework.updateplugin.entity.DownloadEntity;
import com.obvivan.framework.updateplugin.entity.NotificationEntity;
import com.obvivan.framework.updateplugin.impl.DownloadSubjectImpl;
import com.obvivan.framework.updateplugin.inter.Constant;
import com.obvivan.framework.updateplugin.inter.IDownloadCallback;
import com.obvivan.framework.updateplugin.network.NetworkCallbackAdapter;
import com.obvivan.framework.updateplugin.network.NetworkManager;
import com.obvivan.framework.updateplugin.receiver.NetworkReceiver;
import com.obvivan.framework.updateplugin.utils.NotificationUtils;
import com.obvivan.framework.updateplugin.utils.ToolsUtils;
import com.obvivan.framework.util.AppInfo;
import com.obvivan.framework.util.GfLogUtil;
import com.obvivan.sdkplugin.GFSDKPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Function : 后台下载管理者。
 * 此类及其子类请注意
 *         1、此类是单例模式
 *         2、里面还有一个监听网络状况的子类。如果有优化或者不这么写的请注意，注销广播。
 *
 */
public class BackstageDownloader {
    /**
     * Built eagerly; with the private constructor there is only ever this one instance, so every
     * caller shares the same lists and receiver.
     */
    private static final BackstageDownloader INSTANCE = new BackstageDownloader();

    // 每个任务的最大重试下载次数
    public static final int MAX_DOWNLOAD_COUNT = 10;

    // 最大重连次数
    public static final int MAX_RETRY_CONNECT = 5;
    /**
     * Entities waiting for or running a download; membership is what resetConn and the network
     * receiver check before starting an entity again.
     */
    public List<DownloadEntity> downloadLists = new ArrayList<>();
    /**
     * Tasks keyed by entity id; entries are not removed when a task ends, so a restart of the same
     * id reuses its DownloadTask and NetworkManager.
     */
    public ConcurrentHashMap<String, DownloadTask> mDownloadTaskMap = new ConcurrentHashMap<>();

    /**
     * 网络状态检测
     */
    private NetworkReceiver networkReceiver = null;

    private BackstageDownloader() {
        super();
    }

    public static BackstageDownloader getInstance() {
        return INSTANCE;
    }

    /**
     * 预备下载任务
     * @param entity
     */
    public synchronized void prepare(DownloadEntity entity) {
        // Relies on DownloadEntity.equals; preparing an entity that is still listed does nothing,
        // so its retry count is not reset.
        if (downloadLists.contains(entity)) {

            return;
        }
        DownloadSubjectImpl.getInstance().onPrepare(entity);
        // Each accepted prepare grants a fresh retry budget of MAX_DOWNLOAD_COUNT (10) that
        // resetConn spends down.
        entity.setDownloadCount(MAX_DOWNLOAD_COUNT);
        // Cleared so downloadFile does not skip the entity as one that is already running.
        entity.setStart(false);
        downloadLists.add(entity);

        // The receiver is created and registered only on the first prepare; all later entities
        // share it.
        if (null == networkReceiver) {
            networkReceiver = new BackstageDownloadReceiver();
            IntentFilter filterNet = new IntentFilter();
            filterNet.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            GFSDKPlugin.getInstance().getApplicationContext().registerReceiver(networkReceiver, filterNet);
        }  
        // Tries the download at once with the current network instead of waiting for a
        // connectivity broadcast.
        attemptDownload(entity);  
    }

    /**
     * 尝试下载任务
     * @param entity
     */
    private void attemptDownload(DownloadEntity entity) {
        int netWorkState = ToolsUtils.getNetWorkState(); // 0 表示没网络, 1 表示wifi连接, 2 表示手机连接
        int downloadType = entity.getDownloadType(); // Wifi, mobile, all network connected.
        boolean isDownloading = false;
        // downloadType picks the allowed networks: 1 runs only in state 1, 2 only in state 2, 3 in
        // any state except 0. For example downloadType 1 while the state is 2 starts nothing and
        // falls through to the waiting notice below.
        switch (netWorkState) {
            case 0:
                break;
            case 1:
                if (downloadType == 1 || downloadType == 3) {
                    downloadFile(entity);
                    isDownloading = true;
                }
                break;
            case 2:
                if (downloadType == 2 || downloadType == 3) {
                    downloadFile(entity);
                    isDownloading = true;
                }
                break;
            // Any other nonzero state is not one of the two known connection kinds, so only
            // downloadType 3 may run.
            default:
                if (downloadType == 3) {
                    downloadFile(entity);
                    isDownloading = true;
                }
                break;
        }

        // Reached both with no network and when the network does not suit the type; the notice
        // uses the entity's download id, the same id the progress notifications use.
        if(!isDownloading) {  // Will send tips.
            if (entity.isShowNotification()) {
                NotificationUtils.sendNotification("正在等待建立连接...", "", null, true, entity.getNitificationEntity().getDownloadId());      
            }   
        }
    }

    /**
     * 真正开始下载下载任务
     * @param entity
     */
    private void downloadFile(DownloadEntity entity) {
        if (entity.isStart()) { // 已经开始下载的文件不处理
            return;
        }

        // 开始下载，则给标志，防止重复下载
        entity.setStart(true);
        DownloadTask downloadTask = null;
        String downloadId = entity.getId();
        // A known id means an earlier task exists: it is stopped and cancelled in the pool before
        // being submitted again, so the old run is halted before the same task restarts.
        if (mDownloadTaskMap.containsKey(downloadId)) {
            downloadTask = mDownloadTaskMap.get(downloadId);
            // Covers an id mapped to null; the new task made here is not put back into the map.
            if (null == downloadTask) {
                downloadTask = new DownloadTask(entity);
            }
            downloadTask.getNetworkManager().setState(NetworkManager.STATE_STOP);
            ThreadPoolManager.getInstance().cancel(downloadTask);
        } else {
            downloadTask = new DownloadTask(entity);
            mDownloadTaskMap.put(downloadId, downloadTask);
        }
        // Must follow the stop above, otherwise a reused task would be submitted with its manager
        // still in STATE_STOP.
        downloadTask.getNetworkManager().setState(NetworkManager.STATE_RUN);

        // 下载类型为6时加入队列，否则直接执行
        if (entity.getDownloadApkType() == 6){     
            ThreadPoolManager.getInstance().addQueue(downloadTask);
        } else {
            ThreadPoolManager.getInstance().execute(downloadTask);
        }
    }

    /**
     * 网络重连
     * @param entity
     */
    private void resetConn(final DownloadEntity entity) {
        // No reconnection without a network; the receiver starts the entity again when
        // connectivity returns, if it is still listed.
        if (ToolsUtils.getNetWorkState() == 0) {
            return;
        }
        // Runs on the main looper after 5 ms. A retry happens only while the budget is positive
        // and the entity is idle and still listed. For example with count 10 the first retry calls
        // attemptDownload and stores 9, so ten failed retries use up the budget, and only prepare
        // sets it again.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                int retryCount = entity.getDownloadCount();
                if (retryCount > 0) {
                    if (!entity.isStart() && downloadLists.contains(entity)) {
                        retryCount--;
                        attemptDownload(entity);
                        entity.setDownloadCount(retryCount);
                        GfLogUtil.d("GfSDK_Update", "重新连接 ; 次数：" + retryCount);
                    }
                }
            }
        }, 5); // 5毫秒后重连
    }

    /**
     * 停止下载
     * @param apkUrl
     */
    public void pauseDownload(String apkUrl) {
        // Matches by apkUrl and handles only the first listed entity with that URL that also has a
        // task.
        for (DownloadEntity downloadEntity : downloadLists) {
            if (!downloadEntity.getApkUrl().equals(apkUrl)) {
                continue;
            }
            DownloadTask downloadTask = mDownloadTaskMap.get(downloadEntity.getId());
            if (downloadTask == null) {
                continue;
            }
            // The manager is stopped and the pool entry cancelled; the removal that follows also
            // blocks resetConn retries and network-change restarts for this entity.
            downloadTask.getNetworkManager().setState(NetworkManager.STATE_STOP);
            ThreadPoolManager.getInstance().cancel(downloadTask);
            // The break right after this removal matters: going on with the for-each over the
            // ArrayList after removing from it would throw ConcurrentModificationException.
            BackstageDownloader.getInstance().downloadLists.remove(downloadEntity);

            // The pause is reported to the main handler with the entity as payload.
            Message msg = Message.obtain();
            msg.what = Constant.MSG_DOWNLOAD_PAUSE;
            msg.obj = downloadEntity;
            DownloadHelper.sMainHandler.sendMessage(msg);
            GfLogUtil.d("取消下载任务：" + apkUrl);
            break;
        }
    }

    /**
     * On a connectivity change, restarts listed entities whose downloadType fits the new state,
     * using the same type-to-network rules as attemptDownload; downloadFile skips entities already
     * started, and state 0 starts nothing.
     */
    public static class BackstageDownloadReceiver extends NetworkReceiver {
        @Override
        public void networkChange(int networkState) {
            List<DownloadEntity> downloadLists = BackstageDownloader.getInstance().downloadLists;
            if (downloadLists.size() == 0)
                return;
            if (networkState == 0) {
                return;
            } else if (networkState == 2) {
                GfLogUtil.e("GfSDK_Update","当前网络类型：手机网络");
                for (DownloadEntity downloadInfo : downloadLists) {
                    int downloadType = downloadInfo.getDownloadType();
                    if (downloadType == 2 || downloadType == 3) {
                        BackstageDownloader.getInstance().downloadFile(downloadInfo);
                    }
                }
            } else if (networkState == 1) {
                GfLogUtil.e("GfSDK_Update","当前网络类型：wifi");
                for (DownloadEntity downloadInfo : downloadLists) {
                    int downloadType = downloadInfo.getDownloadType();
                    if (downloadType == 1 || downloadType == 3) {
                        BackstageDownloader.getInstance().downloadFile(downloadInfo);
                    }
                }
            } else {
                // Any other nonzero state starts only downloadType 3, as in attemptDownload.
                for (DownloadEntity downloadInfo : downloadLists) {
                    if (downloadInfo.getDownloadType() == 3) {
                        BackstageDownloader.getInstance().downloadFile(downloadInfo);
                    }
                }
            }
        }
    }

//    *******************************真实下载任务Task*******************************
    public static class DownloadTask implements Runnable {
        /**
         * Shared with BackstageDownloader; the callbacks below flip its start flag and edit
         * downloadLists, which decides whether the entity can be started again.
         */
        private DownloadEntity mDownloadEntity;
        private IDownloadCallback mCallback;
        /**
         * One manager per task, reused when downloadFile restarts the same id; BackstageDownloader
         * switches its state between STATE_RUN and STATE_STOP from outside.
         */
        private NetworkManager mNetworkManager;
        private NotificationEntity mNotificationEntity;

        /**
         * Builds the manager for the entity's URL and target file, with the breakpoint file as the
         * temp file, and routes every download event through the listener below.
         */
        public DownloadTask(DownloadEntity downloadEntity) {
            mDownloadEntity = downloadEntity;
            mNotificationEntity = mDownloadEntity.getNitificationEntity();
            mCallback = DownloadSubjectImpl.getInstance();
            mNetworkManager = new NetworkManager(mDownloadEntity.getApkUrl(),mDownloadEntity.getTargetApkFile());
            mNetworkManager.setState(NetworkManager.STATE_RUN);
            mNetworkManager.setTempFile(mDownloadEntity.getBreakPointFile()); // 断点文件
            // The default title is written into the entity's own NotificationEntity, so later
            // notifications for that entity use it too.
            if (TextUtils.isEmpty(mNotificationEntity.getTitle())) {
                mNotificationEntity.setTitle("正在下载中");
            }
            mNetworkManager.setOnDownloadListener(new NetworkCallbackAdapter() {
                @Override
                public void onDownloadListener(int totalLength, int currentLength) {
                    // Progress is a percentage worked out in float so currentLength*100 cannot
                    // overflow int; for example 1,500,000 of 6,000,000 bytes gives 25. A zero or
                    // negative total skips the notification but still reaches the callback.
                    if (mDownloadEntity.isShowNotification() && totalLength > 0) {
                        int progress = (int) (currentLength * 100f / totalLength); // 下载进度
                        // Shown only while the entity is marked started, so a progress event after
                        // the flag is cleared does not post a progress notification again.
                        if (mDownloadEntity.isStart()) {
                            NotificationUtils.sendDownloadNotification(mNotificationEntity.getTitle(), "", progress,
                                    mNotificationEntity.getDownloadId(), mNotificationEntity.getPriority());
                        }
                    }
                    if (mCallback != null) {
                        mCallback.onDownloadListener(mDownloadEntity, currentLength, totalLength);
                    }
                }

                @Override
                public void unKnowApkSizeListen() {
                    Log.e("GfSDK_Update", "获取文件长度失败。-> " + mDownloadEntity.getApkUrl());
                    // With the length unknown, a text notification with no percentage is shown
                    // instead of progress.
                    if (mDownloadEntity.isShowNotification()) {
                        NotificationUtils.sendNotification(mNotificationEntity.getTitle(),
                                "正在下载中...", null, true, mNotificationEntity.getDownloadId());
                    }
                }

                @Override
                public void onFail(Throwable t) {
                    t.printStackTrace();
                    // Clearing the flag lets resetConn or a network change start the entity again.
                    mDownloadEntity.setStart(false);
                    if (mDownloadEntity.isShowNotification()) {
                        NotificationUtils.cancelNotification(mNotificationEntity.getDownloadId());
                    }
                    // Only type 6 entities with no retries left are dropped here; others stay
                    // listed, and resetConn stops on its own once the count reaches 0.
                    if (mDownloadEntity.getDownloadApkType() == 6 &&  // 类型为6时，重试次数用完后才移除
                            (mDownloadEntity.getDownloadCount() <= 0)){

                        BackstageDownloader.getInstance().downloadLists.remove(mDownloadEntity);
                    }
                    // The retry goes through attemptDownload, so the network and type check
                    // applies again.
                    BackstageDownloader.getInstance().resetConn(mDownloadEntity);
                    if (mCallback != null) {
                        mCallback.onFail(mDownloadEntity, t);
                    }
                }

                @Override
                public void onSuccess(File targetApkfile) {
                    mDownloadEntity.setStart(false);
                    mDownloadEntity.getBreakPointFile().delete(); // 删除断点文件
                    // Unlisted before anything is reported, so neither resetConn nor a network
                    // change can restart a finished entity.
                    BackstageDownloader.getInstance().downloadLists.remove(mDownloadEntity);

                    try {
                        if (mDownloadEntity.isShowNotification()) {
                            // 通知栏里点击触发  
                            int notifyId =(int)System.currentTimeMillis();
                            Intent intent = new Intent(GFSDKPlugin.getInstance().getApplicationContext(),
                                    CompReceiver.class);
                            // The explicit component in the app package sends the broadcast to
                            // CompReceiver, which reads the entity back from the DownloadEntity
                            // extra.
                            intent.setComponent(new ComponentName(AppInfo.getAppPackage(),
                                    CompReceiver.class.getName()));
                            intent.setAction(notifyId+""); // 可以设置过滤条件
                            intent.putExtra("DownloadEntity", mDownloadEntity);
                            PendingIntent contentIntent = PendingIntent.getBroadcast(GFSDKPlugin.getInstance()
                                    .getApplicationContext(), notifyId, intent,
                                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                            // 完成通知栏UI修改
                            NotificationUtils.sendNotification("下载完成", "", contentIntent, true,
                                    mNotificationEntity.getCompDownloadId());

                            // 取消通知栏
                            NotificationUtils.cancelNotification(mNotificationEntity.getDownloadId());
                        }
                    } catch (Exception e) {
                        // Notification failures are only printed, so the success messages below
                        // are still sent.
                        e.printStackTrace();
                    }

                    // Success goes to the main handler first; then type 4 installs at once, while
                    // types 5 and 6 report to PluginDownloadCompleteInformer.
                    Message msg = Message.obtain();
                    msg.obj = mDownloadEntity;
                    msg.what = Constant.MSG_DOWNLOAD_SUCCESS;
                    DownloadHelper.sMainHandler.sendMessage(msg);

                    if (mDownloadEntity.getDownloadApkType() == 4) {
                        ToolsUtils.showToast("下载成功");
                        ToolsUtils.installPackage(mDownloadEntity.getTargetApkFile());
                    } else if ((mDownloadEntity.getDownloadApkType() == 5) || (mDownloadEntity.getDownloadApkType() == 6)) {    
                        // The APK path is added to the entity's extendsParams map, which is sent
                        // as the message object with what 0 for success; a null map is sent
                        // unchanged.
                        TreeMap<String, String> treeData = mDownloadEntity.getExtendsParams();
                        if (treeData != null) {
                            treeData.put(Constant.APK_PATH, mDownloadEntity.getTargetApkFile().getAbsolutePath());
                        }
                        Message msgData = Message.obtain();
                        msgData.obj = treeData;
                        msgData.what = 0;
                        PluginDownloadCompleteInformer.getInstance().getMainHandler().sendMessage(msgData);
                    }
                    if (mCallback != null) {
                        mCallback.onSuccess(mDownloadEntity, targetApkfile);
                    }
                }

                @Override
                public void onPause() {
                    // Pause only clears the flag and the notification; it neither retries nor
                    // unlists the entity.
                    mDownloadEntity.setStart(false);
                    if (mDownloadEntity.isShowNotification()) {
                        NotificationUtils.cancelNotification(mNotificationEntity.getDownloadId());
                    }
                    if (mCallback != null) {
                        mCallback.onPause(mDownloadEntity);
                    }
                }

                @Override
                public void onError() {
                    if (mDownloadEntity.isShowNotification()) {
                        NotificationUtils.cancelNotification(mNotificationEntity.getDownloadId());
                    }
                    GfLogUtil.e("error ; 下载出错：BackstageDownloader -> " + mDownloadEntity.getTargetApkFile());
                    // Unlike onFail, an error drops the breakpoint file and unlists the entity, so
                    // no retry follows and only a new prepare starts it again, without the old
                    // breakpoint.
                    mDownloadEntity.setStart(false);
                    mDownloadEntity.getBreakPointFile().delete(); // 下载失败的时候删除当前断点

                    BackstageDownloader.getInstance().downloadLists.remove(mDownloadEntity);
                    // Also cancels this task in the pool; the task stays in mDownloadTaskMap and
                    // is reused if the same id is prepared again.
                    ThreadPoolManager.getInstance().cancel(DownloadTask.this);  

                    Message msg = Message.obtain();
                    msg.obj = mDownloadEntity;
                    msg.what = Constant.MSG_DOWNLOAD_ERROR;
                    DownloadHelper.sMainHandler.sendMessage(msg);

                    // Types 5 and 6 get the same path-filled map as on success, but with what -1.
                    if (mDownloadEntity.getDownloadApkType() == 5 || mDownloadEntity.getDownloadApkType() == 6) {
                        TreeMap<String, String> treeData = mDownloadEntity.getExtendsParams();
                        if (treeData != null) {
                            treeData.put(Constant.APK_PATH, mDownloadEntity.getTargetApkFile().getAbsolutePath());
                        }

                        Message msgData = Message.obtain();
                        msgData.obj = treeData;
                        msgData.what = -1;
                        PluginDownloadCompleteInformer.getInstance().getMainHandler().sendMessage(msgData);
                    }
                    if (mCallback != null) {
                        mCallback.onError(mDownloadEntity);
                    }
                }
            });
        }

        public DownloadEntity getDownloadEntity() {
            return mDownloadEntity;
        }

        public NetworkManager getNetworkManager() {
            return mNetworkManager;
        }

        @Override
        public void run() {
            // The whole download runs on the pool thread; results come back only through the
            // listener set in the constructor.
            this.mNetworkManager.downloadFile();
        }
    }
}
