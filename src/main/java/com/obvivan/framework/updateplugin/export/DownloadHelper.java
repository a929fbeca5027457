/*
 * Queues APK and plugin downloads, returns early for ones already finished, saves queued tasks as
 * serialized files in the app's private "dfs" directory, and restores or cleans up those files on
 * startup. The public startDownload overloads all lead to the synchronized eleven-argument
 * version. That version resolves the target and breakpoint files from per-URL markers in
 * spDownloadUtils, builds a DownloadEntity with its NotificationEntity, and passes it to the
 * private overload. The private overload skips URLs already in urls, records the serialized file
 * in sEntityFiles, and calls BackstageDownloader.prepare. sMainHandler takes error, success and
 * pause messages carrying an entity, removes its URL from urls, and updates the markers and
 * serialized file that prepare later reads.
 */
package com.obvivan.framework.updateplugin.export;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.obvivan.framework.updateplugin.download.PluginDownloadCompleteInformer;
import com.obvivan.framework.updateplugin.entity.DownloadEntity;
import com.obvivan.framework.updateplugin.entity.NotificationEntity;
import com.obvivan.framework.updateplugin.entity.PluginUpdateBean;
import com.obvivan.framework.updateplugin.impl.DownloadSubjectImpl;
import com.obvivan.framework.updateplugin.inter.Constant;
import com.obvivan.framework.updateplugin.inter.IPluginDownloadCallback;
import com.obvivan.framework.updateplugin.manager.PluginUpdateUIManager;
import com.obvivan.framework.updateplugin.observer.IDownloadObserver;
import com.obvivan.framework.updateplugin.utils.NotificationUtils;
import com.obvivan.framework.updateplugin.utils.ToolsUtils;
import com.obvivan.framework.updateplugin.utils.spDownloadUtils;
import com.obvivan.framework.util.GfLogUtil;
import com.obvivan.framework.utils.ComUtil;
import com.obvivan.sdkplugin.GFSDKPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

@SuppressWarnings("all")
public abstract class DownloadHelper {

    /**
     * URLs currently queued or running, used to turn away a second request for the same URL;
     * entries are removed on pause, on the early-finish path and on every handler message.
     */
    public static List<String> urls = new ArrayList<>();
    /**
     * Links each queued entity to its serialized task file so the handler can rewrite or delete
     * it; HashMap lookup uses the entity's equals and hashCode.
     */
    private static final HashMap<DownloadEntity, File> sEntityFiles = new HashMap<>();

    /**
     * 说明：用于更新的下载
     *
     * @param pluginUpdateBeans 多个Apk文件的更新下载
     * @param enableObserver    是否启用观察者模式
     */
    public static void startDownload(ArrayList<PluginUpdateBean> pluginUpdateBeans, boolean enableObserver) {
        // A batch goes to PluginUpdateUIManager only when it reports no running batch; otherwise
        // the batch is only logged and dropped, not queued for later.
        if (!PluginUpdateUIManager.INST().isStart()) {
            PluginUpdateUIManager.INST().startDownload(pluginUpdateBeans, enableObserver);
        } else {
            GfLogUtil.e("正在有下载的任务。请稍后添加。");
        }
    }

    /**
     * 说明：插件的下载
     *
     * @param url         下载地址
     * @param apkName     保存的文件名
     * @param map         附加参数，可为null；已下载完成时会写入apkPath
     * @param isShowNotify 是否显示通知
     * @param title       通知的标题
     */
    public static void startDownload(String url, String apkName, TreeMap<String, String> map, boolean isShowNotify, String title) {
        // Plugin downloads use type 5, downloadType 3 and fileSize 0, and are saved under the
        // plugin download directory.
        startDownload(url, isShowNotify, 3, 0, title, "", 5, ToolsUtils.getDownloadBaseDir("downloadPluginDirs"), map, apkName, "");
    }

    /**
     * 说明：插件的下载
     *
     * @param url         下载地址
     * @param apkName     保存的文件名
     * @param map         附加参数，可为null；已下载完成时会写入apkPath
     * @param isShowNotify "1" 表示显示通知
     * @param title       通知的标题
     */
    public static void startDownload(String url, String apkName, TreeMap<String, String> map, String isShowNotify, String title) {
        // Only the exact string "1" turns the notification on; null or any other value turns it
        // off.
        startDownload(url, apkName, map, "1".equals(isShowNotify), title);
    }

