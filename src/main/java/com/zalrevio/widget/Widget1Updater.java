/*
 * Renders the widget_1 weather widget and pushes it to every instance of the WeatherWidget
 * provider. Each refresh runs through applyVisibility, which fills the inherited remoteViews step
 * by step: skin bitmaps from internal storage, clock digits and date below API 17, refresh state,
 * click intents, then either weather or no-data content. It then nests those views in a fresh
 * outer layout and hands them to AppWidgetManager. bindData and updateViews switch the temp and
 * weather text between textColor and highlightColor, depending on whether today's forecast was
 * found.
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

import java.io.File;
import java.util.Calendar;

public class Widget1Updater extends BaseWidget {
	
	public Widget1Updater(Context context, AreaWeatherInfo weatherInfo, int appWidgetId) {
		super(context, weatherInfo, appWidgetId);
	}
	
	/**
	 * Always returns false. The loading flag only chooses between the progress bar and the refresh
	 * icon; all other steps run the same either way.
	 */
	@Override
	public boolean applyVisibility(boolean loading) {
		updateBackgroundImages();
		// Clock digits and date are drawn here only below API 17; from 17 on, this class leaves
		// those views alone.
		if (Build.VERSION.SDK_INT < 17) {
			updateHourImages();
			updateDateText();
		}
		showRefreshing(loading);
		bindClickIntents();
		if (weatherInfo == null) {
			showNoData();
		} else {
			showWeather();
		}
		// A new outer layout is built each time, with all three containers emptied before
		// remoteViews goes into bg_ct, so repeated updates do not stack copies of the content.
		RemoteViews v = new RemoteViews(context.getPackageName(), R.layout.widget_1);
		v.removeAllViews(R.id.ct_ct);
		v.removeAllViews(R.id.anim_ct);
		v.removeAllViews(R.id.bg_ct);
		v.addView(R.id.bg_ct, remoteViews);
		// Updating by ComponentName instead of appWidgetId applies these views to all
		// WeatherWidget instances at once.
		ComponentName comp = new ComponentName(context,WeatherWidget.class);
		AppWidgetManager.getInstance(context).updateAppWidget(comp, v);
		return false;
	}
	
	private void showWeather(){
		String cityValue = weatherInfo.getCityName();
		// An empty stored name falls back to a database lookup by city id; an unknown id yields an
		// empty name.
		if (TextUtils.isEmpty(cityValue)){
			DomesticCity city = DomesticCityDbUtil.getCityByAreaId(context,weatherInfo.getCityId());
			cityValue = (city == null ? "" : city.getAreaName());
		}
		cityValue = translateText(cityValue);
		remoteViews.setTextViewText(R.id.city, cityValue+ "");

		OneDayWeather todayWeather = getTodayWeather(weatherInfo);
		// A null forecast for today is shown as stale data: highlight colour via updateViews,
		// fixed prompt texts and the na_weather icon.
		if (todayWeather == null){
			updateViews();
			remoteViews.setTextViewText(R.id.temp, "请刷新");
			remoteViews.setTextViewText(R.id.weathertext, "数据过期");
			remoteViews.setImageViewResource(R.id.weather_icon, R.drawable.na_weather);
		} else {
			bindData();

			String weatherText = getWeatherText(weatherInfo);
			// isEmpty is also true for null, so the view is cleared rather than given null.
			if (TextUtils.isEmpty(weatherText)){
				remoteViews.setTextViewText(R.id.weathertext,"");
			} else{
				remoteViews.setTextViewText(R.id.weathertext,weatherText);
			}

			String tem = getTemperatureText(todayWeather);
			if (!TextUtils.isEmpty(tem)){
				remoteViews.setTextViewText(R.id.temp, tem);
			} else {
				remoteViews.setTextViewText(R.id.temp,"");
			}

			int wId = getWeatherIconId(weatherInfo);
			// A failure here is printed and swallowed, so the rest of the update is still pushed.
			try {
				remoteViews.setImageViewResource(R.id.weather_icon, wId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void showNoData() {
		bindData();
		
		// With no weather data, the city comes only from the inherited areaId; an empty or unknown
		// id leaves the city blank.
		if(!TextUtils.isEmpty(areaId)){
			DomesticCity city = DomesticCityDbUtil.getCityByAreaId(context, areaId);
			String cName =  city == null ? "" : city.getAreaName();
			cName = translateText(cName);
			remoteViews.setTextViewText(R.id.city, cName);
		} else{
			remoteViews.setTextViewText(R.id.city, "");
		}
		remoteViews.setImageViewResource(R.id.weather_icon, R.drawable.na_weather);
		remoteViews.setTextViewText(R.id.weathertext, "");
		remoteViews.setTextViewText(R.id.temp, "暂无数据");
	}
	
	/**
	 * Every factory gets 1 here; the other two updaters pass 2 to the same methods.
	 */
	private void bindClickIntents(){
		remoteViews.setOnClickPendingIntent(R.id.btn_main, getMainIntent(1));
		remoteViews.setOnClickPendingIntent(R.id.btn_clock, getTimeIntent(1));
		remoteViews.setOnClickPendingIntent(R.id.btn_date, getDateIntent(1));
		remoteViews.setOnClickPendingIntent(R.id.btn_refresh, getRefreshIntent(1));
		remoteViews.setOnClickPendingIntent(R.id.btn_city, getCityChangeIntent(1));
	}
	
	/**
	 * The two views are shown exclusively; INVISIBLE rather than GONE keeps the hidden view's
	 * space, so the layout does not shift.
	 */
	private void showRefreshing(boolean loading){
		if (loading) {
			remoteViews.setViewVisibility(R.id.progressbar, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.refresh, View.INVISIBLE);
		} else {
			remoteViews.setViewVisibility(R.id.progressbar, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.refresh, View.VISIBLE);
		}
	}
	
	// 低版本
	private void updateDateText() {
		String date = ""
				+ ChineseTimeFormatter.formatCurrentDateQuiet("M月d日");
		String weekday = ""
				+ ChineseTimeFormatter.formatCurrentDateLenient("E");
		remoteViews.setTextViewText(R.id.date_single, date);
		remoteViews.setTextViewText(R.id.week_single, weekday);
	}
	
	// 低版本
	private void updateHourImages() {
		Calendar calendar = Calendar
				.getInstance();
		// Example: 09:47 gives digits 0, 9, 4, 7. HOUR_OF_DAY runs 0 to 23, so the first digit is
		// only 0, 1 or 2.
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		int hour1 = hour / 10;
		int hour2 = hour % 10;
		int min1 = minute / 10;
		int min2 = minute % 10;
		
		Bitmap hour1Bitmap = loadDigitBitmap(hour1);
		Bitmap hour2Bitmap = loadDigitBitmap(hour2);
		Bitmap min1Bitmap = loadDigitBitmap(min1);
		Bitmap min2Bitmap = loadDigitBitmap(min2);
		// A missing or recycled bitmap is skipped, leaving that digit view unchanged. The minute
		// digits go into the views named hour3 and hour4.
		if (hour1Bitmap != null && !hour1Bitmap.isRecycled()) {
			remoteViews.setImageViewBitmap(R.id.hour1, hour1Bitmap);
		}
		if (hour2Bitmap != null && !hour2Bitmap.isRecycled()) {
			remoteViews.setImageViewBitmap(R.id.hour2, hour2Bitmap);
		}
		if (min1Bitmap != null && !min1Bitmap.isRecycled()) {
			remoteViews.setImageViewBitmap(R.id.hour3, min1Bitmap);
		}

		if (min2Bitmap != null && !min2Bitmap.isRecycled()) {
			remoteViews.setImageViewBitmap(R.id.hour4, min2Bitmap);
		}
	}
	
	// 低版本
	private Bitmap loadDigitBitmap(int num){
		String skinDirPath = getSkinDir();
		// Example: digit 7 gives skin dir + "/lawn_7small_num7.png". The result is null when the
		// file is absent or decodeFile cannot decode it.
		String bitmapPath = skinDirPath + "/lawn_7small_num" + num + ".png";
		File file = new File(bitmapPath);
		if(file.exists()){
			return BitmapFactory.decodeFile(bitmapPath);
		}
		return null;
	}
	
	private String getSkinDir(){
		// The skin is fixed to widget_skin_3 under internal storage, with a trailing slash so file
		// names can be appended directly.
		String path = context.getFilesDir().getAbsolutePath()+"/skin/";
		String skin = "widget_skin_3/";
		return path+skin;
	}
	
	private void updateBackgroundImages() {
		Bitmap timeBg = null;
		Bitmap lawfBg = null;
		Bitmap refreshBg = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		 
		int minWidthOrHeight = getMinScreenSide();
		
		String skinPath = getSkinDir();
		// Both branches read the same three files; only the smaller-screen branch passes a default
		// Options object.
		if (minWidthOrHeight > 640) {
			timeBg = BitmapFactory.decodeFile(skinPath+ "lawn_7small_time_bg.png");
			lawfBg = BitmapFactory.decodeFile(skinPath+ "lawn_7small.png");
			refreshBg = BitmapFactory.decodeFile(skinPath + "lawn_7small_refresh.png");
		} else {
			timeBg = BitmapFactory.decodeFile(skinPath + "lawn_7small_time_bg.png", opts);
			lawfBg = BitmapFactory.decodeFile(skinPath + "lawn_7small.png", opts);
			refreshBg = BitmapFactory.decodeFile(skinPath + "lawn_7small_refresh.png", opts);
		}

		// isBitmapValid guards each view, so a failed decode leaves the existing image instead of
		// setting null.
		if (isBitmapValid(timeBg)) {
			remoteViews.setImageViewBitmap(R.id.time_bg, timeBg);
		}

		if (isBitmapValid(lawfBg)) {
			remoteViews.setImageViewBitmap(R.id.lawn, lawfBg);
		}

		if (isBitmapValid(refreshBg)) {
			remoteViews.setImageViewBitmap(R.id.refresh, refreshBg);
		}
	}

	/**
	 * Highlight colour, used here only in the stale-forecast case.
	 */
	@Override
	protected void updateViews() {
		this.remoteViews.setTextColor(R.id.temp, highlightColor);
		this.remoteViews.setTextColor(R.id.weathertext, highlightColor);
	}

	/**
	 * Normal colour, used for fresh data and for the no-data state.
	 */
	@Override
	protected void bindData() {
		this.remoteViews.setTextColor(R.id.temp, textColor);
		this.remoteViews.setTextColor(R.id.weathertext, textColor);
	}

}
