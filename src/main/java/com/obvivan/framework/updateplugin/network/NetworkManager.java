/*
 * Downloads one URL into a target file on the calling thread, resuming from a properties record
 * and reporting every outcome through a NetworkCallbackAdapter. downloadFile reads the record,
 * picks a start offset, opens a GET through open, and streams into a RandomAccessFile, saving the
 * record at each stopping point. Another thread pauses a running download with setState, which the
 * read loop checks on every buffer. setTempFile and setOnDownloadListener only affect runs started
 * after they are called.
 */
package com.obvivan.framework.updateplugin.network;

import com.obvivan.framework.updateplugin.utils.ToolsUtils;
import com.obvivan.framework.util.GfLogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

/**
 * 断点续传下载：在调用线程上阻塞执行。
 * 断点文件（setTempFile）记录下载地址、文件总长度与已写入的长度，
 * 下次下载同一地址时用 Range 请求从断点继续。
 * state：0 下载中，1 停止（暂停），4 网络异常（与 BaseModule.STATE_NETWORK 一致）。
 */
public class NetworkManager implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int STATE_RUN = 0;
    public static final int STATE_STOP = 1;
    public static final int STATE_NETWORK = 4;

    private static final String TAG = "GfSDK_Update";
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    private static final String KEY_URL = "url";
    private static final String KEY_LENGTH = "length";
    private static final String KEY_CURRENT = "current";

    private final String mUrl;
    private final File mTargetFile;
    /** 调用方给出的文件大小，服务器不返回长度时使用 */
    private final int mFileSize;
    private File mTempFile;
    /**
     * Volatile so a setState from another thread reaches the read loop. downloadFile sets
     * STATE_NETWORK itself on I/O failure and refuses to run unless the state is STATE_RUN, so the
     * caller must set STATE_RUN again before retrying.
     */
    private volatile int mState = STATE_RUN;
    /**
     * The no-op default lets downloadFile call every callback without null checks.
     */
    private NetworkCallbackAdapter mListener = new NetworkCallbackAdapter();

    public NetworkManager(String url, File targetFile) {
        this(url, targetFile, 0);
    }

    public NetworkManager(String url, File targetFile, int fileSize) {
        mUrl = url;
        mTargetFile = targetFile;
        mFileSize = fileSize;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }

    /**
     * 断点文件；为 null 时每次都从头下载。
     */
    public void setTempFile(File tempFile) {
        mTempFile = tempFile;
    }

    public void setOnDownloadListener(NetworkCallbackAdapter listener) {
        mListener = listener != null ? listener : new NetworkCallbackAdapter();
    }

    /**
     * 开始下载（阻塞）。结果通过回调通知：onSuccess、onPause、onError（服务器拒绝）、onFail（网络异常）。
     */
    public void downloadFile() {
        if (mState != STATE_RUN) {
            mListener.onPause();
            return;
        }
        long start = 0;
        long total = 0;
        Properties record = readRecord();
        // Resumes only when the target exists and the record names the same URL. The offset is
        // capped by the real file length, so a record of 500 bytes against a 300-byte file resumes
        // at 300. Missing or unparsable values read as 0, which means a fresh download.
        if (mTargetFile.exists() && mUrl.equals(record.getProperty(KEY_URL))) {
            start = Math.min(parseLong(record.getProperty(KEY_CURRENT)), mTargetFile.length());
            total = parseLong(record.getProperty(KEY_LENGTH));
        }
        // A record of total 1000 and current 1000 reports 100% and succeeds without any request.
        // An unknown total of 0 or -1 never takes this path.
        if (total > 0 && start >= total) {
            // 断点显示已经下载完成
            mListener.onDownloadListener((int) total, (int) total);
            mListener.onSuccess(mTargetFile);
            return;
        }

        long current = start;
        HttpURLConnection conn = null;
        InputStream in = null;
        RandomAccessFile out = null;
        try {
            File parent = mTargetFile.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            conn = open(start);
            int code = conn.getResponseCode();
            int length = conn.getContentLength();
            // A 206 body holds only the remainder, so start 300 with Content-Length 700 gives a
            // total of 1000. Without a length, the caller's mFileSize is used, else -1 for
            // unknown.
            if (code == HttpURLConnection.HTTP_PARTIAL && start > 0) {
                total = length >= 0 ? start + length : (mFileSize > 0 ? mFileSize : -1);
            } else if (code == HttpURLConnection.HTTP_OK) {
                // 服务器不支持断点或是新下载：从头写入
                start = 0;
                total = length > 0 ? length : (mFileSize > 0 ? mFileSize : -1);
            } else {
                GfLogUtil.e(TAG, "NetworkManager: 下载失败 code=" + code + " url=" + mUrl);
                mListener.onError();
                return;
            }
            // Resynced because a 200 response discards the resume offset.
            current = start;

            out = new RandomAccessFile(mTargetFile, "rw");
            // Truncating to the start point removes stale bytes past it, or the whole old file
            // after a 200, so no leftovers remain behind the new data.
            out.setLength(start);
            out.seek(start);
            // Saved before reading so that even an early failure leaves the new total and offset
            // on disk.
            saveRecord(total, current);

            boolean knownSize = total > 0;
            if (knownSize) {
                mListener.onDownloadListener((int) total, (int) current);
            } else {
                mListener.unKnowApkSizeListen();
            }

            in = conn.getInputStream();
            byte[] buffer = new byte[8192];
            int lastPercent = -1;
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Checked after a read but before its write, so the saved current is exactly the
                // number of bytes on disk, which is where the next Range starts.
                if (mState != STATE_RUN) {
                    saveRecord(total, current);
                    mListener.onPause();
                    return;
                }
                out.write(buffer, 0, read);
                current += read;
                if (knownSize) {
                    // Fires only when the whole percent changes, so there are at most about 101
                    // calls. With a total of 1,000,000, each 8192-byte read adds about 0.8%. The
                    // long product cannot overflow.
                    int percent = (int) (current * 100 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        mListener.onDownloadListener((int) total, (int) current);
                    }
                }
            }
            // A stream that ends early goes through the IOException path, so the record is saved,
            // onFail reports it, and the next call resumes.
            if (knownSize && current < total) {
                throw new IOException("连接中断：" + current + "/" + total);
            }
            out.close();
            out = null;
            // Storing current as the total marks the file complete, even when the total was
            // unknown, so the next call for the same URL takes the start >= total shortcut.
            saveRecord(current, current);
            mListener.onSuccess(mTargetFile);
        } catch (MalformedURLException e) {
            GfLogUtil.e(TAG, "NetworkManager: 下载地址有问题 " + mUrl);
            mListener.onError();
        } catch (IOException e) {
            saveRecord(total, current);
            // An I/O error after a pause request counts as a pause rather than a network failure.
            if (mState != STATE_RUN) {
                mListener.onPause();
            } else {
                mState = STATE_NETWORK;
                mListener.onFail(e);
            }
        } finally {
            // Runs on every path, including the early returns; closeStream ignores nulls.
            ToolsUtils.closeStream(in);
            ToolsUtils.closeStream(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * The connection is configured but not yet connected; getResponseCode connects it. The form
     * bytes=N- asks for everything from offset N.
     */
    private HttpURLConnection open(long start) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setRequestMethod("GET");
        // 需要真实的字节长度，不要压缩
        conn.setRequestProperty("Accept-Encoding", "identity");
        if (start > 0) {
            conn.setRequestProperty("Range", "bytes=" + start + "-");
        }
        return conn;
    }

    /**
     * Returns an empty record when there is no temp file or the read fails, which downloadFile
     * treats as a fresh start.
     */
    private Properties readRecord() {
        Properties record = new Properties();
        if (mTempFile != null && mTempFile.exists()) {
            FileInputStream in = null;
            try {
                in = new FileInputStream(mTempFile);
                record.load(in);
            } catch (IOException e) {
                GfLogUtil.e(TAG, "NetworkManager: 读取断点失败 " + e);
            } finally {
                ToolsUtils.closeStream(in);
            }
        }
        return record;
    }

    /**
     * Rewrites the whole record each time. A write failure is only logged, so a later resume may
     * start from an older offset.
     */
    private void saveRecord(long total, long current) {
        if (mTempFile == null) {
            return;
        }
        Properties record = new Properties();
        record.setProperty(KEY_URL, mUrl);
        record.setProperty(KEY_LENGTH, String.valueOf(total));
        record.setProperty(KEY_CURRENT, String.valueOf(current));
        FileOutputStream out = null;
        try {
            File parent = mTempFile.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(mTempFile);
            record.store(out, null);
        } catch (IOException e) {
            GfLogUtil.e(TAG, "NetworkManager: 保存断点失败 " + e);
        } finally {
            ToolsUtils.closeStream(out);
        }
    }

    private static long parseLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