    /**
     * @param downloadUrl     下载地址
     * @param notificationTag 是否显示Notification
     * @param downloadType    下载类型
     * @param fileSize        文件大小
     * @param title           Notification title
     * @param packageName     packageName 用于判断已安装
     */
    public static void startDownload(final String downloadUrl, final boolean notificationTag, final int downloadType, final int fileSize, final String title, final String packageName) {
        // Installer downloads use type 4 and the general download directory, with no extra params,
        // so the file name comes from the URL.
        startDownload(downloadUrl, notificationTag, downloadType, fileSize, title, packageName, 4, ToolsUtils.getDownloadBaseDir("downloadDirs"), null, null, "");
    }

    /**
     * @param downloadUrl     下载地址
     * @param notificationTag 是否显示Notification
     * @param downloadType    下载类型
     * @param fileSize        文件大小
     * @param title           Notification title
     * @param packageName     packageName 用于判断已安装
     * @param downloadApkType Apk类型（4 安装包，5/6 插件）
     * @param downloadDir     下载目录
     * @param map             附加参数
     * @param apkName         保存的文件名，为空时从下载地址取
     * @param downtag         任务标记
     */
    public static synchronized void startDownload(final String downloadUrl, final boolean notificationTag, final int downloadType, final int fileSize, final String title, final String packageName,
                                                  final int downloadApkType, final File downloadDir, TreeMap<String, String> map, final String apkName, String downtag) {

        // A null directory falls back to the default download directory, created if missing.
        File targetDir = null == downloadDir ? ToolsUtils.getDownloadBaseDir("defDownloadDir") : downloadDir;
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }
        // The file name comes from the URL unless apkName is given; ".apk" is added if absent, so
        // "game" becomes "game.apk" and "game.apk" stays as it is.
        String name = ToolsUtils.getApkName(downloadUrl);
        if (!TextUtils.isEmpty(apkName)) {
            name = apkName.endsWith(".apk") ? apkName : apkName + ".apk";
        }
        File savePathFile = new File(targetDir, name);

        GfLogUtil.d("GfSDK_Update", "DownloadHelper: savePathFile -> " + savePathFile.getAbsolutePath());
        boolean completeMarker = spDownloadUtils.getCompleteMarker(downloadUrl);
        // A download counts as finished only when all four hold: the complete marker is set, the
        // file exists, it is non-empty and an MD5 marker is stored; if any fails, it downloads
        // again or resumes.
        if (completeMarker && savePathFile.exists() && savePathFile.length() > 0 && !TextUtils.isEmpty(spDownloadUtils.getMd5Marker(downloadUrl))) {
            // Type 4 is installed at once, while types 5 and 6 send the saved path to the plugin
            // informer as message 0; other types only reach the observers below.
            if (downloadApkType == 4) {
                ToolsUtils.installPackage(savePathFile);
                GfLogUtil.d("GfSDK_Update", "DownloadHelper：安装:" + savePathFile.getAbsolutePath());
                urls.remove(downloadUrl);
            } else if (downloadApkType == 5
                    || downloadApkType == 6) {
                // With a null map the informer gets a null message object and no path.
                if (map != null) {
                    map.put(Constant.APK_PATH, savePathFile.getAbsolutePath());
                }
                Message msg = Message.obtain();
                msg.obj = map;
                msg.what = 0;

                PluginDownloadCompleteInformer.getInstance().getMainHandler().sendMessage(msg);

                urls.remove(downloadUrl);
            }

            // Observers hear of success for every type, and the method returns without queuing
            // anything or creating an entity.
            DownloadSubjectImpl.getInstance().onSuccessed(downloadUrl, downloadApkType, map, savePathFile);
            return;
        }

