/*
 * Drives the APK download dialog as a process-wide singleton. init stores the host and dialog
 * activities and closes at once for update types 0 and 2. Otherwise it starts and binds
 * DownloadService, registers a connectivity receiver and shows the UpdateUIOperate view once the
 * file size is known. Button clicks move through the UI state held by UpdateUIOperate and call the
 * IDownload binder. Status messages arrive on the main-thread MainHandler, which updates the view
 * and restarts downloads after network loss. onMainDestroy undoes the binding, the receiver and
 * the handler when the host activity goes away.
 */
package com.obvivan.framework.updateplugin.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.obvivan.framework.updateplugin.entity.ApkInfo;
import com.obvivan.framework.updateplugin.inter.Constant;
import com.obvivan.framework.updateplugin.inter.IButtonCallback;
import com.obvivan.framework.updateplugin.inter.ICloseViewCallback;
import com.obvivan.framework.updateplugin.inter.IDownload;
import com.obvivan.framework.updateplugin.network.NetworkCallbackAdapter;
import com.obvivan.framework.updateplugin.receiver.NetworkReceiver;
import com.obvivan.framework.updateplugin.server.DownloadService;
import com.obvivan.framework.updateplugin.utils.NotificationUtils;
import com.obvivan.framework.updateplugin.utils.ToolsUtils;
import com.obvivan.framework.util.GfLogUtil;
import com.obvivan.sdkplugin.GFSDKPlugin;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class BaseModule {

    /**
     * These are button states. Handler message codes reuse the same small numbers but map to
     * states differently: code 2 sets STATE_NETWORK and code 5 sets STATE_COMPLETE.
     */
    public static final int STATE_FAIL = 0; // 下载未开始
    public static final int STATE_DOWNLOAD = 1; // 下载中
    public static final int STATE_PAUSE = 2;    // 下载暂停
    public static final int STATE_COMPLETE = 3; // 下载完成
    public static final int STATE_NETWORK = 4;  // 网络异常
    public static final int STATE_ERROR = 5; // 下载出错
    public static final int STATE_GET_APK_SIZE_ERROR = 6; // 获取文件大小错误

    /**
     * Static so that the static UpdateNetworkReceiver can post to it. It is null before init and
     * after onMainDestroy, and network messages are dropped then.
     */
    public static MainHandler mainHandler;
    // 单列模式
    private static final BaseModule INSTANCE = new BaseModule();
    private Activity mMainActivity;
    private Activity mAttachActivity;
    private ApkInfo mApkInfo;
    private IDownload iDownload;    // 下载服务的通信接口
    private MyServiceConnection serviceConnection; // 服务连接接口
    /**
     * Set when a download is started or resumed from the dialog and cleared by message 2. Message
     * 4 only auto-restarts while it is true.
     */
    private boolean isStart = false;
    /**
     * Prevents a second restartDownload from the 4-second retry timer and network-change messages.
     * Messages 0 and 5 reset it.
     */
    private boolean reConnStart = false;
    /**
     * Read by MyActivity.onDestroy: while it is false, a destroyed dialog relaunches itself.
     */
    public boolean isClose = false;
    /**
     * Counts retries for forced updates in message 3: at 1 the download is retried, at 2 the URL
     * is opened externally.
     */
    private int count = 1;
    private NetworkReceiver networkReceiver = null;

    private BaseModule() {

    }

    public static BaseModule getInstance() {
        return INSTANCE;
    }

    /**
     * Sets isClose first so the dialog's onDestroy won't relaunch it. A forced update (type 1)
     * sends the user home and kills the process instead of only finishing the dialog.
     */
    ICloseViewCallback mCloseViewCallback = new ICloseViewCallback() {
        @Override
        public void onClick(View v) {
            isClose = true;
            if (mApkInfo.getUpdateType() == 1) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mMainActivity.startActivity(intent);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            } else {
                attemptClose();
            }
        }
    };

    private long lastTime = 0;
    IButtonCallback mButtonCallback = new IButtonCallback() {
        @Override
        public void onClick(View v) {
            // 点击计时器
            if (System.currentTimeMillis() - lastTime < 1000) {
                return;
            }
            lastTime = System.currentTimeMillis();

            UpdateUIOperate instance = UpdateUIOperate.getInstance();
            switch (instance.getCurrentState()) {
                case STATE_FAIL:
                    // Type 2 never downloads in-app; the URL opens in the browser instead.
                    if (mApkInfo.getType() == 2) {
                        ToolsUtils.openBrowser(mApkInfo.getUrl());
                        return;
                    }
                    // When checkTargetFile returns true, the click ends here and the state stays
                    // STATE_FAIL, so a later click checks again.
                    if (iDownload.checkTargetFile()) return;
                    instance.setCurrentState(STATE_DOWNLOAD);
                    instance.setProgressText("正在建立连接");
                    instance.getDownloadView().setVisibility(View.VISIBLE);
                    instance.getPrepareView().setVisibility(View.INVISIBLE);
                    instance.setSpecialEffects(true);
                    isStart = true;
                    iDownload.startDownload();
                    break;
                // Handler code 2 sets STATE_NETWORK, so after a pause the next click resumes
                // through the STATE_NETWORK case.
                case STATE_DOWNLOAD: {
                    iDownload.pauseDownload();
                    break;
                }
                case STATE_PAUSE:
                    break;
                // Handler code 5 sets this state after a download error, so a click here only
                // calls pauseDownload.
                case STATE_COMPLETE: {
                    iDownload.pauseDownload();
                    break;
                }
                case STATE_ERROR:
                    break;
                case STATE_NETWORK:
                    // Network state 0 is the offline case (the handler toasts a disconnect for
                    // it). The click then only sets isStart, so that the next connectivity change
                    // restarts the download through message 4.
                    if (ToolsUtils.getNetWorkState() == 0) {
                        instance.setCurrentState(STATE_NETWORK);
                        instance.setProgressText("等待连接中...");
                        isStart = true;
                    } else {
                        instance.setProgressText("正在建立连接");
                        instance.setCurrentState(STATE_DOWNLOAD);
                        isStart = true;
                        iDownload.restartDownload();
                    }
                    break;
            }
        }
    };

    /**
     * Null until the service connection delivers the binder.
     */
    public IDownload getiDownload() {
        if (iDownload != null) {
            return iDownload;
        } else {
            return null;
        }
    }

    /**
     * Needs a non-null ApkInfo and the dialog activity as attachActivity. Update types 0 and 2
     * finish that activity straight away with isClose set.
     */
    public void init(Activity mainActivity, Activity attachActivity, ApkInfo apkInfo) {
        mMainActivity = mainActivity;
        mAttachActivity = attachActivity;
        mApkInfo = apkInfo;
        // 非强制更新时直接关闭页面
        if (apkInfo.getUpdateType() == 0 || apkInfo.getUpdateType() == 2) {
            isClose = true;
            mAttachActivity.finish();
            return;
        }
        // The temp file name is kept in shared preferences under tempFile, so every later run
        // reuses the same name. A first run at millisecond clock 12345 would store 12345.path.
        String tempFile = ToolsUtils.getSharePreValue(mMainActivity, "tempFile");
        if (TextUtils.isEmpty(tempFile)) {
            tempFile = System.currentTimeMillis() + ".path";
            ToolsUtils.setSharePreContent(mMainActivity, "tempFile", tempFile);
        }
        Constant.TEMP_FILE = new File(getDownloadBasePath(), tempFile);
        // Created once and kept across inits until onMainDestroy clears it.
        if (mainHandler == null) {
            mainHandler = new MainHandler(INSTANCE);
        }
        startUpdate();
    }

    public File getDownloadBasePath() {
        File file = ToolsUtils.getDownloadBaseDir("updateDownloadDirs");
        // The result of mkdirs is not checked here.
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }


    /**
     * Starting the service before binding keeps it running after unbindService, since a started
     * service runs until it is stopped. The DownloadServiceImpl singleton rides along as an intent
     * extra.
     */
    private void startUpdate() {
        serviceConnection = new MyServiceConnection();
        // 启动服务
        GfLogUtil.d("GfSDK_Update", "开启服务");
        Intent intent = new Intent(mMainActivity, DownloadService.class);
        intent.putExtra("AbsServiceImplement", DownloadServiceImpl.getInstance());
        mMainActivity.startService(intent);
        // 绑定服务， Intent， ServiceConnection， flags
        boolean bound = mMainActivity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        GfLogUtil.d("GfSDK_Update", "bindService:" + bound);
        // 注册网络广播
        if (networkReceiver == null) {
            networkReceiver = new UpdateNetworkReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mMainActivity.registerReceiver(networkReceiver, filter);
        }
        // Without a positive size, the dialog waits for a size request. A failed request (length
        // <= 0) still shows it, with the text that leaves out the size.
        if (mApkInfo.getApkSize() <= 0) {
            ToolsUtils.getFileSize(mApkInfo.getUrl(), new NetworkCallbackAdapter() {
                @Override
                public void getFileSize(int length) {
                    mApkInfo.setApkSize(length);
                    if (length <= 0) {
                        GfLogUtil.d("GfSDK_Update", "BaseModule.获取文件长度失败。");
                    }
                    showContentView();
                }
            });
        } else {
            showContentView();
        }
    }

    private void showContentView() {
        UpdateUIOperate instance = UpdateUIOperate.getInstance();
        // The view is built once and reused by every relaunched dialog activity. Special effects
        // start off and are switched on when a download begins.
        if (instance.getRootView() == null) {
            instance.init(mMainActivity);
            instance.setSpecialEffects(false);
        }
        if (mApkInfo.getApkSize() <= 0) {
            instance.setUpdateContent("全新版本已经发布，更新之后才能进行游戏哦，\n建议在WiFi环境下更新~\n", "");
        } else {
            instance.setUpdateContent(String.format("全新版本已经发布，更新之后才能进行游戏哦，\n更新大小为 %s,建议在WiFi环境下更新~\n", ToolsUtils.formatFileSize(mApkInfo.getApkSize())), "");
        }
        instance.setButtonClickCallback(mButtonCallback);
        instance.setCloseViewCallback(mCloseViewCallback);
        // 强制更新样式
        if (mApkInfo.getUpdateType() == 1) {
            instance.setFirstCloseViewVisible(View.INVISIBLE);
        } else {
            instance.setFirstCloseViewVisible(View.VISIBLE);
        }
        // A View can have only one parent, so the shared root is detached from the previous
        // activity's container; otherwise setContentView would throw.
        ViewGroup parent = (ViewGroup) instance.getRootView().getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
        mAttachActivity.setContentView(instance.getRootView());
    }

    /**
     * Reached from the close view for update types other than 1. The cancel toast depends on type,
     * not updateType. The download is paused rather than stopped before the dialog finishes.
     */
    public void attemptClose() {
        // 取消更新时暂停下载
        if (mApkInfo.getType() == 1) {
            ToolsUtils.showToast("取消更新");
        }
        iDownload.pauseDownload();
        mAttachActivity.finish();
    }

    /**
     * Runs on the main looper, so UI updates posted from any thread happen on the UI thread. The
     * weak reference points at the static singleton, which always stays reachable.
     */
    public static class MainHandler extends Handler {
        WeakReference<BaseModule> moduleRef;

        public MainHandler(BaseModule module) {
            super(Looper.getMainLooper());
            moduleRef = new WeakReference<>(module);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            BaseModule baseModule = moduleRef.get();
            UpdateUIOperate instance = UpdateUIOperate.getInstance();
            // Messages that arrive before the view is built are dropped.
            if (instance.getRootView() == null) return;
            switch (what) {
                // On a network error, one check after 4000 ms restarts the download only if the
                // device is still online, the download still reports STATE_NETWORK and nothing
                // else has restarted it meanwhile. The TimerTask runs on the Timer's own thread,
                // not on the main looper.
                case 0: {
                    baseModule.reConnStart = false;
                    // 网络异常
                    instance.setProgressText("等待连接中...");
                    instance.setCurrentState(STATE_NETWORK);
                    if (ToolsUtils.getNetWorkState() == 0) {
                        ToolsUtils.showToast("已断开网络");
                    } else {
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if (ToolsUtils.getNetWorkState() == 0) {
                                    timer.cancel();
                                    return;
                                }
                                if (baseModule.iDownload.getState() != STATE_NETWORK) {
                                    timer.cancel();
                                    return;
                                }
                                if (!baseModule.reConnStart) {
                                    baseModule.iDownload.restartDownload();
                                    baseModule.reConnStart = true;
                                }
                                timer.cancel();
                            }
                        }, 4000);
                    }
                    break;
                }
                // arg1 carries the percentage; for example, 42 shows 42%.
                case 1:
                    instance.setProgress(msg.arg1);
                    instance.setProgressText(msg.arg1 + "%");
                    instance.setCurrentState(STATE_DOWNLOAD);
                    break;
                // STATE_NETWORK lets the next click resume, and clearing isStart stops
                // network-change messages from restarting the download.
                case 2:
                    instance.setProgressText("暂停");
                    instance.setCurrentState(STATE_NETWORK);
                    baseModule.isStart = false;
                    break;
                case 3: {
                    // obj carries a Boolean cancel flag. For a forced update with the flag false,
                    // the first message restarts the download and raises count to 2. The second
                    // opens the URL with ACTION_VIEW, raises count to 3 and shows the retry button
                    // in STATE_FAIL. Later messages only show the retry button.
                    boolean isCancel = (boolean) msg.obj;

                    if (baseModule.mApkInfo.getUpdateType() == 1 && !isCancel) {
                        if (baseModule.count == 1) {
                            ToolsUtils.showToast("正在为您重新下载。");
                            // 准备重新 下载 / 安装
                            instance.setProgressText("准备重新下载中...");
                            instance.setCurrentState(STATE_DOWNLOAD);
                            baseModule.isStart = true;
                            baseModule.iDownload.startDownload();
                            baseModule.count++;
                            break;
                        } else if (baseModule.count == 2) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(baseModule.mApkInfo.getUrl()));
                            GFSDKPlugin.getInstance().getActivity().startActivity(intent);
                            baseModule.count++;
                        }
                        instance.setProgressText("重新下载");
                        instance.setCurrentState(STATE_FAIL);
                    } else if (baseModule.mApkInfo.getUpdateType() == 1) {
                        // 安装新版本
                        instance.setProgressText("安装");
                        // The next click goes through checkTargetFile.
                        instance.setCurrentState(STATE_FAIL);
                        instance.setProgress(100);
                    } else {
                        // Non-forced types close the dialog for good by setting isClose first.
                        baseModule.isClose = true;
                        baseModule.mAttachActivity.finish();
                    }
                    break;
                }
                // Code 6 leaves the button in STATE_NETWORK, so a click retries through
                // restartDownload.
                case 6:
                    instance.setProgressText("下载中");
                    instance.setCurrentState(STATE_NETWORK);
                    break;
                case 5: // 错误
                    instance.setProgressText("下载出错");
                    instance.setCurrentState(STATE_COMPLETE);
                    // Clearing reConnStart lets the next network change restart the download.
                    baseModule.reConnStart = false;
                    break;
                // Code 4 comes from UpdateNetworkReceiver. It restarts only if a download was
                // started, the binder is connected and a network is present. State 2 is mobile
                // data, as its toast says.
                case 4:
                    if (!baseModule.isStart) return;
                    if (baseModule.iDownload == null) return;
                    if (ToolsUtils.getNetWorkState() == 0) return;
                    if (ToolsUtils.getNetWorkState() == 2) {
                        ToolsUtils.showToast("正在使用手机网络下载。");
                    }
                    if (!baseModule.reConnStart) {
                        baseModule.iDownload.restartDownload();
                        baseModule.reConnStart = true;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The binder is cast straight to IDownload, so the service must run in this process and return
     * an IDownload from onBind.
     */
    private class MyServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // 拿到接口 IDownload
            iDownload = (IDownload) service;
            iDownload.setApkInfo(mApkInfo);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    /**
     * Turns every connectivity broadcast into message 4; broadcasts are dropped while mainHandler
     * is null.
     */
    public static class UpdateNetworkReceiver extends NetworkReceiver {


        @Override
        public void networkChange(int state) {

            Message message = Message.obtain();
            message.what = 4;
            if (mainHandler != null) {
                mainHandler.sendMessage(message);
            }
        }
    }

    public void checkIsDownload() {
    }

    public void onAttachDestroy() {
    }

    /**
     * Called when the host activity is destroyed. The receiver is unregistered before mainHandler
     * is nulled, and the next init builds a new handler.
     */
    public void onMainDestroy() {
        // 解绑服务
        if (serviceConnection != null && mMainActivity != null) {
            mMainActivity.unbindService(serviceConnection);
            serviceConnection = null;
        }
        // 注销网络广播
        if (networkReceiver != null && mMainActivity != null) {
            mMainActivity.unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        mainHandler = null;
        // 取消全部的通知显示
        NotificationUtils.cancelAll();
    }
}
