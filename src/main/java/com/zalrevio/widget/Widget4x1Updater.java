/*
 * Redraws the 4x1 weather widget: applyVisibility fills the base class's remoteViews and pushes
 * the result to the home screen. It sets skin bitmaps, clock and date on older platforms, the
 * loading indicator and click targets, then shows either city and weather or a no-data state.
 * bindData and updateViews pick the normal or highlighted text color for those branches. The
 * filled views are nested into a fresh widget_1 layout and applied to every WeatherWidget
 * instance.
 */
package com.zalrevio.widget;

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
import com.zalrevio.tools.DateFormatUtil;

/**
 * 4x1 桌面小部件
 * 
 */

public class Widget4x1Updater extends BaseWidget {

	public Widget4x1Updater(Context paramContext, AreaWeatherInfo paramWeatherInfo, int paramID) {
		super(paramContext, paramWeatherInfo, paramID);
	}

	@Override
	public boolean applyVisibility(boolean paramBoolean) {
		setupBackground();
		// Clock and date text are written only below API 17; on later versions these views keep
		// whatever the layout itself shows.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			setClock();
			setDate();
		}
		setLoadingVisible(paramBoolean);
		bindClickIntents();

		if (null == weatherInfo) {
			setNoData();
		} else {
			setCityAndWeather();
		}

