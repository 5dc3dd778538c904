/*
 * Static helpers for package checks, app launching, MIUI detection and lenient JSON reads. MIUI
 * detection asks PreferenceHelper for the version name first. It falls back to running getprop and
 * writes the result back under the same key, including the "NULL" sentinel when nothing is found.
 * isMiui, isMiuiV5 and isMiuiV6 all compare that name, so they share one lookup path. The opt
 * helpers turn a JSONException into a fixed fallback of null, -1 or false, so callers can't tell a
 * missing key from a stored -1 or false.
 */
package com.zalrevio.callback;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zalrevio.bean.Advertisement;
import com.zalrevio.tools.PreferenceHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemUtils {

	public static final String MIUI_VERSION_NAME_PROP = "ro.miui.ui.version.name";
	public static final String MIUI_VERSION_CODE_PROP = "ro.miui.ui.version.code";

	/**
	 * 判断手机上是否安装特定包名的包
	 */
	public static boolean isPackageInstalled(Context context,
			String packageName) {
		// Scans the whole installed list linearly; a null packageName never matches, so it returns
		// false.
		List<PackageInfo> packageInfos = context.getPackageManager()
				.getInstalledPackages(0);
		if (packageInfos != null) {
			for (int i = 0; i < packageInfos.size(); i++) {
				String name = packageInfos.get(i).packageName;
				if (!TextUtils.isEmpty(name) && name.equals(packageName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 启动指定包名的app
	 */
	public static void launchApp(Context context, String packageName) {
		final PackageManager packageManager = context.getPackageManager();
		// The launch intent is null when the package is not installed or has no launcher activity,
		// and then nothing happens; NEW_TASK lets a non-Activity context start it.
		Intent intent = packageManager.getLaunchIntentForPackage(packageName);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * 通过getprop读取系统属性，读取失败或为空时返回默认值
	 */
	public static String getSystemProperty(String property, String defaultValue) {
		BufferedReader reader = null;
		String value = null;
		try {
			// Only the first line of the command's output is read; empty output makes readLine
			// return null, and that or an IOException yields defaultValue.
			Process p = Runtime.getRuntime().exec("getprop " + property);
			reader = new BufferedReader(
					new InputStreamReader(p.getInputStream()), 1024);
			value = reader.readLine();
		} catch (IOException e) {
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return !TextUtils.isEmpty(value) ? value : defaultValue;
	}

	/**
	 * 获取MIUI的版本名称
	 */
	public static String getMiuiVersionName(Context context) {
		String versionName = null;
		// With a null context the preference cache is skipped both for reading and for writing, so
		// every call runs getprop.
		if (context != null) {
			versionName = PreferenceHelper.getInstance(context).getString(
					MIUI_VERSION_NAME_PROP);
		}
		if (TextUtils.isEmpty(versionName)) {
			versionName = getSystemProperty(MIUI_VERSION_NAME_PROP, "NULL");
			if (context != null) {
				PreferenceHelper.getInstance(context).putString2(MIUI_VERSION_NAME_PROP,
						versionName);
			}
		}
		// The result is never null or empty, which the isMiui checks rely on when they call
		// equalsIgnoreCase on it.
		return TextUtils.isEmpty(versionName) ? "NULL" : versionName;
	}

	public static boolean isMiui(Context context) {

		// Any value other than the sentinel counts, so a name such as "V6" gives true here as well
		// as in isMiuiV6.
		return !getMiuiVersionName(context).equalsIgnoreCase("NULL");
	}

	public static boolean isMiuiV5(Context context) {
		return getMiuiVersionName(context).equalsIgnoreCase("V5");
	}

	public static boolean isMiuiV6(Context context) {
		return getMiuiVersionName(context).equalsIgnoreCase("V6");
	}
	
	// /////工具类////
	public static JSONObject optJsonObject(JSONObject obj, String name) {
		try {
			return obj.getJSONObject(name);
		} catch (JSONException e) {
		}
		return null;
	}

	public static JSONObject getJsonObjectAt(JSONArray array, int index) {
		try {
			return array.getJSONObject(index);
		} catch (JSONException e) {
		}
		return null;
	}

	public static JSONArray optJsonArray(JSONObject obj, String name) {
		try {
			return obj.getJSONArray(name);
		} catch (JSONException e) {
		}
		return null;
	}

	public static String optString(JSONObject obj, String name) {
		try {
			return obj.getString(name);
		} catch (JSONException e) {
		}
		return null;
	}

	public static int optInt(JSONObject obj, String name) {
		try {
			return obj.getInt(name);
		} catch (JSONException e) {
		}
		// -1 is returned both for a missing or non-numeric key and for a real value of -1.
		return -1;
	}

	public static boolean optBoolean(JSONObject obj, String name) {
		try {
			return obj.getBoolean(name);
		} catch (JSONException e) {
		}
		return false;
	}

	/**
	 * 判断wnl_status是否为1
	 */
	public static boolean isWnlStatusOn(Advertisement advert) {

		// A non-numeric wnl_status such as "abc" makes Integer.valueOf throw
		// NumberFormatException, and a null advert throws NullPointerException.
		return !TextUtils.isEmpty(advert.wnl_status)
				&& Integer.valueOf(advert.wnl_status) == 1;
	}
	
	/**
	 * 大小格式转换
	 */
	public static String formatSize(long size) {

		// Division truncates, e.g. 1536 gives "1KB" and 2.5 MiB gives "2MB"; negative sizes fall
		// into the "B" case.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return size / 1024 + "KB";
		}

		return size / 1024 / 1024 + "MB";
	}

}
