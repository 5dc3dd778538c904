/*
 * Sends ad tracking URLs, either on the calling thread or by queuing a task on the shared pool.
 * The async variants skip null or empty lists before queuing. The sync ones try every URL, skip
 * empty entries, and return true if at least one HttpUtil.reportUrl call succeeded, so a partial
 * failure still counts as success.
 */
package com.zalrevio.advertise.ifly;

import android.content.Context;
import android.text.TextUtils;

import com.zalrevio.http.HttpUtil;
import com.zalrevio.tools.ThreadPoolUtil;

import java.util.List;

public class IflyAdTracker {

	/**
	 * 上报数据
	 *
	 * @return 返回上报是否成功, true代表上报成功
	 */
	public static boolean reportUrls(Context context, List<String> urls) {
		// 上报是否成功
		boolean isSuccess = false;
		if (urls != null && !urls.isEmpty()) {
			for (int i = 0; i < urls.size(); i++) {
				String reportUrl = urls.get(i);
				if (!TextUtils.isEmpty(reportUrl)) {
					boolean report = HttpUtil.reportUrl(context, reportUrl);
					if (report) {
						isSuccess = true;
					}
				}
			}
		}
		return isSuccess;
	}

	/**
	 * 上报点击
	 */
	public static boolean reportClickUrls(Context context, List<String> urls, float downX, float downY, float upX, float upY) {
		// 上报是否成功 只要有一个成功 就是成功
		boolean isSuccess = false;
		if (urls != null && !urls.isEmpty()) {
			for (int i = 0; i < urls.size(); i++) {
				String reportUrl = urls.get(i);
				// Placeholders are filled before the emptiness check; a null or empty entry
				// becomes null and is skipped.
				reportUrl = replaceClickCoords(reportUrl, downX, downY, upX, upY);
				if (!TextUtils.isEmpty(reportUrl)) {
					boolean report = HttpUtil.reportUrl(context, reportUrl);
					if (report) {
						isSuccess = true;
					}
				}
			}
		}
		return isSuccess;
	}

	/**
	 * 替换点击坐标
	 */
	private static String replaceClickCoords(String origUrl, float downX, float downY, float upX, float upY) {
		if (TextUtils.isEmpty(origUrl)) {
			return null;
		}
		// Each token is replaced wherever it occurs with the float's String.valueOf form. For
		// example, downX 120.5 gives "120.5" and a whole 300f gives "300.0". URLs without the
		// tokens pass through unchanged.
		String targetUrl = origUrl.replace("IT_CLK_PNT_DOWN_X", String.valueOf(downX)).replace("IT_CLK_PNT_DOWN_Y", String.valueOf(downY))
				.replace("IT_CLK_PNT_UP_X", String.valueOf(upX)).replace("IT_CLK_PNT_UP_Y", String.valueOf(upY));
		return targetUrl;
	}

	public static void reportUrlsAsync(Context context, List<String> urls) {
		if (urls != null && !urls.isEmpty()) {
			ThreadPoolUtil.execute(new UrlReportTask(context, urls));
		}
	}

	public static void reportExposureAsync(Context context, List<String> urls, int position, String source, String scene) {
		if (urls != null && !urls.isEmpty()) {
			ThreadPoolUtil.execute(new ExposureTask(context, urls, scene, source, position));
		}
	}

	public static void reportClickUrlsAsync(Context context, List<String> urls, float downX, float downY, float upX, float upY) {
		if (urls != null && !urls.isEmpty()) {
			ThreadPoolUtil.execute(new ClickReportTask(context, urls, downX, downY, upX, upY));
		}
	}
}
