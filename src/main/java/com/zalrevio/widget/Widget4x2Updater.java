/*
 * Fills a 4x2 weather layout and publishes it to the WeatherWidget2 provider inside the
 * widget_2_updated layout, the same layout and provider that Widget2Updater2 targets, so the last
 * updater to run sets the views. applyVisibility loads three skin images from widget_skin_2, sets
 * the clock text and date below API 17, switches the refresh indicator, attaches five click
 * intents, then binds either today's weather or an empty state. Image decoding is halved in
 * resolution on screens whose minimum side is 640 or less. Text colors switch between the
 * inherited textColor and highlightColor through bindData and updateViews.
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
 * 4 * 2 widget更新逻辑
 */
public class Widget4x2Updater extends BaseWidget {

    /**
     * weatherInfo may be null, in which case only areaId drives the city shown in the empty state.
     */
    public Widget4x2Updater(Context context, AreaWeatherInfo weatherInfo, int areaId) {
        super(context, weatherInfo, areaId);
    }

    /**
     * Returns false on every path; the refresh flag only swaps the progress and refresh views.
     */
    @Override
    public boolean applyVisibility(boolean refresh) {
        loadBackgrounds();
        // Below API 17 the clock and date are written as text by this class; at 17 and above these
        // views are left alone here.
        if (Build.VERSION.SDK_INT < 17) {
            bindClock();
            bindDateAndWeek();
        }
        showRefreshProgress(refresh);
        bindClickIntents();
        if (weatherInfo == null) {
            bindEmptyState();
        } else {
            bindWeatherData();
        }
        // widget42_root is emptied first, so after the update it holds only the freshly filled
        // remoteViews.
        RemoteViews remoteViews2 = new RemoteViews(context.getPackageName(),
                R.layout.widget_2_updated);

        remoteViews2.removeAllViews(R.id.widget42_root);
        remoteViews2.addView(R.id.widget42_root, remoteViews);
        // A ComponentName update applies these views to every placed instance of the
        // WeatherWidget2 provider.
        ComponentName ceoWeatherWidget2 = new ComponentName(context, WeatherWidget2.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(ceoWeatherWidget2, remoteViews2);
        return false;
    }

    private void bindWeatherData(){
        // A blank snapshot name is replaced by the database name for the city id, or by an empty
        // string, and then translated.
        String cityName = weatherInfo.getCityName();
        if (TextUtils.isEmpty(cityName)){
            DomesticCity city = DomesticCityDbUtil.getCityByAreaId(context, weatherInfo.getCityId());
            cityName = city == null ? "" : city.getAreaName();
        }
        cityName = translateText(cityName);
        remoteViews.setTextViewText(R.id.cityName_text_4x2,""+cityName);

        // Missing today data shows a refresh prompt and an expired label in the highlight color
        // with the placeholder icon.
        OneDayWeather todayWeather = getTodayWeather(weatherInfo);
        if (todayWeather == null){
            updateViews();
            remoteViews.setTextViewText(R.id.temp_text_4x2,"请刷新");
            remoteViews.setTextViewText(R.id.weather_text_4x2,"数据过期");
            remoteViews.setImageViewResource(R.id.weather_icon_4x2, R.drawable.na_weather);
        }else{
            // With data present, the regular text color comes first, then the weather and
            // temperature strings, each blanked when empty.
            bindData();
            String weather = getWeatherText(weatherInfo);
            if (TextUtils.isEmpty(weather)){
                remoteViews.setTextViewText(R.id.weather_text_4x2,"");
            }else {
                remoteViews.setTextViewText(R.id.weather_text_4x2,weather);
            }

            String temp = getTemperatureText(todayWeather);
            if (!TextUtils.isEmpty(temp)){
                remoteViews.setTextViewText(R.id.temp_text_4x2,temp);
            }else {
                remoteViews.setTextViewText(R.id.temp_text_4x2,"");
            }

            int resId = getWeatherIconId(weatherInfo);
            // An exception while setting the icon is only printed, so the widget is still
            // published.
            try {
                remoteViews.setImageViewResource(R.id.weather_icon_4x2,resId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 空状态绑定
     */
    private void bindEmptyState(){
        // The empty state uses the regular color and, when areaId is not empty, the translated
        // city name from the database.
        bindData();
        if (!TextUtils.isEmpty(areaId)) {
            DomesticCity city = DomesticCityDbUtil.getCityByAreaId(context, areaId);
            String cityName = city == null ? "" : city.getAreaName();
            cityName = translateText(cityName);
            remoteViews.setTextViewText(R.id.cityName_text_4x2, cityName);
        } else {
            remoteViews.setTextViewText(R.id.cityName_text_4x2, "");
        }
        // Fixed placeholder values, so no forecast from an earlier update remains visible.
        remoteViews.setImageViewResource(R.id.weather_icon_4x2, R.drawable.na_weather);
        remoteViews.setTextViewText(R.id.weather_text_4x2, "");
        remoteViews.setTextViewText(R.id.temp_text_4x2, "暂无数据");
    }

    /**
     * 绑定所有的事件
     */
    private void bindClickIntents(){
        // Each of the five button ids gets a PendingIntent from the inherited helpers, built with
        // the argument 2.
        remoteViews.setOnClickPendingIntent(R.id.feiting_4x2_widget_weather_bt,
                getMainIntent(2));
        remoteViews.setOnClickPendingIntent(R.id.widget_clock_4x2_bt,
                getTimeIntent(2));
        remoteViews.setOnClickPendingIntent(R.id.feiting_widget_date_bt,
                getDateIntent(2));
        remoteViews.setOnClickPendingIntent(R.id.feiting_widget_refresh_4x2_bt,
                getRefreshIntent(2));
        remoteViews.setOnClickPendingIntent(R.id.feiting_widget_cityName_4x2_bt,
                getCityChangeIntent(2));
    }

    /**
     * 刷新
     * @param refresh 是否显示refresh process
     */
    private void showRefreshProgress(boolean refresh){
        // The hidden view is set INVISIBLE rather than GONE, so it keeps its space.
        if (refresh){
            remoteViews.setViewVisibility(R.id.feiting_widget_4x2_refresh_progress,View.VISIBLE);
            remoteViews.setViewVisibility(R.id.feiting_widget_refresh_4x2,View.INVISIBLE);
        }else{
            remoteViews.setViewVisibility(R.id.feiting_widget_4x2_refresh_progress,View.INVISIBLE);
            remoteViews.setViewVisibility(R.id.feiting_widget_refresh_4x2,View.VISIBLE);
        }
    }



    private void bindDateAndWeek(){
        // The date uses the month and day without leading zeros and the weekday with one space
        // between them, such as 3月5日 followed by the weekday; the second call formats the weekday
        // alone.
        String date = "" + ChineseTimeFormatter.formatCurrentDateQuiet("M月d日 E");
        String week = "" + ChineseTimeFormatter.formatCurrentDateLenient("E");
        remoteViews.setTextViewText(R.id.widget_time_4x2, date);
        remoteViews.setTextViewText(R.id.weather_text_4x2, week);
    }
    
    private void bindClock(){
        // The clock is plain text in 24-hour form with two-digit minutes, for example 07:05, taken
        // from the current system time.
        remoteViews.setTextViewText(R.id.widget_clock_4x2_text,
                DateFormatUtil.formatMillis(System.currentTimeMillis(), "HH:mm"));
    }

    private String getSkinDirectory(){
        // Skins for this layout come from skin/widget_skin_2/ in the app's private files
        // directory.
        String skinPath = context.getFilesDir().getAbsolutePath() + "/skin/";
        return skinPath + "widget_skin_2/";
    }

    private void loadBackgrounds(){
        Bitmap bgBitmap;
        Bitmap frontBitmap;
        Bitmap actionBitmap;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        int minSide = getMinScreenSide();
        String skinPath = getSkinDirectory();
        // Screens with a minimum side above 640 decode at full size; otherwise inSampleSize 2
        // halves each dimension, so a 400x200 image decodes to 200x100, a quarter of the pixels.
        if (minSide > 640) {
            bgBitmap = BitmapFactory.decodeFile(skinPath + "bg.png");
            frontBitmap = BitmapFactory.decodeFile(skinPath + "feiting_4x2.png");
            actionBitmap = BitmapFactory.decodeFile(skinPath + "refresh.png");
        } else {
            opts.inSampleSize = 2;
            bgBitmap = BitmapFactory.decodeFile(skinPath + "bg.png", opts);
            frontBitmap = BitmapFactory.decodeFile(skinPath + "feiting_4x2.png",
                    opts);
            actionBitmap = BitmapFactory.decodeFile(skinPath + "refresh.png",
                    opts);
        }
        // Each of the three bitmaps is set only when isBitmapValid accepts it, so a missing file
        // leaves that view unchanged.
        if (isBitmapValid(bgBitmap)) {
            remoteViews.setImageViewBitmap(R.id.feiting_bg_4x2,
                    bgBitmap);
        }
        if (isBitmapValid(frontBitmap)) {
            remoteViews.setImageViewBitmap(R.id.feiting_4x2,
                    frontBitmap);
        }
        // The refresh image goes to the same view that showRefreshProgress shows or hides.
        if (isBitmapValid(actionBitmap)) {
            remoteViews.setImageViewBitmap(R.id.feiting_widget_refresh_4x2,
                    actionBitmap);
        }
    }

    @Override
    protected void updateViews() {
        remoteViews.setTextColor(R.id.temp_text_4x2,
                this.highlightColor);
        remoteViews.setTextColor(R.id.weather_text_4x2,
                this.highlightColor);
    }

    @Override
    protected void bindData() {
        remoteViews.setTextColor(R.id.temp_text_4x2,
                this.textColor);
        remoteViews.setTextColor(R.id.weather_text_4x2,
                this.textColor);
    }
}
