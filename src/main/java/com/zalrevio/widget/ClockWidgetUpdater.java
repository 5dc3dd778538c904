/*
 * Renders the clock-style weather widget into the shared remoteViews from BaseWidget, using the
 * same step order as the classic updater. The order is static images, then (below API 17) image
 * digits and date text, then spinner state, click intents, and either weather data or a no-data
 * placeholder. The clock is drawn as four digit images whose drawables are resolved by name
 * through getDrawableId. When all bindings are done, remoteViews is nested into a new widget_1
 * layout and pushed to every WeatherWidget instance. updateViews and bindData only swap the
 * weather and temperature text colours between highlightColor and textColor.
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
 * WeatherWidget clock-style updater
 */
public class ClockWidgetUpdater extends BaseWidget {

    /**
     * Passes all arguments unchanged to BaseWidget.
     */
    public ClockWidgetUpdater(Context context, AreaWeatherInfo weatherInfo, int widgetType) {
        super(context, weatherInfo, widgetType);
    }

    /**
     * Runs setStaticImages first so the refresh image is set before setRefreshing toggles its
     * visibility. Returns false on every path.
     */
    @Override
    public boolean applyVisibility(boolean isFirstMessageCity) {
        // Set static images
        setStaticImages();

        // Update time for API < 17
        if (Build.VERSION.SDK_INT < 17) {
            // On API levels below 17, the clock digits and date are written once per update from
            // the current Calendar. At 17 and above this code leaves them untouched.
            updateClockDigits();
            updateDateViews();
        }

        // Set refresh state
        setRefreshing(isFirstMessageCity);

        // Apply click intents
        bindClickListeners();

        // Bind data
        if (weatherInfo == null) {
            // With null weatherInfo, the city name comes from areaId instead.
            bindNoData();
        } else {
            bindWeatherData();
        }

        // Update widget
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_1);
        // Empties the three containers of the fresh widget_1 layout, so bg_ct ends up holding only
        // remoteViews.
        rv.removeAllViews(R.id.ct_ct);
        rv.removeAllViews(R.id.anim_ct);
        rv.removeAllViews(R.id.bg_ct);
        rv.addView(R.id.bg_ct, remoteViews);
        // Targets the whole WeatherWidget provider, so all instances receive the same views.
        ComponentName cn = new ComponentName(context, WeatherWidget.class);
        AppWidgetManager.getInstance(context).updateAppWidget(cn, rv);

