/*
 * Reads bundled assets as text, names the app's download and skin folders, and copies or deletes
 * files. readFile and copyFile both use one buffered stream loop. Folder paths come from
 * StoragePathHelper or the app's files directory and end with a slash, so callers can append a
 * file name directly.
 */
package com.zalrevio.tools;

import android.content.Context;

import com.zalrevio.widget.WidgetConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bundled text assets, the app's folders, and file copies and deletes.
 */
public class FileUtils {

	/** the asset's text (UTF-8), or null when it cannot be read */
	public static String readFile(String assetName, Context context) {
		try (InputStream in = context.getAssets().open(assetName)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			return out.toString("UTF-8");
		} catch (IOException e) {
			LogUtil.w("FileUtils", "asset " + assetName + ": " + e);
			return null;
		}
	}

	public static String readText(String assetName, Context context) { return readFile(assetName, context); }

	/**
	 * Copies until end of stream in 8 KB chunks; neither stream is closed, so the caller keeps
	 * ownership of both.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
	}

	public static void copyFile(File from, File to) {
		// Both streams close on every path; a failure is logged and not thrown to the caller.
		try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
			copy(in, out);
		} catch (IOException e) {
			LogUtil.w("FileUtils", "copy " + from + ": " + e);
		}
	}

	/** deletes a file, or a folder with all it holds */
	public static void deleteDirs(File file) {
		// listFiles gives null for a plain file, so the recursion stops there; children go first
		// because a folder can only be deleted once it is empty.
		File[] children = file == null ? null : file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDirs(child);
			}
		}
		if (file != null) {
			file.delete();
		}
	}

	public static void deleteFile(File file) { deleteDirs(file); }

	/** creates the download and skin folders */
	public static void ensureDirs(Context context) {
		new File(getDownloadDir(context)).mkdirs();
		new File(context.getFilesDir(), "skin").mkdirs();
	}

	/** where downloaded apps go; ends with "/" */
	public static String getDownloadDir(Context context) {
		return StoragePathHelper.getStorageDirPath(context) + "/weather2345/apkdownload/";
	}

	/** the last path segment of url, without query */
	public static String getFileName(String url) {
		// For example, ".../d/app.apk?v=2#top" splits to ".../d/app.apk", giving "app.apk"; a URL
		// ending in "/" gives an empty name.
		String path = url.split("[?#]")[0];
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public static String getFileNameFromUrl(String url) { return getFileName(url); }

	/** the folder of a widget skin (by its theme name) under files/skin, where its renderer reads it (created if missing); ends with "/" */
	public static String getSkinDirPath(Context context, String skin) {
		// A known theme name maps by position to the WidgetConfig key at the same index (second
		// name → CAT_WIDGET_KEY); any other name becomes the folder name itself.
		int i = java.util.Arrays.asList("绿意盎然", "猫的下午", "雅黑时钟", "清新草地", "太空漫步").indexOf(skin);
		File dir = new File(context.getFilesDir(), "skin/" + (i < 0 ? skin : new String[] {WidgetConfig.SKIN_3_KEY,
				WidgetConfig.CAT_WIDGET_KEY, WidgetConfig.BLACK_CLOCK_KEY, WidgetConfig.SKIN_5_KEY, WidgetConfig.SKIN_2_KEY}[i]));
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}

	public static String getSkinDir(Context context, String skin) { return getSkinDirPath(context, skin); }
}
