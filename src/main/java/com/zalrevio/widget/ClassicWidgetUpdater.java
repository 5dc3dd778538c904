/*
 * Renders the classic weather widget. applyVisibility fills the shared remoteViews inherited from
 * BaseWidget in a fixed order: the time and date on API levels below 17, the refresh spinner
 * state, the click intents, and then either today's weather or a no-data placeholder. It then
 * nests remoteViews inside a fresh widget_1 layout and pushes that to every WeatherWidget
 * instance. updateViews and bindData only switch the weather and temperature texts between
 * highlightColor and textColor, and bindWeatherData picks one of them depending on whether today's
 * weather exists.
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

/**
 * WeatherWidget type 1 (classic) updater
 */
public class ClassicWidgetUpdater extends BaseWidget {
    
    /**
     * Log tag used only by updateTimeViews when formatting the time fails.
     */
    private static final String TAG = "TSPTRemoteViews41";

    /**
     * Hands all three arguments unchanged to BaseWidget, which supplies the context, weatherInfo,
     * areaId, colours and intent builders used below.
     */
    public ClassicWidgetUpdater(Context context, AreaWeatherInfo weatherInfo, int widgetType) {
        super(context, weatherInfo, widgetType);
    }

    /**
     * isFirstMessageCity only decides whether the spinner or the refresh icon shows. Every path
     * returns false.
     */
    @Override
    public boolean applyVisibility(boolean isFirstMessageCity) {
        // Update time for API < 17
        if (Build.VERSION.SDK_INT < 17) {
            // On API 17 and above, this code writes no time or date text at all.
            updateTimeViews();
        }

        // Set refresh state
        setRefreshing(isFirstMessageCity);

        // Apply click intents
        bindClickListeners();

        // Bind data
        if (weatherInfo == null) {
            // A null weatherInfo still gets a city name, which bindNoData looks up from areaId.
            bindNoData();
        } else {
            bindWeatherData();
        }

        // Update widget
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_1);
        // Clears all three containers of the new widget_1 layout, so that bg_ct holds only the
        // remoteViews added next and ct_ct and anim_ct stay empty.
        rv.removeAllViews(R.id.ct_ct);
        rv.removeAllViews(R.id.anim_ct);
        rv.removeAllViews(R.id.bg_ct);
        rv.addView(R.id.bg_ct, remoteViews);
        // The ComponentName names the whole WeatherWidget provider, so every placed instance
        // receives the same views rather than a single appWidgetId.
        ComponentName cn = new ComponentName(context, WeatherWidget.class);
        AppWidgetManager.getInstance(context).updateAppWidget(cn, rv);