        String breakpointName = spDownloadUtils.getBreakpointFile(downloadUrl);
        // The stored breakpoint name is reused only if one exists and the target file is present;
        // otherwise a new time-based name is stored, for example millis 1234 gives "1234.path",
        // and the complete and MD5 markers are cleared so old state is not trusted.
        if (TextUtils.isEmpty(breakpointName) || !savePathFile.exists()) {
            breakpointName = System.currentTimeMillis() + ".path";
            spDownloadUtils.setBreakpointFile(downloadUrl, breakpointName);
            spDownloadUtils.setCompleteMarker(downloadUrl, false);
            spDownloadUtils.setMd5Marker(downloadUrl, "");
        }
        // The breakpoint file sits in the same directory as the target APK.
        File breakPointFile = new File(savePathFile.getParentFile(), breakpointName);

        // 封装一个下载任务实体对象
        DownloadEntity downloadEntity = new DownloadEntity();
        // The id is the current time in milliseconds, so two entities built in the same
        // millisecond share an id.
        downloadEntity.setId(System.currentTimeMillis() + "");
        downloadEntity.setApkUrl(downloadUrl);
        downloadEntity.setDownloadType(downloadType);
        downloadEntity.setShowNotification(notificationTag);
        downloadEntity.setTargetApkFile(savePathFile);
        downloadEntity.setBreakPointFile(breakPointFile);
        downloadEntity.setFileSize(fileSize);
        // A new entity starts neither started, complete nor paused; prepare later decides from
        // these flags as read back from the serialized copy.
        downloadEntity.setStart(false);
        downloadEntity.setComplete(false);
        // The count field is always 10.
        downloadEntity.setDownloadCount(10);
        downloadEntity.setDownloadApkType(downloadApkType);
        downloadEntity.setExtendsParams(map);
        downloadEntity.setApkName(name);
        downloadEntity.setPause(false);
        downloadEntity.setTag(downtag);

        // Long.intValue keeps only the low 32 bits of the millisecond time, so the id can be
        // negative; the completion notification uses this id plus one.
        int notifyDownloadId = Long.valueOf(System.currentTimeMillis()).intValue();
        NotificationEntity notificationEntity = new NotificationEntity();
        notificationEntity.setDownloadId(notifyDownloadId);
        notificationEntity.setCompDownloadId(notifyDownloadId + 1);
        notificationEntity.setTitle(title);
        notificationEntity.setPackageName(packageName);
        notificationEntity.setPriority(NotificationEntity.getNotifyPriority());
        notificationEntity.setDownloadFile(savePathFile);

