/*
 * Builds the views for the WeatherWidget provider from one AreaWeatherInfo snapshot and publishes
 * them. applyVisibility fills the inherited remoteViews in a fixed order: skin bitmaps from the
 * app's files directory, then the clock digit images and date text below API 17, then the refresh
 * state, the click intents, and either the weather data or an empty state. The filled remoteViews
 * are then nested inside a fresh widget_1 layout and sent to AppWidgetManager. Text colors come
 * from the inherited textColor and highlightColor fields, applied through bindData and
 * updateViews.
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

/**
 * 主widget更新逻辑
 */
public class WeatherWidgetUpdater extends BaseWidget {

    /**
     * weatherInfo may be null, in which case applyVisibility shows the empty state built from
     * areaId alone.
     */
    public WeatherWidgetUpdater(Context context, AreaWeatherInfo weatherInfo, int areaId) {
        super(context, weatherInfo, areaId);
    }

    /**
     * Runs every binding step and publishes the result, returning false on every path; the refresh
     * flag only decides whether the progress view or the refresh view is visible.
     */
    @Override
    public boolean applyVisibility(boolean refresh) {
        loadBackgrounds();
        // Below API 17 the time and date are drawn here as four digit bitmaps and a date string;
        // on later levels these views are not touched by this class.
        if (Build.VERSION.SDK_INT < 17) {
            bindClockDigits();
            bindDate();
        }
        showRefreshProgress(refresh);
        bindClickIntents();
        // A null snapshot gives the empty state, while a snapshot without a today entry is handled
        // inside bindWeatherData as expired data.
        if (weatherInfo == null) {
            bindEmptyState();
        } else {
            bindWeatherData();
        }
        // The three containers of the outer widget_1 layout are cleared and only bg_ct receives
        // the filled remoteViews, so ct_ct and anim_ct end up with no children.
        RemoteViews remoteViews2 = new RemoteViews(context.getPackageName(),
                R.layout.widget_1);
        remoteViews2.removeAllViews(R.id.ct_ct);
        remoteViews2.removeAllViews(R.id.anim_ct);
        remoteViews2.removeAllViews(R.id.bg_ct);
        remoteViews2.addView(R.id.bg_ct, remoteViews);
        // Updating by ComponentName applies the same views to every placed instance of the
        // WeatherWidget provider.
        ComponentName ceoWeatherWidget2 = new ComponentName(context, WeatherWidget.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(ceoWeatherWidget2, remoteViews2);
        return false;
    }

    private void bindWeatherData(){
        // A blank name in the snapshot falls back to a database lookup by city id, and to an empty
        // string when no city is found; either way the name passes through translateText before
        // display.
        String cityName = weatherInfo.getCityName();
        if (TextUtils.isEmpty(cityName)){
            DomesticCity city = DomesticCityDbUtil.getCityByAreaId(context, weatherInfo.getCityId());
            cityName = city == null ? "" : city.getAreaName();
        }
        cityName = translateText(cityName);
        remoteViews.setTextViewText(R.id.city,""+cityName);

        // A missing today entry means the data is stale, so temp and weather show a refresh prompt
        // and an expired label in the highlight color, with the placeholder icon.
        OneDayWeather todayWeather = getTodayWeather(weatherInfo);
        if (todayWeather == null){
            updateViews();
            remoteViews.setTextViewText(R.id.temp,"请刷新");
            remoteViews.setTextViewText(R.id.weather,"数据过期");
            remoteViews.setImageViewResource(R.id.icon, R.drawable.na_weather);
        }else{
            // When data is present, temp and weather switch back to the regular text color before
            // their texts are written.
            bindData();
            String weather = getWeatherText(weatherInfo);
            // Empty or null helper results are written as empty strings, so the view is blanked
            // instead of being left unset.
            if (TextUtils.isEmpty(weather)){
                remoteViews.setTextViewText(R.id.weather,"");
            }else {
                remoteViews.setTextViewText(R.id.weather,weather);
            }

            String temp = getTemperatureText(todayWeather);
            if (!TextUtils.isEmpty(temp)){
                remoteViews.setTextViewText(R.id.temp,temp);
            }else {
                remoteViews.setTextViewText(R.id.temp,"");
            }

            int resId = getWeatherIconId(weatherInfo);
            // Any exception while setting the icon is printed, and the update still goes on to
            // publish the views.
            try {
                remoteViews.setImageViewResource(R.id.icon,resId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * 空状态绑定
     */
    private void bindEmptyState(){
        // Uses the regular text color and takes the city name from areaId alone; an empty areaId
        // leaves the city blank.
        bindData();
        if (!TextUtils.isEmpty(areaId)) {
            DomesticCity city = DomesticCityDbUtil.getCityByAreaId(context, areaId);
            String cityName = city == null ? "" : city.getAreaName();
            cityName = translateText(cityName);
            remoteViews.setTextViewText(R.id.city, cityName);
        } else {
            remoteViews.setTextViewText(R.id.city, "");
        }
        // The icon, weather and temperature views get fixed placeholders, so no earlier forecast
        // stays visible.
        remoteViews.setImageViewResource(R.id.icon, R.drawable.na_weather);
        remoteViews.setTextViewText(R.id.weather, "");
        remoteViews.setTextViewText(R.id.temp, "暂无数据");
    }

    /**
     * 绑定所有事件
     */
    private void bindClickIntents(){
        // Each click target gets a PendingIntent from the inherited helpers, with 1 passed as the
        // argument to all five.
        remoteViews.setOnClickPendingIntent(R.id.btn_main, getMainIntent(1));
        remoteViews.setOnClickPendingIntent(R.id.btn_time, getTimeIntent(1));
        remoteViews.setOnClickPendingIntent(R.id.btn_date, getDateIntent(1));
        remoteViews.setOnClickPendingIntent(R.id.btn_refresh, getRefreshIntent(1));
        remoteViews.setOnClickPendingIntent(R.id.btn_city, getCityChangeIntent(1));
    }

    /**
     * 刷新
     * @param refresh true 显示progress
     */
    private void showRefreshProgress(boolean refresh){
        // The two views swap, and the hidden one is INVISIBLE rather than GONE, so it keeps its
        // space in the layout.
        if (refresh){
            remoteViews.setViewVisibility(R.id.progress,View.VISIBLE);
            remoteViews.setViewVisibility(R.id.refresh,View.INVISIBLE);
        }else{
            remoteViews.setViewVisibility(R.id.progress,View.INVISIBLE);
            remoteViews.setViewVisibility(R.id.refresh,View.VISIBLE);
        }
    }
    
    private void bindDate(){
        // The pattern gives the month and day without leading zeros, two spaces, then the weekday;
        // for example March 5 renders as 3月5日 followed by the weekday.
        String date = "" + ChineseTimeFormatter.formatCurrentDate("M月d日  E");
        if (date != null) {
            remoteViews.setTextViewText(R.id.date_week, "" + date);
        }
    }

    /**
     * 时钟数字
     */
    private void bindClockDigits(){
        // The hour comes from the 24-hour field, and the hour and minute each split into tens and
        // ones; for example 09:47 gives 0, 9, 4 and 7 for hour1 to hour4.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int digit1 = hour / 10;
        int digit2 = hour % 10;
        int digit3 = minute / 10;
        int digit4 = minute % 10;
        Bitmap bitmap1 = loadDigitBitmap(digit1);
        Bitmap bitmap2 = loadDigitBitmap(digit2);
        Bitmap bitmap3 = loadDigitBitmap(digit3);
        Bitmap bitmap4 = loadDigitBitmap(digit4);
        // A null bitmap, from a missing or undecodable file, leaves that digit slot unchanged.
        if (bitmap1 != null && !bitmap1.isRecycled()) {
            remoteViews.setImageViewBitmap(R.id.hour1, bitmap1);
        }
        if (bitmap2 != null && !bitmap2.isRecycled()) {
            remoteViews.setImageViewBitmap(R.id.hour2, bitmap2);
        }
        if (bitmap3 != null && !bitmap3.isRecycled()) {
            remoteViews.setImageViewBitmap(R.id.hour3, bitmap3);
        }
        if (bitmap4 != null && !bitmap4.isRecycled()) {
            remoteViews.setImageViewBitmap(R.id.hour4, bitmap4);
        }
    }

    private Bitmap loadDigitBitmap(int digit){
        // The image set depends on screen size: a minimum side above 640 picks the 7small images
        // and anything else the 4small ones, so digit 3 at a minimum side of 720 loads
        // clear_lawn_7small_3.png from the skin directory.
        String skinPath = getSkinDirectory();
        String skinPath2;
        if (getMinScreenSide() > 640) {
            skinPath2 = skinPath + "/clear_lawn_7small_" + digit + ".png";
        } else {
            skinPath2 = skinPath + "/clear_lawn_4small_" + digit + ".png";
        }
        // The file's existence is checked first, so a missing image returns null without calling
        // the decoder.
        if (new File(skinPath2).exists()) {
            return BitmapFactory.decodeFile(skinPath2);
        }
        return null;
    }

    private String getSkinDirectory() {
        // Skins live under skin/widget_skin_5/ in the app's private files directory, the same
        // folder Widget2Updater2 reads.
        String skinPath = context.getFilesDir().getAbsolutePath() + "/skin/";
        return skinPath + "widget_skin_5/";
    }

    /**
     * 绑定背景图片
     */
    private void loadBackgrounds() {
        Bitmap bgBitmap;
        Bitmap dianBitmap;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Each decoded bitmap is set only when isBitmapValid accepts it, so a missing skin file
        // leaves that view unchanged.
        int minSide = getMinScreenSide();
        String skinPath = getSkinDirectory();
        if (minSide > 640) {
            bgBitmap = BitmapFactory.decodeFile(skinPath + "clear_lawn_4small_bg.png");
            dianBitmap = BitmapFactory.decodeFile(skinPath + "clear_lawn_7small_dian.png");
        } else {
            bgBitmap = BitmapFactory.decodeFile(skinPath + "clear_lawn_4small_bg.png", opts);
            dianBitmap = BitmapFactory.decodeFile(skinPath + "clear_lawn_7small_dian.png", opts);
        }
        if (isBitmapValid(bgBitmap)) {
            remoteViews.setImageViewBitmap(R.id.bg, bgBitmap);
        }

        if (isBitmapValid(dianBitmap)) {
            // dian1 and dian2 are filled only below API 17, the same condition under which the
            // clock digits are drawn.
            if (Build.VERSION.SDK_INT < 17){
                remoteViews.setImageViewBitmap(R.id.dian1, dianBitmap);
                remoteViews.setImageViewBitmap(R.id.dian2, dianBitmap);
            }
        }
    }

    @Override
    protected void updateViews() {
        // The highlight color marks the expired-data prompt in the temp and weather views.
        remoteViews.setTextColor(R.id.temp, this.highlightColor);
        remoteViews.setTextColor(R.id.weather, this.highlightColor);
    }

    @Override
    protected void bindData() {
        // The regular text color for temp and weather, used both when data is shown and in the
        // empty state.
        remoteViews.setTextColor(R.id.temp, this.textColor);
        remoteViews.setTextColor(R.id.weather, this.textColor);
    }
}
