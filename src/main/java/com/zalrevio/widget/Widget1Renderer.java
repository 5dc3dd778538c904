/*
 * Renders the first weather widget and pushes it to every WeatherWidget instance, nested into the
 * bg_ct container of the widget_1 layout. applyVisibility sets time and date on older platforms,
 * the refresh indicator and tap targets, then either today's weather or a no-data state. Unlike
 * the cat and 1x1 renderers, it proceeds even with an empty areaId and leaves the city blank.
 * Colours come from bindData for normal content and from updateViews for stale data.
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
import com.zalrevio.tools.LogUtil;

public class Widget1Renderer extends BaseWidget {
    /**
     * Used only as the log tag when formatting the time or date fails.
     */
    private static final String TAG = "HalfTSPTRemoteViews41";

    public Widget1Renderer(Context context, AreaWeatherInfo weatherInfo, int widgetId) {
        super(context, weatherInfo, widgetId);
    }

    /**
     * Returns false on every path. All three widget_1 containers are emptied but only bg_ct
     * receives remoteViews, so ct_ct and anim_ct stay empty after each update. Clearing bg_ct
     * first keeps repeated updates from stacking copies.
     */
    @Override
    public boolean applyVisibility(boolean isRefreshing) {
        if (Build.VERSION.SDK_INT < 17) {
            updateTimeAndDate();
        }

        setRefreshing(isRefreshing);
        bindClickIntents();

        if (weatherInfo == null) {
            showNoData();
        } else {
            updateWeatherText();
        }

        RemoteViews host = new RemoteViews(context.getPackageName(), R.layout.widget_1);
        host.removeAllViews(R.id.ct_ct);
        host.removeAllViews(R.id.anim_ct);
        host.removeAllViews(R.id.bg_ct);
        host.addView(R.id.bg_ct, remoteViews);

        ComponentName componentName = new ComponentName(context, WeatherWidget.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(componentName, host);

        return false;
    }

    /**
     * The city falls back to a lookup by city id, then goes through translateText. Without today's
     * weather, updateViews highlights the two text views, which get the refresh prompt and stale
     * marker, the icon becomes na_weather and the method returns early.
     */
    private void updateWeatherText() {
        String city = weatherInfo.getCityName();
        if (TextUtils.isEmpty(city)) {
            DomesticCity domesticCity = DomesticCityDbUtil.getCityByAreaId(context, weatherInfo.getCityId());
            city = domesticCity == null ? "" : domesticCity.getAreaName();
        }
        city = translateText(city);
        remoteViews.setTextViewText(R.id.tv_city_name, city + "");

        OneDayWeather todayWeather = getTodayWeather(weatherInfo);
        if (todayWeather == null) {
            updateViews();
            remoteViews.setTextViewText(R.id.widget_1_weather, "请刷新");
            remoteViews.setTextViewText(R.id.tv_temp, "数据过期");
            remoteViews.setImageViewResource(R.id.weather_icon, R.drawable.na_weather);
            return;
        }

        bindData();
        String weatherDesc = getWeatherText(weatherInfo);
        if (!TextUtils.isEmpty(weatherDesc)) {
            remoteViews.setTextViewText(R.id.widget_1_weather, weatherDesc + "");
        } else {
            remoteViews.setTextViewText(R.id.widget_1_weather, "");
        }

        String tempStr = getTemperatureText(todayWeather);
        if (!TextUtils.isEmpty(tempStr)) {
            remoteViews.setTextViewText(R.id.tv_temp, tempStr);
        } else {
            remoteViews.setTextViewText(R.id.tv_temp, "");
        }

        int resId = getWeatherIconId(weatherInfo);
        // A thrown exception is only printed, so the rest of the update stands.
        try {
            remoteViews.setImageViewResource(R.id.weather_icon, resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Here the placeholder message goes into the temperature view and the icon shows na_weather;
     * an empty areaId clears the city name.
     */
    private void showNoData() {
        bindData();
        if (!TextUtils.isEmpty(areaId)) {
            DomesticCity city = DomesticCityDbUtil.getCityByAreaId(context, areaId);
            String name = city == null ? "" : city.getAreaName();
            name = translateText(name);
            remoteViews.setTextViewText(R.id.tv_city_name, name);
        } else {
            remoteViews.setTextViewText(R.id.tv_city_name, "");
        }
        remoteViews.setImageViewResource(R.id.weather_icon, R.drawable.na_weather);
        remoteViews.setTextViewText(R.id.widget_1_weather, "");
        remoteViews.setTextViewText(R.id.tv_temp, "暂无数据");
    }

    /**
     * The refresh intent is bound to both the progress view and the refresh icon, so whichever one
     * setRefreshing shows is tappable. Every intent helper here is passed 1.
     */
    private void bindClickIntents() {
        PendingIntent mainIntent = getMainIntent(1);
        if (mainIntent != null) {
            remoteViews.setOnClickPendingIntent(R.id.weather_icon, mainIntent);
            remoteViews.setOnClickPendingIntent(R.id.btn_main, mainIntent);
        }

        PendingIntent refreshIntent = getRefreshIntent(1);
        if (refreshIntent != null) {
            remoteViews.setOnClickPendingIntent(R.id.test_pb, refreshIntent);
            remoteViews.setOnClickPendingIntent(R.id.iv_refresh, refreshIntent);
        }

        remoteViews.setOnClickPendingIntent(R.id.btn_city, getCityChangeIntent(1));
        remoteViews.setOnClickPendingIntent(R.id.tv_date, getDateIntent(1));
        remoteViews.setOnClickPendingIntent(R.id.tv_time, getTimeIntent(1));
    }

    /**
     * Swaps the refresh icon and the progress view; INVISIBLE keeps each view's space, so the swap
     * does not shift its neighbours.
     */
    private void setRefreshing(boolean isRefreshing) {
        if (isRefreshing) {
            remoteViews.setViewVisibility(R.id.iv_refresh, View.INVISIBLE);
            remoteViews.setViewVisibility(R.id.test_pb, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.iv_refresh, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.test_pb, View.INVISIBLE);
        }
    }

    /**
     * Any exception while formatting is logged under TAG and swallowed, so applyVisibility still
     * goes on to bind intents and weather.
     */
    private void updateTimeAndDate() {
        try {
            String currentTime = ChineseTimeFormatter.getCurrentTime();
            String currentDate = "" + ChineseTimeFormatter.getDateWithWeekday();
            if (currentTime != null) {
                remoteViews.setTextViewText(R.id.tv_time, currentTime);
            }
            if (currentDate != null) {
                remoteViews.setTextViewText(R.id.tv_date, currentDate);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "setCtRv2Time error " + e);
        }
    }

    @Override
    protected void updateViews() {
        remoteViews.setTextColor(R.id.widget_1_weather, highlightColor);
        remoteViews.setTextColor(R.id.tv_temp, highlightColor);
    }

    @Override
    protected void bindData() {
        remoteViews.setTextColor(R.id.widget_1_weather, textColor);
        remoteViews.setTextColor(R.id.tv_temp, textColor);
    }
}