        // The return value does not depend on the data that was bound.
        return false;
    }

    /**
     * Bind weather data to views
     */
    private void bindWeatherData() {
        // City name
        String city = weatherInfo.getCityName();
        // Falls back to the database name for cityId when the stored name is empty. If nothing is
        // found, the name becomes an empty string.
        if (TextUtils.isEmpty(city)) {
            DomesticCity domesticCity = DomesticCityDbUtil.getCityByAreaId(context, weatherInfo.getCityId());
            city = domesticCity == null ? "" : domesticCity.getAreaName();
        }
        city = translateText(city);
        remoteViews.setTextViewText(R.id.widget2_city, city + "");

        // Today weather
        OneDayWeather todayWeather = getTodayWeather(weatherInfo);
        // With no weather for today, both texts take highlightColor through updateViews. The
        // weather line then shows the expiry message, the temperature slot shows the refresh
        // prompt, and the icon is set to na_weather.
        if (todayWeather == null) {
            // Data expired
            updateViews();
            remoteViews.setTextViewText(R.id.widget2_weather, "数据过期");
            remoteViews.setTextViewText(R.id.tv_temp_today, "请刷新");
            remoteViews.setImageViewResource(R.id.iv_weather_today, R.drawable.na_weather);
        } else {
            // Restores textColor, because an earlier update may have left highlightColor on these
            // texts.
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
            // A failure while setting the icon is printed and otherwise ignored.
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
        // The normal colour is set before the placeholders are written.
        bindData();

        // City name
        if (!TextUtils.isEmpty(areaId)) {
            // An empty areaId skips the lookup and blanks the city. A missing database row also
            // yields an empty name.
            DomesticCity domesticCity = DomesticCityDbUtil.getCityByAreaId(context, areaId);
            String city = domesticCity == null ? "" : domesticCity.getAreaName();
            city = translateText(city);
            remoteViews.setTextViewText(R.id.widget2_city, city);
        } else {
            remoteViews.setTextViewText(R.id.widget2_city, "");
        }

        // No data placeholders
        remoteViews.setImageViewResource(R.id.iv_weather_today, R.drawable.na_weather);
        // The weather line is blanked and the temperature slot carries the no-data message.
        remoteViews.setTextViewText(R.id.widget2_weather, "");
        remoteViews.setTextViewText(R.id.tv_temp_today, "暂无数据");
    }

    /**
     * Bind all click listeners
     */
    private void bindClickListeners() {
        // Main button click
        remoteViews.setOnClickPendingIntent(R.id.main_btn, getMainIntent(1));

        // Time click
        remoteViews.setOnClickPendingIntent(R.id.clock_btn, getTimeIntent(1));

        // Date click
        remoteViews.setOnClickPendingIntent(R.id.date_btn, getDateIntent(1));

        // Refresh button
        remoteViews.setOnClickPendingIntent(R.id.refresh_btn, getRefreshIntent(1));

        // City change button
        remoteViews.setOnClickPendingIntent(R.id.city_btn, getCityChangeIntent(1));
    }

    /**
     * Set refreshing state
     */
    private void setRefreshing(boolean isRefreshing) {
        // The progress bar and the refresh image are always set opposite to each other, so exactly
        // one shows.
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
        // Prefixing with an empty string turns a null result into the text "null" rather than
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
        // Each update reads the current local time once, so hours and minutes come from the same
        // instant.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // Splits the 24-hour values into tens and units. For example, 09:47 gives h1 0, h2 9, m1
        // 4, m2 7. HOUR_OF_DAY runs 0–23 and MINUTE runs 0–59, so every digit stays within 0–9.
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
        // Any digit outside 0–9 matches no case and leaves the name empty before the lookup.
        String resName = "";
        switch (digit) {
            case 0:
                resName += "small_clear_widget0";
                break;
            case 1:
                resName += "small_clear_widget1";
                break;
            case 2:
                resName += "small_clear_widget2";
                break;
            case 3:
                resName += "small_clear_widget3";
                break;
            case 4:
                resName += "small_clear_widget4";
                break;
            case 5:
                resName += "small_clear_widget5";
                break;
            case 6:
                resName += "small_clear_widget6";
                break;
            case 7:
                resName += "small_clear_widget7";
                break;
            case 8:
                resName += "small_clear_widget8";
                break;
            case 9:
                resName += "small_clear_widget9";
                break;
        }
        // The drawable name built above is resolved to an id by getDrawableId.
        return getDrawableId(resName);
    }

    /**
     * Set static images
     */
    private void setStaticImages() {
        // The refresh image is set on every API level. The separator dots and vertical line are
        // set only below API 17, alongside the image digits.
        remoteViews.setImageViewResource(R.id.refresh, getDrawableId("clear_widget_refresh"));
        if (Build.VERSION.SDK_INT < 17) {
            remoteViews.setImageViewResource(R.id.dian1, getDrawableId("small_clear_widget_dian"));
            remoteViews.setImageViewResource(R.id.dian2, getDrawableId("small_clear_widget_dian"));
            remoteViews.setImageViewResource(R.id.small_clear_widget_vline, getDrawableId("small_clear_widget_vline"));
        }
    }

    @Override
    protected void updateViews() {
        // Applies highlightColor to the weather and temperature texts. Only the path with no data
        // for today calls it.
        remoteViews.setTextColor(R.id.widget2_weather, highlightColor);
        remoteViews.setTextColor(R.id.tv_temp_today, highlightColor);
    }

    @Override
    protected void bindData() {
        // Applies textColor to the same two texts before either data path writes them.
        remoteViews.setTextColor(R.id.widget2_weather, textColor);
        remoteViews.setTextColor(R.id.tv_temp_today, textColor);
    }
}
