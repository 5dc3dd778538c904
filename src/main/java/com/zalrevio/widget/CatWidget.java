/*
 * Builds and pushes the cat-skinned home-screen widget from skin images in internal storage and
 * the current weather data. applyVisibility drives it: it loads the decorative skin bitmaps, draws
 * the clock digits and date on API levels below 17, wires click intents, then fills either the
 * empty state or the weather views into the inherited remoteViews. That view tree is then nested
 * into a fresh widget_1 parent and sent to the WeatherWidget provider. Text colors switch between
 * textColor and highlightColor through the bindData and updateViews overrides.
 */
package com.zalrevio.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.zalrevio.R;
import com.zalrevio.bean.AreaWeatherInfo;
import com.zalrevio.bean.DomesticCity;
import com.zalrevio.bean.OneDayWeather;
import com.zalrevio.data.DomesticCityDbUtil;
import com.zalrevio.tools.ChineseTimeFormatter;
import com.zalrevio.tools.SystemUtils;

import java.io.File;
import java.util.Calendar;

public class CatWidget extends BaseWidget {

	public CatWidget(Context context, AreaWeatherInfo weatherinfo,
			int widgetType) {
		super(context, weatherinfo, widgetType);
	}

	/**
	 * Splits the 24-hour time into four digits and shows each as a skin image; at 14:07 the digits
	 * 1, 4, 0, 7 load cat_1.png, cat_4.png, cat_0.png and cat_7.png. The third and fourth views
	 * receive the minute digits.
	 */
	private void updateClock() {
		Calendar cal = Calendar.getInstance();
		int h = cal.get(Calendar.HOUR_OF_DAY);

		int m = cal.get(Calendar.MINUTE);

		// HOUR_OF_DAY runs 0 to 23, so the first hour digit is 0, 1 or 2, and the first minute
		// digit is 0 to 5.
		int h1 = h / 10;
		int h2 = h % 10;
		int m1 = m / 10;
		int m2 = m % 10;

		Bitmap b1 = loadDigitBitmap(h1);
		Bitmap b2 = loadDigitBitmap(h2);
		Bitmap b3 = loadDigitBitmap(m1);
		Bitmap b4 = loadDigitBitmap(m2);

		// A missing digit file yields null, and the view then keeps whatever image it already
		// held.
		if (null != b1 && !b1.isRecycled()) {
			remoteViews.setImageViewBitmap(R.id.cat_hour1, b1);
		}

		if (null != b2 && !b2.isRecycled()) {
			remoteViews.setImageViewBitmap(R.id.cat_hour2, b2);
		}

		if (null != b3 && !b3.isRecycled()) {
			remoteViews.setImageViewBitmap(R.id.cat_hour3, b3);
		}

		if (null != b4 && !b4.isRecycled()) {
			remoteViews.setImageViewBitmap(R.id.cat_hour4, b4);
		}
	}

	/**
	 * Returns null when the digit file is absent; decodeFile can still return null for a file it
	 * cannot decode.
	 */
	private Bitmap loadDigitBitmap(int digit) {
		String fn = getSkinDir() + "/cat_" + digit + ".png";
		File hourF = new File(fn);
		if (hourF.exists()) {
			return BitmapFactory.decodeFile(fn);
		}
		return null;
	}

	private void updateDate() {
		String date = ChineseTimeFormatter.getDateWithWeekday().toString();
		remoteViews.setTextViewText(R.id.cat_date, date);
	}

	/**
	 * Used when there is no weather info: the city name comes from the local city database if
	 * areaId is set, the icon is transparent, the label reads "no data yet", and temperature and
	 * condition are blanked.
	 */
	private void showEmptyState() {
		bindData();
		if (!TextUtils.isEmpty(areaId)) {
			DomesticCity city = DomesticCityDbUtil.getCityByAreaId(context,
					areaId);
			String cn = "";
			// An areaId not found in the database leaves the city label empty rather than failing.
			if (city == null) {
				cn = "";
			} else {
				cn = city.getAreaName();
			}
			cn = translateText(cn);
			remoteViews.setTextViewText(R.id.cat_widget_city, cn);
		} else {
			remoteViews.setTextViewText(R.id.cat_widget_city, "");
		}
		remoteViews.setImageViewResource(R.id.cat_icon, R.drawable.transpanent);
		remoteViews.setTextViewText(R.id.cat_loading, "暂无数据");
		remoteViews.setViewVisibility(R.id.cat_loading, View.VISIBLE);
		remoteViews.setTextViewText(R.id.cat_weather_text, "");
		remoteViews.setTextViewText(R.id.cat_temp, "");
	}

