/*
 * Builds an alternative view for the WeatherWidget2 provider: no skin images, text time and date
 * below API 17, and weather text and icon in views prefixed widget2_, tv_ and iv_. applyVisibility
 * follows the same order as the other updaters: time, refresh state, click intents, then weather
 * or no-data content. It then nests remoteViews into widget42_root of widget_2_updated and pushes
 * it to all WeatherWidget2 instances. Stale forecasts switch the texts to highlightColor through
 * updateViews; fresh and missing data use textColor through bindData.
 */
package com.zalrevio.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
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
import com.zalrevio.tools.LogUtil;

public class Widget42Updater extends BaseWidget{

	/**
	 * Tag for the error logged in updateTimeText.
	 */
	private static final String logTag = "HalfTSPTRemoteViews42";
	

	
	public Widget42Updater(Context context, AreaWeatherInfo weatherInfo, int appWidgetId) {
		super(context, weatherInfo, appWidgetId);
	}

	@Override
	public boolean applyVisibility(boolean loading) {
		// Time and date text are written here only below API 17.
		if(Build.VERSION.SDK_INT< 17){
			updateTimeText();
		}
		showRefreshing(loading);
		bindClickIntents();
		if(weatherInfo == null){
			showNoData();
		} else{
			showWeather();
		}
		// Same layout and provider as Widget2Updater, so the later of the two updates replaces the
		// other's content.
		RemoteViews v = new RemoteViews(context.getPackageName(),R.layout.widget_2_updated);
		v.removeAllViews(R.id.widget42_root);
		v.addView(R.id.widget42_root, remoteViews);
		ComponentName provider = new ComponentName(context, WeatherWidget2.class);
		AppWidgetManager.getInstance(context).updateAppWidget(provider,v);
		return false;
	}
	

	private void showNoData(){
		bindData();
		// With no weather data, the city name comes from areaId alone; an empty or unknown id
		// blanks it.
		if(!TextUtils.isEmpty(areaId)){
			DomesticCity city = DomesticCityDbUtil.getCityByAreaId(context, areaId);
			String cityText = translateText(city == null ? "" : city.getAreaName());
			remoteViews.setTextViewText(R.id.widget2_city, cityText);
		} else{
			remoteViews.setTextViewText(R.id.widget2_city,"");
		}
		remoteViews.setImageViewResource(R.id.iv_weather_today, R.drawable.na_weather);
		remoteViews.setTextViewText(R.id.widget2_weather, "");
		remoteViews.setTextViewText(R.id.tv_temp_today, "暂无数据");
	}
	
	private void showWeather(){
		String cityValue = weatherInfo.getCityName();
		if(TextUtils.isEmpty(cityValue)){
			DomesticCity city = DomesticCityDbUtil.getCityByAreaId(context, weatherInfo.getCityId());
			cityValue = (city == null ? "" : city.getAreaName());
		}
		cityValue = translateText(cityValue);
		remoteViews.setTextViewText(R.id.widget2_city,cityValue+"");
		
		OneDayWeather todayWeather = getTodayWeather(weatherInfo);
		// A missing forecast for today shows fixed prompts in highlightColor and the na_weather
		// icon.
		if(todayWeather  == null){
			updateViews();
			remoteViews.setTextViewText(R.id.widget2_weather, "数据过期");
			remoteViews.setTextViewText(R.id.tv_temp_today, "请刷新");
			remoteViews.setImageViewResource(R.id.iv_weather_today, R.drawable.na_weather);
		} else{
			bindData();
			
			String weatherValue = getWeatherText(weatherInfo);
			if(!TextUtils.isEmpty(weatherValue)){
				remoteViews.setTextViewText(R.id.widget2_weather,weatherValue+"");
			} else{
				remoteViews.setTextViewText(R.id.widget2_weather,"");
			}
			
			String temperature = getTemperatureText(todayWeather);
			if(!TextUtils.isEmpty(temperature)){
				remoteViews.setTextViewText(R.id.tv_temp_today, temperature);
			} else{
				remoteViews.setTextViewText(R.id.tv_temp_today, "");
			}
			
			int weatherIcon = getWeatherIconId(weatherInfo);
			try{
				remoteViews.setImageViewResource(R.id.iv_weather_today, weatherIcon);
			} catch(Exception e){
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * The weather icon opens the same main intent as btn_main2, and the date and time text views
	 * themselves are tap targets.
	 */
	private void bindClickIntents(){
		// RemoteViews 42 widget 
		remoteViews.setOnClickPendingIntent(R.id.btn_main2, getMainIntent(2));
		remoteViews.setOnClickPendingIntent(R.id.btn_city, getCityChangeIntent(2));
		remoteViews.setOnClickPendingIntent(R.id.btn_refresh, getRefreshIntent(2));
		remoteViews.setOnClickPendingIntent(R.id.tv_date2, getDateIntent(2));
		remoteViews.setOnClickPendingIntent(R.id.tv_time, getTimeIntent(2));
		remoteViews.setOnClickPendingIntent(R.id.iv_weather_today, getMainIntent(2));
	}
	
	/**
	 * Only one of refresh icon and progress bar is visible at a time; INVISIBLE keeps the layout
	 * from shifting.
	 */
	private void showRefreshing(boolean loading){
		if(loading){
			remoteViews.setViewVisibility(R.id.widget2_iv_refresh, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.widget2_pb, View.VISIBLE);
		} else{
			remoteViews.setViewVisibility(R.id.widget2_iv_refresh, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.widget2_pb, View.INVISIBLE);
		}
	}

	private void updateTimeText(){
		// Any exception from the formatter is logged under logTag and printed, and the time views
		// are left unset for this update.
		try {
			String timeStr = ChineseTimeFormatter.getCurrentTime();
			String dateStr = ChineseTimeFormatter.getDateWithWeekday() + "";
	
			if(timeStr != null){
				remoteViews.setTextViewText(R.id.tv_time, timeStr);
			}
			if (dateStr != null) {
				remoteViews.setTextViewText(R.id.tv_date2,
						ChineseTimeFormatter.getDateWithWeekday());
			}
		} catch (Exception e) {
			LogUtil.e(logTag, "setCtRv2Time error " + e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Highlight colour for the weather and temperature texts, used here only in the stale case.
	 */
	@Override
	protected void updateViews() {
		this.remoteViews.setTextColor(R.id.widget2_weather, highlightColor);
		this.remoteViews.setTextColor(R.id.tv_temp_today, highlightColor);
	}
	
	/**
	 * Normal colour for the same two views, used here for fresh data and no-data.
	 */
	@Override
	protected void bindData() {
		this.remoteViews.setTextColor(R.id.widget2_weather, textColor);
		this.remoteViews.setTextColor(R.id.tv_temp_today, textColor);
	}

}
