/*
 * Sends SDK log messages to logcat under tag ObviVanSDK and can also append them to a daily text
 * file on external storage. Both log overloads check the two flags on every call and pass only the
 * message text to the file writer. writeLogtoFile builds a timestamped line and appends it only
 * when WRITE_EXTERNAL_STORAGE is granted to the GFSDKPlugin application context.
 */
package com.obvivan.sdkplugin.sdkimpl;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.sdkplugin.GFSDKPlugin;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Logcat output is gated by DEBUG and the file copy by GfSDKConfig.OBVIVAN_LOG_WRITE_DEBUG,
 * independently of each other.
 */
public class Logger {
    public static final String TAG = "ObviVanSDK";
    private static SimpleDateFormat logFileSdf=new SimpleDateFormat("yyyy-MM-dd");//日志文件格式
    private static SimpleDateFormat logLineSdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//日志的输出格式
    private static String logFileName = "GfLogger.txt";
    /**
     * Starts false, so logcat output stays off until code sets it to true.
     */
    public static boolean DEBUG = false;
    public static void log(String message) {
        if (DEBUG) {
            Log.e(TAG, message);
        }
        if (GfSDKConfig.OBVIVAN_LOG_WRITE_DEBUG) {
            writeLogtoFile("e", TAG, message);
        }
    }

    /**
     * The Throwable reaches only logcat; the file gets the message without the stack trace.
     */
    public static void log(String message, Throwable e) {
        if (DEBUG) {
            Log.e(TAG, message, e);
        }
        if (GfSDKConfig.OBVIVAN_LOG_WRITE_DEBUG) {
            writeLogtoFile("e", TAG, message);
        }
    }

    /**
     * One file per day on external storage, named "obvivan_" + yyyy-MM-dd + "GfLogger.txt"; every
     * line is tagged with level "e".
     */
    private static void writeLogtoFile(String logType, String tag, String text) {// 新建或打开日志文件
        Date nowtime = new Date();
        String logFileDate = logFileSdf.format(nowtime);
        // The line holds timestamp, level, tag and message, joined by four spaces.
        String needWriteMessage = logLineSdf.format(nowtime) + "    " + logType + "    " + tag + "    " + text;

        // Permission is checked on every write; without it the line is dropped and only a debug
        // notice goes to logcat.
        if (checkPermission(GFSDKPlugin.getInstance().getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            File file = new File(Environment.getExternalStorageDirectory(), "obvivan_" +logFileDate+ logFileName);
            try {
                // Opened in append mode, so earlier lines in the same day's file are kept; the
                // file is created on the first write.
                FileWriter filerWriter = new FileWriter(file, true);//后面这个参数代表是不是要接上文件中原来的数据，不进行覆盖
                BufferedWriter bufWriter = new BufferedWriter(filerWriter);
                bufWriter.write(needWriteMessage);
                bufWriter.newLine();
                // Closing the BufferedWriter flushes the buffered line to the file.
                bufWriter.close();
                filerWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(tag, "Logger not hasWritePermission to write txt");
        }

    }

    /**
     * True only when ContextCompat reports PERMISSION_GRANTED for the given permission.
     */
    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