	/**
	 * Needs a non-null weatherInfo; applyVisibility calls it only in that case.
	 */
	private void updateWeatherViews() {
		remoteViews.setViewVisibility(R.id.cat_loading, View.GONE);

		/* 区域 */
		String cityName = weatherInfo.getCityName();
		// Falls back to looking the name up by city id when the weather data carries none.
		if (TextUtils.isEmpty(cityName)) {
			DomesticCity city = DomesticCityDbUtil.getCityByAreaId(context,
					weatherInfo.getCityId());
			if (null == city) {
				cityName = "";
			} else {
				cityName = city.getAreaName();
			}
		}
		cityName = translateText(cityName);
		remoteViews.setTextViewText(R.id.cat_widget_city, "" + cityName);

		OneDayWeather today = getTodayWeather(weatherInfo);
		// With no entry for today, highlight colors are applied, the labels ask for a refresh and
		// report expired data, and the not-available icon is shown.
		if (today == null) {
			updateViews();
			remoteViews.setTextViewText(R.id.cat_temp, "请刷新");
			remoteViews.setTextViewText(R.id.cat_weather_text, "数据过期");
			remoteViews.setTextViewText(R.id.cat_loading, "");
			remoteViews.setViewVisibility(R.id.cat_loading, View.GONE);
			remoteViews.setImageViewResource(R.id.cat_icon, R.drawable.na_weather);

		} else {
			// Resets to normal colors, so a widget that was showing the expired state loses its
			// highlight.
			bindData();
			String weatherText = getWeatherText(weatherInfo);
			if (TextUtils.isEmpty(weatherText)) {
				remoteViews.setTextViewText(R.id.cat_weather_text, "");
			} else {
				remoteViews.setTextViewText(R.id.cat_weather_text, weatherText);
			}

			String temperatureText = getTemperatureText(today);
			if (!TextUtils.isEmpty(temperatureText)) {
				remoteViews.setTextViewText(R.id.cat_temp, temperatureText);
			} else {
				remoteViews.setTextViewText(R.id.cat_temp, "");
			}

			remoteViews.setTextViewText(R.id.cat_loading, "");

			int iconId = getWeatherIconId(weatherInfo);
			// Any exception from setting the icon is logged and swallowed so the rest of the
			// update still goes out.
			try {
				remoteViews.setImageViewResource(R.id.cat_icon, iconId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each intent getter may return null, and that view is then left without a click handler.
	 */
	private void bindClickIntents() {
		PendingIntent mainIntent = getMainIntent(1);
		if (null != mainIntent) {
			remoteViews.setOnClickPendingIntent(R.id.cat_land_bg, mainIntent);
		}

		PendingIntent timeClickIntent = getTimeIntent(1);
		if (timeClickIntent != null) {
			remoteViews
					.setOnClickPendingIntent(R.id.cat_white_1, timeClickIntent);
			remoteViews.setOnClickPendingIntent(R.id.cat_white_bg_2,
					timeClickIntent);
		}

		PendingIntent dateIntent = getDateIntent(1);
		if (dateIntent != null) {
			remoteViews.setOnClickPendingIntent(R.id.cat_date, dateIntent);
		}

		PendingIntent cityChangeIntent = getCityChangeIntent(1);
		if (cityChangeIntent != null) {
			remoteViews.setOnClickPendingIntent(R.id.cat_widget_city,
					cityChangeIntent);
		}

		PendingIntent refreshIntent = getRefreshIntent(1);
		if (refreshIntent != null) {
			remoteViews.setOnClickPendingIntent(R.id.cat_refresh, refreshIntent);
		}
	}

	/**
	 * Returns false on every path; with no areaId nothing is drawn or pushed.
	 */
	@Override
	public boolean applyVisibility(boolean isNetError) {
		if (TextUtils.isEmpty(areaId)) {
			return false;
		}
		if (null == weatherInfo) {
		}

		loadSkinBitmaps();

		// Clock digit images and date text are set here only below API 17.
		if (Build.VERSION.SDK_INT < 17) {
			updateClock();
			updateDate();
		}

		bindClickIntents();

		// The refreshing indicator is visible exactly when the passed flag is true.
		showRefreshing(isNetError);

		if (null == weatherInfo) {
			showEmptyState();
		} else {
			updateWeatherViews();
		}

		// The parent is rebuilt on each call and its three containers emptied before this widget's
		// views are added, so bg_ct holds only one copy.
		RemoteViews parent = new RemoteViews(context.getPackageName(),
				R.layout.widget_1);

		// 先移除所有的view，然后添加背景view
		parent.removeAllViews(R.id.ct_ct);
		parent.removeAllViews(R.id.anim_ct);
		parent.removeAllViews(R.id.bg_ct);
		parent.addView(R.id.bg_ct, remoteViews);

		// Addresses the provider component rather than a single widget id, so the views go to
		// every instance of WeatherWidget.
		ComponentName componentName = new ComponentName(context,
				WeatherWidget.class);
		AppWidgetManager.getInstance(context).updateAppWidget(componentName,
				parent);

		return false;
	}

	private void showRefreshing(boolean isRefreshing) {
		if (!isRefreshing) {
			remoteViews.setViewVisibility(R.id.cat_refreshing, View.GONE);
		} else {
			remoteViews.setViewVisibility(R.id.cat_refreshing, View.VISIBLE);
		}
	}

	/**
	 * Decodes the five fixed skin images and sets each one that decoded; absent files leave their
	 * views unchanged.
	 */
	private void loadSkinBitmaps() {
		Bitmap b1, b2, b3, b4, b5;

		BitmapFactory.Options op = new BitmapFactory.Options();

		// 小屏幕时按一半尺寸解码
		if (SystemUtils.getScreenWidth(context) <= 480) {
			// A sample size of 2 halves width and height, so a 200×100 image decodes to 100×50, a
			// quarter of the pixels, on screens 480 pixels wide or less.
			op.inSampleSize = 2;
			b1 = BitmapFactory.decodeFile(getSkinDir() + "/cat_refresh.png", op);
			b2 = BitmapFactory.decodeFile(getSkinDir() + "/cat_white_bg.png",
					op);
			b3 = BitmapFactory
					.decodeFile(getSkinDir() + "/cat_left_cat.png", op);
			b4 = BitmapFactory
					.decodeFile(getSkinDir() + "/cat_wood_bg.png", op);
			b5 = BitmapFactory
					.decodeFile(getSkinDir() + "/cat_land_bg.png", op);
		} else {
			b1 = BitmapFactory.decodeFile(getSkinDir() + "/cat_refresh.png");
			b2 = BitmapFactory.decodeFile(getSkinDir() + "/cat_white_bg.png");
			b3 = BitmapFactory.decodeFile(getSkinDir() + "/cat_left_cat.png");
			b4 = BitmapFactory.decodeFile(getSkinDir() + "/cat_wood_bg.png");
			b5 = BitmapFactory.decodeFile(getSkinDir() + "/cat_land_bg.png");
		}
		if (null != b3 && !b3.isRecycled()) {
			remoteViews.setImageViewBitmap(R.id.cat_left_cat, b3);
		}

		if (null != b4 && !b4.isRecycled()) {
			remoteViews.setImageViewBitmap(R.id.cat_mid_wood, b4);
		}

		if (null != b5 && !b5.isRecycled()) {
			remoteViews.setImageViewBitmap(R.id.cat_land_bg, b5);
		}

		// One white background bitmap fills both white panels.
		if (null != b2 && !b2.isRecycled()) {
			remoteViews.setImageViewBitmap(R.id.cat_white_bg_1, b2);
			remoteViews.setImageViewBitmap(R.id.cat_white_bg_2, b2);
		}

		if (null != b1 && !b1.isRecycled()) {
			remoteViews.setImageViewBitmap(R.id.cat_refresh, b1);
		}

	}

	/**
	 * Skin files live under the app's private files directory in skin/widget_cat.
	 */
	private String getSkinDir() {
		String path = context.getFilesDir().getAbsolutePath()
				+ "/skin/widget_cat";
		return path;
	}

	/**
	 * Highlight colors mark the expired-data state.
	 */
	@Override
	protected void updateViews() {
		remoteViews.setTextColor(R.id.cat_temp, highlightColor);
		remoteViews.setTextColor(R.id.cat_weather_text, highlightColor);
	}

	/**
	 * Regular text colors for normal weather display.
	 */
	@Override
	protected void bindData() {
		remoteViews.setTextColor(R.id.cat_temp, textColor);
		remoteViews.setTextColor(R.id.cat_weather_text, textColor);
	}
}
