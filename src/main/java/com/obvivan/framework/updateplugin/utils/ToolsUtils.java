/*
 * Static helpers for the update module that reach Android through the plugin's context, falling
 * back to its activity when the application context is null. UI work is posted to one main-thread
 * Handler, so toasts, delayed callbacks and the getFileSize result can be started from any thread.
 * The file helpers cover the life of a downloaded package: getApkName names it, getFileMD5 and
 * checkMD5 verify it against an expected hash, and getInstallIntent and installPackage hand it to
 * the system installer.
 */
package com.obvivan.framework.updateplugin.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.obvivan.framework.updateplugin.core.ThreadPoolManager;
import com.obvivan.framework.updateplugin.network.NetworkCallbackAdapter;
import com.obvivan.framework.util.GfLogUtil;
import com.obvivan.framework.util.MD5Util;
import com.obvivan.framework.util.SharePreferencesHelper;
import com.obvivan.sdkplugin.GFSDKPlugin;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.DecimalFormat;

/**
 * 更新模块的通用工具：主线程、提示、浏览器、偏好设置、文件与安装、网络状态。
 */
public abstract class ToolsUtils {

    private static final String TAG = "GfSDK_Update";
    private static final String SP_NAME = "gf_update";

    /**
     * Bound to the main looper when the class loads, whatever thread loads it, so every post runs
     * on the main thread in order.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public interface Callback {
        void doSomething();
    }

    private static Context context() {
        Context context = GFSDKPlugin.getInstance().getApplicationContext();
        return context != null ? context : GFSDKPlugin.getInstance().getActivity();
    }

    /**
     * 延迟后在主线程执行
     */
    public static void runOnUIThreadDelay(long delayMillis, final Callback callback) {
        // Even a delay of 0 runs only after the work already queued on the main thread.
        sMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.doSomething();
            }
        }, delayMillis);
    }

    public static void showToast(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    /**
     * 可在任意线程调用，提示在主线程显示
     */
    public static void showToast(final String msg, final int duration) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // context() is looked up when the toast shows, not when it is posted.
                Toast.makeText(context(), msg, duration).show();
            }
        });
    }

    /**
     * 用浏览器打开地址
     */
    public static void openBrowser(String url) {
        com.obvivan.sdk.utils.AppUtils.openBrowser(context(), url);
    }

    public static String getSharePreValue(Context context, String key) {
        // Reads from the gf_update preferences file; a missing key gives an empty string.
        return SharePreferencesHelper.getInstance().getCommonPreferences(context, Context.MODE_PRIVATE, SP_NAME, key, "");
    }

    public static void setSharePreContent(Context context, String key, String value) {
        SharePreferencesHelper.getInstance().setCommonPreferences(context, Context.MODE_PRIVATE, SP_NAME, key, value);
    }

    /**
     * 下载目录：应用私有目录下的 dirName（res/xml/gf_update_file_paths.xml 为安装提供访问）。
     * 不负责创建目录。
     */
    public static File getDownloadBaseDir(String dirName) {
        return new File(context().getFilesDir(), dirName);
    }

    /**
     * 在子线程查询文件长度，结果在主线程通过 callback.getFileSize 返回；失败时为 -1。
     */
    public static void getFileSize(final String url, final NetworkCallbackAdapter callback) {
        // Runs on the ThreadPoolManager pool and reads only the response headers. Anything but
        // 200, a thrown error, or a missing Content-Length leaves -1.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int length = -1;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setRequestProperty("Accept-Encoding", "identity");
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        length = conn.getContentLength();
                    }
                } catch (Exception e) {
                    GfLogUtil.e(TAG, "getFileSize: " + url + " " + e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                final int result = length;
                // Posted back to the main thread so the callback may touch UI.
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.getFileSize(result);
                    }
                });
            }
        });
    }

    /**
     * 文件大小的显示文字，如 1536 -> "1.50KB"
     */
    public static String formatFileSize(int size) {
        // Each unit is used below 1024 of the next: 5,242,880 gives "5.00MB". Negative input falls
        // into the bytes branch, so -1 gives "-1B", and the int range tops out near "2.00GB".
        DecimalFormat df = new DecimalFormat("#0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * 从下载地址取文件名（不含参数），不以 .apk 结尾时补上；地址没有文件名时用地址的 MD5。
     */
    public static String getApkName(String url) {
        // A null url is treated as empty. Given a/b/game.apk?v=2, the name is cut at '?' and then
        // after the last '/', giving game.apk. A url ending in '/' hashes the whole original url,
        // with null hashed as the text null. A name like file.zip becomes file.zip.apk.
        String path = url == null ? "" : url;
        int end = path.length();
        int query = path.indexOf('?');
        if (query >= 0) end = query;
        int fragment = path.indexOf('#');
        // '#' only counts when it comes before any '?'.
        if (fragment >= 0 && fragment < end) end = fragment;
        path = path.substring(0, end);
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (TextUtils.isEmpty(name)) {
            name = MD5Util.getMd5(String.valueOf(url));
        }
        return name.endsWith(".apk") ? name : name + ".apk";
    }

    /**
     * Close errors are swallowed so cleanup in a finally block cannot replace a result or
     * exception.
     */
    public static void closeStream(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignore) {
                // ignore
            }
        }
    }

    /**
     * 文件内容的 MD5（小写十六进制），读取失败时为空字符串。
     */
    public static String getFileMD5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Reads in 8 KB chunks, so large packages are never loaded whole. Masking with 0xff
            // keeps negative bytes to two hex digits, giving 32 characters in total.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            GfLogUtil.e(TAG, "getFileMD5: " + e);
            return "";
        } finally {
            closeStream(in);
        }
    }

    /**
     * 校验文件 MD5（不区分大小写）。没有给出 MD5 时无法校验，视为不一致。
     */
    public static boolean checkMD5(String md5, File file) {
        // Any failure inside getFileMD5 gives "", which a non-empty md5 never equals, so read
        // errors also fail the check. trim drops whitespace around the expected value.
        if (TextUtils.isEmpty(md5) || file == null || !file.exists()) {
            GfLogUtil.e(TAG, "checkMD5: 无法校验 md5=" + md5 + " file=" + file);
            return false;
        }
        String fileMd5 = getFileMD5(file);
        GfLogUtil.d(TAG, "checkMD5: " + md5 + " -> " + fileMd5);
        return md5.trim().equalsIgnoreCase(fileMd5);
    }

    /**
     * 打开系统安装界面
     */
    public static void installPackage(File file) {
        if (file == null || !file.exists()) {
            GfLogUtil.e(TAG, "installPackage: 文件不存在 " + file);
            return;
        }
        // A missing installer activity and FileProvider errors raised inside getInstallIntent are
        // both caught here and only logged.
        try {
            context().startActivity(getInstallIntent(file));
        } catch (Exception e) {
            GfLogUtil.e(TAG, "installPackage: " + e);
        }
    }

    /**
     * 安装 apk 的 Intent；7.0 起通过 GfUpdateFileProvider（&lt;包名&gt;.fileprovider）授权读取。
     */
    public static Intent getInstallIntent(File file) {
        Context context = context();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because context() is usually the application context, which has no task of its
        // own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        // From Android N, passing a file URI to another app throws FileUriExposedException, so a
        // content URI with a read grant is used. The authority must match the provider declared in
        // the manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        return intent;
    }

    /**
     * 当前网络：0 无网络，1 wifi，2 手机网络，3 其他网络
     */
    @SuppressWarnings("deprecation")
    public static int getNetWorkState() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager or no active connected network reads as 0. Any type other than Wi-Fi or
        // mobile, such as ethernet, gives 3.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return 1;
            case ConnectivityManager.TYPE_MOBILE:
                return 2;
            default:
                return 3;
        }
    }

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 is 27.5,
        // which becomes 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
