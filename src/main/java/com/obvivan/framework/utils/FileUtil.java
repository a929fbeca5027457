/*
 * Reads a whole asset into a string and checks external storage for a debug marker file; failures
 * become "" or false instead of exceptions.
 */
package com.obvivan.framework.utils;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

public class FileUtil {

	/** The marker file on external storage that turns on the debug switches. */
	public static final String SD_DEBUG_FILE = "obvivan_debug";

	/**
	 * The text of an asset, or "" when it can't be read.
	 */
	public static String readFileToString(Context context, String fileName) {
		try (InputStream in = context.getAssets().open(fileName)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			// Decoding only after all bytes are gathered keeps multi-byte UTF-8 characters that
			// straddle two 4096-byte reads intact.
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static boolean readSdDebug() {
		try {
			// A thrown exception also yields false.
			return new File(Environment.getExternalStorageDirectory(), SD_DEBUG_FILE).exists();
		} catch (Exception e) {
			return false;
		}
	}
}
