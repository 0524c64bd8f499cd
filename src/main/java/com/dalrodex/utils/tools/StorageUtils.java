/*
 * Resolves a cache directory under external storage's Android/data/<package>/cache path, or falls
 * back to the internal cache directory, and copies one file to another through file channels.
 * getCacheDirectory and getExternalDirectory both build the external path through
 * getExternalCacheDir, which creates the folders and a .nomedia marker when the path is new. Only
 * getCacheDirectory checks write permission and falls back to internal storage.
 */
package com.dalrodex.utils.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.dalrodex.utils.L;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public final class StorageUtils {

	private static final String INDIVIDUAL_DIR_NAME = "app_data";

	private static final String EXTERNAL_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";

	private StorageUtils() {
	}

	/**
	 * Returns application cache directory. Cache directory will be created on SD card
	 * ("/Android/data/[app_package_name]/cache") if card is mounted (and app has appropriate permission),
	 * otherwise on device's file system.
	 * 
	 * @param context
	 *            Application context
	 * @return Cache {@link File directory}.<br />
	 *         <b>NOTE:</b> Can be null in some unpredictable cases (if SD card is unmounted and
	 *         {@link Context#getCacheDir() Context.getCacheDir()} returns null).
	 */
	public static File getCacheDirectory(Context context) {
		File appCacheDir = null;

		String externalStorageState = Environment.getExternalStorageState();

		// Both conditions must hold. If either fails, appCacheDir stays null and the internal
		// cache directory is used below.
		if (Environment.MEDIA_MOUNTED.equals(externalStorageState) && hasExternalStoragePermission(context)) {
			appCacheDir = getExternalCacheDir(context);
			// getExternalCacheDir already creates missing folders, so this mkdirs only matters if
			// the folder disappeared between the two calls.
			if (appCacheDir != null && !appCacheDir.exists()) {
				appCacheDir.mkdirs();
			}
		}

		// Reached when the external path is unusable: storage not mounted, permission missing, or
		// mkdirs failed inside getExternalCacheDir.
		if (appCacheDir == null) {
			appCacheDir = context.getCacheDir();
		}

		if (appCacheDir == null) {
			L.w("Can't define system cache directory! The app should be re-installed.");
		}

		return appCacheDir;
	}

	private static File getExternalCacheDir(Context context) {
		return getExternalCacheDir(context, context.getPackageName());
	}

	private static File getExternalCacheDir(Context context, String pckgName) {

		// Example: for package a.b this builds <external root>/Android/data/a.b/cache.
		File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");

		File appCacheDir = new File(new File(dataDir, pckgName), "cache");

		if (!appCacheDir.exists()) {
			if (!appCacheDir.mkdirs()) {
				L.w("Unable to create external cache directory");
				// Null tells callers the external path is unusable. getCacheDirectory then falls
				// back to internal storage, while getExternalDirectory returns null.
				return null;
			}
			try {
				// The .nomedia marker is attempted only when the folder is newly created; an
				// existing folder is left as is. A failure here is logged and does not change the
				// returned directory.
				new File(appCacheDir, ".nomedia").createNewFile();
			} catch (IOException e) {
				L.i("Can't create \".nomedia\" file in application external cache directory");
			}
		}
		return appCacheDir;
	}

	public static File getExternalDirectory(Context context, String pckgName) {

		File appCacheDir = null;

		String externalStorageState = Environment.getExternalStorageState();
		// Unlike getCacheDirectory, this checks no permission and has no internal fallback, so the
		// result is null whenever storage is not mounted.
		if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
			appCacheDir = getExternalCacheDir(context, pckgName);
			if (appCacheDir != null && !appCacheDir.exists()) {
				appCacheDir.mkdirs();
			}
		}

		if (appCacheDir == null) {
			L.w("Can't define system external directory! The app should be re-installed.");
		}

		return appCacheDir;
	}

	private static final boolean hasExternalStoragePermission(Context context) {
		// True only when WRITE_EXTERNAL_STORAGE is granted to this process or to its current IPC
		// caller.
		return (context.checkCallingOrSelfPermission(EXTERNAL_STORAGE_PERMISSION) == PackageManager.PERMISSION_GRANTED);
	}

	public static void copy(File src, File dst) {
		FileInputStream inStream = null;
		FileOutputStream outStream = null;
		try {
			inStream = new FileInputStream(src);
			outStream = new FileOutputStream(dst);
			FileChannel inChannel = inStream.getChannel();
			FileChannel outChannel = outStream.getChannel();
			// Copies the whole source, from offset 0, into dst, which FileOutputStream has already
			// created or truncated. Any exception is swallowed, so the caller gets no signal when
			// the copy fails.
			inChannel.transferTo(0, inChannel.size(), outChannel);
		} catch (Exception e) {
			// ignoring
		} finally {
			// Each stream is closed in its own try, so a failing close on one stream does not skip
			// the other.
			if (inStream != null)
				try {
					inStream.close();
				} catch (IOException e) {
					// ignoring
				}
			if (outStream != null)
				try {
					outStream.close();
				} catch (IOException e) {
					// ignoring
				}
		}
	}

}
