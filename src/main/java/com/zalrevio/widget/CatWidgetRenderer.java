/*
 * Renders the cat-skinned weather widget and pushes it to every WeatherWidget2 instance, nested
 * inside the widget_2_updated layout. applyVisibility drives everything: it loads skin bitmaps
 * from the app's files directory, draws the clock as digit images and sets the date on older
 * platforms, wires tap regions and the refresh indicator, then fills city, weather text,
 * temperature and icon from weatherInfo or shows a no-data state. Text colours come from the
 * inherited bindData/updateViews pair, called before the matching text is set. Missing or
 * undecodable skin files are skipped.
 */
package com.zalrevio.widget;

import android.app.PendingIntent;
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
import com.zalrevio.tools.SystemUtils;

import java.io.File;
import java.util.Calendar;

public class CatWidgetRenderer extends BaseWidget {

    public CatWidgetRenderer(Context context, AreaWeatherInfo weatherInfo, int widgetId) {
        super(context, weatherInfo, widgetId);
    }

    /**
     * Every skin image is read from this directory under the app's private files, and each loader
     * here tolerates an absent file.
     */
    private String getCatDir() {
        return context.getFilesDir().getAbsolutePath() + "/skin/widget_cat";
    }

    /**
     * Splits the current 24-hour time into four digits and shows each as a skin image: at 09:47,
     * hour/10=0, hour%10=9, minute/10=4 and minute%10=7 select cat_0, cat_9, cat_4 and cat_7. A
     * digit whose image is missing or recycled is simply not set.
     */
    private void setClockDigits() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        int h1 = hour / 10;
        int h2 = hour % 10;
        int h3 = minute / 10;
        int h4 = minute % 10;

        Bitmap b1 = loadDigitBitmap(h1);
        Bitmap b2 = loadDigitBitmap(h2);
        Bitmap b3 = loadDigitBitmap(h3);
        Bitmap b4 = loadDigitBitmap(h4);

