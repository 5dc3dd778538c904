/*
 * Answers screen, view and system dimension queries, maps an AQI value to its background drawable,
 * opens URLs in WebViewActivity, and runs file downloads off the main thread. Several public names
 * are aliases of one implementation, so changing it changes all of them. downloadFile is the only
 * asynchronous path: it builds the target from the download folder and the URL's file name, hands
 * the transfer to the thread pool, and posts the outcome through a main-looper Handler.
 */
package com.zalrevio.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.zalrevio.R;
import com.zalrevio.activity.WebViewActivity;
import com.zalrevio.bean.Advertisement;
import com.zalrevio.http.HttpUtil;

import java.io.File;

/**
 * Screen and view sizes (the int argument picks 0 = width, 1 = height), AQI backgrounds, and
 * opening pages or files from the web.
 */
public class ScreenUtils {

	/**
	 * The array is ordered by level and indexed by level − 1, so CommonUtils.getAqiLevel must
	 * return 1 to 6 or the lookup throws.
	 */
	private static final int[] AQI_BACKGROUNDS = {R.drawable.bg_aqi_best, R.drawable.bg_aqi_good,
			R.drawable.bg_aqi_light, R.drawable.bg_aqi_moderate, R.drawable.bg_aqi_heavy, R.drawable.bg_aqi_severe};

	/** Progress of a download or a load; each implementer overrides the events it needs. */
	public interface ResultListener {
		default void onStart() {}
		default void onProgress() {}
		default void onComplete() {}
		default void onLoaded() {}
		default void onEmpty() {}
		default void onError() {}
	}

	public static int getScreenDimension(Context context, int which) {
		// Any value other than 0 gives the height, so getScreenWidth(context, 1) returns the
		// height.
		return which == 0 ? SystemUtils.getScreenWidth(context) : SystemUtils.getScreenHeight(context);
	}

	public static int getScreenWidth(Context context, int which) { return getScreenDimension(context, which); }

	public static int getScreenHeight(Context context, int which) { return getScreenDimension(context, which); }

	public static int getScreenSize(Context context, int which) { return getScreenDimension(context, which); }

	public static int getWidth(Context context, int which) { return getScreenDimension(context, which); }

	/** a size of the system's own dimension resource, e.g. "status_bar_height"; 0 when there is none */
	public static int getDimension(Context context, String name) {
		// The name is resolved in the "android" package at run time, so the value follows the
		// device's own framework resources.
		int id = context.getResources().getIdentifier(name, "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** the size the view wants when unconstrained */
	public static int getViewHeight(View view, int which) {
		// This overwrites the view's current measured size until its next measure pass.
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		return which == 0 ? view.getMeasuredWidth() : view.getMeasuredHeight();
	}

	public static int getViewWidth(View view, int which) { return getViewHeight(view, which); }

	/** background drawable of the AQI level */
	public static int aqiBackgroundRes(int aqi) {
		// For example, level 3 → index 2 → bg_aqi_light.
		return AQI_BACKGROUNDS[CommonUtils.getAqiLevel(aqi) - 1];
	}

	public static int aqiTopBgRes(int aqi) { return aqiBackgroundRes(aqi); }

	public static int aqiColorHex(int aqi) { return aqiBackgroundRes(aqi); }

	/** opens url in the app's web page screen */
	public static void openUrl(Context context, String url, String title) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra(WebViewActivity.WEB_VIEW_DATA_URL, url);
		intent.putExtra(WebViewActivity.WEB_VIEW_DATA_TITLE, title);
		// A non-activity context has no task to join, so the new-task flag is needed to start the
		// screen.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** the calendar page the advertisement links to */
	public static void openCalendarPage(Activity activity, Advertisement ad) {
		openUrl(activity, ad.wnl_link, ad.wnl_title);
	}

	/**
	 * Downloads url into the download folder in the background. The listener hears onStart, then
	 * onComplete and onLoaded, or onError, on the main thread.
	 */
	public static void downloadFile(Context context, final String url, String title, final ResultListener listener) {
		// For example, a url ending ".../app.apk?v=2" is saved as the download folder plus
		// "app.apk".
		final File file = new File(FileUtils.getDownloadDir(context) + FileUtils.getFileName(url));
		// Bound to the main looper, so this method may be called from any thread.
		final Handler main = new Handler(Looper.getMainLooper());
		LogUtil.d("ScreenUtils", "download " + title + ": " + url);
		// onStart runs synchronously on the calling thread before any background work; only the
		// outcome is posted to the main thread.
		listener.onStart();
		ThreadPoolUtil.execute(new Runnable() {
			@Override
			public void run() {
				final boolean ok = HttpUtil.download(url, file);
				main.post(new Runnable() {
					@Override
					public void run() {
						if (ok) {
							listener.onComplete();
							listener.onLoaded();
						} else {
							listener.onError();
						}
					}
				});
			}
		});
	}
}