		// remoteViews is nested into bg_ct of a newly built widget_1 layout; the three containers
		// are emptied first, so bg_ct holds only this view.
		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_1);
		rv.removeAllViews(R.id.ct_ct);
		rv.removeAllViews(R.id.anim_ct);
		rv.removeAllViews(R.id.bg_ct);
		rv.addView(R.id.bg_ct, remoteViews);
		// Updating by ComponentName replaces the views of every WeatherWidget instance, whatever
		// id this updater was built with.
		ComponentName cn = new ComponentName(context, WeatherWidget.class);
		AppWidgetManager.getInstance(context).updateAppWidget(cn, rv);
		return false;
	}

	private void bindClickIntents() {
		this.remoteViews.setOnClickPendingIntent(R.id.feiting_widget_4x1_bt, getMainIntent(1));
		this.remoteViews.setOnClickPendingIntent(R.id.feiting_widget_clock_4x1_bt, getTimeIntent(1));
		this.remoteViews.setOnClickPendingIntent(R.id.feiting_widget_date_4x1_bt, getDateIntent(1));
		this.remoteViews.setOnClickPendingIntent(R.id.feiting_widget_refresh_4x1_bt, getRefreshIntent(1));
		this.remoteViews.setOnClickPendingIntent(R.id.feiting_widget_cityName_4x1_bt, getCityChangeIntent(1));
	}

	/**
	 * The city name falls back to a database lookup by city id when weatherInfo has none, and to
	 * an empty string when that lookup finds nothing.
	 */
	private void setCityAndWeather() {
		String cityName = weatherInfo.getCityName();
		if (TextUtils.isEmpty(cityName)) {
			DomesticCity city = DomesticCityDbUtil.getCityByAreaId(context, weatherInfo.getCityId());
			cityName = city == null ? "" : city.getAreaName();
		}
		cityName = translateText(cityName);
		remoteViews.setTextViewText(R.id.cityName_text_4x1, "" + cityName);
		OneDayWeather w = getTodayWeather(weatherInfo);
		// With no entry for today, the two texts take the highlight color, read "please refresh"
		// and "data expired", and show the unknown-weather icon.
		if (w == null) {
			updateViews();
			remoteViews.setTextViewText(R.id.temp_text_4x1, "请刷新");
			remoteViews.setTextViewText(R.id.weather_text_4x1, "数据过期");

			remoteViews.setImageViewResource(R.id.feiting_weather_icon_4x1, R.drawable.na_weather);
		} else {
			// Fresh data uses the normal text color; empty weather or temperature text clears the
			// view rather than leaving an older value.
			bindData();
			String weather = getWeatherText(weatherInfo);
			if (TextUtils.isEmpty(weather)) {
				remoteViews.setTextViewText(R.id.weather_text_4x1, "");
			} else {
				remoteViews.setTextViewText(R.id.weather_text_4x1, weather);
			}
			String weatherTemp = getTemperatureText(w);
			if (!TextUtils.isEmpty(weatherTemp)) {
				remoteViews.setTextViewText(R.id.temp_text_4x1, weatherTemp);
			} else {
				remoteViews.setTextViewText(R.id.temp_text_4x1, "");
			}
			int weatherIconId = getWeatherIconId(weatherInfo);
			try {
				remoteViews.setImageViewResource(R.id.feiting_weather_icon_4x1, weatherIconId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Used when weatherInfo is null: the city name comes from areaId alone, and the temperature
	 * slot reads "no data yet".
	 */
	private void setNoData() {
		bindData();
		if (!TextUtils.isEmpty(areaId)) {
			DomesticCity city = DomesticCityDbUtil.getCityByAreaId(context, areaId);
			String cityName = city == null ? "" : city.getAreaName();
			cityName = translateText(cityName);
			remoteViews.setTextViewText(R.id.cityName_text_4x1, cityName);
		} else {
			remoteViews.setTextViewText(R.id.cityName_text_4x1, "");
		}
		remoteViews.setImageViewResource(R.id.feiting_weather_icon_4x1, R.drawable.na_weather);
		remoteViews.setTextViewText(R.id.weather_text_4x1, "");
		remoteViews.setTextViewText(R.id.temp_text_4x1, "暂无数据");
	}

	private void setLoadingVisible(boolean paramBoolean) {
		if (paramBoolean) {
			// INVISIBLE rather than GONE keeps the hidden view's space, so swapping the two does
			// not shift the layout.
			remoteViews.setViewVisibility(R.id.progress_4x1, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.widget_4x1_refresh_img, View.INVISIBLE);
		} else {
			remoteViews.setViewVisibility(R.id.progress_4x1, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.widget_4x1_refresh_img, View.VISIBLE);
		}
	}

	private void setDate() {
		// For March 5 this gives 3月5日 followed by the weekday name.
		String date = "" + ChineseTimeFormatter.formatCurrentDateQuiet("M月d日 E");
		remoteViews.setTextViewText(R.id.widget_time_4x1_text, date);
	}

	private void setClock() {
		remoteViews.setTextViewText(R.id.widget_clock_4x1_text, DateFormatUtil.formatMillis(System.currentTimeMillis(), "HH:mm"));
	}

	/**
	 * Always resolves to <files dir>/skin/widget_skin_2/; no other skin is chosen here.
	 */
	private String getSkinDir() {
		String widgetSkinDir = context.getFilesDir().getAbsolutePath() + "/skin/";
		// 默认皮肤是skin2
		widgetSkinDir += ("widget_skin_2" + "/");
		return widgetSkinDir;
	}

	private void setupBackground() {

		BitmapFactory.Options local = new BitmapFactory.Options();

		int res = getMinScreenSide();// 获取最小边
		String skinDir = getSkinDir();
		Bitmap bgBm;
		Bitmap bmp;

		// 判断最小变如果大于640
		if (res > 640) {
			bgBm = BitmapFactory.decodeFile(skinDir + "feiting_4x1.png");
			bmp = BitmapFactory.decodeFile(skinDir + "refresh.png");

		} else {
			local.inSampleSize = 2;
			bgBm = BitmapFactory.decodeFile(skinDir + "feiting_4x1.png", local);
			bmp = BitmapFactory.decodeFile(skinDir + "refresh.png", local);
		}

		// Only images that pass isBitmapValid are set; any other keeps the layout's current image.
		if (isBitmapValid(bgBm)) {
			remoteViews.setImageViewBitmap(R.id.feiting_4x1, bgBm);
		}
		if (isBitmapValid(bmp)) {
			remoteViews.setImageViewBitmap(R.id.widget_4x1_refresh_img, bmp);
		}
	}

	/**
	 * Normal color for the temperature and weather texts, used when data is shown or missing.
	 */
	@Override
	protected void bindData() {
		remoteViews.setTextColor(R.id.temp_text_4x1, textColor);
		remoteViews.setTextColor(R.id.weather_text_4x1, textColor);
	}

	/**
	 * Highlight color for the same two texts, used by the stale-data state.
	 */
	@Override
	protected void updateViews() {
		remoteViews.setTextColor(R.id.temp_text_4x1, highlightColor);
		remoteViews.setTextColor(R.id.weather_text_4x1, highlightColor);
	}
}
