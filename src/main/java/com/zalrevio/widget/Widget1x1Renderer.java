/*
 * Renders the 1x1 widget: one background image chosen by weather type, plus the city name and
 * current temperature, pushed unnested to every WeatherWidget3 instance. applyVisibility does
 * nothing for an empty areaId; otherwise it binds the tap intent and shows weather or a no-data
 * state. Temperature is a spannable with the number and degree sign at different pixel sizes.
 * bindData and updateViews are empty here, so their calls change nothing.
 */
package com.zalrevio.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;

import com.zalrevio.R;
import com.zalrevio.bean.AreaWeatherInfo;
import com.zalrevio.bean.DomesticCity;
import com.zalrevio.bean.HourData;
import com.zalrevio.bean.OneDayWeather;
import com.zalrevio.bean.RealTimeWeather;
import com.zalrevio.callback.WeatherCommon;
import com.zalrevio.data.DomesticCityDbUtil;
import com.zalrevio.tools.StringUtils;

public class Widget1x1Renderer extends BaseWidget {

    public Widget1x1Renderer(Context context, AreaWeatherInfo weatherInfo, int widgetId) {
        super(context, widgetId);
    }

    /**
     * Shows the city from the areaId lookup (empty when not found), the sunny background as a
     * neutral image, and a blank temperature.
     */
    private void showNoData() {
        bindData();
        if (!TextUtils.isEmpty(areaId)) {
            DomesticCity city = DomesticCityDbUtil.getCityByAreaId(context, areaId);
            String name = city == null ? "" : city.getAreaName();
            name = translateText(name);
            remoteViews.setTextViewText(R.id.crv_city, name);
        } else {
            remoteViews.setTextViewText(R.id.crv_city, "");
        }
        remoteViews.setImageViewResource(R.id.crv_icon, R.drawable.widget_1x1_bg_sunny);
        remoteViews.setTextViewText(R.id.crv_temp, "");
    }

    /**
     * Without today's weather, only the temperature is cleared and the background image is not
     * set. Otherwise the spannable from buildTemperatureText is shown, or a blank when it returns
     * null.
     */
    private void updateWeather() {
        String city = weatherInfo.getCityName();
        if (TextUtils.isEmpty(city)) {
            DomesticCity domesticCity = DomesticCityDbUtil.getCityByAreaId(context, weatherInfo.getCityId());
            city = domesticCity == null ? "" : domesticCity.getAreaName();
        }
        city = translateText(city);
        remoteViews.setTextViewText(R.id.crv_city, "" + city);

        OneDayWeather todayWeather = getTodayWeather(weatherInfo);
        if (todayWeather == null) {
            updateViews();
            remoteViews.setTextViewText(R.id.crv_temp, "");
        } else {
            bindData();

            CharSequence tempText = buildTemperatureText(todayWeather);
            if (!TextUtils.isEmpty(tempText)) {
                remoteViews.setTextViewText(R.id.crv_temp, tempText);
            } else {
                remoteViews.setTextViewText(R.id.crv_temp, "");
            }

            int resId = getWeatherIcon(weatherInfo);
            try {
                remoteViews.setImageViewResource(R.id.crv_icon, resId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Types 2, 3, 4 and 9 give rain, 5 cloudy, 6 overcast, 7 and 10 haze, and 8 snow. Any other
     * value, or a null weatherInfo, keeps the sunny default; for example type 5 yields
     * widget_1x1_bg_cloudy.
     */
    private int getWeatherIcon(AreaWeatherInfo weatherInfo) {
        int resId = R.drawable.widget_1x1_bg_sunny;
        if (weatherInfo != null) {
            int weatherType = WeatherCommon.getWeatherIconType(weatherInfo);
            switch (weatherType) {
                case 2:
                    resId = R.drawable.widget_1x1_bg_rain;
                    break;
                case 3:
                    resId = R.drawable.widget_1x1_bg_rain;
                    break;
                case 4:
                    resId = R.drawable.widget_1x1_bg_rain;
                    break;
                case 5:
                    resId = R.drawable.widget_1x1_bg_cloudy;
                    break;
                case 6:
                    resId = R.drawable.widget_1x1_bg_overcast;
                    break;
                case 7:
                case 10:
                    resId = R.drawable.widget_1x1_bg_haze;
                    break;
                case 8:
                    resId = R.drawable.widget_1x1_bg_snow;
                    break;
                case 9:
                    resId = R.drawable.widget_1x1_bg_rain;
                    break;
            }
        }
        return resId;
    }

    /**
     * Returns null when weatherInfo, todayWeather or the real-time block is null, or when no
     * temperature string is found. A real-time temperature that is null, empty, the text null in
     * any case, or matches the marker pattern is replaced by the current hour's value, or by null
     * when there is no hour data.
     */
    private CharSequence buildTemperatureText(OneDayWeather todayWeather) {
        SpannableStringBuilder builder = null;
        if (weatherInfo != null && todayWeather != null) {
            RealTimeWeather sk = weatherInfo.getSk();
            if (sk != null) {
                String tempStr = sk.getSk_temp();
                if (tempStr == null || tempStr.equals("") || tempStr.equalsIgnoreCase("null") || StringUtils.matchesPattern(tempStr, "暂无") > 0) {
                    HourData nowHourData = weatherInfo.getCurrentHourData();
                    if (nowHourData != null) {
                        tempStr = nowHourData.getTemp();
                    } else {
                        tempStr = null;
                    }
                }
                if (!TextUtils.isEmpty(tempStr)) {
                    int textSize = context.getResources().getDimensionPixelSize(R.dimen.widget_1x1_temp_textsize);
                    // Before display, the chosen value passes through clampTemperature together
                    // with today's day and night temperatures.
                    String temp = WeatherCommon.clampTemperature(tempStr, todayWeather.getDayTemp(), todayWeather.getNightTemp());
                    builder = new SpannableStringBuilder();
                    builder.append(temp);
                    // The number spans its full length at the widget_1x1_temp_textsize dimension,
                    // and the degree sign appended after it gets 0.72 of that size: 50 px gives
                    // (int)(50*0.72)=36 px.
                    builder.setSpan(new AbsoluteSizeSpan(textSize, false), 0, builder.length(), 33);
                    int start = builder.length();
                    builder.append("℃");
                    builder.setSpan(new AbsoluteSizeSpan((int) ((double) textSize * 0.72d), false), start, builder.length(), 33);
                }
            }
        }
        return builder;
    }

    /**
     * Only the icon is tappable, opening the main intent requested with 3.
     */
    private void bindClickIntent() {
        PendingIntent mainIntent = getMainIntent(3);
        if (mainIntent != null) {
            remoteViews.setOnClickPendingIntent(R.id.crv_icon, mainIntent);
        }
    }

    /**
     * Returns false on every path. remoteViews is sent directly, and updating by ComponentName
     * replaces the views of every WeatherWidget3 instance.
     */
    @Override
    public boolean applyVisibility(boolean isRefreshing) {
        if (TextUtils.isEmpty(areaId)) {
            return false;
        }

        bindClickIntent();

        if (weatherInfo == null) {
            showNoData();
        } else {
            updateWeather();
        }

        ComponentName componentName = new ComponentName(context, WeatherWidget3.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(componentName, remoteViews);
        return false;
    }

    @Override
    protected void updateViews() {
    }

    @Override
    protected void bindData() {
    }
}
