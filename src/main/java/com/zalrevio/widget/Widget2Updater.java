/*
 * Renders the widget_2_updated weather widget and pushes it to every WeatherWidget2 instance,
 * following the same sequence as Widget1Updater. The differences: skin images are picked by screen
 * size (lawn_7 files above 640, lawn_4 files otherwise); the backgrounds land in lawn and
 * lawn_bt_bg; click intents are built with 2; and remoteViews is nested into widget42_root. Text
 * colour again switches between textColor and highlightColor through bindData and updateViews,
 * depending on whether today's forecast exists.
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

public class Widget2Updater extends BaseWidget{

	public Widget2Updater(Context context, AreaWeatherInfo weatherInfo, int appWidgetId) {
		super(context, weatherInfo, appWidgetId);
	}

	/**
	 * Returns false whatever the input; loading only toggles the progress bar against the refresh
	 * icon.
	 */
	@Override
	public boolean applyVisibility(boolean loading) {
		updateBackgroundImages();
		// Clock digit images and date text are set only below API 17.
		if(Build.VERSION.SDK_INT< 17){
			updateHourImages();
			updateDateText();
		}
		showRefreshing(loading);
		bindClickIntents();
		if(weatherInfo == null){
			showNoData();
		} else{
			showWeather();
		}
		// Widget42Updater inflates this same layout and pushes to the same provider, so whichever
		// updater runs last decides what WeatherWidget2 shows.
		RemoteViews v = new RemoteViews(context.getPackageName(),R.layout.widget_2_updated);
		// Emptying widget42_root first keeps repeated updates from nesting several copies of
		// remoteViews.
		v.removeAllViews(R.id.widget42_root);
		v.addView(R.id.widget42_root, remoteViews);
		ComponentName provider = new ComponentName(context, WeatherWidget2.class);
		AppWidgetManager.getInstance(context).updateAppWidget(provider,v);
		
		return false;
	}
	
	private void showWeather(){
		String cityValue = weatherInfo.getCityName();
		// If the stored city name is empty, the city id is looked up in the database; no match
		// gives an empty name.
		if(TextUtils.isEmpty(cityValue)){
			DomesticCity city = DomesticCityDbUtil.getCityByAreaId(context, weatherInfo.getCityId());
			cityValue = (city == null ? "" : city.getAreaName());
		}
		cityValue = translateText(cityValue);
		remoteViews.setTextViewText(R.id.city,cityValue+"");
		
		OneDayWeather todayWeather = getTodayWeather(weatherInfo);
		// Without a forecast for today, the texts switch to highlightColor and fixed prompts, and
		// the icon becomes na_weather.
		if(todayWeather  == null){
			updateViews();
			remoteViews.setTextViewText(R.id.temp, "请刷新");
			remoteViews.setTextViewText(R.id.weathertext, "数据过期");
			remoteViews.setImageViewResource(R.id.weather_icon, R.drawable.na_weather);
		} else{
			bindData();
			
			String weatherValue = getWeatherText(weatherInfo);
			// isEmpty covers null too, so the view never receives null.
			if(TextUtils.isEmpty(weatherValue)){
				remoteViews.setTextViewText(R.id.weathertext,"");
			} else{
				remoteViews.setTextViewText(R.id.weathertext,weatherValue);
			}
			
			String temperature = getTemperatureText(todayWeather);
			if(!TextUtils.isEmpty(temperature)){
				remoteViews.setTextViewText(R.id.temp, temperature);
			} else{
				remoteViews.setTextViewText(R.id.temp, "");
			}
			
			int weatherIcon = getWeatherIconId(weatherInfo);
			// An exception while setting the icon is printed and ignored, so the widget is still
			// updated.
			try{
				remoteViews.setImageViewResource(R.id.weather_icon, weatherIcon);
			} catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	private void showNoData(){
		bindData();
		// Only areaId is available without weather data; an empty or unknown id blanks the city
		// view.
		if(!TextUtils.isEmpty(areaId)){
			DomesticCity city = DomesticCityDbUtil.getCityByAreaId(context, areaId);
			String cityText = translateText(city == null ? "" :city.getAreaName());
			remoteViews.setTextViewText(R.id.city, cityText);
		} else{
			remoteViews.setTextViewText(R.id.city,"");
		}
		remoteViews.setImageViewResource(R.id.weather_icon, R.drawable.na_weather);
		remoteViews.setTextViewText(R.id.weathertext, "");
		remoteViews.setTextViewText(R.id.temp, "暂无数据");
	}
	
	/**
	 * The 2 passed to each intent factory matches the value Widget42Updater uses for the same
	 * provider.
	 */
	private void bindClickIntents(){
		remoteViews.setOnClickPendingIntent(R.id.btn_main, getMainIntent(2));
		remoteViews.setOnClickPendingIntent(R.id.btn_clock, getTimeIntent(2));
		remoteViews.setOnClickPendingIntent(R.id.btn_date, getDateIntent(2));
		remoteViews.setOnClickPendingIntent(R.id.btn_refresh, getRefreshIntent(2));
		remoteViews.setOnClickPendingIntent(R.id.btn_city, getCityChangeIntent(2));
	}
	
	/**
	 * Exactly one of progress bar and refresh icon is visible; INVISIBLE keeps the space of the
	 * other.
	 */
	private void showRefreshing(boolean loading){
		if(loading){
			remoteViews.setViewVisibility(R.id.progressbar, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.refresh, View.INVISIBLE);
		} else{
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
	private void updateHourImages(){
		Calendar calendar = Calendar
				.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		// Example: 21:05 splits into 2, 1, 0, 5.
		int hour1 = hour / 10;
		int hour2 = hour % 10;
		int min1 = minute / 10;
		int min2 = minute % 10;

		
		Bitmap hour1Bitmap = loadDigitBitmap(hour1);
		Bitmap hour2Bitmap = loadDigitBitmap(hour2);
		Bitmap min1Bitmap = loadDigitBitmap(min1);
		Bitmap min2Bitmap = loadDigitBitmap(min2);
		
		// Null or recycled bitmaps are skipped, so a missing digit file leaves the previous image
		// in place.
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
		int widthOrHeight = getMinScreenSide();
		String bitmapPath = null;
		// Example: digit 3 on a screen whose shorter side is 720 loads lawn_7_num3.png; at 480 it
		// loads lawn_4_num3.png. getSkinDir already ends in a slash, so the path contains a
		// doubled separator.
		if(widthOrHeight >640){
			bitmapPath = skinDirPath + "/lawn_7_num" + num + ".png";
		} else{
			bitmapPath = skinDirPath + "/lawn_4_num" + num + ".png";
		}
		File file = new File(bitmapPath);
		// Returns null when the file is absent; decodeFile also yields null on an undecodable
		// file.
		if(file.exists()){
			return BitmapFactory.decodeFile(bitmapPath);
		}
		return null;
	}
	
	private void updateBackgroundImages() {
		Bitmap timeBg = null;
		Bitmap lawfBg = null;
		Bitmap refreshBg = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();

		int minWidthOrHeight = getMinScreenSide();

		String skinPath = getSkinDir();
		// The same 640 threshold as loadDigitBitmap decides between the lawn_7 and lawn_4 image
		// sets.
		if (minWidthOrHeight > 640) {
			timeBg = BitmapFactory.decodeFile(skinPath+ "lawn_7_time_bg.png");
			lawfBg = BitmapFactory.decodeFile(skinPath+ "lawn_7.png");
			refreshBg = BitmapFactory.decodeFile(skinPath+ "lawn_7_refresh.png");
		} else {
			timeBg = BitmapFactory.decodeFile(skinPath
					+ "lawn_4_time_bg.png", opts);
			lawfBg = BitmapFactory
					.decodeFile(skinPath + "lawn_4.png", opts);
			refreshBg = BitmapFactory
					.decodeFile(skinPath + "lawn_4_refresh.png", opts);
		}

		// The time background goes into the view named lawn and the lawn image into lawn_bt_bg,
		// unlike the mapping in Widget1Updater.
		if (isBitmapValid(timeBg)) {
			remoteViews.setImageViewBitmap(R.id.lawn, timeBg);
		} 
		if (isBitmapValid(lawfBg)) {
			remoteViews.setImageViewBitmap(R.id.lawn_bt_bg, lawfBg);
		} 
		if (isBitmapValid(refreshBg)) {
			remoteViews.setImageViewBitmap(R.id.refresh, refreshBg);
		} 
	}
	
	private String getSkinDir(){
		// The skin directory is fixed to widget_skin_3 under internal files and ends with a slash.
		String path = context.getFilesDir().getAbsolutePath()+"/skin/";
		String skin = "widget_skin_3/";
		return path+skin;
	}
	
	/**
	 * Highlight colour, used here only when today's forecast is missing.
	 */
	@Override
	protected void updateViews() {
		this.remoteViews.setTextColor(R.id.temp, highlightColor);
		this.remoteViews.setTextColor(R.id.weathertext, highlightColor);
	}

	/**
	 * Normal text colour, used here for fresh data and the no-data state.
	 */
	@Override
	protected void bindData() {
		this.remoteViews.setTextColor(R.id.temp, textColor);
		this.remoteViews.setTextColor(R.id.weathertext, textColor);
	}

}