        // The result is the same whether or not data was bound.
        return false;
    }

    /**
     * Bind weather data to views
     */
    private void bindWeatherData() {
        // City name
        String city = weatherInfo.getCityName();
        // An empty city name falls back to a database lookup by cityId. If no row is found, the
        // name becomes an empty string.
        if (TextUtils.isEmpty(city)) {
            DomesticCity domesticCity = DomesticCityDbUtil.getCityByAreaId(context, weatherInfo.getCityId());
            city = domesticCity == null ? "" : domesticCity.getAreaName();
        }
        // The translation runs on both the stored name and the looked-up name.
        city = translateText(city);
        remoteViews.setTextViewText(R.id.tv_city_name, city + "");

        // Today weather
        OneDayWeather todayWeather = getTodayWeather(weatherInfo);
        // When there is no weather for today, the two texts switch to highlightColor through
        // updateViews and show refresh and expiry placeholders with the na_weather icon.
        if (todayWeather == null) {
            // Data expired
            updateViews();
            remoteViews.setTextViewText(R.id.widget_1_weather, "请刷新");
            remoteViews.setTextViewText(R.id.tv_temp, "数据过期");
            remoteViews.setImageViewResource(R.id.weather_icon, R.drawable.na_weather);
        } else {
            // Resets both texts to textColor, since the expired branch may have set highlightColor
            // on an earlier update.
            bindData();

            // Weather text
            String weatherText = getWeatherText(weatherInfo);
            if (!TextUtils.isEmpty(weatherText)) {
                remoteViews.setTextViewText(R.id.widget_1_weather, weatherText + "");
            } else {
                remoteViews.setTextViewText(R.id.widget_1_weather, "");
            }

            // Temperature
            String temperature = getTemperatureText(todayWeather);
            if (!TextUtils.isEmpty(temperature)) {
                remoteViews.setTextViewText(R.id.tv_temp, temperature);
            } else {
                remoteViews.setTextViewText(R.id.tv_temp, "");
            }

            // Weather icon
            int resId = getWeatherIconId(weatherInfo);
            // If setting the icon throws, the exception is printed and the texts already bound
            // stay in place.
            try {
                remoteViews.setImageViewResource(R.id.weather_icon, resId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Bind no data state
     */
    private void bindNoData() {
        // Sets the normal text colour first, so placeholder text never carries the highlight
        // colour.
        bindData();

        // City name
        if (!TextUtils.isEmpty(areaId)) {
            // Only areaId can name the city here, because weatherInfo is null. A missing row gives
            // an empty name.
            DomesticCity domesticCity = DomesticCityDbUtil.getCityByAreaId(context, areaId);
            String city = domesticCity == null ? "" : domesticCity.getAreaName();
            city = translateText(city);
            remoteViews.setTextViewText(R.id.tv_city_name, city);
        } else {
            remoteViews.setTextViewText(R.id.tv_city_name, "");
        }

        // No data placeholders
        remoteViews.setImageViewResource(R.id.weather_icon, R.drawable.na_weather);
        // The weather line is blanked, and the temperature slot carries the no-data message next
        // to the na_weather icon.
        remoteViews.setTextViewText(R.id.widget_1_weather, "");
        remoteViews.setTextViewText(R.id.tv_temp, "暂无数据");
    }

    /**
     * Bind all click listeners
     */
    private void bindClickListeners() {
        // Weather icon and main button clicks
        PendingIntent mainIntent = getMainIntent(1);
        // The main and refresh intents are attached only when non-null, so a null leaves those
        // views without a click action from this update. The city, date and time intents below are
        // attached without a check.
        if (mainIntent != null) {
            remoteViews.setOnClickPendingIntent(R.id.weather_icon, mainIntent);
            remoteViews.setOnClickPendingIntent(R.id.btn_main, mainIntent);
        }

        // Refresh button
        PendingIntent refreshIntent = getRefreshIntent(1);
        if (refreshIntent != null) {
            remoteViews.setOnClickPendingIntent(R.id.widget_iv_pb_container, refreshIntent);
            remoteViews.setOnClickPendingIntent(R.id.btn_refresh, refreshIntent);
        }

        // City change button
        remoteViews.setOnClickPendingIntent(R.id.btn_city, getCityChangeIntent(1));

        // Date click
        remoteViews.setOnClickPendingIntent(R.id.tv_date, getDateIntent(1));

        // Time click
        remoteViews.setOnClickPendingIntent(R.id.tv_time, getTimeIntent(1));
    }

    /**
     * Set refreshing state
     */
    private void setRefreshing(boolean isRefreshing) {
        // Both views are always set, so exactly one of the refresh icon or the progress bar is
        // visible.
        if (isRefreshing) {
            remoteViews.setViewVisibility(R.id.iv_refresh, View.INVISIBLE);
            remoteViews.setViewVisibility(R.id.test_pb, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.iv_refresh, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.test_pb, View.INVISIBLE);
        }
    }

    /**
     * Update time/date views for API < 17
     */
    private void updateTimeViews() {
        // Any formatting exception is logged under TAG, and the time and date texts then keep
        // whatever remoteViews already held.
        try {
            String time = ChineseTimeFormatter.getCurrentTime();
            String date = "" + ChineseTimeFormatter.getDateWithWeekday();

            // A null time leaves tv_time unchanged rather than clearing it.
            if (time != null) {
                remoteViews.setTextViewText(R.id.tv_time, time);
            }
            if (date != null) {
                remoteViews.setTextViewText(R.id.tv_date, date);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "setCtRv2Time error " + e);
            e.printStackTrace();
        }
    }

    @Override
    protected void updateViews() {
        // Despite its name, this method only applies highlightColor to the weather and temperature
        // texts. It is used when today's data is missing.
        remoteViews.setTextColor(R.id.widget_1_weather, highlightColor);
        remoteViews.setTextColor(R.id.tv_temp, highlightColor);
    }

    @Override
    protected void bindData() {
        // Applies textColor to the same two texts. Both data paths call it before writing text.
        remoteViews.setTextColor(R.id.widget_1_weather, textColor);
        remoteViews.setTextColor(R.id.tv_temp, textColor);
    }
}
