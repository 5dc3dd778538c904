/*
 * Builds the views for the WeatherWidget2 provider from one AreaWeatherInfo snapshot and publishes
 * them inside the widget_2_updated layout. applyVisibility works through the inherited remoteViews
 * in a set order: background and dot skins from widget_skin_5, then the clock digits and date
 * below API 17, then the refresh indicator, the five click intents, and either the weather data or
 * the empty state. The result is nested under widget42_root and pushed to every WeatherWidget2
 * instance. The regular or highlight text color is chosen through bindData and updateViews,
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

/**
 * 4*2 更新逻辑
 * widget_2_updated
 */

public class Widget2Updater2 extends BaseWidget {

    /**
     * A null weatherInfo is allowed; it leads to the empty state built from areaId.
     */
    public Widget2Updater2(Context context, AreaWeatherInfo weatherInfo, int areaId) {
        super(context, weatherInfo, areaId);
    }

    /**
     * Returns false on every path; refresh only controls the visibility of the progress view and
     * the progress image.
     */
    @Override
    public boolean applyVisibility(boolean refresh) {
        loadBackgrounds();
        // Only API levels below 17 get the time drawn as digit bitmaps and the date as text from
        // this class.
        if (Build.VERSION.SDK_INT < 17) {
            bindClockDigits();
            bindDate();
        }
        showRefreshProgress(refresh);
        bindClickIntents();
        if (weatherInfo == null) {
            bindEmptyState();
        } else {
            bindWeatherData();
        }
        // widget42_root is cleared before the filled views are added, so it ends up holding
        // exactly this one child.
        RemoteViews remoteViews2 = new RemoteViews(context.getPackageName(),
                R.layout.widget_2_updated);
        remoteViews2.removeAllViews(R.id.widget42_root);
        remoteViews2.addView(R.id.widget42_root, remoteViews);
        // The update targets the provider class, so all placed WeatherWidget2 instances receive
        // the same views.
        ComponentName ceoWeatherWidget2 = new ComponentName(context, WeatherWidget2.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(ceoWeatherWidget2, remoteViews2);
        return false;
    }

    private void bindWeatherData(){
        // If the snapshot has no city name, the name is looked up by city id, and becomes an empty
        // string when the lookup finds nothing; the result is then passed through translateText.
        String cityName = weatherInfo.getCityName();
        if (TextUtils.isEmpty(cityName)){
            DomesticCity city = DomesticCityDbUtil.getCityByAreaId(context, weatherInfo.getCityId());
            cityName = city == null ? "" : city.getAreaName();
        }
        cityName = translateText(cityName);
        remoteViews.setTextViewText(R.id.city,""+cityName);

        // No today entry is treated as expired data: the refresh prompt and expired label use the
        // highlight color, and weather_icon shows the placeholder.
        OneDayWeather todayWeather = getTodayWeather(weatherInfo);
        if (todayWeather == null){
            updateViews();
            remoteViews.setTextViewText(R.id.temp,"请刷新");
            remoteViews.setTextViewText(R.id.weather,"数据过期");
            remoteViews.setImageViewResource(R.id.weather_icon, R.drawable.na_weather);
        }else{
            // With data present, the regular text color is restored before the weather and
            // temperature texts are set.
            bindData();
            String weather = getWeatherText(weatherInfo);
            // Empty helper results become empty strings, so the views are blanked rather than
            // skipped.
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
            // If setting the icon throws, the stack trace is printed and the remaining steps still
            // run.
            try {
                remoteViews.setImageViewResource(R.id.weather_icon,resId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 空状态绑定
     */
    private void bindEmptyState(){
        // Regular text color, then a city name from areaId; when areaId is empty the city view is
        // blanked.
        bindData();
        if (!TextUtils.isEmpty(areaId)) {
            DomesticCity city = DomesticCityDbUtil.getCityByAreaId(context, areaId);
            String cityName = city == null ? "" : city.getAreaName();
            cityName = translateText(cityName);
            remoteViews.setTextViewText(R.id.city, cityName);
        } else {
            remoteViews.setTextViewText(R.id.city, "");
        }
        // Fixed placeholders replace the icon, weather and temperature, so the layout shows that
        // no forecast is loaded.
        remoteViews.setImageViewResource(R.id.weather_icon, R.drawable.na_weather);
        remoteViews.setTextViewText(R.id.weather, "");
        remoteViews.setTextViewText(R.id.temp, "暂无数据");
    }

    /**
     * 绑定所有事件
     */
    private void bindClickIntents(){
        // All five click targets get intents built with the argument 2, the value both updaters of
        // the 4x2 layout pass.
        remoteViews.setOnClickPendingIntent(R.id.btn_main,
                getMainIntent(2));
        remoteViews.setOnClickPendingIntent(R.id.btn_time,
                getTimeIntent(2));
        remoteViews.setOnClickPendingIntent(R.id.btn_date,
                getDateIntent(2));
        remoteViews.setOnClickPendingIntent(R.id.btn_refresh,
                getRefreshIntent(2));
        remoteViews.setOnClickPendingIntent(R.id.btn_city,
                getCityChangeIntent(2));
    }

    /**
     * 是否显示刷新
     * @param refresh true的时候 显示refresh progress
     */
    private void showRefreshProgress(boolean refresh){
        // The hidden view is made INVISIBLE, not GONE, so the layout does not shift when
        // refreshing starts or ends.
        if (refresh){
            remoteViews.setViewVisibility(R.id.progress,View.VISIBLE);
            remoteViews.setViewVisibility(R.id.progress_img,View.INVISIBLE);
        }else{
            remoteViews.setViewVisibility(R.id.progress,View.INVISIBLE);
            remoteViews.setViewVisibility(R.id.progress_img,View.VISIBLE);
        }
    }

    /**
     * 绑定日期
     */
    private void bindDate(){
        // The pattern gives the month and day without leading zeros, two spaces, and the weekday,
        // such as 3月5日 followed by the weekday for March 5.
        String date = "" + ChineseTimeFormatter.formatCurrentDate("M月d日  E");
        if (date != null) {
            remoteViews.setTextViewText(R.id.date, "" + date);
        }
    }

    /**
     * 绑定时间数字
     */
    private void bindClockDigits(){
        // The 24-hour hour and the minute each split into tens and ones; at 18:05 the four slots
        // get 1, 8, 0 and 5.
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
        // A slot whose bitmap is null, because its file is missing or could not be decoded, keeps
        // whatever it showed before.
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

    /**
     * 获取数字对应的bitmap
     * @param digit 数字
     * @return 数字图片，文件不存在时为 null
     */
    private Bitmap loadDigitBitmap(int digit){
        // A minimum screen side above 640 chooses the clear_lawn_7_ images and anything else the
        // clear_lawn_4_ images; digit 6 on a 600 side loads clear_lawn_4_6.png from the skin
        // directory.
        String skinPath = getSkinDirectory();
        String skinPath2;
        if (getMinScreenSide() > 640) {
            skinPath2 = skinPath + "/clear_lawn_7_" + digit + ".png";
        } else {
            skinPath2 = skinPath + "/clear_lawn_4_" + digit + ".png";
        }
        // A missing file returns null before any decoding is attempted.
        if (new File(skinPath2).exists()) {
            return BitmapFactory.decodeFile(skinPath2);
        }
        return null;
    }


    /**
     * 加载背景图片
     */
    private void loadBackgrounds() {
        Bitmap bgBitmap;
        Bitmap dianBitmap;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The minimum screen side selects the 7 or 4 image variant for both the background and the
        // dot image.
        int minSide = getMinScreenSide();
        String skinPath = getSkinDirectory();
        if (minSide > 640) {
            bgBitmap = BitmapFactory.decodeFile(skinPath + "clear_lawn_7_bg.png");
            dianBitmap = BitmapFactory.decodeFile(skinPath + "clear_lawn_7_dian.png");
        } else {
            bgBitmap = BitmapFactory.decodeFile(skinPath + "clear_lawn_4_bg.png", opts);
            dianBitmap = BitmapFactory.decodeFile(skinPath + "clear_lawn_4_dian.png", opts);
        }
        // Each bitmap is set only when isBitmapValid accepts it; otherwise that view is left
        // unchanged.
        if (isBitmapValid(bgBitmap)) {
            remoteViews.setImageViewBitmap(R.id.bg, bgBitmap);
        }

        if (isBitmapValid(dianBitmap)) {
            // The dot images are applied only below API 17, in step with the digit clock.
            if (Build.VERSION.SDK_INT < 17){
                remoteViews.setImageViewBitmap(R.id.dian1, dianBitmap);
                remoteViews.setImageViewBitmap(R.id.dian2, dianBitmap);
            }
        }
    }

    private String getSkinDirectory() {
        // Shares the skin/widget_skin_5/ folder with WeatherWidgetUpdater, but reads a different
        // image set from it.
        String skinPath = context.getFilesDir().getAbsolutePath() + "/skin/";
        return skinPath + "widget_skin_5/";
    }

    @Override
    protected void updateViews() {
        remoteViews.setTextColor(R.id.temp, this.highlightColor);
        remoteViews.setTextColor(R.id.weather, this.highlightColor);
    }

    @Override
    protected void bindData() {
        remoteViews.setTextColor(R.id.temp, this.textColor);
        remoteViews.setTextColor(R.id.weather, this.textColor);
    }
}
