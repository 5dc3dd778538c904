/*
 * Renders the updated-style weather widget. The sequence matches the clock updater, but the
 * layout, root container and provider class differ, and widget type 2 is passed to every intent
 * builder. applyVisibility fills the shared remoteViews from BaseWidget in order: static images,
 * then (below API 17) image digits and date text, then spinner state, click intents, and weather
 * or no-data content. remoteViews is then nested into a fresh widget_2_updated layout and pushed
 * to every WeatherWidget2 instance. Clock digit and decoration drawables are resolved by name at
 * runtime through getDrawableResId, which calls Resources.getIdentifier.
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

import java.util.Calendar;

/**
 * WeatherWidget2 (updated style) updater
 */
public class UpdatedWidgetUpdater extends BaseWidget {

    /**
     * Passes all arguments unchanged to BaseWidget.
     */
    public UpdatedWidgetUpdater(Context context, AreaWeatherInfo weatherInfo, int widgetType) {
        super(context, weatherInfo, widgetType);
    }

    /**
     * Static images come first, so the refresh image exists before its visibility is toggled. The
     * method always returns false.
     */
    @Override
    public boolean applyVisibility(boolean isFirstMessageCity) {
        // Set static images
        setStaticImages();

        // Update time for API < 17
        if (Build.VERSION.SDK_INT < 17) {
            // Below API 17, the clock digits and date are written once per update from the current
            // time. On later levels this code does not touch them.
            updateClockDigits();
            updateDateViews();
        }

        // Set refresh state
        setRefreshing(isFirstMessageCity);

        // Apply click intents
        bindClickListeners();

        // Bind data
        if (weatherInfo == null) {
            // When weatherInfo is null, the city comes from areaId instead.
            bindNoData();
        } else {
            bindWeatherData();
        }

        // Update widget
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_2_updated);
        // Clears widget42_root so that it holds only the remoteViews added on the next line.
        rv.removeAllViews(R.id.widget42_root);
        rv.addView(R.id.widget42_root, remoteViews);
        // Targets the WeatherWidget2 provider, so every instance of that widget gets these views
        // and WeatherWidget instances are not affected.
        ComponentName cn = new ComponentName(context, WeatherWidget2.class);
        AppWidgetManager.getInstance(context).updateAppWidget(cn, rv);