        downloadEntity.setNitificationEntity(notificationEntity);
        // Passing true makes the private overload write a new serialized file for this entity.
        startDownload(downloadEntity, true, null);
    }

    /**
     * 说明：将任务加入下载队列
     *
     * @param downloadEntity 下载实例
     * @param isStart        是否新建序列化文件；否则使用传入的文件
     * @param file           已有的序列化文件
     */
    private static void startDownload(DownloadEntity downloadEntity, boolean isStart, File file) {

        String downloadUrl = downloadEntity.getApkUrl();

        // Exact string match; a repeated URL stops here before any file is written or the
        // downloader is called, so the second request is dropped silently.
        for (String url : urls) {
            if (url.equals(downloadUrl)) {
                GfLogUtil.d("GfSDK_Update", "DownloadHelper: 下载队列已经添加过了：" + url);
                return;
            }
        }
        GfLogUtil.d("GfSDK_Update", "DownloadHelper: 下载队列添加：" + downloadUrl);
        urls.add(downloadUrl);

        if (isStart) {
            // If saveDownloadFile fails it returns null, and null is then stored as this entity's
            // file.
            sEntityFiles.put(downloadEntity, saveDownloadFile(downloadEntity));
        } else if (file != null) {
            // Tasks restored by prepare keep the file they were read from instead of getting a new
            // one.
            sEntityFiles.put(downloadEntity, file);
        }

        // 传入参数 开启下载
        BackstageDownloader.getInstance().prepare(downloadEntity);

        GfLogUtil.d("GfSDK_Update", "准备下载就绪！");
    }

    /**
     * 说明：暂停下载
     *
     * @param url 下载的地址
     */
    public static void pauseDownload(String url) {
        // The URL is removed after the pause request so the same URL can be queued again.
        BackstageDownloader.getInstance().pauseDownload(url);
        urls.remove(url);
    }

    /**
     * 说明：设置下载进度的观察者
     *
     * @param observer 观察者
     */
    public static void registerObserver(IDownloadObserver observer) {
        DownloadSubjectImpl.getInstance().registerObserver(observer);
    }

    /**
     * 说明：移除观察者
     *
     * @param observer 进度的观察者
     */
    public static void removeObserver(IDownloadObserver observer) {
        DownloadSubjectImpl.getInstance().removeObserver(observer);
    }

    public static void setPluginDownloadCallback(IPluginDownloadCallback callback) {
        PluginUpdateUIManager.INST().setPluginDownloadCallback(callback);
    }

    /**
     * 说明：将下载任务写入指定的序列化文件。
     */
    private static void saveDownloadFile(DownloadEntity downloadEntity, File f) {
        // Overwrites the given file in place; any failure is only printed, and closeStream runs in
        // finally either way.
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(new FileOutputStream(f));
            oos.writeObject(downloadEntity);
            oos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ToolsUtils.closeStream(oos);
        }
    }

    /**
     * 说明：保存下载任务到文件系统，便于应用重启后继续下载。
     * 同一任务已有的序列化文件会先被删除。
     */
    private static File saveDownloadFile(DownloadEntity downloadEntity) {
        File f = null;
        ObjectOutputStream oos = null;
        // A stored counter names the files data0.obj, data1.obj and so on; it is increased only
        // after a full write but saved in finally, so a failed write reuses the same index next
        // time.
        int downIndex = spDownloadUtils.getIntValue("downIndex");
        try {
            File filesDir = GFSDKPlugin.getInstance().getApplicationContext().getDir("dfs", Context.MODE_PRIVATE);
            File[] listFiles = filesDir.listFiles();
            // Each existing file is read back and compared; the first equal one is deleted so the
            // task has one file; an unreadable file throws, which skips the new write and returns
            // null.
            for (File file : listFiles) {
                ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file));
                DownloadEntity savedEntity = (DownloadEntity) ois.readObject();
                ois.close();
                if (downloadEntity.equals(savedEntity)) {
                    file.delete();
                    break;
                }
            }

            // For example, with downIndex 3 this writes data3.obj and stores 4 as the next index.
            f = new File(filesDir, "data" + downIndex + ".obj");
            f.createNewFile();
            oos = new ObjectOutputStream(new FileOutputStream(f));
            oos.writeObject(downloadEntity);
            oos.flush();
            downIndex++;
            GfLogUtil.d("GfSDK_Update", "序列化对象写入完毕");
        } catch (Exception e) {
            // Returning null on failure means the caller records no file for the entity.
            f = null;
            e.printStackTrace();
        } finally {
            ToolsUtils.closeStream(oos);
            spDownloadUtils.setIntValue("downIndex", downIndex);
        }
        return f;
    }

    /**
     * 说明：恢复上一次未完成的下载，并处理已下载完成的任务。
     */
    public static void prepare() {
        // Same private "dfs" directory that saveDownloadFile writes to.
        File filesDir = GFSDKPlugin.getInstance().getApplicationContext().getDir("dfs", Context.MODE_PRIVATE);
        File[] listFiles = filesDir.listFiles();
        GfLogUtil.d("GfSDK_Update", "序列化文件个数：" + listFiles.length);
        for (File file : listFiles) {
            GfLogUtil.d("GfSDK_Update", "序列化文件：" + file.getName());
            // try-with-resources closes each stream; an exception on one file is printed and the
            // loop goes on with the next.
            try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file))) {
                DownloadEntity entity = (DownloadEntity) ois.readObject();
                if (!entity.isComplete()) {
                    // Unfinished tasks are resumed unless paused or of type 6, reusing their file;
                    // skipped ones stay on disk untouched.
                    if (!entity.isPause() && entity.getDownloadApkType() != 6) {
                        GfLogUtil.d("GfSDK_Update", "发现未下载完成的任务：" + entity.getApkUrl());
                        startDownload(entity, false, file);
                    }
                } else {
                    GfLogUtil.d("GfSDK_Update", "发现已下载完成的任务：" + entity.getApkUrl());
                    // A finished task whose package is already installed is left as it is, file
                    // included.
                    if (ComUtil.isAppInstalled(GFSDKPlugin.getInstance().getApplicationContext(), entity.getNitificationEntity().getPackageName())) {
                        GfLogUtil.d("GfSDK_Update", "已安装的包【不弹出通知】：" + entity.getApkUrl());
                    } else {
                        int type = entity.getDownloadApkType();
                        File targetFile = entity.getTargetApkFile();

                        boolean completeMarker = spDownloadUtils.getCompleteMarker(entity.getApkUrl());
                        // Both the target file and the complete marker must be present; otherwise
                        // the serialized file is deleted, with a log only for type 4.
                        if (targetFile.exists() && completeMarker) {
                            String md5Marker = spDownloadUtils.getMd5Marker(entity);
                            // An empty MD5 means completion was marked without an MD5 being
                            // written, so the file is deleted and not checked again.
                            if (TextUtils.isEmpty(md5Marker)) {
                                GfLogUtil.d("GfSDK_Update", "MD5的值为空！【设置了下载完成标记。但没有写入MD5值。特殊处理：删除序列化文件;】");
                                file.delete();
                            } else if (type == 5 || type == 6) {
                                // 插件类型不弹出安装通知
                            } else if (type == 4) {
                                GfLogUtil.d("GfSDK_Update", "未已安装的包【弹出通知】：" + entity.getApkUrl());
                                Intent installIntent = ToolsUtils.getInstallIntent(targetFile);
                                // The request code comes from the current time cast to int, so
                                // each pending intent gets its own code.
                                int requestID = (int) System.currentTimeMillis();
                                PendingIntent pending = PendingIntent.getActivity(GFSDKPlugin.getInstance().getApplicationContext(), requestID, installIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                // The notification reuses the completion id saved in the task's
                                // NotificationEntity.
                                NotificationUtils.sendNotification("下载完成", "", pending, true, entity.getNitificationEntity().getCompDownloadId());
                            }
                        } else {
                            if (type == 4) {
                                GfLogUtil.d("GfSDK_Update", "已下载的安装包被删除了！【序列化文件失效。已删除】");
                            }
                            file.delete();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("HandlerLeak")
    static final Handler sMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            DownloadEntity entity = (DownloadEntity) msg.obj;
            if (null == entity) return;
            // The URL is freed for every message code, including unknown ones, so the URL can be
            // queued again.
            urls.remove(entity.getApkUrl());
            switch (msg.what) {
                case Constant.MSG_DOWNLOAD_ERROR:
                    // On error the markers are cleared and the serialized file is deleted so
                    // prepare will not resume it; the sEntityFiles entry stays.
                    entity.setPause(false);
                    entity.setComplete(false);
                    spDownloadUtils.setMd5Marker(entity.getApkUrl(), "");
                    spDownloadUtils.setCompleteMarker(entity.getApkUrl(), false);
                    File file = sEntityFiles.get(entity);
                    if (file != null)
                        file.delete();
                    break;
                case Constant.MSG_DOWNLOAD_SUCCESS:
                    // The complete flag and MD5 are set before the rewrite so the saved copy reads
                    // as finished; with no recorded file a new one is written, after any equal
                    // older copy is removed.
                    entity.setComplete(true);
                    spDownloadUtils.setMd5Marker(entity);
                    spDownloadUtils.setCompleteMarker(entity.getApkUrl(), true);
                    File savedFile = sEntityFiles.get(entity);
                    if (savedFile != null)
                        saveDownloadFile(entity, savedFile);
                    else
                        saveDownloadFile(entity);
                    break;
                case Constant.MSG_DOWNLOAD_PAUSE:
                    // The pause flag is set, but the serialized file is still deleted, so prepare
                    // does not restore this task.
                    entity.setPause(true);
                    entity.setComplete(false);
                    spDownloadUtils.setMd5Marker(entity.getApkUrl(), "");
                    spDownloadUtils.setCompleteMarker(entity.getApkUrl(), false);
                    File pausedFile = sEntityFiles.get(entity);
                    if (pausedFile != null)
                        pausedFile.delete();
                    break;
            }
        }
    };
}
