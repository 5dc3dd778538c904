/*
 * Renders the black-clock skin into the inherited remoteViews and publishes it as a home-screen
 * widget update. applyVisibility is the single entry point. It decodes skin images from
 * app-private storage and draws the clock digits and date itself only below API 17. It then fills
 * weather text, colours and icon from weatherInfo or a no-data placeholder, wires click intents
 * and sets the loading indicator. Last, it nests remoteViews inside a widget_1 host and pushes
 * that to every WeatherWidget instance, so all staging on remoteViews must happen before that
 * push.
 */
package com.zalrevio.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.zalrevio.R;
import com.zalrevio.bean.AreaWeatherInfo;
import com.zalrevio.bean.DomesticCity;
import com.zalrevio.bean.OneDayWeather;
import com.zalrevio.data.DomesticCityDbUtil;
import com.zalrevio.tools.SystemUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BlackClockWidget extends BaseWidget {

	public BlackClockWidget(Context context, AreaWeatherInfo weatherInfo, int layoutId) {
		super(context, weatherInfo, layoutId);
		// Amber text colour that bindData later applies to the temperature view.
		this.textColor = Color.rgb(255, 189, 29);// FFBD1D
	}

	@Override
	public boolean applyVisibility(boolean isLoading) {

		// Skin bitmaps are staged first; any image that fails to decode leaves the layout's own
		// drawable in place.
		loadSkinBitmaps();

		// Below API 17 the hour, minute and date are drawn here as images and text; from API 17
		// on, this method leaves those views untouched.
		if(Build.VERSION.SDK_INT<17){
			bindTimeDigits();
			bindDate();
		}


		// A null weatherInfo, as passed by WidgetHelper's setSkin, showLoading and reapplySkin,
		// selects the placeholder state.
		if(weatherInfo==null){
			bindNoDataState();
		}else{
			bindWeatherInfo();
		}

		bindClickIntents();



		setProgressVisible(isLoading);

		// A fresh widget_1 host is built on every call, and ct_ct, anim_ct and bg_ct are cleared
		// before adding, so bg_ct holds only this skin's view. Updating by ComponentName redraws
		// every placed WeatherWidget instance at once.
		RemoteViews localRemoteViews = new RemoteViews(this.context.getPackageName(), R.layout.widget_1);
		localRemoteViews.removeAllViews(R.id.ct_ct);
		localRemoteViews.removeAllViews(R.id.anim_ct);
		localRemoteViews.removeAllViews(R.id.bg_ct);
		localRemoteViews.addView(R.id.bg_ct, this.remoteViews);

		ComponentName componentName = new ComponentName(this.context, WeatherWidget.class);
		AppWidgetManager.getInstance(this.context).updateAppWidget(componentName, localRemoteViews);

		// Always false; WidgetHelper ignores the result.
		return false;
	}

	private void loadSkinBitmaps() {
		//设置皮肤图片
		BitmapFactory.Options opts = new BitmapFactory.Options();
		Bitmap background=null,chinesePhrase=null,refresh=null;

		// Screens at most 540 px wide decode with inSampleSize 2, which halves width and height: a
		// 720×300 background becomes 360×150, a quarter of the pixels.
		if(SystemUtils.getScreenWidth(context)<=540){
			opts.inSampleSize=2;
			background = BitmapFactory.decodeFile(getSkinDirectory()+"/black_clock_bg41.png",opts);
			chinesePhrase=BitmapFactory.decodeFile(getSkinDirectory()+"/clock_mid.png",opts);
			refresh=BitmapFactory.decodeFile(getSkinDirectory()+"/black_refresh.png",opts);

		}else{
			background = BitmapFactory.decodeFile(getSkinDirectory()+"/black_clock_bg41.png");
			chinesePhrase=BitmapFactory.decodeFile(getSkinDirectory()+"/clock_mid.png");
			refresh=BitmapFactory.decodeFile(getSkinDirectory()+"/black_refresh.png");

		}


		// decodeFile yields null for a missing or unreadable file, so each view keeps its layout
		// image unless its own file decoded.
		if (isBitmapUsable(background))
			remoteViews.setImageViewBitmap(R.id.bg,background);
		// The clock_mid image is applied only below API 17, the same case in which the clock is
		// drawn from images.
		if (isBitmapUsable(chinesePhrase)&&Build.VERSION.SDK_INT<17)
			remoteViews.setImageViewBitmap(R.id.hour_mid,chinesePhrase);
		if (isBitmapUsable(refresh))
			remoteViews.setImageViewBitmap(R.id.progress_img,refresh);
	}

	private boolean isBitmapUsable(Bitmap bitmap) {
		return bitmap != null && !bitmap.isRecycled();
	}

	private String getSkinDirectory() {
		// All skin files for this widget, the digit images included, resolve under
		// filesDir/skin/black_clock.
		return context.getFilesDir().getAbsolutePath() + "/skin/black_clock";
	}
	private void setProgressVisible(boolean isLoading) {
		// INVISIBLE rather than GONE keeps the hidden view's space, so the layout does not shift
		// when the refresh icon and progress view swap.
		if (isLoading) {
			remoteViews.setViewVisibility(R.id.progress_img, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.progress, View.VISIBLE);
		} else {
			remoteViews.setViewVisibility(R.id.progress_img, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.progress, View.INVISIBLE);
		}
	}

	private void bindClickIntents() {

		// Each intent is null-checked; a null one leaves that view without a click action. The
		// weather icon and the temperature share the same main intent.
		PendingIntent mainPendingIntent = getMainIntent(1);
		if (mainPendingIntent != null) {
			remoteViews.setOnClickPendingIntent(R.id.img, mainPendingIntent);
			remoteViews.setOnClickPendingIntent(R.id.temp, mainPendingIntent);
		}

		PendingIntent timePendingIntent = getTimeIntent(1);
		if (timePendingIntent != null) {
			remoteViews.setOnClickPendingIntent(R.id.contain_clock, timePendingIntent);
		}

		PendingIntent datePendingIntent = getDateIntent(1);
		if (datePendingIntent != null) {
			remoteViews.setOnClickPendingIntent(R.id.contain_date, datePendingIntent);
		}

		PendingIntent cityPendingIntent = getCityChangeIntent(1);
		if (cityPendingIntent != null) {
			remoteViews.setOnClickPendingIntent(R.id.city, cityPendingIntent);
		}

		PendingIntent refreshPendingIntent = getRefreshIntent(1);
		if (refreshPendingIntent != null) {
			remoteViews.setOnClickPendingIntent(R.id.contain_refresh, refreshPendingIntent);
		}

	}

	private void bindWeatherInfo() {
		String cityName = weatherInfo.getCityName();
		// An empty name from the weather data falls back to a database lookup by city id; an
		// unknown id yields an empty name.
		if (TextUtils.isEmpty(cityName)) {
			DomesticCity city = DomesticCityDbUtil.getCityByAreaId(context, weatherInfo.getCityId());
			cityName = city == null ? "" : city.getAreaName();
		}

		cityName = translateText(cityName);

		remoteViews.setTextViewText(R.id.city, "" + cityName);

		OneDayWeather weather = getTodayWeather(weatherInfo);

		// With no weather for today, the text switches to highlightColor and reads "数据过期" (data
		// expired) and "请刷新" (please refresh), shown with the na_weather icon.
		if (weather == null) {
			updateViews();
			remoteViews.setTextViewText(R.id.temp, "数据过期");
			remoteViews.setTextViewText(R.id.weather, "请刷新");
			remoteViews.setImageViewResource(R.id.img, R.drawable.na_weather);
		} else {
			bindData();

			String weatherText = getWeatherText(weatherInfo);
			if (TextUtils.isEmpty(weatherText)) {
				remoteViews.setTextViewText(R.id.weather, "");
			} else {
				remoteViews.setTextViewText(R.id.weather, weatherText);
			}

			String temperatureText = getTemperatureText(weather);
			if (!TextUtils.isEmpty(temperatureText)) {
				remoteViews.setTextViewText(R.id.temp, temperatureText);
			} else {
				remoteViews.setTextViewText(R.id.temp, "");
			}

			int weatherIconId = getWeatherIconId(weatherInfo);
			// A failing icon id is only printed; the rest of the update still goes out.
			try {
				remoteViews.setImageViewResource(R.id.img, weatherIconId);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	private void bindNoDataState(){

		bindData();
		// Without weather data the city comes from the inherited areaId; an empty id blanks the
		// city, and an unknown one gives an empty name.
		if (TextUtils.isEmpty(areaId)) {
			remoteViews.setTextViewText(R.id.city, "");
		} else {
			DomesticCity city = DomesticCityDbUtil.getCityByAreaId(context, areaId);
			String cityName = city == null ? "" : city.getAreaName();
			cityName = translateText(cityName);
			remoteViews.setTextViewText(R.id.city, cityName);
		}
		// "暂无数据" (no data yet) and dashes replace the weather and temperature text.
		remoteViews.setTextViewText(R.id.weather, "暂无数据");
		remoteViews.setTextViewText(R.id.temp, "-- --");
		remoteViews.setImageViewResource(R.id.img, R.drawable.na_weather);
	}

	private void bindDate() {
		Date now = new Date();
		// Locale.CHINA fixes the output, so 5 March renders as "3月5日"; the "E" pattern below gives
		// that locale's short weekday name.
		SimpleDateFormat sdf = new SimpleDateFormat("M月d日", Locale.CHINA);
		String date = sdf.format(now);
		remoteViews.setTextViewText(R.id.date, date);

		SimpleDateFormat sdf2 = new SimpleDateFormat("E",Locale.CHINA);
		String week = sdf2.format(now);
		remoteViews.setTextViewText(R.id.week, week);
	}

	@Override
	protected void bindData() {
		remoteViews.setTextColor(R.id.temp, textColor);
		// Alpha 191 of 255 makes the weather text white at about 75% opacity.
		remoteViews.setTextColor(R.id.weather, Color.argb(191, 255, 255, 255));
	}

	@Override
	protected void updateViews() {
		// Stale-data colouring: both lines take highlightColor instead of the normal amber and
		// translucent white pair.
		remoteViews.setTextColor(R.id.temp, highlightColor);
		remoteViews.setTextColor(R.id.weather, highlightColor);
	}

	private void bindTimeDigits(){
		Calendar calendar=Calendar.getInstance();
		// HOUR_OF_DAY is 24-hour, so 21:07 splits into 2, 1, 0 and 7 and loads clock_42_2,
		// clock_42_1, clock_42_0 and clock_42_7.
		int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
		int currentMinute=calendar.get(Calendar.MINUTE);
		int h1=currentHour/10;
		int h2=currentHour%10;
		int m1=currentMinute/10;
		int m2=currentMinute%10;

		Bitmap bHour1=loadDigitBitmap(h1);
		Bitmap bHour2=loadDigitBitmap(h2);
		Bitmap bMinute1=loadDigitBitmap(m1);
		Bitmap bMinute2=loadDigitBitmap(m2);
		// The minute digits go to views hour3 and hour4; a digit whose image is missing keeps the
		// view's current image.
		if (bHour1 != null&& !bHour1.isRecycled())
			remoteViews.setImageViewBitmap(R.id.hour1,bHour1);
		if (bHour2 != null&& !bHour2.isRecycled())
			remoteViews.setImageViewBitmap(R.id.hour2,bHour2);
		if (bMinute1 != null&& !bMinute1.isRecycled())
			remoteViews.setImageViewBitmap(R.id.hour3,bMinute1);
		if (bMinute2 != null&& !bMinute2.isRecycled())
			remoteViews.setImageViewBitmap(R.id.hour4,bMinute2);
	}

	private Bitmap loadDigitBitmap(int time){
		String path=getSkinDirectory()+"/clock_42_"+time+".png";
		File file=new File(path);
		// Absent files are not decoded; unlike loadSkinBitmaps, digit images are never
		// down-sampled.
		if(file.exists()){
			return BitmapFactory.decodeFile(path);
		}
		return null;
	}
}