        // The result is the same on every path.
        return false;
    }

    /**
     * Bind weather data to views
     */
    private void bindWeatherData() {
        // City name
        String city = weatherInfo.getCityName();
        // An empty stored name falls back to the database entry for cityId. A missing entry gives
        // an empty string.
        if (TextUtils.isEmpty(city)) {
            DomesticCity domesticCity = DomesticCityDbUtil.getCityByAreaId(context, weatherInfo.getCityId());
            city = domesticCity == null ? "" : domesticCity.getAreaName();
        }
        city = translateText(city);
        remoteViews.setTextViewText(R.id.widget2_city, city + "");

        // Today weather
        OneDayWeather todayWeather = getTodayWeather(weatherInfo);
        // With no weather for today, updateViews applies highlightColor. The weather line then
        // shows the expiry text, the temperature slot shows the refresh prompt, and the icon
        // becomes na_weather.
        if (todayWeather == null) {
            // Data expired
            updateViews();
            remoteViews.setTextViewText(R.id.widget2_weather, "数据过期");
            remoteViews.setTextViewText(R.id.tv_temp_today, "请刷新");
            remoteViews.setImageViewResource(R.id.iv_weather_today, R.drawable.na_weather);
        } else {
            // Resets both texts to textColor, in case a previous update left the highlight colour
            // on them.
            bindData();

            // Weather text
            String weatherText = getWeatherText(weatherInfo);
            if (!TextUtils.isEmpty(weatherText)) {
                remoteViews.setTextViewText(R.id.widget2_weather, weatherText + "");
            } else {
                remoteViews.setTextViewText(R.id.widget2_weather, "");
            }

            // Temperature
            String temperature = getTemperatureText(todayWeather);
            if (!TextUtils.isEmpty(temperature)) {
                remoteViews.setTextViewText(R.id.tv_temp_today, temperature);
            } else {
                remoteViews.setTextViewText(R.id.tv_temp_today, "");
            }

            // Weather icon
            int resId = getWeatherIconId(weatherInfo);
            // If setting the icon throws, the exception is printed and the bound texts are kept.
            try {
                remoteViews.setImageViewResource(R.id.iv_weather_today, resId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Bind no data state
     */
    private void bindNoData() {
        // The normal text colour is applied before the placeholders are written.
        bindData();

        // City name
        if (!TextUtils.isEmpty(areaId)) {
            // An empty areaId skips the lookup. A missing row or an empty areaId both leave the
            // city text blank.
            DomesticCity domesticCity = DomesticCityDbUtil.getCityByAreaId(context, areaId);
            String city = domesticCity == null ? "" : domesticCity.getAreaName();
            city = translateText(city);
            remoteViews.setTextViewText(R.id.widget2_city, city);
        } else {
            remoteViews.setTextViewText(R.id.widget2_city, "");
        }

        // No data placeholders
        remoteViews.setImageViewResource(R.id.iv_weather_today, R.drawable.na_weather);
        // The weather line is cleared and the temperature slot shows the no-data message.
        remoteViews.setTextViewText(R.id.widget2_weather, "");
        remoteViews.setTextViewText(R.id.tv_temp_today, "暂无数据");
    }

    /**
     * Bind all click listeners
     */
    private void bindClickListeners() {
        // Main button click
        remoteViews.setOnClickPendingIntent(R.id.main_btn, getMainIntent(2));

        // Time click
        remoteViews.setOnClickPendingIntent(R.id.clock_btn, getTimeIntent(2));

        // Date click
        remoteViews.setOnClickPendingIntent(R.id.date_btn, getDateIntent(2));

        // Refresh button
        remoteViews.setOnClickPendingIntent(R.id.refresh_btn, getRefreshIntent(2));

        // City change button
        remoteViews.setOnClickPendingIntent(R.id.city_btn, getCityChangeIntent(2));
    }

    /**
     * Set refreshing state
     */
    private void setRefreshing(boolean isRefreshing) {
        // The two views are always set opposite to each other, so either the spinner or the
        // refresh image is visible.
        if (isRefreshing) {
            remoteViews.setViewVisibility(R.id.widget2_pb, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.refresh, View.INVISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.widget2_pb, View.INVISIBLE);
            remoteViews.setViewVisibility(R.id.refresh, View.VISIBLE);
        }
    }

    /**
     * Update date views for API < 17
     */
    private void updateDateViews() {
        // The empty-string prefix makes a null formatter result display as "null" instead of
        // passing null to the view.
        String day = "" + ChineseTimeFormatter.formatCurrentDateQuiet("M月d日");
        String week = "" + ChineseTimeFormatter.formatCurrentDateLenient("E");

        remoteViews.setTextViewText(R.id.datesingle, day);
        remoteViews.setTextViewText(R.id.weeksingle, week);
    }

    /**
     * Update clock digits for API < 17
     */
    private void updateClockDigits() {
        // A single Calendar read gives hour and minute from the same moment.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // Tens and units of the 24-hour time. For example, 23:05 gives h1 2, h2 3, m1 0, m2 5, all
        // within 0–9 because HOUR_OF_DAY is at most 23 and MINUTE at most 59.
        int h1 = hour / 10;
        int h2 = hour % 10;
        int m1 = minute / 10;
        int m2 = minute % 10;

        remoteViews.setImageViewResource(R.id.time_hour1, getDigitResource(h1));
        remoteViews.setImageViewResource(R.id.time_hour2, getDigitResource(h2));
        remoteViews.setImageViewResource(R.id.time_min1, getDigitResource(m1));
        remoteViews.setImageViewResource(R.id.time_min2, getDigitResource(m2));
    }

    /**
     * Get digit drawable resource
     */
    private int getDigitResource(int digit) {
        // A digit outside 0–9 hits no case, so the lookup gets an empty name.
        String resName = "";
        switch (digit) {
            case 0:
                resName += "clear_widget_0";
                break;
            case 1:
                resName += "clear_widget_1";
                break;
            case 2:
                resName += "clear_widget_2";
                break;
            case 3:
                resName += "clear_widget_3";
                break;
            case 4:
                resName += "clear_widget_4";
                break;
            case 5:
                resName += "clear_widget_5";
                break;
            case 6:
                resName += "clear_widget_6";
                break;
            case 7:
                resName += "clear_widget_7";
                break;
            case 8:
                resName += "clear_widget_8";
                break;
            case 9:
                resName += "clear_widget_9";
                break;
        }
        // The name resolves through getDrawableResId, which returns 0 when no drawable has that
        // name.
        return getDrawableResId(resName);
    }

    /**
     * Set static images
     */
    private void setStaticImages() {
        // The refresh image is set on every API level. The two dots and the horizontal line are
        // added only below API 17, together with the image digits.
        remoteViews.setImageViewResource(R.id.refresh, getDrawableResId("clear_widget_refresh"));
        if (Build.VERSION.SDK_INT < 17) {
            remoteViews.setImageViewResource(R.id.dian1, getDrawableResId("clear_widget_dian"));
            remoteViews.setImageViewResource(R.id.dian2, getDrawableResId("clear_widget_dian"));
            remoteViews.setImageViewResource(R.id.hline, getDrawableResId("clear_widget_hline"));
        }
    }

    /**
     * Look up a drawable resource ID by name
     */
    private int getDrawableResId(String resName) {
        // Resources.getIdentifier searches the app's own package for a drawable with this name and
        // returns 0 when there is none. setImageViewResource then receives that 0.
        return context.getResources()
                .getIdentifier(resName, "drawable", context.getPackageName());
    }

    @Override
    protected void updateViews() {
        // Applies highlightColor to the weather and temperature texts. It is used only when there
        // is no weather for today.
        remoteViews.setTextColor(R.id.widget2_weather, highlightColor);
        remoteViews.setTextColor(R.id.tv_temp_today, highlightColor);
    }

    @Override
    protected void bindData() {
        // Applies textColor to the same two texts. Both data paths call it first.
        remoteViews.setTextColor(R.id.widget2_weather, textColor);
        remoteViews.setTextColor(R.id.tv_temp_today, textColor);
    }
}
