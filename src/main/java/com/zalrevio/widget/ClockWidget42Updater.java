/*
 * Renders a clock-style weather widget into the inherited remoteViews and pushes it to every
 * WeatherWidget2 instance. It loads skin images from the app's files directory, rotates analog
 * hands to the current time, and shows either today's weather or a placeholder. It also fills a
 * three-day forecast strip and sets the click targets. applyVisibility is the only entry point and
 * fixes the order; each helper just writes into the shared remoteViews. The text colors of the
 * temperature and weather fields switch between bindData for normal data and updateViews for
 * expired data. Below API level 17 the date, weekday and digital time are also written as static
 * text.
 */
package com.zalrevio.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.zalrevio.R;
import com.zalrevio.bean.AreaWeatherInfo;
import com.zalrevio.bean.DomesticCity;
import com.zalrevio.bean.OneDayWeather;
import com.zalrevio.data.DomesticCityDbUtil;
import com.zalrevio.tools.BitmapLoader;
import com.zalrevio.tools.SystemUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ClockWidget42Updater extends BaseWidget   {

    /**
     * Sets textColor to an amber tone, rgb(255, 189, 29), which bindData applies to the
     * temperature text.
     */
    public ClockWidget42Updater(Context context, AreaWeatherInfo weatherInfo, int flags) {
        super(context, weatherInfo, flags);
        textColor = Color.rgb(0xff, 0xbd, 0x1d);
    }

    /**
     * Binds everything into remoteViews, then wraps it in a fresh widget_2_updated layout and
     * updates all WeatherWidget2 instances at once. It always returns false.
     */
    @Override
    public boolean applyVisibility(boolean isClicked) {

        loadBitmaps();
        // Only below API level 17 are the date and weekday written as text; from 17 on this method
        // leaves them untouched.
        if (Build.VERSION.SDK_INT < 17) {
            bindDateAndWeek();
        }

        // Hands are bound on every call, so each widget update redraws them at the current minute.
        bindClockHands();
        if (weatherInfo == null) {
            showEmptyState();
        } else {
            bindWeatherData();
        }

        // Click intents and the loading toggle are applied after the content, so they are set the
        // same way whether or not weather data exists.
        bindClickIntents();
        setLoadingState(isClicked);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_2_updated);
        // Clearing the container before addView keeps it holding only the tree just built, instead
        // of stacking a copy on every update.
        views.removeAllViews(R.id.widget42_root);
        views.addView(R.id.widget42_root, remoteViews);
        ComponentName name = new ComponentName(context, WeatherWidget2.class);
        AppWidgetManager.getInstance(context).updateAppWidget(name, views);
        return false;
    }

    /**
     * On screens at most 540 px wide, the background and refresh icon are decoded with
     * inSampleSize 2, so each side is halved and the image has a quarter of the pixels. The clock
     * face is always decoded at full size. A file that is missing or fails to decode gives null
     * and leaves that image view as the layout defines it.
     */
    private void loadBitmaps() {
        Bitmap bgBitmap = null;
        Bitmap clockBgBitmap = null;
        Bitmap progressBitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        if (SystemUtils.getScreenWidth(context) <= 540) {
            options.inSampleSize = 2;
            bgBitmap = BitmapFactory.decodeFile(getSkinDir() + "/black_clock_bg42.png", options);
            progressBitmap = BitmapFactory.decodeFile(getSkinDir() + "/black_refresh.png", options);
            clockBgBitmap = BitmapFactory.decodeFile(getSkinDir() + "/black_clock_clock.png");
        } else {
            bgBitmap = BitmapFactory.decodeFile(getSkinDir() + "/black_clock_bg42.png");
            clockBgBitmap = BitmapFactory.decodeFile(getSkinDir() + "/black_clock_clock.png");
            progressBitmap = BitmapFactory.decodeFile(getSkinDir() + "/black_refresh.png");
        }

        if (isValidBitmap(bgBitmap)) {
            remoteViews.setImageViewBitmap(R.id.bg, bgBitmap);
        }
        if (isValidBitmap(clockBgBitmap)) {
            remoteViews.setImageViewBitmap(R.id.clock_bg, clockBgBitmap);
        }
        if (isValidBitmap(progressBitmap)) {
            remoteViews.setImageViewBitmap(R.id.progress_img, progressBitmap);
        }
    }

    private boolean isValidBitmap(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * All skin images are read from files/skin/black_clock under the app's private storage, not
     * from packaged resources.
     */
    private String getSkinDir() {
        return context.getFilesDir().getAbsolutePath()+"/skin/black_clock";
    }


    /**
     * Every intent uses request code 2. A getter that returns null leaves that view without a
     * click action, and the main intent serves both the today area and the forecast strip.
     */
    private void bindClickIntents() {
        PendingIntent pi = getMainIntent(2);
        if (pi != null) {
            remoteViews.setOnClickPendingIntent(R.id.contain_today, pi);
            remoteViews.setOnClickPendingIntent(R.id.contain_day3, pi);
        }

        PendingIntent piTime = getTimeIntent(2);
        if (piTime != null) {
            remoteViews.setOnClickPendingIntent(R.id.contain_digital_clock, piTime);
            remoteViews.setOnClickPendingIntent(R.id.hour, piTime);
        }

        PendingIntent piDate = getDateIntent(2);
        if (piDate != null) {
            remoteViews.setOnClickPendingIntent(R.id.contain_calendar, piDate);
        }

        PendingIntent piCity = getCityChangeIntent(2);
        if (piCity != null) {
            remoteViews.setOnClickPendingIntent(R.id.city, piCity);
        }

        PendingIntent piRefresh = getRefreshIntent(2);
        if (piRefresh != null) remoteViews.setOnClickPendingIntent(R.id.contain_refresh, piRefresh);
    }

    /**
     * While a refresh triggered by a tap is running, the static refresh icon is hidden and the
     * progress indicator shown in the same slot. Otherwise the reverse applies.
     */
    private void setLoadingState(boolean isClicked) {
        if (isClicked) {
            remoteViews.setViewVisibility(R.id.progress_img, View.INVISIBLE);
            remoteViews.setViewVisibility(R.id.progress, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.progress_img, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.progress, View.INVISIBLE);

        }
    }

    /**
     * Used when no weather info exists. The city name still comes from areaId when one is set, and
     * a failed lookup shows an empty name. The fields get placeholders meaning "no data yet" and
     * "-- --", and the forecast strip is hidden.
     */
    private void showEmptyState() {
        bindData();
        if (!TextUtils.isEmpty(areaId)) {
            DomesticCity city = DomesticCityDbUtil.getCityByAreaId(context, areaId);
            String cityName = city == null?"": city.getAreaName();
            String showText = translateText(cityName);
            remoteViews.setTextViewText(R.id.city, showText);
        } else {
            remoteViews.setTextViewText(R.id.city , "");
        }

        remoteViews.setTextViewText(R.id.weather , "暂无数据");
        remoteViews.setTextViewText(R.id.temp , "-- --");
        remoteViews.setImageViewResource(R.id.img , R.drawable.na_weather);
        bindForecastDays(null);
    }

    /**
     * Falls back to a database lookup by city id when the info carries no city name. A missing
     * today entry is treated as expired data: the fields show "data expired" and "please refresh",
     * the highlight colors are used, and the forecast is hidden.
     */
    private void bindWeatherData() {
        String cityName = weatherInfo.getCityName();
        if (TextUtils.isEmpty(cityName)) {
            DomesticCity city = DomesticCityDbUtil.getCityByAreaId(context, weatherInfo.getCityId());
            cityName = city == null?"":city.getAreaName();
        }
        String showText = translateText(cityName);
        remoteViews.setTextViewText(R.id.city , "" + showText);

        OneDayWeather td = getTodayWeather(weatherInfo);
        if (td == null) {
            remoteViews.setTextViewText(R.id.temp , "数据过期");
            remoteViews.setTextViewText(R.id.weather , "请刷新");
            remoteViews.setImageViewResource(R.id.img , R.drawable.na_weather);
            bindForecastDays(null);
            updateViews();
            return;
        }

        // Normal colors are restored here, because an earlier update may have left the highlight
        // colors from the expired-data path.
        bindData();
        String weatherText = getWeatherText(weatherInfo);
        if (TextUtils.isEmpty(weatherText)) {
            remoteViews.setTextViewText(R.id.weather , ""); ;
        } else {
            remoteViews.setTextViewText(R.id.weather , weatherText); ;
        }

        String tempText = getTemperatureText(td);
        if (!TextUtils.isEmpty(tempText)) {
            remoteViews.setTextViewText(R.id.temp , tempText); ;
        } else {
            remoteViews.setTextViewText(R.id.temp , ""); ;
        }

        int iconId = getWeatherIconId(weatherInfo);
        // An exception from setting the icon is only logged, so the forecast strip below is still
        // bound.
        try {
            remoteViews.setImageViewResource(R.id.img , iconId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        bindForecastDays(weatherInfo);
    }

    /**
     * A null argument hides the whole forecast container. Otherwise each of the three slots is
     * filled from the matching entry of the next-days list. A slot with no entry gets empty text
     * and the transpanent drawable. The "~" separator appears only when a high temperature is
     * present.
     */
    private void bindForecastDays(AreaWeatherInfo weatherInfo) {
        if (weatherInfo == null) {
            remoteViews.setViewVisibility(R.id.contain_day3, View.GONE);
        }else {
            remoteViews.setViewVisibility(R.id.contain_day3, View.VISIBLE);
            List<OneDayWeather> nextDays = getNextDaysForecast(weatherInfo);
            int iconId1 = -1;
            int iconId2 = -1;
            int iconId3 = -1;
            String lowTemp = null;
            String highTemp = null;
            String nextDateText = null;
            if (nextDays.size() > 0) {
                OneDayWeather nextOne = nextDays.get(0);
                if (nextOne != null) {
                    nextDateText = formatForecastDate(nextOne);
                    lowTemp = formatNightTemp(nextOne);
                    highTemp = formatDayTemp(nextOne);
                    iconId1 = getDayIconResource(nextOne);
                }
            }
            if (!TextUtils.isEmpty(nextDateText)) {
                remoteViews.setTextViewText(R.id.day1_date, nextDateText);
            } else {
                remoteViews.setTextViewText(R.id.day1_date, "");
            }
            if (!TextUtils.isEmpty(lowTemp)) {
                remoteViews.setTextViewText(R.id.day1_temp_low, lowTemp);
            } else {
                remoteViews.setTextViewText(R.id.day1_temp_low, "");
            }
            if (!TextUtils.isEmpty(highTemp)) {
                remoteViews.setTextViewText(R.id.day1_temp_high, highTemp);
                remoteViews.setTextViewText(R.id.day1_mid, "~");
            } else {
                remoteViews.setTextViewText(R.id.day1_temp_high, "");
                remoteViews.setTextViewText(R.id.day1_mid, "");
            }
            if (iconId1 != -1) {
                remoteViews.setImageViewResource(R.id.day1_img, iconId1);
            } else {
                remoteViews.setImageViewResource(R.id.day1_img, R.drawable.transpanent);
            }
            // Resets the shared text variables so that values from the previous slot cannot carry
            // into the next one. Each slot has its own icon variable, so those need no reset.
            lowTemp = null;
            highTemp = null;
            nextDateText = null;
            if (nextDays.size() > 1) {
                OneDayWeather nextOne = nextDays.get(1);
                if (nextOne != null) {
                    nextDateText = formatForecastDate(nextOne);
                    lowTemp = formatNightTemp(nextOne);
                    highTemp = formatDayTemp(nextOne);
                    iconId2 = getDayIconResource(nextOne);
                }
            }
            if (!TextUtils.isEmpty(nextDateText)) {
                remoteViews.setTextViewText(R.id.day2_date, nextDateText);
            } else {
                remoteViews.setTextViewText(R.id.day2_date, "");
            }
            if (!TextUtils.isEmpty(lowTemp)) {
                remoteViews.setTextViewText(R.id.day2_temp_low, lowTemp);
            } else {
                remoteViews.setTextViewText(R.id.day2_temp_low, "");
            }
            if (!TextUtils.isEmpty(highTemp)) {
                remoteViews.setTextViewText(R.id.day2_temp_high, highTemp);
                remoteViews.setTextViewText(R.id.day2_mid, "~");
            } else {
                remoteViews.setTextViewText(R.id.day2_temp_high, "");
                remoteViews.setTextViewText(R.id.day2_mid, "");
            }
            if (iconId2 != -1) {
                remoteViews.setImageViewResource(R.id.day2_img, iconId2);
            } else {
                remoteViews.setImageViewResource(R.id.day2_img, R.drawable.transpanent);
            }

            lowTemp = null;
            highTemp = null;
            nextDateText = null;
            if (nextDays.size() > 2) {
                OneDayWeather nextOne = nextDays.get(2);
                if (nextOne != null) {
                    nextDateText = formatForecastDate(nextOne);
                    lowTemp = formatNightTemp(nextOne);
                    highTemp = formatDayTemp(nextOne);
                    iconId3 = getDayIconResource(nextOne);
                }
            }
            if (!TextUtils.isEmpty(nextDateText)) {
                remoteViews.setTextViewText(R.id.day3_date, nextDateText);
            } else {
                remoteViews.setTextViewText(R.id.day3_date, "");
            }
            if (!TextUtils.isEmpty(lowTemp)) {
                remoteViews.setTextViewText(R.id.day3_temp_low, lowTemp);
            } else {
                remoteViews.setTextViewText(R.id.day3_temp_low, "");
            }
            if (!TextUtils.isEmpty(highTemp)) {
                remoteViews.setTextViewText(R.id.day3_temp_high, highTemp);
                remoteViews.setTextViewText(R.id.day3_mid, "~");
            } else {
                remoteViews.setTextViewText(R.id.day3_temp_high, "");
                remoteViews.setTextViewText(R.id.day3_mid, "");
            }
            if (iconId3 != -1) {
                remoteViews.setImageViewResource(R.id.day3_img, iconId3);
            } else {
                remoteViews.setImageViewResource(R.id.day3_img, R.drawable.transpanent);
            }
        }

    }

    /**
     * Builds a drawable name by prefixing "a_" to the day image name, so "01" becomes "a_01", and
     * resolves it through getDrawableId. It returns -1 for a null node or an empty name.
     */
    private int getDayIconResource(OneDayWeather node) {
        int icon = -1;
        if (node != null) {
            String imgName = node.getDayImg();
            if (!TextUtils.isEmpty(imgName)) {
                icon = getDrawableId("a_" + imgName);
            }
        }
        return icon;
    }

    /**
     * Appends a degree sign to the raw value, so 28 becomes "28°".
     */
    private String formatDayTemp(OneDayWeather node) {
        return node == null?null:(node.getDayTemp() + "°");
    }
    private String formatNightTemp(OneDayWeather node) {
        return node == null?null:(node.getNightTemp() + "°");
    }
    /**
     * The node's time is in seconds and is multiplied by 1000 for Calendar. If it falls on
     * tomorrow's year and day-of-year, the result is the word for "tomorrow". Otherwise it is a
     * month-day string such as "3月5日" for 5 March.
     */
    private String formatForecastDate(OneDayWeather node) {
        String ret = null;
        if (node != null) {
            long time = Long.parseLong(node.getTime()) * 1000;
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, 1);

            int year = cal.get(Calendar.YEAR);
            int day = cal.get(Calendar.DAY_OF_YEAR);
            cal.setTimeInMillis(time);
            int currentYear = cal.get(Calendar.YEAR);
            int currentDay = cal.get(Calendar.DAY_OF_YEAR);
            if (currentYear == year && currentDay == day) {
                ret = "明天";
            } else {
                ret = new SimpleDateFormat("M月d日").format(cal.getTime());
            }
        }
        return ret;
    }

    // Returns up to three days following today, or null when today is not in the forecast
    private List<OneDayWeather> getNextDaysForecast(AreaWeatherInfo weatherInfo) {
        List<OneDayWeather> ret = null;
        if (weatherInfo != null) {
            // Merges the days7 list and, when present, the days8 list into one sequence so the
            // search for today can span both.
            List<OneDayWeather> dayInfos = new ArrayList<OneDayWeather>(weatherInfo.getDays7());
            if (weatherInfo.getDays8()!=null) {
                dayInfos.addAll(weatherInfo.getDays8());
            }
            int todayIndex = -1;
            if (dayInfos != null && dayInfos.size() > 0) {
                // Takes the first entry whose year and day-of-year match the current date. An
                // entry whose time does not parse is logged and skipped.
                for (int i=0; i<dayInfos.size(); i++) {
                    OneDayWeather node = dayInfos.get(i);
                    String time = node.getTime();
                    try {
                        long timeMillis = Long.parseLong(time) * 1000;
                        Calendar cal = Calendar.getInstance();
                        int dayOfYear = cal.get(Calendar.DAY_OF_YEAR);
                        int year = cal.get(Calendar.YEAR);
                        cal.setTimeInMillis(timeMillis);
                        int dayOfYear2 = cal.get(Calendar.DAY_OF_YEAR);
                        int year2 = cal.get(Calendar.YEAR);
                        if (dayOfYear == dayOfYear2 && year == year2) {
                            todayIndex = i;
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (todayIndex != -1) {
                ret = new ArrayList<OneDayWeather>();
                // Collects up to three entries after today, skipping nulls and indexes past the
                // end. With 7 entries and today at index 5, only index 6 is returned.
                for (int i=todayIndex+1; i<=todayIndex+3; i++) {
                    if (dayInfos.size() > i && dayInfos.get(i) != null) {
                        ret.add(dayInfos.get(i));
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Uses Locale.CHINA, so the date reads like "3月5日". The weekday prefix "星期" is shortened to
     * "周", turning "星期三" into "周三".
     */
    private void bindDateAndWeek() {
        Date date = new Date();
        String dateText = new SimpleDateFormat("M月d日", Locale.CHINA).format(date);
        remoteViews.setTextViewText(R.id.date, dateText);
        String weekText = new SimpleDateFormat("E", Locale.CHINA).format(date).replace("星期", "周");
        remoteViews.setTextViewText(R.id.week, weekText);
    }

    /**
     * Both hand images must decode, or neither hand is updated. Each is rotated by its angle
     * through BitmapLoader.rotateBitmap, using the clock_length dimension as the size.
     */
    private void bindClockHands() {
        int hour = computeClockAngle(true);
        int min = computeClockAngle(false);
        int clockLength = context.getResources().getDimensionPixelOffset(R.dimen.clock_length);

        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap tmpBmp1 = null, tmpBmp2 = null;
        if (SystemUtils.getScreenWidth(context) <= 540) {
            options.inSampleSize = 2;
            tmpBmp1 = BitmapFactory.decodeFile(getSkinDir() + "/hour.png", options);
            tmpBmp2 = BitmapFactory.decodeFile(getSkinDir() + "/minute.png", options);
        } else {
            tmpBmp1 = BitmapFactory.decodeFile(getSkinDir() + "/hour.png");
            tmpBmp2 = BitmapFactory.decodeFile(getSkinDir() + "/minute.png");
        }

        if (isValidBitmap(tmpBmp1) && isValidBitmap(tmpBmp2)) {
            Bitmap minBmp = BitmapLoader.rotateBitmap(tmpBmp2, min, clockLength);
            Bitmap hourBmp = BitmapLoader.rotateBitmap(tmpBmp1, hour, clockLength);
            remoteViews.setImageViewBitmap(R.id.hour, hourBmp);
            remoteViews.setImageViewBitmap(R.id.minute, minBmp);
        }

        // Below API level 17, the digital time is also written as 24-hour HH:mm text.
        if (Build.VERSION.SDK_INT < 17) {
            Date date = Calendar.getInstance().getTime();
            String timeText = new SimpleDateFormat("HH:mm").format(date);
            remoteViews.setTextViewText(R.id.time, timeText); ;
        }

    }
    /**
     * Looks up the clock_mid drawable by name at runtime rather than through a generated resource
     * id.
     */
    private Bitmap loadMidClockBitmap() {
        int resId = context.getResources().getIdentifier("clock_mid", "drawable", context.getPackageName());
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }
    /**
     * Picks a face drawable whose name ends in the clock length, so a clockLength of 120 looks up
     * "clock_42_120".
     */
    private Bitmap loadClockFaceBitmap(int clockLength) {
        int resId = context.getResources().getIdentifier("clock_42_"+clockLength, "drawable", context.getPackageName());
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * Uses integer math in degrees. At 10:07 the minute angle is 360*7/60 = 42 and the hour angle
     * is 360*10/12 + 30*7/60 = 300 + 3 = 303. Afternoon hours give values above 360, so 15:30
     * gives 450 + 15 = 465.
     */
    private int computeClockAngle(boolean isHour) {
        int ret = -1;
        Calendar cal = Calendar.getInstance();
        if (isHour) {
            ret = 360 * cal.get(Calendar.HOUR_OF_DAY) / 12;
            ret += 30 * cal.get(Calendar.MINUTE) / 60;
        } else {
            ret = 360 * cal.get(Calendar.MINUTE) / 60;
        }
        return ret;
    }

    /**
     * Normal colors: amber temperature and white weather text at alpha 191 of 255.
     */
    @Override
    protected void bindData() {
        remoteViews.setTextColor(R.id.temp, textColor);
        remoteViews.setTextColor(R.id.weather, Color.argb(191, 0xff, 0xff, 0xff));
    }

    /**
     * Both fields switch to highlightColor, which the expired-data path uses.
     */
    @Override
    protected void updateViews() {
        remoteViews.setTextColor(R.id.temp,  highlightColor);
        remoteViews.setTextColor(R.id.weather,  highlightColor);
    }
}