        if (b1 != null && !b1.isRecycled()) {
            remoteViews.setImageViewBitmap(R.id.cat_hour1, b1);
        }
        if (b2 != null && !b2.isRecycled()) {
            remoteViews.setImageViewBitmap(R.id.cat_hour2, b2);
        }
        if (b3 != null && !b3.isRecycled()) {
            remoteViews.setImageViewBitmap(R.id.cat_hour3, b3);
        }
        if (b4 != null && !b4.isRecycled()) {
            remoteViews.setImageViewBitmap(R.id.cat_hour4, b4);
        }
    }

    /**
     * Returns null when cat_<digit>.png is absent, and BitmapFactory.decodeFile also returns null
     * for a file it cannot decode, so callers must null-check.
     */
    private Bitmap loadDigitBitmap(int digit) {
        String filePath = getCatDir() + "/cat_" + digit + ".png";
        File f = new File(filePath);
        if (f.exists()) {
            return BitmapFactory.decodeFile(filePath);
        }
        return null;
    }

    private void setDateText() {
        String dateStr = ChineseTimeFormatter.getDateWithWeekday().toString();
        remoteViews.setTextViewText(R.id.cat_date, dateStr);
    }

    /**
     * Resets colours with bindData and looks up the city name by areaId, using an empty name when
     * no city is found. It then blanks the icon with a transparent drawable, clears weather and
     * temperature, and puts the placeholder message in the loading view.
     */
    private void showNoData() {
        bindData();
        if (!TextUtils.isEmpty(areaId)) {
            DomesticCity city = DomesticCityDbUtil.getCityByAreaId(context, areaId);
            String name = city == null ? "" : city.getAreaName();
            name = translateText(name);
            remoteViews.setTextViewText(R.id.cat_widget_city, name);
        } else {
            remoteViews.setTextViewText(R.id.cat_widget_city, "");
        }
        remoteViews.setImageViewResource(R.id.cat_icon, R.drawable.transpanent);
        remoteViews.setTextViewText(R.id.cat_loading, "暂无数据");
        remoteViews.setTextViewText(R.id.cat_weather_text, "");
        remoteViews.setTextViewText(R.id.cat_temp, "");
    }

    /**
     * The city name falls back to a database lookup by city id when weatherInfo has none, and
     * translateText is applied either way. Without today's weather, updateViews highlights the two
     * text views, which then show the refresh prompt and stale marker, and the icon becomes
     * na_weather.
     */
    private void updateWeather() {
        String city = weatherInfo.getCityName();
        if (TextUtils.isEmpty(city)) {
            DomesticCity domesticCity = DomesticCityDbUtil.getCityByAreaId(context, weatherInfo.getCityId());
            city = domesticCity == null ? "" : domesticCity.getAreaName();
        }
        city = translateText(city);
        remoteViews.setTextViewText(R.id.cat_widget_city, "" + city);

        OneDayWeather todayWeather = getTodayWeather(weatherInfo);
        if (todayWeather == null) {
            updateViews();
            remoteViews.setTextViewText(R.id.cat_temp, "请刷新");
            remoteViews.setTextViewText(R.id.cat_weather_text, "数据过期");
            remoteViews.setTextViewText(R.id.cat_loading, "");
            remoteViews.setImageViewResource(R.id.cat_icon, R.drawable.na_weather);
        } else {
            bindData();
            String weather = getWeatherText(weatherInfo);
            if (TextUtils.isEmpty(weather)) {
                remoteViews.setTextViewText(R.id.cat_weather_text, "");
            } else {
                remoteViews.setTextViewText(R.id.cat_weather_text, weather);
            }
            String tempStr = getTemperatureText(todayWeather);
            if (!TextUtils.isEmpty(tempStr)) {
                remoteViews.setTextViewText(R.id.cat_temp, tempStr);
            } else {
                remoteViews.setTextViewText(R.id.cat_temp, "");
            }
            remoteViews.setTextViewText(R.id.cat_loading, "");

            int resId = getWeatherIconId(weatherInfo);
            // A thrown exception is only printed, so the method still returns normally with
            // everything set above.
            try {
                remoteViews.setImageViewResource(R.id.cat_icon, resId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The right background opens the main intent, both hour backgrounds the time intent, the
     * bottom the date intent, the left the city-change intent and the refresh image the refresh
     * intent. Each helper receives 2, and a null intent leaves that view without a click handler.
     */
    private void bindClickIntents() {
        PendingIntent mainIntent = getMainIntent(2);
        if (mainIntent != null) {
            remoteViews.setOnClickPendingIntent(R.id.cat_bg_right, mainIntent);
        }

        PendingIntent timeIntent = getTimeIntent(2);
        if (timeIntent != null) {
            remoteViews.setOnClickPendingIntent(R.id.cat_bg_h1, timeIntent);
            remoteViews.setOnClickPendingIntent(R.id.cat_bg_h2, timeIntent);
        }

        PendingIntent dateIntent = getDateIntent(2);
        if (dateIntent != null) {
            remoteViews.setOnClickPendingIntent(R.id.cat_bg_bottom, dateIntent);
        }

        PendingIntent cityIntent = getCityChangeIntent(2);
        if (cityIntent != null) {
            remoteViews.setOnClickPendingIntent(R.id.cat_bg_left, cityIntent);
        }

        PendingIntent refreshIntent = getRefreshIntent(2);
        if (refreshIntent != null) {
            remoteViews.setOnClickPendingIntent(R.id.cat_refresh, refreshIntent);
        }
    }

    /**
     * Returns false on every path. An empty areaId stops before any view is touched or pushed. All
     * setters run before the nesting below, so they are included in the single update sent.
     */
    @Override
    public boolean applyVisibility(boolean isRefreshing) {
        if (TextUtils.isEmpty(areaId)) {
            return false;
        }

        if (weatherInfo == null) {
        }

        loadBackgrounds();

        // Only below API level 17 are the clock digits and date set here; at 17 and above this
        // method leaves those views untouched.
        if (Build.VERSION.SDK_INT < 17) {
            setClockDigits();
            setDateText();
        }

        bindClickIntents();
        setRefreshing(isRefreshing);

        if (weatherInfo == null) {
            showNoData();
        } else {
            updateWeather();
        }

        // Replace remoteViews content inside the widget_2_updated container
        RemoteViews newRemoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_2_updated);
        // Clearing widget42_root before addView keeps repeated updates from stacking another copy
        // of the cat layout in the container.
        newRemoteViews.removeAllViews(R.id.widget42_root);
        newRemoteViews.addView(R.id.widget42_root, remoteViews);

        // Updating by ComponentName replaces the views of every WeatherWidget2 instance, not only
        // the one for widgetId.
        ComponentName componentName = new ComponentName(context, WeatherWidget2.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(componentName, newRemoteViews);
        return false;
    }

    private void setRefreshing(boolean isRefreshing) {
        if (isRefreshing) {
            remoteViews.setViewVisibility(R.id.cat_refreshing, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.cat_refreshing, View.GONE);
        }
    }

    /**
     * Decodes six skin backgrounds. When SystemUtils reports a screen width of 540 or less,
     * inSampleSize 2 halves each dimension, so a 400x200 image decodes as 200x100 with a quarter
     * of the pixels. The top image goes to cat_bg_mid, and one white bitmap serves both hour
     * backgrounds.
     */
    private void loadBackgrounds() {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        Bitmap topBg, bottomBg, leftBg, rightBg, h1Bg, refreshBg;

        int screenWidth = SystemUtils.getScreenWidth(context);
        if (screenWidth <= 540) {
            opts.inSampleSize = 2;
            topBg = BitmapFactory.decodeFile(getCatDir() + "/cat_top_cat.png", opts);
            bottomBg = BitmapFactory.decodeFile(getCatDir() + "/cat_bottom_wood.png", opts);
            leftBg = BitmapFactory.decodeFile(getCatDir() + "/cat_head_bg.png", opts);
            rightBg = BitmapFactory.decodeFile(getCatDir() + "/cat_ver_bg.png", opts);
            h1Bg = BitmapFactory.decodeFile(getCatDir() + "/cat_white_bg.png", opts);
            refreshBg = BitmapFactory.decodeFile(getCatDir() + "/cat_refresh.png", opts);
        } else {
            topBg = BitmapFactory.decodeFile(getCatDir() + "/cat_top_cat.png");
            bottomBg = BitmapFactory.decodeFile(getCatDir() + "/cat_bottom_wood.png");
            leftBg = BitmapFactory.decodeFile(getCatDir() + "/cat_head_bg.png");
            rightBg = BitmapFactory.decodeFile(getCatDir() + "/cat_ver_bg.png");
            h1Bg = BitmapFactory.decodeFile(getCatDir() + "/cat_white_bg.png");
            refreshBg = BitmapFactory.decodeFile(getCatDir() + "/cat_refresh.png");
        }

        if (topBg != null && !topBg.isRecycled()) {
            remoteViews.setImageViewBitmap(R.id.cat_bg_mid, topBg);
        }
        if (bottomBg != null && !bottomBg.isRecycled()) {
            remoteViews.setImageViewBitmap(R.id.cat_bg_bottom, bottomBg);
        }
        if (leftBg != null && !leftBg.isRecycled()) {
            remoteViews.setImageViewBitmap(R.id.cat_bg_left, leftBg);
        }
        if (rightBg != null && !rightBg.isRecycled()) {
            remoteViews.setImageViewBitmap(R.id.cat_bg_right, rightBg);
        }
        if (h1Bg != null && !h1Bg.isRecycled()) {
            remoteViews.setImageViewBitmap(R.id.cat_bg_h1, h1Bg);
            remoteViews.setImageViewBitmap(R.id.cat_bg_h2, h1Bg);
        }
        if (refreshBg != null && !refreshBg.isRecycled()) {
            remoteViews.setImageViewBitmap(R.id.cat_refresh, refreshBg);
        }
    }

    /**
     * Stale-data colouring: temperature and weather text take highlightColor; here it is called
     * only when today's weather is missing.
     */
    @Override
    protected void updateViews() {
        remoteViews.setTextColor(R.id.cat_temp, highlightColor);
        remoteViews.setTextColor(R.id.cat_weather_text, highlightColor);
    }

    /**
     * Normal colouring with textColor, applied before regular or no-data content is written.
     */
    @Override
    protected void bindData() {
        remoteViews.setTextColor(R.id.cat_temp, textColor);
        remoteViews.setTextColor(R.id.cat_weather_text, textColor);
    }
}
