/*
 * Abstract base for home-screen widget renderers that fill a RemoteViews built from a layout
 * resource. A constructor settles the area and its parsed weather, and a subclass then implements
 * bindData, updateViews and applyVisibility on top of the shared helpers. Those helpers pick
 * today's entry from the combined day lists, rejecting data that is too old. From that entry and
 * the live conditions they derive the weather text, temperature text and icon drawable id. Further
 * helpers build click PendingIntents that start WidgetService with the widget id and an action
 * naming the tapped area.
 */
package com.zalrevio.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.RemoteViews;

import com.zalrevio.R;
import com.zalrevio.bean.AreaWeatherInfo;
import com.zalrevio.bean.BaseArea;
import com.zalrevio.bean.OneDayWeather;
import com.zalrevio.bean.SkWeather;
import com.zalrevio.callback.WeatherCommon;
import com.zalrevio.data.MenuItemCityUtil;
import com.zalrevio.data.WeatherDataUtil;
import com.zalrevio.services.WidgetService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public abstract class BaseWidget {
    protected Context context;
    /**
     * Null when no area is found; the time, date and main click intents then carry a null areaId
     * extra.
     */
    protected String areaId;
    /**
     * May stay null if parsing returns null, so every helper below checks it before use.
     */
    protected AreaWeatherInfo weatherInfo;
    protected RemoteViews remoteViews;
    protected String skin;
    /**
     * Color.rgb yields fully opaque colors; subclasses may reassign both before drawing.
     */
    protected int highlightColor = Color.rgb(255, 229, 6);
    protected int textColor = Color.rgb(255, 255, 255);

    /**
     * Builds the views from the layout id, then loads the default city's stored weather and copies
     * the city name into it.
     */
    public BaseWidget(Context context, int resId) {
        remoteViews = new RemoteViews(context.getPackageName(), resId);
        this.context = context;
        BaseArea area = MenuItemCityUtil.getDefaultCity(this.context);
        areaId = area == null ? null : area.getAreaId();
        if (null == weatherInfo) {
            weatherInfo = WeatherCommon.getInstance().parseAreaWeather(WeatherDataUtil.getWeatherData(this.context, areaId), areaId);
        }
        if (area != null) {
            String cityName = area.getAreaName();
            // The stored area name replaces the parsed one only when it is non-empty and weather
            // was parsed.
            if (!TextUtils.isEmpty(cityName) && weatherInfo != null) {
                weatherInfo.setCityName(cityName);
            }
        }
    }

    /**
     * Takes weather supplied by the caller and falls back to the store only when it is null. The
     * area comes from WeatherCommon's current area rather than the stored default, so areaId can
     * differ from the other constructor.
     */
    public BaseWidget(Context context, AreaWeatherInfo weatherInfo, int resId) {
        remoteViews = new RemoteViews(context.getPackageName(), resId);
        this.weatherInfo = weatherInfo;
        this.context = context;
        BaseArea area = WeatherCommon.getCurrentArea(this.context);
        areaId = area == null ? null : area.getAreaId();
        if (null == this.weatherInfo) {
            this.weatherInfo = WeatherCommon.getInstance().parseAreaWeather(WeatherDataUtil.getWeatherData(this.context, areaId), areaId);
        }
        if (area != null) {
            String cityName = area.getAreaName();
            // When the caller supplied weatherInfo, this renames that same object, so the caller
            // sees the new city name too.
            if (!TextUtils.isEmpty(cityName) && weatherInfo != null) {
                weatherInfo.setCityName(cityName);
            }
        }
    }

    /**
     * Only stored here; nothing in this class reads it.
     */
    public void setSkin(String skin) {
        this.skin = skin;
    }

    protected abstract void updateViews();

    /**
     * No-op by default, so calling it on a subclass that does not override it changes nothing.
     */
    public void refresh() {
    }

    protected abstract void bindData();

    public abstract boolean applyVisibility(boolean visible);

    /**
     * Looks the drawable up by name at run time and returns 0 when no drawable has that name.
     */
    protected int getDrawableId(String idName) {
        return context.getResources().getIdentifier(idName, "drawable", context.getPackageName());
    }

    protected boolean isDaytime() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Uses device-local time: 6:00 through 17:59 counts as day, so at 18:00 the night icons
        // and texts apply.
        return hour >= 6 && hour < 18;
    }

    protected OneDayWeather getTodayWeather(AreaWeatherInfo weatherInfo) {
        OneDayWeather todayWeather = null;
        if (null == weatherInfo) {
            return null;
        }
        // Copies days7 so that appending days8 leaves weatherInfo's own list untouched.
        List<OneDayWeather> days = new ArrayList<>(weatherInfo.getDays7());
        if (null != weatherInfo.getDays8()) {
            days.addAll(weatherInfo.getDays8());
        }
        // Staleness is judged from the first entry only, before any date matching.
        if (isDataExpired(days)) {
            return null;
        }
        if (days != null && days.size() > 0) {
            Iterator<OneDayWeather> iterator = days.iterator();
            while (iterator.hasNext()) {
                todayWeather = iterator.next();
                String time = todayWeather.getTime();
                try {
                    // Entry times are epoch seconds. An entry matches when its calendar day and
                    // year equal today's, so 23:59 and 00:00 on the same date both match. An
                    // unparsable entry is logged and skipped. If nothing matches, null is returned
                    // even though todayWeather holds the last entry.
                    long curTimeMillis = Long.parseLong(time) * 1000;
                    Calendar calendar = Calendar.getInstance();
                    int curDay = calendar.get(Calendar.DAY_OF_YEAR);
                    int curYear = calendar.get(Calendar.YEAR);
                    calendar.setTimeInMillis(curTimeMillis);
                    int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
                    int year = calendar.get(Calendar.YEAR);
                    if (curDay == dayOfYear && curYear == year) {
                        return todayWeather;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Treats an empty or null list and any parse error as expired, so getTodayWeather returns null
     * for them.
     */
    private boolean isDataExpired(List<OneDayWeather> days) {
        boolean result = true;
        try {
            if (days != null && days.size() != 0) {
                OneDayWeather oneday = days.get(0);
                long todayBegin = Long.parseLong(oneday.getTime()) * 1000;
                long end = System.currentTimeMillis();
                long day = 2 * 24 * 60 * 60 * 1000;
                // 如果是两天前的数据，说明数据已过期
                if (end - todayBegin > day + 8 * 60 * 60 * 1000) {
                    result = true;
                } else {
                    result = false;
                }
            }
        } catch (Exception e) {
            // 解析失败视为过期
            result = true;
        }
        return result;
    }

    protected String getWeatherText(AreaWeatherInfo weatherInfo) {
        String weatherText = "";
        if (null == weatherInfo) {
            return weatherText;
        }
        SkWeather skWeather = weatherInfo.getSk_weather();
        // A non-empty live type selects the live condition text; if that text is empty, the day
        // forecast below is used instead.
        if (skWeather != null && !TextUtils.isEmpty(skWeather.getType())) {
            weatherText = skWeather.getCondition();
        }
        if (TextUtils.isEmpty(weatherText)) {
            OneDayWeather todayWthr = getTodayWeather(weatherInfo);
            if (todayWthr == null) {
                return "";
            }
            weatherText = todayWthr.getWholeWea();
            // Whole-day text longer than four characters, for example five, is swapped for the day
            // or night short text chosen by isDaytime.
            if (TextUtils.isEmpty(weatherText) || weatherText.length() > 4) {
                if (isDaytime()) {
                    weatherText = todayWthr.getDayWeaShort();
                } else {
                    weatherText = todayWthr.getNightWeaShort();
                }
            }
        }
        return weatherText;
    }

    /**
     * Returns "" for null. Without a whole temperature it falls back to night~day.
     */
    protected String getTemperatureText(OneDayWeather oneDay) {
        if (oneDay == null) {
            return "";
        }
        String tpText = oneDay.getWholeTemp() + "°C";
        if (TextUtils.isEmpty(oneDay.getWholeTemp())) {
            tpText = oneDay.getNightTemp() + "~" + oneDay.getDayTemp() + "°C";
        }
        return tpText;
    }

    /**
     * Returns a drawable id: the transparent one when weather or today's entry is missing,
     * otherwise one named by prefix plus weather code.
     */
    protected int getWeatherIconId(AreaWeatherInfo weatherInfo) {
        int weatherIconId = 0;
        if (null == weatherInfo) {
            weatherIconId = R.drawable.transpanent;
            return weatherIconId;
        }
        SkWeather skWeather = weatherInfo.getSk_weather();
        OneDayWeather todayWthr = getTodayWeather(weatherInfo);
        if (todayWthr == null) {
            weatherIconId = R.drawable.transpanent;
        } else {
            String icon = "";
            if (isDaytime()) {
                if (skWeather != null && !TextUtils.isEmpty(skWeather.getType())) {
                    // The live type must parse as an int or NumberFormatException propagates;
                    // parsing also normalises "07" to "7", giving "a_7".
                    icon = icon + Integer.parseInt(skWeather.getType());
                } else {
                    icon = todayWthr.getDayImg();
                }
                if (!TextUtils.isEmpty(icon)) {
                    icon = "a_" + icon;
                }
            } else {
                if (skWeather != null && !TextUtils.isEmpty(skWeather.getType())) {
                    icon = icon + Integer.parseInt(skWeather.getType());
                } else {
                    icon = todayWthr.getNightImg();
                }
                if (!TextUtils.isEmpty(icon)) {
                    // At night only these six codes take the "b_" prefix, so "32" gives "b_32" and
                    // "7" gives "a_7".
                    if (icon.equals("28") || icon.equals("32") || icon.equals("39") || icon.equals("41") || icon.equals("65") || icon.equals("20")) {
                        icon = "b_" + icon;
                    } else {
                        icon = "a_" + icon;
                    }
                }
            }
            if (!TextUtils.isEmpty(icon)) {
                // Returns 0, not the transparent drawable, when no drawable has the built name.
                weatherIconId = context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
            } else {
                weatherIconId = R.drawable.transpanent;
            }
        }
        return weatherIconId;
    }

    /** 设置时间点击 Intent */
    protected PendingIntent getTimeIntent(int appWidgetId) {
        Intent timeIntent = new Intent(context, WidgetService.class);
        timeIntent.putExtra("onEnable", true);
        timeIntent.putExtra("areaId", areaId);
        timeIntent.putExtra("fromKey", "startservice_user_click");
        timeIntent.putExtra("widget_id", appWidgetId);
        timeIntent.putExtra("widgetservice_click_flag", true);
        timeIntent.setAction("widget_1_time");
        // The widget id as request code keeps each widget's intent separate. Actions differ per
        // tap area, so the same id still yields distinct PendingIntents. FLAG_UPDATE_CURRENT
        // replaces the extras of an existing one.
        PendingIntent timePendingIntent = PendingIntent.getService(context, appWidgetId, timeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return timePendingIntent;
    }

    /** 设置日期点击 Intent */
    protected PendingIntent getDateIntent(int appWidgetId) {
        Intent dateIntent = new Intent(context, WidgetService.class);
        dateIntent.putExtra("onEnable", true);
        dateIntent.putExtra("areaId", areaId);
        dateIntent.putExtra("fromKey", "startservice_user_click");
        dateIntent.putExtra("widget_id", appWidgetId);
        dateIntent.putExtra("widgetservice_click_flag", true);
        dateIntent.setAction("widget_1_date");
        PendingIntent datePendingIntent = PendingIntent.getService(context, appWidgetId, dateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return datePendingIntent;
    }

    /** 设置主体区域点击 Intent */
    protected PendingIntent getMainIntent(int appWidgetId) {
        Intent mainIntent = new Intent(context, WidgetService.class);
        mainIntent.putExtra("onEnable", true);
        mainIntent.putExtra("areaId", areaId);
        mainIntent.putExtra("fromKey", "startservice_user_click");
        mainIntent.putExtra("widget_id", appWidgetId);
        mainIntent.putExtra("widgetservice_click_flag", true);
        mainIntent.setAction("widget_1_main");
        PendingIntent mainPendingIntent = PendingIntent.getService(context, appWidgetId, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return mainPendingIntent;
    }

    /** 设置切换城市点击 Intent */
    protected PendingIntent getCityChangeIntent(int appWidgetId) {
        // Unlike the time, date and main intents, this one and the refresh intent carry no areaId
        // extra.
        Intent mainIntent = new Intent(context, WidgetService.class);
        mainIntent.putExtra("onEnable", true);
        mainIntent.putExtra("fromKey", "startservice_user_click");
        mainIntent.putExtra("widget_id", appWidgetId);
        mainIntent.putExtra("widgetservice_click_flag", true);
        mainIntent.setAction("city_change_flag");
        PendingIntent mainPendingIntent = PendingIntent.getService(context, appWidgetId, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return mainPendingIntent;
    }

    /** 设置刷新图标点击 Intent */
    protected PendingIntent getRefreshIntent(int appWidgetId) {
        Intent refreshIntent = new Intent(context, WidgetService.class);
        refreshIntent.putExtra("onEnable", true);
        refreshIntent.putExtra("fromKey", "startservice_user_click");
        refreshIntent.putExtra("widget_id", appWidgetId);
        refreshIntent.putExtra("widgetservice_click_flag", true);
        refreshIntent.setAction("widget_1_refresh");
        PendingIntent refreshPendingIntent = PendingIntent.getService(context, appWidgetId, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return refreshPendingIntent;
    }

    /**
     * Returns the shorter screen side in pixels, e.g. 1080 for 1080x2340 in either orientation, or
     * 720 if reading the metrics throws.
     */
    protected int getMinScreenSide() {
        int length = 720;
        try {
            final DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            if (width > height) {
                length = height;
            } else {
                length = width;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return length;
    }

    protected boolean isBitmapValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    /** 名称不少于5个字时进行转换 */
    protected String translateText(String cityName) {
        // Null, empty and shorter names come back unchanged; names of five or more characters go
        // through translateSmallCity.
        if (!TextUtils.isEmpty(cityName) && cityName.length() >= 5) {
            return WeatherCommon.getInstance().translateSmallCity(cityName, context);
        }
        return cityName;
    }

}
