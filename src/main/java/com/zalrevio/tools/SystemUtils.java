/*
 * Collects device checks keyed on Build.MODEL and Build.MANUFACTURER, display metrics, JSON
 * forwarders to the inherited lenient readers, AQI colour and text helpers built on CommonUtils,
 * and small conversions. The AQI helpers parse their string argument with
 * DensityUtils.parseIntOrDefault, so text that is not a number is treated as AQI 0. toPinyin is
 * the only stateful member: it shares one lazily built Transliterator and is synchronized around
 * it.
 */
package com.zalrevio.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.icu.text.Transliterator;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.zalrevio.bean.AqiRecommend;

import org.json.JSONObject;

import java.util.Locale;

/**
 * Device, screen, JSON and AQI helpers. The MIUI checks, package helpers and lenient JSON readers
 * are those of callback.SystemUtils, inherited.
 */
public class SystemUtils extends com.zalrevio.callback.SystemUtils {

	/**
	 * Built on first use by toPinyin, reused afterwards, and guarded by that method's lock.
	 */
	private static Transliterator hanToLatin;

	// ---- device ----

	private static boolean isModel(String model) {
		// An exact match that ignores case, so a model string with an extra suffix does not match.
		return model.equalsIgnoreCase(Build.MODEL);
	}

	public static boolean isXiaomi(Context context) {
		return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static boolean isLenovoA788t() { return isModel("Lenovo A788t"); }

	public static boolean isLenovoA208t() { return isModel("Lenovo A208t"); }

	public static boolean isCoolpad5210A() { return isModel("Coolpad 5210A"); }

	public static boolean isKTouchT619() { return isModel("K-Touch T619"); }

	public static boolean isM351() { return isModel("M351"); }

	public static boolean isR7007() { return isModel("R7007"); }

	public static boolean isRedmiNote3() { return isModel("Redmi Note 3"); }

	/** Samsung Galaxy Note models (SM-N…) */
	public static boolean isSamsungNoteN() {
		// Locale.US keeps upper-casing independent of the device language.
		return Build.MODEL != null && Build.MODEL.toUpperCase(Locale.US).startsWith("SM-N");
	}

	/** the models whose particle animation runs at a lower frame rate */
	public static boolean isSpecialModel() {
		return isM351() || isR7007();
	}

	/** the device maker's word for a home-screen widget */
	public static String deviceCategory() {
		String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.US);
		// A maker containing "huawei" or "honor" gets the second word; any other maker gets the
		// third.
		if (maker.contains("xiaomi")) return "小部件";
		return maker.contains("huawei") || maker.contains("honor") ? "窗口小工具" : "小组件";
	}

	public static String getWidgetLabel() { return deviceCategory(); }

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	// ---- screen ----

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	public static int getScreenWidth(Context context) {
		return getDisplayMetrics(context).widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return getDisplayMetrics(context).heightPixels;
	}

	public static int getNavigationBarHeight(Activity activity) { return StatusBarUtils.getNavigationBarHeight(activity); }

	public static boolean hasNavigationBar(Activity activity) { return StatusBarUtils.hasNavigationBar(activity); }

	/** stops a running fling where it is */
	public static void stopFling(AbsListView listView) {
		// A zero-distance smooth scroll replaces the running fling, which stops the list in place.
		listView.smoothScrollBy(0, 0);
	}

	// ---- json ----

	public static JSONObject getJSONObject(JSONObject obj, String name) { return optJsonObject(obj, name); }

	public static String getString(JSONObject obj, String name) { return optString(obj, name); }

	// ---- aqi ----

	public static String aqiAirQualityText(int aqi) { return CommonUtils.getAqiDescription(aqi); }

	public static int aqiColorValue(int aqi) {
		// getAqiColor must yield a string Color.parseColor accepts, such as "#rrggbb";
		// aqiLevelHtml puts the same string into its font tag.
		return android.graphics.Color.parseColor(CommonUtils.getAqiColor(aqi));
	}

	public static int aqiColorValueOf(String aqi) { return aqiColorValue(DensityUtils.parseIntOrDefault(aqi, 0)); }

	/** the level name in the level's colour, as HTML */
	public static String aqiLevelHtml(String aqi, boolean shortText) {
		int value = DensityUtils.parseIntOrDefault(aqi, 0);
		String text = shortText ? CommonUtils.getAqiLabel(value) : CommonUtils.getAqiDescription(value);
		// For example, colour C and text T give "<font color='C'>T</font>".
		return "<font color='" + CommonUtils.getAqiColor(value) + "'>" + text + "</font>";
	}

	/** gives the view a rounded background of the level's colour and returns the level name */
	public static String applyAqiLevelBackground(Context context, TextView view, String aqi, boolean shortText) {
		int value = DensityUtils.parseIntOrDefault(aqi, 0);
		GradientDrawable background = new GradientDrawable();
		background.setColor(aqiColorValue(value));
		// 2 dp is converted to pixels so the rounding looks the same at every density.
		background.setCornerRadius(DensityUtils.dpToPx(context, 2));
		view.setBackgroundDrawable(background);
		return shortText ? CommonUtils.getAqiLabel(value) : CommonUtils.getAqiDescription(value);
	}

	/**
	 * Shows the server's advice for the air quality under the AQI; a tap opens its page when it has
	 * one. Without advice, or without an AQI value, the view is hidden.
	 */
	public static void bindRecommend(final Context context, final AqiRecommend recommend, TextView view, String aqi) {
		if (view == null) return;
		// Text that is not a number parses as 0, so it hides the view just like a missing AQI.
		if (recommend == null || TextUtils.isEmpty(recommend.recommond) || DensityUtils.parseIntOrDefault(aqi, 0) <= 0) {
			view.setVisibility(View.GONE);
			return;
		}
		view.setText(recommend.recommond);
		view.setVisibility(View.VISIBLE);
		if (TextUtils.isEmpty(recommend.url)) {
			// These are cleared explicitly so a reused view loses the tap handler of an earlier
			// recommendation.
			view.setOnClickListener(null);
			view.setClickable(false);
			return;
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScreenUtils.openUrl(context, recommend.url, "空气质量");
			}
		});
	}

	public static void setAqiRecommendTip(Context context, AqiRecommend recommend, TextView view, String aqi) {
		bindRecommend(context, recommend, view, aqi);
	}

	// ---- misc ----

	/** "t_123" / "t1_123" → "123"; an id without prefix is returned as is */
	public static String extractValueAfterPrefix(String areaId) {
		// indexOf gives -1 without an underscore, so substring(0) returns the whole id; only the
		// first underscore splits, for example "a_b_1" → "b_1".
		return areaId == null ? null : areaId.substring(areaId.indexOf('_') + 1);
	}

	/** pinyin of a Chinese character, e.g. '中' → "zhong"; other characters come back as they are */
	public static synchronized String toPinyin(char c) {
		if (hanToLatin == null) {
			// The compound rule first writes Han as Latin with tone marks, then folds that to
			// plain ASCII, for example "zhōng" → "zhong".
			hanToLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
		}
		return hanToLatin.transliterate(String.valueOf(c));
	}

	public static CharSequence formatTime(long ms, String pattern) { return DateFormatUtil.formatMillis(ms, pattern); }
}
