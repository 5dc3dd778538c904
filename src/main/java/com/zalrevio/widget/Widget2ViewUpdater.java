/*
 * Fills the inherited remoteViews for a WeatherWidget2 layout without a forecast strip, then wraps
 * it in widget_2_updated and pushes it through AppWidgetManager. It shows the city, today's
 * condition, temperature and icon, a refresh/progress toggle and click targets. applyVisibility
 * fixes the order of the steps, and below API level 17 it also writes time and date text from
 * ChineseTimeFormatter. Text colors switch between bindData for valid data and updateViews for
 * expired data.
 */
package com.zalrevio.widget;

import android.app.PendingIntent;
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

public class Widget2ViewUpdater extends BaseWidget {

    public Widget2ViewUpdater(Context context, AreaWeatherInfo weatherInfo, int flags) {
        super(context, weatherInfo, flags);
    }

    /**
     * The loading state and click intents are set before the content. The method always returns
     * false.
     */
    @Override
    public boolean applyVisibility(boolean isClicked) {
        if (Build.VERSION.SDK_INT < 17) {
            bindDateTime();
        }
        setLoadingState(isClicked);
        bindClickIntents();
        if (weatherInfo == null) {
            showEmptyState();
        } else {
            bindWeatherInfo();
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_2_updated);
        // Clearing the container first keeps exactly one copy of the freshly built tree inside it.
        views.removeAllViews(R.id.widget42_root);
        views.addView(R.id.widget42_root, remoteViews);
        ComponentName name = new ComponentName(context, WeatherWidget2.class);
        AppWidgetManager.getInstance(context).updateAppWidget(name, views);
        return false;
    }

    /**
     * City names fall back to a database lookup by city id. Without a today entry, the highlight
     * colors are applied and the weather and temperature fields show "data expired" and "please
     * refresh".
     */
    private void bindWeatherInfo() {
        String cityName = weatherInfo.getCityName();
        if (TextUtils.isEmpty(cityName)) {
            DomesticCity city = DomesticCityDbUtil.getCityByAreaId(context, weatherInfo.getCityId());
            cityName = city == null?"":city.getAreaName();
        }
        String showText = translateText(cityName);
        remoteViews.setTextViewText(R.id.widget2_city , "" + showText);

        OneDayWeather td = getTodayWeather(weatherInfo);
        if (td == null) {
            updateViews();
            remoteViews.setTextViewText(R.id.widget2_weather , "数据过期");
            remoteViews.setTextViewText(R.id.tv_temp_today , "请刷新");
            remoteViews.setImageViewResource(R.id.iv_weather_today , R.drawable.na_weather);
            return;
        }

        bindData();
        String weatherText = getWeatherText(weatherInfo);
        if (!TextUtils.isEmpty(weatherText)) {
            remoteViews.setTextViewText(R.id.widget2_weather , "" + weatherText); ;
        } else {
            remoteViews.setTextViewText(R.id.widget2_weather , ""); ;
        }

        String tempText = getTemperatureText(td);
        if (!TextUtils.isEmpty(tempText)) {
            remoteViews.setTextViewText(R.id.tv_temp_today , tempText); ;
        } else {
            remoteViews.setTextViewText(R.id.tv_temp_today , ""); ;
        }

        int iconId = getWeatherIconId(weatherInfo);
        try {
            remoteViews.setImageViewResource(R.id.iv_weather_today , iconId);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * With no weather info, the city still comes from areaId when set, and the temperature field
     * shows "no data yet" while the weather text is cleared.
     */
    private void showEmptyState() {
        bindData();
        if (!TextUtils.isEmpty(areaId)) {
            DomesticCity city = DomesticCityDbUtil.getCityByAreaId(context, areaId);
            String cityName = city == null?"": city.getAreaName();
            String showText = translateText(cityName);
            remoteViews.setTextViewText(R.id.widget2_city, showText);
        } else {
            remoteViews.setTextViewText(R.id.widget2_city , "");
        }

        remoteViews.setImageViewResource(R.id.iv_weather_today , R.drawable.na_weather);
        remoteViews.setTextViewText(R.id.widget2_weather , "");
        remoteViews.setTextViewText(R.id.tv_temp_today , "暂无数据");
    }

    /**
     * Only the main intent is null-checked. Refresh is bound to both the button and the progress
     * bar, so a tap while loading still triggers a refresh.
     */
    private void bindClickIntents() {
        PendingIntent pi = getMainIntent(2);
        if (pi != null) {
            remoteViews.setOnClickPendingIntent(R.id.iv_weather_today, pi);
            remoteViews.setOnClickPendingIntent(R.id.btn_main, pi);
        }

        remoteViews.setOnClickPendingIntent(R.id.btn_refresh, getRefreshIntent(2));
        remoteViews.setOnClickPendingIntent(R.id.widget2_pb, getRefreshIntent(2));

        remoteViews.setOnClickPendingIntent(R.id.tv_time, getTimeIntent(2));

        remoteViews.setOnClickPendingIntent(R.id.tv_date2, getDateIntent(2));

        remoteViews.setOnClickPendingIntent(R.id.btn_city, getCityChangeIntent(2));

    }

    private void setLoadingState(boolean isClicked) {
        if (isClicked) {
            remoteViews.setViewVisibility(R.id.widget2_iv_refresh, View.INVISIBLE);
            remoteViews.setViewVisibility(R.id.widget2_pb, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.widget2_iv_refresh, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.widget2_pb, View.INVISIBLE);

        }
    }

    /**
     * Time and date come from ChineseTimeFormatter and are written only below API level 17.
     */
    private void bindDateTime() {
        String timeHM = ChineseTimeFormatter.getCurrentTime();
        String date = "" + ChineseTimeFormatter.getDateWithWeekday();
        if (timeHM !=null) remoteViews.setTextViewText(R.id.tv_time, timeHM);
        if (date!=null) remoteViews.setTextViewText(R.id.tv_date2, ChineseTimeFormatter.getDateWithWeekday());
    }

    @Override
    protected void updateViews() {
        remoteViews.setTextColor(R.id.widget2_weather , highlightColor);
        remoteViews.setTextColor(R.id.tv_temp_today,  highlightColor);
    }
    @Override
    protected void bindData() {
        remoteViews.setTextColor(R.id.widget2_weather , textColor);
        remoteViews.setTextColor(R.id.tv_temp_today, textColor);
    }
}
