/*
 * Chooses the base folder for the app's files, falling back to internal storage when external
 * storage gives none. It also supplies a plugin cache folder and forwards free-space queries to
 * SystemInfo.
 */
package com.zalrevio.tools;

import android.content.Context;

import com.iflytek.update.sysinfo.SystemInfo;

import java.io.File;

/**
 * Where the app keeps its files: the app's folder on external storage, or internal storage when
 * there is none.
 */
public class StoragePathHelper {

	public static String getStorageDirPath(Context context) {
		// This is null when external storage is unavailable, for example when it is not mounted.
		File dir = context.getExternalFilesDir(null);
		return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
	}

	/** where plugins are unpacked (created if missing) */
	public static String getPluginCacheDir(Context context) {
		File dir = new File(context.getCacheDir(), "plugin");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/** free bytes on the storage holding path */
	public static long getAvailableSize(String path) {
		return SystemInfo.getAvailableStorage(path);
	}
}
