/*
 * Stores each logged-in account as a UTF-8 text file under gfgame/users in the app's files
 * directory, converting through UserData's String constructor and toString. Listing orders the
 * files by modification time and saving stamps that time, so the most recently saved account comes
 * first. Only getAllUserData sets USER_DATA_PATH, so it must run before anything reads that field.
 */
package com.obvivan.framework.updateplugin.utils;

import android.content.Context;

import com.obvivan.framework.util.BaseData;
import com.obvivan.framework.util.GfLogUtil;
import com.obvivan.framework.util.UserData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The accounts logged in on this device, one file each under USER_DATA_PATH.
 */
public class AppUtil {

	/** Set by the first getAllUserData call: the folder of the saved accounts. */
	public static String USER_DATA_PATH;

	/**
	 * The saved accounts, the most recently saved first.
	 */
	public static ArrayList<UserData> getAllUserData(Context context) {
		ArrayList<UserData> users = new ArrayList<>();
		File dir = new File(context.getFilesDir(), "gfgame/users");
		dir.mkdirs();
		USER_DATA_PATH = dir.getPath();
		// listFiles gives null when the directory could not be made or read, which yields an empty
		// list.
		File[] files = dir.listFiles();
		if (files == null) {
			return users;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		for (File file : files) {
			// Each file is read whole in one read call. A file that fails is logged and skipped,
			// so the other accounts still load.
			try (FileInputStream in = new FileInputStream(file)) {
				byte[] bytes = new byte[(int) file.length()];
				int read = in.read(bytes);
				users.add(new UserData(new String(bytes, 0, Math.max(read, 0), StandardCharsets.UTF_8)));
			} catch (Exception e) {
				GfLogUtil.e("getAllUserData: " + e);
			}
		}
		return users;
	}

	public static void saveDatatoFile(UserData data) {
		if (data.getPath() == null) {
			return;
		}
		File file = new File(data.getPath());
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			GfLogUtil.e("saveDatatoFile: " + e);
		}
		// Stamped after the stream closes, which puts this account first in the next
		// getAllUserData.
		file.setLastModified(System.currentTimeMillis());
	}

	public static void deleteDataFile(BaseData data) {
		if (data.getPath() != null) {
			new File(data.getPath()).delete();
		}
	}
}
