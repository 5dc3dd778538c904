/*
 * A single shared helper instance holds app-wide state: the pending alarm clock, the current area
 * name and code, alarm hour and minute, widget flags and the last computed alarm delay. Static
 * fields hold the current city and the last accepted click time. Its helpers parse server weather
 * JSON into AreaWeatherInfo, import the bundled city asset into the SQLite "citys" table, decide
 * from widgets and open alarms whether WidgetService should run, schedule alarms and restore
 * snoozes, cache help and lunar data in preferences, and map weather codes to icon types and
 * backgrounds. Data for backgrounds flows from getWeatherIconType through mapWeatherCode into
 * getBackgroundDrawable. scheduleAlarm writes alarmDelayMillis, which callers then read back with
 * getAlarmDelayMillis.
 */
package com.zalrevio.callback;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.zalrevio.R;
import com.zalrevio.bean.AlarmClock;
import com.zalrevio.bean.AreaWeatherInfo;
import com.zalrevio.bean.BaseArea;
import com.zalrevio.bean.CalendarBean;
import com.zalrevio.bean.ClockManager;
import com.zalrevio.bean.InternationOneDayWea;
import com.zalrevio.bean.OneDayWeather;
import com.zalrevio.bean.RealTimeWeather;
import com.zalrevio.bean.SkWeather;
import com.zalrevio.bean.UserHelper;
import com.zalrevio.bean.UserHelperList;
import com.zalrevio.data.AlarmClockDbUtil;
import com.zalrevio.data.DomesticCityDbUtil;
import com.zalrevio.data.MenuItemCityUtil;
import com.zalrevio.data.WeatherDatabaseHelper;
import com.zalrevio.http.HttpUtil;
import com.zalrevio.http.NetStateUtils;
import com.zalrevio.services.WidgetService;
import com.zalrevio.tools.DateFormatUtil;
import com.zalrevio.tools.LogUtil;
import com.zalrevio.tools.LunarCalendar;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.tools.SystemUtils;
import com.zalrevio.voice.VoiceBroadcaster;
import com.zalrevio.widget.WeatherWidget;
import com.zalrevio.widget.WeatherWidget2;
import com.zalrevio.widget.WeatherWidget3;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 工具类,提供公用的一些方法
 */
public class WeatherCommon {

    /**
     * Public and also set through setAlarmRemoved; only the setter clears alarmClock, so a direct
     * write to this field leaves the old clock in place.
     */
    public boolean alarmRemoved = false;
    /**
     * Created lazily by getInstance under the class lock, and never reset afterwards.
     */
    private static WeatherCommon common = null;

    public AlarmClock alarmClock;
    public boolean needRefresh = false;
    private boolean notificationShown = false;
    /**
     * The three static fields below belong to the class rather than the singleton, so every caller
     * sees and overwrites the same values.
     */
    public static String currentCityId = null;
    public static String currentCityName = null;
    public static int colorStyle = 0;

    /**
     * Time of the last click that isDoubleClick accepted. Starting at 0 means the first call
     * always counts as a normal click.
     */
    private static long lastClickTime = 0L;

    /**
     * The class-level lock ensures that concurrent first calls create only one instance. Every
     * later call returns that same object.
     */
    public static WeatherCommon getInstance() {
        synchronized (WeatherCommon.class) {
            if (common == null)
                common = new WeatherCommon();
        }
        return common;
    }

    public boolean getNotificationShown() {
        return notificationShown;
    }

    public void setNotificationShown(boolean notificationShown) {
        this.notificationShown = notificationShown;
    }

    public boolean isAlarmRemoved() {
        return alarmRemoved;
    }

    /**
     * Passing true also drops the held alarmClock, so getAlarmClock returns null afterwards.
     * Passing false leaves alarmClock as it was.
     */
    public void setAlarmRemoved(boolean alarmRemoved) {
        this.alarmRemoved = alarmRemoved;
        if (alarmRemoved)
            alarmClock = null;
    }

    public AlarmClock getAlarmClock() {
        return alarmClock;
    }

    public void setAlarmClock(AlarmClock alarmClock) {
        this.alarmClock = alarmClock;
    }

    /**
     * Parses the trimmed text with fastjson and returns null if it has no cityId, no days7 list,
     * or no days7 entries left after filtering. Any exception in the main block also gives null,
     * including a null str failing at trim. It then fills wholeTemp and wholeWea on days8 entries,
     * and finally reads UV texts with org.json. The layout of those UV texts depends on the prefix
     * of requestAreaId.
     */
    @SuppressWarnings("unchecked")
    public AreaWeatherInfo parseAreaWeather(String str, String requestAreaId) {
        AreaWeatherInfo info = null;
        try {
            str = str.trim();
            info = JSON.parseObject(str, AreaWeatherInfo.class);

            if (info == null || TextUtils.isEmpty(info.getCityId())) {
                return null;
            }
            if (info.getDays7() == null) {
                return null;
            } else {
                OneDayWeather oneDay = null;
                for (int i = 0; i < info.getDays7().size(); i++) {
                    oneDay = info.getDays7().get(i);
                    // A day is kept only if all five display fields are non-null and non-empty. A
                    // null entry is dropped as well.
                    if (oneDay == null || oneDay.getDayImg() == null
                            || oneDay.getDayImg().equals("")
                            || oneDay.getNightImg() == null
                            || oneDay.getNightImg().equals("")
                            || oneDay.getDayWeaShort() == null
                            || oneDay.getDayWeaShort().equals("")
                            || oneDay.getNightWeaShort() == null
                            || oneDay.getNightWeaShort().equals("")
                            || oneDay.getWholeTemp() == null
                            || oneDay.getWholeTemp().equals("")) {
                        // The entry is removed by object, so the list shrinks. For example, with
                        // [A, B(bad), C], B goes at i=1; i-- then ++ returns to index 1, which now
                        // holds C, so C is not skipped.
                        info.getDays7().remove(oneDay);
                        // 删除后下一项前移到当前下标
                        i--;
                    }
                }
                // If all days7 entries were filtered out, there is nothing to display, so the
                // whole parse fails.
                if (info.getDays7().size() == 0) {
                    return null;
                }
            }
            // days8 is optional. Each of its entries is read without a null check, so a null entry
            // throws, the outer catch handles it, and the whole method then returns null.
            if (info.getDays8() != null) {
                OneDayWeather day8 = null;
                for (int i = 0; i < info.getDays8().size(); i++) {
                    day8 = info.getDays8().get(i);
                    String nightTemp = day8.getNightTemp();
                    String todayTemp = day8.getDayTemp();
                    // The literal text "null" counts as missing, just like a real null.
                    if (nightTemp != null && todayTemp != null
                            && !"null".equals(nightTemp)
                            && !"null".equals(todayTemp)) {
                        try {
                            int night = Integer.parseInt(nightTemp);
                            int today = Integer.parseInt(todayTemp);
                            // The lower value always comes first. Night "5" with day "12" gives
                            // "5~12", and night "3" with day "-2" gives "-2~3".
                            if (night > today) {
                                info.getDays8().get(i).setWholeTemp(todayTemp + "~" + nightTemp);
                            } else {
                                info.getDays8().get(i).setWholeTemp(nightTemp + "~" + todayTemp);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            info.getDays8().get(i).setWholeTemp(nightTemp + "~" + todayTemp);
                        }
                    } else if (todayTemp != null && !"null".equals(todayTemp)) {
                        info.getDays8().get(i).setWholeTemp(todayTemp);
                    } else if (nightTemp != null && !"null".equals(nightTemp)) {
                        info.getDays8().get(i).setWholeTemp(nightTemp);
                    }

                    // todayWeaShort receives the night text and nightWeaShort the day text. A
                    // differing pair therefore reads day then night: day 晴 with night 多云 gives
                    // 晴转多云.
                    String todayWeaShort = day8.getNightWeaShort();
                    String nightWeaShort = day8.getDayWeaShort();
                    if (nightWeaShort != null && todayWeaShort != null
                            && !nightWeaShort.equals(todayWeaShort)) {
                        info.getDays8().get(i).setWholeWea(nightWeaShort + "转" + todayWeaShort);
                    } else {
                        // When both texts are equal, or either is null, the day text is used
                        // alone, and it may be null.
                        info.getDays8().get(i).setWholeWea(nightWeaShort);
                    }
                }
            }

            if (info == null) {
                return info;
            }
            // UV parsing has its own catch. A missing sk object or missing UV keys are printed and
            // skipped, and info is still returned with its UV fields unset.
            try {
                RealTimeWeather rtWeather = info.getSk();

                // The raw text is parsed a second time with org.json, because the shape of the UV
                // fields differs between id types and is read by hand here.
                JSONObject json = new JSONObject(str);
                json = json.getJSONObject("sk");
                // For ids starting "t1_" or "t_", cityId is replaced with the requested id before
                // any UV read, so it stays replaced even if those reads throw. UV texts are then
                // three flat keys under sk.
                if (requestAreaId.startsWith("t1_") || requestAreaId.startsWith("t_")) {
                    info.setCityId(requestAreaId);
                    rtWeather.setUvDescToday(json.getString("uvDesc"));
                    rtWeather.setUvDescTomorrow(json.getString("uvDesc_tomorrow"));
                    rtWeather.setUvDescAfterTomorrow(json.getString("uvDesc_afterTomorrow"));
                } else {
                    // For other ids, uvDesc is a nested object with today, tomorrow and
                    // afterTomorrow keys.
                    JSONObject uvJson = json.getJSONObject("uvDesc");
                    rtWeather.setUvDescToday(uvJson.getString("today"));
                    rtWeather.setUvDescTomorrow(uvJson.getString("tomorrow"));
                    rtWeather.setUvDescAfterTomorrow(uvJson.getString("afterTomorrow"));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return info;
    }

    /**
     * Never returns null. It gives "" for a null json or name, a missing key, a JSON null value,
     * or a getString failure.
     */
    public String optJsonString(JSONObject json, String name) {
        String result = "";
        if (json != null && name != null) {
            if (!json.isNull(name)) {
                try {
                    result = json.getString(name);
                } catch (Exception e) {

                }
            }
        }
        return result;
    }

    /**
     * Returns null for null input, for text that starts like a URL or an HTML/script page, or for
     * any parse error. Valid JSON gives one InternationOneDayWea per array element, with missing
     * keys set to "". An empty array gives an empty list rather than null.
     */
    public ArrayList<InternationOneDayWea> parseInternationalWeather(String str) {
        try {
            ArrayList<InternationOneDayWea> days = new ArrayList<InternationOneDayWea>();
            // Prefixes are tested without trimming, so leading whitespace skips these checks. Such
            // text then reaches the JSONArray parse and fails there.
            if (str == null || str.startsWith("https://") || str.startsWith("<html") || str.startsWith("<script"))
                return null;
            JSONArray jsonArray = new JSONArray(str);
            JSONObject json = null;
            String cnDate, cnWeek, bTianqi, yTianqi, bWendu, yWendu, bFengxiang, bFengli, yFengxiang, yFengli, bImg, yImg;
            InternationOneDayWea today = null;
            // If any element is not an object, getJSONObject throws and the whole result becomes
            // null, not a partial list.
            for (int i = 0; i < jsonArray.length(); i++) {
                json = jsonArray.getJSONObject(i);
                cnDate = optJsonString(json, "cnDate");
                cnWeek = optJsonString(json, "cnWeek");
                bTianqi = optJsonString(json, "bTianqi");
                yTianqi = optJsonString(json, "yTianqi");
                bWendu = optJsonString(json, "bWendu");
                yWendu = optJsonString(json, "yWendu");
                bFengxiang = optJsonString(json, "bFengxiang");
                bFengli = optJsonString(json, "bFengli");
                yFengxiang = optJsonString(json, "yFengxiang");
                yFengli = optJsonString(json, "yFengli");
                bImg = optJsonString(json, "bImg");
                yImg = optJsonString(json, "yImg");

                today = new InternationOneDayWea();
                today.setCnDate(cnDate);
                today.setCnWeek(cnWeek);
                today.setbTianqi(bTianqi);
                today.setbFengli(bFengli);
                today.setbFengxiang(bFengxiang);
                today.setbImg(bImg);
                today.setyFengli(yFengli);
                today.setyImg(yImg);
                today.setyTianqi(yTianqi);
                today.setbWendu(bWendu);
                today.setyWendu(yWendu);
                today.setyFengxiang(yFengxiang);

                days.add(today);
            }
            return days;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 从json中导入城区列表
     */
    @SuppressWarnings("unchecked")
    public synchronized void importCityList(Context context) {
        // Runs only while the citys table is empty, so once an import succeeds, later calls do
        // nothing. The asset is nested as province key, then city key, then an array of area
        // objects with zhongwen, pinyin, py and id. The synchronized modifier keeps two threads on
        // this instance from importing at once. Every error is swallowed, leaving the table empty
        // for the next attempt.
        try {
            if (DomesticCityDbUtil.getCityCount(context) <= 0) {
                ArrayList<String> citys = new ArrayList<String>();
                ArrayList<ArrayList<String>> rootCitys = new ArrayList<ArrayList<String>>(); // 用来保存直属城市

                String rootString = null;
                String cityString = null;
                String strLine = null;

                InputStream jsonStream = context.getResources().getAssets().open("cityList.json");
                InputStreamReader reader = new InputStreamReader(jsonStream);
                BufferedReader bufferedReader = new BufferedReader(reader);

                // Lines are joined without separators. JSON tolerates this because line breaks
                // between tokens are only whitespace.
                StringBuffer cache = new StringBuffer();

                while ((strLine = bufferedReader.readLine()) != null) {
                    cache.append(strLine);
                }
                try {
                    bufferedReader.close();
                    reader.close();
                    jsonStream.close();
                } catch (Exception e) {
                    // ignore
                }
                String jsonString = cache.toString();

                JSONObject json = new JSONObject(jsonString);

                // Province keys are collected once into citys. rootCitys is then built in the same
                // index order, so citys.get(i) and rootCitys.get(i) always describe the same
                // province.
                Iterator<String> keyIt = json.keys();
                while (keyIt.hasNext()) {
                    rootString = keyIt.next();
                    citys.add(rootString);
                }

                // 每个省份的城市，用一个数组表示
                for (int i = 0; i < citys.size(); i++) {
                    Iterator<String> keyIt2 = json.getJSONObject(citys.get(i)).keys();
                    ArrayList<String> temp = new ArrayList<String>();
                    while (keyIt2.hasNext()) {
                        cityString = keyIt2.next();
                        temp.add(cityString);
                    }
                    rootCitys.add(temp);
                }

                ContentValues values = null;
                JSONArray jsonArry = null;
                JSONObject rootJson = null;
                String areaName, pinyin, py, areaId;
                SQLiteDatabase db = WeatherDatabaseHelper.getInstance(context);
                // All rows go in one transaction. Any failure, such as a missing field or a
                // non-object array entry making optJSONObject return null, skips
                // setTransactionSuccessful and rolls back every insert.
                db.beginTransaction(); // 开始事务
                try {
                    for (int i = 0; i < citys.size(); i++) {
                        rootJson = json.getJSONObject(citys.get(i));
                        for (int j = 0; j < rootCitys.get(i).size(); j++) {
                            jsonArry = rootJson.getJSONArray(rootCitys.get(i).get(j));
                            JSONObject cityJson = null;
                            for (int k = 0; k < jsonArry.length(); k++) {
                                cityJson = jsonArry.optJSONObject(k);
                                areaName = cityJson.getString("zhongwen");
                                pinyin = cityJson.getString("pinyin");
                                py = cityJson.getString("py");
                                areaId = cityJson.getString("id");
                                values = new ContentValues();
                                values.put("areaId", areaId);
                                values.put("pinyin", pinyin);
                                values.put("py", py);
                                values.put("areaName", areaName);
                                // cityName is the second-level key and provinceName the top-level
                                // key that contain this area.
                                values.put("cityName", rootCitys.get(i).get(j));
                                values.put("provinceName", citys.get(i));
                                db.insert("citys", null, values);
                            }
                        }
                    }
                    db.setTransactionSuccessful(); // 处理成功后设为true
                } catch (Exception e) {
                    // ignore
                } finally {
                    // endTransaction runs in finally, so the database is always released. It
                    // commits only if setTransactionSuccessful was reached.
                    db.endTransaction();
                }
            }

        } catch (Exception e) {
            // ignore
        }
    }

    public void setCurrentAreaName(String currentAreaName) {
        this.currentAreaName = currentAreaName;
    }

    String currentAreaName = null;

    public String getCurrentAreaName() {
        return currentAreaName;
    }

    /**
     * Looks the drawable up by name at run time within the app's own package. getIdentifier
     * returns 0 when no resource has that name.
     */
    public int getDrawableId(String idName, Context context) {
        String packageName = context.getPackageName();
        int drawableId = context.getResources().getIdentifier(idName, "drawable", packageName);
        return drawableId;
    }

    /**
     * The PendingIntent is rebuilt with action "ACTION_NOTIFI_PULL_TIME_OVER" and request code 1.
     * cancel removes only an alarm that was registered with a matching intent and the same request
     * code.
     */
    public void cancelFiveMinuteAlarm(Context context) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("ACTION_NOTIFI_PULL_TIME_OVER");
        PendingIntent operation = PendingIntent.getBroadcast(context, 1, intent, 0);
        alarmMgr.cancel(operation);
    }

    public void setCurrentAreaCode(String currentAreaCode) {
        this.currentAreaCode = currentAreaCode;
    }

    public String getCurrentAreaCode() {
        return currentAreaCode;
    }

    String currentAreaCode = null; // 当前的区域代码

    /**
     * Pads single-character values. For example 7 gives "07" and 12 gives "12". A negative
     * one-digit number such as -5 is already two characters and stays "-5".
     */
    public String padTime(int number) {
        if (String.valueOf(number).length() <= 1)
            return "0" + number;
        else
            return String.valueOf(number);
    }

    boolean ringtoneSet = false;
    int hour;
    int minute;
    /**
     * Stays -1 until setWidgetId is called.
     */
    int widgetId = -1;
    boolean autoLocate = false;
    String lastSearchKey = null;
    String lastLocation = null;
    boolean widgetOn = false;

    public boolean isRingtoneSet() {
        return ringtoneSet;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getHour() {
        return hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getMinute() {
        return minute;
    }

    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }

    public int getWidgetId() {
        return widgetId;
    }

    /**
     * Any exception, or a null or empty id array, gives false.
     */
    public boolean hasWeatherWidget(Context context) {
        boolean has = false;
        try {
            int ids[] = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WeatherWidget.class));
            if (ids != null && ids.length > 0) {
                has = true;
            }
        } catch (Exception e) {

        }

        return has;
    }

    /**
     * Unlike hasWeatherWidget, this has no try or null check, so an exception from
     * AppWidgetManager reaches the caller.
     */
    public boolean hasWeatherWidget2(Context context) {
        boolean has = true;
        int ids[] = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WeatherWidget2.class));
        if (ids.length <= 0) {
            has = false;
        }
        return has;
    }

    public boolean hasWeatherWidget3(Context context) {
        boolean has = true;
        int ids[] = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WeatherWidget3.class));
        if (ids.length <= 0) {
            has = false;
        }
        return has;
    }


    /**
     * The checks short-circuit: widget2 and widget3 are queried only when the earlier checks found
     * nothing.
     */
    public boolean hasAnyWidget(Context context) {

        if (hasWeatherWidget(context) || hasWeatherWidget2(context) || hasWeatherWidget3(context))
            return true;
        else
            return false;
    }

    /**
     * 用于判断当前手机的sd卡是否挂载
     */
    public static boolean isSdCardMounted() {
        // Only the exact MEDIA_MOUNTED state counts. A read-only mount gives false.
        String sdState = Environment.getExternalStorageState();
        return sdState.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 创建demo文件的路径文件
     */
    public static File getDemoFile() {

        // Unlike the widget file getters, this does not check the mount state. It tries to create
        // the directory and an empty file, and returns the File even if creation failed, so the
        // file may not exist.
        String directory = Environment.getExternalStorageDirectory().getPath() + "/weatherapp/demoan";
        File dirFile = new File(directory);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File demoFile = new File(directory + "/demoan.txt");
        if (!demoFile.exists()) {
            try {
                demoFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return demoFile;
    }

    /**
     * 创建关于widget文件的路径文件
     */
    public static File getWidgetFile() {
        // Returns null when external storage is not mounted. Otherwise it creates the shared
        // widget directory if needed, and creates the file only once that directory exists. The
        // returned File can still be missing if createNewFile failed.
        File widgetFile = null;
        if (isSdCardMounted()) {
            String directory = Environment.getExternalStorageDirectory().getPath() + "/weatherapp/widget";
            File dirFile = new File(directory);
            if (!dirFile.exists()) {
                try {
                    dirFile.mkdirs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            widgetFile = new File(directory + "/widget.txt");
            if (!widgetFile.exists()) {
                if(dirFile.exists()){
                    try {
                        widgetFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        return widgetFile;
    }

    /**
     * 创建关于widget2文件的路径文件
     */
    public static File getWidget2File() {
        // Follows the same steps as getWidgetFile and uses the same directory, differing only in
        // the file name widget2.txt.
        File widgetFile = null;
        if (isSdCardMounted()) {
            String directory = Environment.getExternalStorageDirectory().getPath() + "/weatherapp/widget";
            File dirFile = new File(directory);
            if (!dirFile.exists()) {
                try {
                    dirFile.mkdirs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            widgetFile = new File(directory + "/widget2.txt");
            if (!widgetFile.exists()) {
                if(dirFile.exists()){
                    try {
                        widgetFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        return widgetFile;
    }

    /**
     * Stored and returned only. Background selection uses isDayTime, not this flag.
     */
    boolean nightMode = false;

    public void setWidgetOn(boolean widgetOn) {
        this.widgetOn = widgetOn;
    }

    public boolean isWidgetOn() {
        return widgetOn;
    }

    /**
     * 获取小镇名称
     *
     * @param str
     * @param context
     * @return
     */
    public String translateSmallCity(String str, Context context) {
        // A null or blank name is returned unchanged, without trimming. Otherwise the trimmed name
        // is looked up in the shared DownloadFlags.settingsCache map, and the name itself is
        // returned when it has no entry or maps to an empty value.
        if (str == null || str.trim().equals("")) {
            return str;
        }
        str = str.trim();
        // Loading is retried whenever the map is null or empty. If the asset yields no pairs,
        // every call therefore reads the asset again.
        if (DownloadFlags.settingsCache == null || DownloadFlags.settingsCache.size() <= 0) {
            loadSmallCityMap(context);
        }
        try {
            // Re-encodes with the default charset and decodes as UTF-8 before the lookup. If that
            // fails, the trimmed string is used as is.
            str = new String(str.getBytes(), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 如果哈希表中不存在key，会返回null
        String strHao = DownloadFlags.settingsCache.get(str);
        if (TextUtils.isEmpty(strHao)) {
            strHao = str;
        }
        return strHao;
    }

    /**
     * Replaces the shared map, then fills it from a comma-separated list of quoted pairs. For
     * example, "a":"b" stores a mapped to b, with the quotes and surrounding spaces removed. A
     * later duplicate key overwrites an earlier one.
     */
    private void loadSmallCityMap(Context context) {
        DownloadFlags.settingsCache = new HashMap<String, String>();
        DownloadFlags.settingsCache.clear();
        InputStream in = null;
        InputStreamReader rd = null;
        try {
            in = context.getAssets().open("smallcitylist.txt");
            rd = new InputStreamReader(in, "utf-8");
            // The buffer is sized in bytes. UTF-8 text decodes to fewer chars, so the unused tail
            // stays as NUL characters, and the trim below removes them along with other
            // whitespace.
            int size = in.available();
            char[] buffer = new char[size];
            rd.read(buffer, 0, size);
            String ret = new String(buffer);
            if (ret != null) {
                ret = ret.trim();
            }
            String[] settings = ret.split(",");
            String[] kv = null;
            String key = null;
            String value = null;
            for (String setting : settings) {
                // An entry with no colon throws on kv[1]. The catch then ends the loop, and pairs
                // already stored stay in the map.
                kv = setting.split(":");
                key = kv[0];
                value = kv[1];
                if (kv != null) {
                    key = key.replace("\"", "").trim();
                }
                if (value != null) {
                    value = value.replace("\"", "").trim();
                }
                DownloadFlags.settingsCache.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // If the asset failed to open, rd is still null. The close call then throws, and the
            // empty catch absorbs it.
            try {
            	rd.close();
                in.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Written by scheduleAlarm. If scheduleAlarm finds no enabled weekday, this keeps its previous
     * value.
     */
    long alarmDelayMillis = 0l;

    public void setAlarmDelayMillis(long alarmDelayMillis) {
        this.alarmDelayMillis = alarmDelayMillis;
    }

    public long getAlarmDelayMillis() {
        return alarmDelayMillis;
    }

    /**
     * Returns the hex character forms of all signing certificates, joined in order. It gives null
     * for a null context or an unknown package name.
     */
    public String getAppSignature(Context context) {
        if (context == null)
            return null;

        String currentPkgName = context.getPackageName();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(currentPkgName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            StringBuffer sb = new StringBuffer();
            for (Signature s : signatures) {
                sb.append(s.toCharsString());
            }
            return sb.toString();
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }

    /**
     * demo文件内容是否为yes
     */
    public boolean isDemoEnabled() {
        // True only when the file content is exactly "yes". No trimming is done, so a trailing
        // newline or space gives false, and an empty file gives false. Any read error gives false.
        boolean demoEnabled = false;
        File demoan = getDemoFile();
        InputStream in = null;
        InputStreamReader rd = null;
        try {
            in = new FileInputStream(demoan);
            rd = new InputStreamReader(in, "utf-8");
            int size = in.available();
            char[] buffer = new char[size];
            rd.read(buffer);
            String str = null;
            if (buffer != null) {
                str = new String(buffer);
            }
            String value = null;
            value = str;
            if ("yes".equals(value)) {
                demoEnabled = true;
            }
            rd.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return demoEnabled;
    }

    public void setAutoLocate(boolean autoLocate) {
        this.autoLocate = autoLocate;
    }

    public boolean isAutoLocate() {
        return autoLocate;
    }

    public void setLastSearchKey(String lastSearchKey) {
        this.lastSearchKey = lastSearchKey;
    }

    public String getLastSearchKey() {
        return lastSearchKey;
    }

    public void setLastLocation(String lastLocation) {
        this.lastLocation = lastLocation;
    }

    public String getLastLocation() {
        return lastLocation;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    public boolean isNightMode() {
        return nightMode;
    }

    /**
     * Calendar counts Sunday as 1, so subtracting 1 gives Monday "1" through Saturday "6", with
     * Sunday moved from 0 to "7". scheduleAlarm uses the same digit scheme.
     */
    public String getWeekdayString() {
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (day == 0) {
            day = 7;
        }
        return day + "";
    }

    /**
     * rt_seleted is a position in the manager's cursor for rt_type, not an id.
     */
    public Ringtone getRingtone(int rt_type, int rt_seleted, Context context) {
        RingtoneManager ringtoneMgr = new RingtoneManager(context);
        ringtoneMgr.setType(rt_type);
        Ringtone rt = ringtoneMgr.getRingtone(rt_seleted);
        return rt;
    }

    /**
     * 加载铃声列表
     */
    public ArrayList<HashMap<String, String>> loadRingtoneList(Context context) {
        // Lists internal-storage audio marked as a ringtone. Each map has ringPath and ringTitle,
        // and every ".ogg" and ".mp3" in the title is removed wherever it occurs. A null cursor or
        // an exception gives whatever was collected so far, possibly an empty list.
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        try {
            // 获取内部存储中的所有铃声
            ContentResolver reolver = context.getContentResolver();
            String[] proj = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME};
            String select = MediaStore.Audio.Media.IS_RINGTONE + "=?";
            Cursor cursor = reolver.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, proj, select, new String[]{"1"}, null);
            if (cursor != null) {
                cursor.moveToFirst();
                HashMap<String, String> hash = null;
                String ringPath = null;
                String ringTitle = null;
                for (int i = 0, len = cursor.getCount(); i < len; i++) { //将所有系统中的铃声遍历出来
                    hash = new HashMap<String, String>();
                    ringPath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    hash.put("ringPath", ringPath);
                    ringTitle = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                    if (ringTitle != null) {
                        ringTitle = ringTitle.replace(".ogg", "").replace(".mp3", "");
                    } else {
                        ringTitle = "";
                    }
                    hash.put("ringTitle", ringTitle);
                    list.add(hash);
                    cursor.moveToNext();
                }
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            // ignore
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 用于重启所有的闹钟
     */
    public void restartAlarms(Context context) {
        // Re-registers every alarm whose isOpen is "yes". For a pending snooze, the remaining
        // delay is the snooze window minus the time since fiveMinuteTime. fiveMinuteTime must be
        // epoch-millisecond text: Long.parseLong throws otherwise, and that exception leaves this
        // method, so later alarms are not processed.
        ArrayList<AlarmClock> alarmList = AlarmClockDbUtil.getAllAlarmClocks(context);
        AlarmClock clock = null;
        if (alarmList != null && alarmList.size() > 0) {
            for (int i = 0; i < alarmList.size(); i++) {
                clock = alarmList.get(i);
                String isOpen = clock.getIsOpen(); // 获取当前闹钟的开关状态
                if (isOpen != null && "yes".equals(isOpen)) {
                    ClockManager.startAlarm(clock, context);
                    String hasFiveMinuteClock = clock.getHasFiveMinuteClock();
                    Log.i("userx-Common",
                            "restartClock clock[" + i + "].hasFiveMinuteClock=" + hasFiveMinuteClock + ", fiveMinuteTime="
                                    + clock.getFiveMinuteTime());
                    if (hasFiveMinuteClock != null && hasFiveMinuteClock.equals("yes")) {
                        long fiveMinuteTime = Long.parseLong(clock.getFiveMinuteTime());
                        // Example for the 5-minute window: snoozed at T and now T+2min gives
                        // 180000 ms left, so the snooze is restarted. At T+6min the value is
                        // -60000, so the snooze is cleared.
                        long gapsMillis = 5 * 60 * 1000 - (System.currentTimeMillis() - fiveMinuteTime);
                        // When SystemUtils.isMiui reports true, the window is 10 minutes instead
                        // of 5, computed the same way.
                        if (SystemUtils.isMiui(context)) {
                            long gapsMiliUiMillis = 10 * 60 * 1000 - (System.currentTimeMillis() - fiveMinuteTime);
                            // The upper bound also rejects a fiveMinuteTime in the future, because
                            // a negative elapsed time makes the gap exceed the window.
                            if (gapsMiliUiMillis > 0 && gapsMiliUiMillis < (10 * 60 * 1000)) {
                                ClockManager.reStartAlarmFiveMinuteLaterClock(clock, context, gapsMiliUiMillis);
                            } else {
                                // 如果剩余时间小于等于零或者大于等于10分钟　则表示过期　需要解除小睡的信息
                                AlarmClockDbUtil.clearFiveMinuteLater(context, clock.getId());
                            }
                        } else {
                            if (gapsMillis > 0 && gapsMillis < (5 * 60 * 1000)) {
                                ClockManager.reStartAlarmFiveMinuteLaterClock(clock, context, gapsMillis);
                            } else {
                                // 如果剩余时间小于等于零或者大于等于5分钟　则表示过期　需要解除小睡的信息
                                AlarmClockDbUtil.clearFiveMinuteLater(context, clock.getId());
                            }
                        }

                    }
                }

            }
        }
    }

    /**
     * 判断时钟tab是否需要显示
     */
    public boolean isClockTabShown(Context context) {
        // The tab counts as shown unless the stored value is exactly "no", so a missing preference
        // means shown.
        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(context);
        String str = preferenceHelper.getString("isClockTabShow");
        if ("no".equals(str)) {
            return false;
        }
        return true;
    }

    boolean sameDay = false;

    public void setSameDay(boolean sameDay) {
        this.sameDay = sameDay;
    }

    public boolean isSameDay() {
        return sameDay;
    }

    /**
     * weekday holds digits where "1" to "6" mean Monday to Saturday and "7" means Sunday. The
     * repeats array reorders them so that index 0 is Sunday, matching DAY_OF_WEEK-1. realClockTime
     * is moved forward in place to the next enabled day, and the delay from now is stored. A null
     * weekday throws.
     */
    public void scheduleAlarm(String weekday, Calendar realClockTime) {
        boolean repeat7 = weekday.contains("1");
        boolean repeat1 = weekday.contains("2");
        boolean repeat2 = weekday.contains("3");
        boolean repeat3 = weekday.contains("4");
        boolean repeat4 = weekday.contains("5");
        boolean repeat5 = weekday.contains("6");
        boolean repeat6 = weekday.contains("7");

        boolean[] repeats = new boolean[]{repeat6, repeat7, repeat1, repeat2, repeat3, repeat4, repeat5};
        // 当前系统时间
        Calendar currentDate = Calendar.getInstance();
        int currentWeekday = currentDate.get(Calendar.DAY_OF_WEEK) - 1; // 0是周日，　确保星期检测正确,重排为0-6格式

        boolean hoursOutOfTime = realClockTime.getTimeInMillis() <= currentDate.getTimeInMillis();
        // A search is needed when today is not enabled, or when today is enabled but its time has
        // already passed.
        if (!repeats[currentWeekday] || (repeats[currentWeekday] && hoursOutOfTime)) {
            boolean hit = false;
            // First, look later in the current week. For example, on Friday (5) with "6" set,
            // Saturday is 1 day ahead.
            for (int i = currentWeekday + 1; i < 7; i++) {
                if (repeats[i]) {
                    hit = true;
                    realClockTime.add(Calendar.DAY_OF_MONTH, i - currentWeekday);
                    setAlarmDelayMillis(realClockTime.getTimeInMillis() - currentDate.getTimeInMillis());
                    break;
                }
            }
            if (!hit) {
                // Otherwise wrap into next week. On Friday (5) with "1" set, the add is 7-(5-1)=3
                // days, which lands on Monday. If only today is set and its time has passed, i
                // equals currentWeekday and the alarm moves 7 days.
                for (int i = 0; i <= currentWeekday; i++) {
                    if (repeats[i]) {
                        int add = 7 - (currentWeekday - i);
                        realClockTime.add(Calendar.DAY_OF_MONTH, add);
                        setAlarmDelayMillis(realClockTime.getTimeInMillis() - currentDate.getTimeInMillis());
                        break;
                    }
                }
            }
        } else if (realClockTime.getTimeInMillis() > currentDate.getTimeInMillis()) {
            setAlarmDelayMillis(realClockTime.getTimeInMillis() - currentDate.getTimeInMillis());
        }
    }

    /**
     * Sleeps one second on the calling thread, then fetches the help list over HTTP and groups
     * items by type. Any "小组件" in a type is replaced by SystemUtils.deviceCategory(). groups keeps
     * the first-seen order of group names, and extras maps each name to its items. It returns null
     * when the response is empty or unparseable.
     */
    public static UserHelperList fetchUserHelper(Context context) {
        try {
            Thread.sleep(1000L);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        String url = "http://weather.example/api/getfqa.php";
        String result = HttpUtil.httpGet(context, url);
        List<UserHelper> list = null;
        try {
            list = JSON.parseArray(result, UserHelper.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        UserHelperList UserHelperInfo = null;
        String key = null;
        Map<String, List<UserHelper>> extras = null;
        List<String> groups = null;
        List<UserHelper> items = null;
        if (null != list && list.size() > 0) {
            extras = new HashMap<String, List<UserHelper>>();
            groups = new ArrayList<String>();
            for (UserHelper oneWea : list) {
                key = oneWea.getType();
                if (key.contains("小组件")) {
                    key = key.replace("小组件", SystemUtils.deviceCategory());
                }
                // Items whose adjusted types are equal go into the same list. Only a name's first
                // appearance adds it to groups, so groups never holds duplicates.
                if (extras.containsKey(key)) {
                    extras.get(key).add(oneWea);
                } else {
                    items = new ArrayList<UserHelper>();
                    items.add(oneWea);
                    extras.put(key, items);
                    groups.add(key);
                }
            }
            list = null;
        }

        if (extras != null && groups != null) {
            UserHelperInfo = new UserHelperList();
            UserHelperInfo.setGroups(groups);
            UserHelperInfo.setValues(extras);

            // The raw response and its time are cached only after at least one item was grouped,
            // so a failed fetch keeps the previous cache.
            PreferenceHelper.getInstance(context).putString2("user_helper_update_time", System.currentTimeMillis() + "");
            PreferenceHelper.getInstance(context).putString2("user_helper_content", result);

        }

        return UserHelperInfo;
    }

    /**
     * Groups the cached help content in the same way as fetchUserHelper. When the cache is empty
     * or yields no items, it returns a single placeholder group holding one UserHelper with id 1,
     * so the result is never null through that path.
     */
    public static UserHelperList loadCachedUserHelper(Context context) {
        String jsonStr = PreferenceHelper.getInstance(context).getString("user_helper_content");
        List<UserHelper> list = JSON.parseArray(jsonStr, UserHelper.class);
        UserHelperList userHelperInfo = null;
        String key = null;
        Map<String, List<UserHelper>> extras = null;
        List<String> groups = null;
        List<UserHelper> items = null;
        if (null != list && list.size() > 0) {
            extras = new HashMap<String, List<UserHelper>>();
            groups = new ArrayList<String>();
            for (UserHelper oneWea : list) {
                key = oneWea.getType();
                if (key.contains("小组件")) {
                    key = key.replace("小组件", SystemUtils.deviceCategory());
                }
                if (extras.containsKey(key)) {
                    extras.get(key).add(oneWea);
                } else {
                    items = new ArrayList<UserHelper>();
                    items.add(oneWea);
                    extras.put(key, items);
                    groups.add(key);
                }
            }
            list = null;
        }

        if (extras != null && groups != null) {
            userHelperInfo = new UserHelperList();
            userHelperInfo.setGroups(groups);
            userHelperInfo.setValues(extras);

            // Non-empty cached content is written back unchanged with a fresh timestamp.
            PreferenceHelper.getInstance(context).putString2("user_helper_update_time", System.currentTimeMillis() + "");
            PreferenceHelper.getInstance(context).putString2("user_helper_content", jsonStr);

        } else {
            extras = new HashMap<String, List<UserHelper>>();
            groups = new ArrayList<String>();
            items = new ArrayList<UserHelper>();
            String itemType = "关于桌面天气" + SystemUtils.deviceCategory();
            UserHelper uHelper = new UserHelper();
            uHelper.setId(1);
            uHelper.setType(itemType);
            items.add(uHelper);
            extras.put(itemType, items);
            groups.add(itemType);

            userHelperInfo = new UserHelperList();
            userHelperInfo.setGroups(groups);
            userHelperInfo.setValues(extras);
        }

        return userHelperInfo;
    }

    /**
     * Builds two fixed entries. Entry "1" is always marked downloaded with "0" at "0". For entry
     * "2", VoiceBroadcaster.hasVoiceFile decides between downloaded with "0" at "100", or
     * undownload with "0" at "0". isInuse comes from getVoiceStatus for each id.
     */
    public static List<Map<String, String>> getVoiceList(Context context) {
        List<Map<String, String>> list = null;
        Map<String, String> map = null;
        list = new ArrayList<Map<String, String>>();
        // 将官方语音的头像和名称放入数组中
        map = new HashMap<String, String>();
        map.put("id", "1");
        map.put("name", "官方语音");
        map.put("pic", "test");
        String isInuse = getVoiceStatus("1", context);
        map.put("isInuse", isInuse);
        map.put("undownload", "isDownLoad");
        map.put("0", "0");
        map.put("zipUrl", "");
        list.add(map);
        map = new HashMap<String, String>();
        map.put("id", "2");
        map.put("name", "天气妹：小晴");
        map.put("pic", "test");
        isInuse = getVoiceStatus("2", context);
        map.put("isInuse", isInuse);
        map.put("zipUrl", "");
        map.put("0", "0");
        if (VoiceBroadcaster.hasVoiceFile(map.get("name"), map.get("id"))) {
            map.put("undownload", "isDownLoad");
            map.put("0", "100");
        } else {
            map.put("undownload", "undownload");
            map.put("0", "0");
        }
        list.add(map);
        return list;
    }

    /**
     * 获取语音标志
     */
    public static String getVoiceStatus(String index, Context context) {
        // index must be non-null because equals is called on it. "yes" only when the
        // broadcase_voice preference matches index exactly; otherwise "no", including when the
        // preference is missing.
        String isInuse = null;
        isInuse = index.equals(PreferenceHelper.getInstance(context).getString("broadcase_voice")) ? "yes" : "no";
        return isInuse;
    }

    /**
     * Both parameters are ignored and the result is always 5.
     */
    public static int getWidgetSize(boolean horizontal, Context context) {
        return 5;
    }

    /**
     * 判断是否是白天,指6-18点：白天，其他：夜晚
     */
    public static boolean isDayTime() {
        // Day means hours 6 through 17. 18:00 and 05:59 both count as night.
        boolean isDayTime = false;
        Calendar calendar = Calendar.getInstance();
        int tempHour = calendar.get(Calendar.HOUR_OF_DAY);
        if (tempHour >= 6 && tempHour < 18) {
            isDayTime = true;
        } else {
            isDayTime = false;
        }
        return isDayTime;
    }

    /**
     * 检查本地时间是否正常，更新当前服务器时间到本地，供应用使用
     *
     * @param context
     */
    public static void saveHttpTime(Context context, String date) {
        // Stores the server time and the local time of the same moment as a pair, which
        // isTimeSynced compares later. Text that Date cannot parse throws, the exception is
        // printed, and nothing is stored.
        if (!TextUtils.isEmpty(date)) {
            try {
                long dt = new Date(date).getTime();
                long curr = System.currentTimeMillis();
                PreferenceHelper.getInstance(context).putString2("check_http_time", dt + "");
                PreferenceHelper.getInstance(context).putString2("check_curr_time", curr + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 最近保存的服务器时间与本地时间是否相差较大（不同天或相差超过6小时）
     *
     * @param context
     * @return
     */
    public static boolean isTimeSynced(Context context) {
        // Returns true only when the saved pair is recent and also shows a large gap between
        // server and local time. Example: pair saved at local day 100, 10:05, with server hour 2
        // on day 100. At 10:20 on day 100 the minutes differ by 15 and the hours by 8, giving
        // true. At 11:01 the hour differs, giving false.
        boolean isSynced = false;
        String httpTime = PreferenceHelper.getInstance(context).getString("check_http_time", null);
        String currTime = PreferenceHelper.getInstance(context).getString("check_curr_time", null);
        if (!TextUtils.isEmpty(httpTime) && !TextUtils.isEmpty(currTime)) {
            Calendar now = Calendar.getInstance();
            int currDay = now.get(Calendar.DAY_OF_YEAR);
            int currHour = now.get(Calendar.HOUR_OF_DAY);
            int currMinute = now.get(Calendar.MINUTE);

            now.setTimeInMillis(Long.parseLong(httpTime));
            int httpDay = now.get(Calendar.DAY_OF_YEAR);
            int httpHour = now.get(Calendar.HOUR_OF_DAY);

            now.setTimeInMillis(Long.parseLong(currTime));
            int alarmDay = now.get(Calendar.DAY_OF_YEAR);
            int alarmHour = now.get(Calendar.HOUR_OF_DAY);
            int alarmMinute = now.get(Calendar.MINUTE);

            // Recency uses the same day and hour plus a minute difference of at most 30. A pair
            // saved at 10:55 therefore no longer counts at 11:00.
            if (currDay == alarmDay && currHour == alarmHour && Math.abs(currMinute - alarmMinute) <= 30) {
                if (httpDay != alarmDay || Math.abs(httpHour - alarmHour) > 6) {
                    isSynced = true;
                }
            }
        }
        return isSynced;
    }

    /**
     * 获取当前城市
     *
     * @param context 上下文变量
     * @return 城市实例
     */
    public static BaseArea getCurrentArea(Context context) {
        // The changed_city preference holds either an area id shorter than 10 characters, or a
        // longer BaseArea JSON. The JSON form is rewritten to just its areaId and then looked up.
        // If the lookup fails or nothing is saved, the default city is used and its id is saved.
        // The result is null only when there is no default city.
        String cachedCity = null;
        BaseArea currentArea = null;
        cachedCity = PreferenceHelper.getInstance(context).getString("changed_city");
        if (!TextUtils.isEmpty(cachedCity)) {
            if (cachedCity.length() < 10) {
                currentArea = MenuItemCityUtil.getCityByAreaId(context, cachedCity);
            } else {
                BaseArea curr = JSON.parseObject(cachedCity, BaseArea.class);
                PreferenceHelper.getInstance(context).remove("changed_city");
                PreferenceHelper.getInstance(context).putString2("changed_city", curr.getAreaId());
                currentArea = MenuItemCityUtil.getCityByAreaId(context, curr.getAreaId());
            }
        }
        if (TextUtils.isEmpty(cachedCity) || currentArea == null) {
            currentArea = MenuItemCityUtil.getDefaultCity(context);
            try {
                if (currentArea != null)
                    PreferenceHelper.getInstance(context).putString2("changed_city", currentArea.getAreaId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return currentArea;
    }

    /**
     * 获取农历数据并缓存
     */
    public void fetchLunarCalendar(Context context) {
        // Fetches only while connected. The raw response replaces the "nongli" cache only when
        // errorCode is the text "0", so any failed or bad fetch leaves the old cache in place.
        try {
            if (NetStateUtils.isHttpConnected(context)) { //判断当前网络可用
                String url = "http://weather.example/api/getNongli.json?qq-pf-to=pcqq.discussion";
                String nongLiContent = HttpUtil.httpGet(context, url);
                PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(context);
                if (!TextUtils.isEmpty(nongLiContent)) {
                    JSONObject jsonObject = new JSONObject(nongLiContent);
                    if (jsonObject.has("errorCode") && "0".equals(jsonObject.getString("errorCode"))) {
                        preferenceHelper.putString2("nongli", nongLiContent);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取农历字符串
     * <p>
     * 先从缓存的农历数据中查找，找不到则本地计算
     *
     * @param context     上下文环境
     * @param currentTime 当前时间
     * @return
     */
    public String getLunarDate(Context context, long currentTime) {
        // First searches the cached data entries for one whose yangli equals the date as
        // yyyy-MM-dd, and returns its nongli. On no match or any error, it computes the date
        // locally with LunarCalendar. If that also fails, it returns "".
        String lunarDate = "";
        try {
            String yangLiDate = DateFormatUtil.formatMillis(currentTime, "yyyy-MM-dd");
            String nongliStr = PreferenceHelper.getInstance(context).getString("nongli", "");
            if (!TextUtils.isEmpty(yangLiDate) && !TextUtils.isEmpty(nongliStr)) {
                JSONObject objNongLi = new JSONObject(nongliStr);
                if (objNongLi != null && objNongLi.has("errorCode") && objNongLi.has("data")) {
                    if (objNongLi.getInt("errorCode") == 0) {
                        String item = objNongLi.getString("data");
                        if (!TextUtils.isEmpty(item)) {
                            List<CalendarBean> calendars = JSON.parseArray(item, CalendarBean.class);
                            if (calendars != null && calendars.size() > 0) {
                                for (CalendarBean bean : calendars) {
                                    if (yangLiDate.equals(bean.yangli)) {
                                        lunarDate = bean.nongli;
                                        return lunarDate;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Calendar calendar = Calendar.getInstance(Locale.CHINESE);
            calendar.setTimeInMillis(currentTime);
            LunarCalendar lunar = new LunarCalendar(calendar);
            lunarDate = lunar.toLunarString();
            LogUtil.debug("WeatherLog", "本地计算" + ":" + lunarDate);
        } catch (Exception e) {
            e.printStackTrace();
            lunarDate = "";
        }
        return lunarDate;
    }

    /**
     * Gives 0 for null info, or when there is no usable live weather and no today entry. The live
     * sk_weather type wins unless its condition mentions rain or snow while today's summary
     * contains 晴. A non-numeric live type throws to the caller, because that parse is outside the
     * try.
     */
    public static int getWeatherIconType(AreaWeatherInfo info) {
        int iconType = 0;
        if (info == null) {
            return iconType;
        }

        SkWeather skWeather = info.getSk_weather();
        OneDayWeather mOneDay = info.getToday();
        if (skWeather != null && !TextUtils.isEmpty(skWeather.getType())) {
            String condition = skWeather.getCondition();
            String wholeWea = "";
            if (mOneDay != null) {
                wholeWea = mOneDay.getWholeWea();
            }
            // 实况为雨雪而今日天气为晴时，不采用实况天气
            boolean flag = true;
            if (!TextUtils.isEmpty(condition) && (condition.contains("雨") || condition.contains("雪"))) {
                if (!TextUtils.isEmpty(wholeWea) && wholeWea.contains("晴")) {
                    flag = false;
                }
            }
            if (flag) {
                int wCode = Integer.parseInt(skWeather.getType());
                return mapWeatherCode(wCode);
            }
        }
        if (null == mOneDay) {
            return iconType;
        }
        // Default code when the day or night image is empty or not a number. mapWeatherCode turns
        // 32 into icon type 1.
        int wCode = 32;
        try {
            Calendar calendar = Calendar.getInstance();
            String weatherIcon = "";
            if (calendar.get(Calendar.HOUR_OF_DAY) < 18 && calendar.get(Calendar.HOUR_OF_DAY) >= 6) {
                weatherIcon = mOneDay.getDayImg();
            } else {
                weatherIcon = mOneDay.getNightImg();
            }
            if (!TextUtils.isEmpty(weatherIcon))
                wCode = Integer.parseInt(weatherIcon);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mapWeatherCode(wCode);
    }

    /**
     * Groups raw weather codes into the icon types 1 to 10 that getBackgroundDrawable understands.
     * For example, 61 gives 2 and 32 gives 1. Any unlisted code gives 0, which has no background.
     */
    public static int mapWeatherCode(int realWeaCode) {
        int iconType = 0;// 用于分类天气代码,最后不同的分类将使用不同的背景
        switch (realWeaCode) {
            case 10:
            case 11:
            case 39:
            case 61:
                iconType = 2;
                break;
            case 12:
            case 40:
            case 60:
                iconType = 4;
                break;
            case 13:
            case 14:
            case 16:
            case 41:
            case 42:
                iconType = 8;
                break;
            case 19:
            case 62:
            case 63:
            case 65:
                iconType = 10;
                break;
            case 20:
                iconType = 7;
                break;
            case 26:
                iconType = 6;
                break;
            case 28:
                iconType = 5;
                break;
            case 32:
                iconType = 1;
                break;
            case 37:
                iconType = 9;
                break;
            case 64:
                iconType = 3;
                break;
            default:
                iconType = 0;
                break;
        }
        return iconType;
    }

    /**
     * 判断当前service  是否正在运行
     * @param context
     * @param className
     * @return
     */
    public static boolean isServiceRunning(Context context, String className) {
        // Compares className with the class names of up to 200 running services. It gives false
        // for a null context, an empty name, or an empty list.
        boolean isRunning = false;
        if (TextUtils.isEmpty(className) || context == null) {
            return isRunning;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(200);
        if (serviceList == null || !(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (className.equals(serviceList.get(i).service.getClassName())) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * 阿拉伯数字转换成中文数
     */
    public static String toChineseNumber(int arab) {
        // Spells the digits out, then inserts unit suffixes from right to left so that edits never
        // shift positions still to be read. Trace for 100: the digits are 一零零. The last 零 is
        // skipped, the middle 零 is deleted because the next one is also 零, and 百 goes after 一,
        // giving 一百零 and then 一百. lIdxs covers nine digits, so ten-digit values overflow it.
        String strArab = arab + "";// 传进来的阿拉伯数字
        String result = null;// 转换后的汉字
        if (arab == 0) {
            result = "零";
        } else {
            String[] lNums = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
            String[] lIdxs = {"", "十", "百", "千", "万", "十", "百", "千", "亿"};
            String str1 = String.valueOf(Math.abs(arab));// 阿拉伯数字（绝对值）
            // 阿拉伯数字转中文数字
            StringBuffer strRMB = new StringBuffer();
            for (int i = 0; i < str1.length(); i++) {
                // 把数字变成数组下标
                int getnum = Integer.parseInt(String.valueOf(str1.charAt(i)));
                strRMB = strRMB.append(lNums[getnum]);
            }
            String chineseDigits = String.valueOf(strRMB);

            for (int i = chineseDigits.length(), j = 0; i > 0; i--, j++) {
                // 插入数位单位
                if (!"零".equals(chineseDigits.charAt(i - 1) + "")) {
                    strRMB = strRMB.insert(i, lIdxs[j]);
                } else if (i != chineseDigits.length() && "零".equals(chineseDigits.charAt(i) + "")) {
                    strRMB = strRMB.deleteCharAt(i - 1);
                }
            }
            result = strRMB.toString();
            if (!TextUtils.isEmpty(result)) {
                // A leading 一十 becomes 十, so 10 gives 十 rather than 一十.
                if (result.startsWith("一十")) {
                    result = result.substring(1, result.length());
                }
                while (result.endsWith("零")) {
                    result = result.substring(0, result.length() - 1);
                }
            }
        }
        if (arab < 0) {
            result = "负" + result;
        }
        return result;
    }

    /**
     * @description: 获取主背景图片
     * @param info
     * @return
     */
    public int getBackgroundRes(AreaWeatherInfo info){
        // Gives -1 for null info. Otherwise the background follows the current time of day,
        // because forceDay is false.
        int bg = -1;
        if (null != info) {
            bg = getBackgroundDrawable(getWeatherIconType(info), false);
        }
        return bg;
    }

    /**
     * @description: 根据天气类型获取背景图片
     * @param backgroundType  天气类型，详见getWeatherIconType()方法
     * @param forceDay true 表示始终使用白天背景
     * @return
     */
    public int getBackgroundDrawable(int backgroundType, boolean forceDay){
        // Night variants are used when isDayTime is false and forceDay is false. Types 6, 7 and 10
        // have only one drawable, and type 9 uses the same drawable in both branches. Type 0 and
        // any unknown type give -1, which overwrites the initial value.
        int resourceId = R.drawable.bg_rain_night;
        switch (backgroundType) {
            case 1:
                if (!isDayTime() && !forceDay) {
                    resourceId = R.drawable.bg_sunny_night;
                } else {
                    resourceId = R.drawable.bg_sunny;
                }
                break;
            case 2:
            case 3:
                if (!isDayTime() && !forceDay) {
                    resourceId = R.drawable.bg_rain_night;
                } else {
                    resourceId = R.drawable.bg_rain;
                }
                break;
            case 4:
                if (!isDayTime() && !forceDay) {
                    resourceId = R.drawable.bg_rain_night;
                } else {
                    resourceId = R.drawable.bg_heavy_rain;
                }
                break;
            case 5:
                if (!isDayTime() && !forceDay) {
                    resourceId = R.drawable.bg_cloudy_night;
                } else {
                    resourceId = R.drawable.bg_cloudy;
                }
                break;
            case 6:
                resourceId = R.drawable.bg_overcast;
                break;
            case 7:
                resourceId = R.drawable.bg_fog;
                break;
            case 8:
                if (!isDayTime() && !forceDay) {
                    resourceId = R.drawable.bg_snow_night;
                } else {
                    resourceId = R.drawable.bg_snow;
                }
                break;
            case 9:
                if (!isDayTime() && !forceDay) {
                    resourceId = R.drawable.bg_thunder_rain;
                }else{
                    resourceId = R.drawable.bg_thunder_rain;
                }
                break;
            case 10:
                resourceId = R.drawable.bg_mai;
                break;
            default:
                resourceId = -1;
                break;
        }
        return resourceId;
    }

    /**
     * @description: 获取主流浏览器包名
     * @param
     * @return
     */
    public static String[] getBrowserPackages() {
        // Returns a new array of five fixed package names on every call.
        return new String[]{"com.UCMobile", "com.uc.browser", "com.baidu.browser.apps", "com.tencent.mtt",
                "com.ijinshan.browser_fast"};
    }

    /**
     * @description: 判断URL地址是不是非http
     * @param url
     * @return
     */
    public static boolean isNotHttpUrl(String url) {
        return !isHttpUrl(url);
    }

    /**
     * @description: 判断URL地址是不是http
     * @param url
     * @return
     */
    public static boolean isHttpUrl(String url) {
        if (url == null) {
            return false;
        }
        return url.startsWith("http:") || url.startsWith("https:");
    }

    /**
     * 根据是否需要，启动或停止WidgetService
     */
    public static void toggleWidgetService(Context context) {
        // The service is started only when it is needed and not already running, and stopped only
        // when it is not needed but running. Any failure, including one from startService or
        // stopService, is printed and ignored.
        try {
            if (shouldRunWidgetService(context)) {
                if (!isServiceRunning(context, WidgetService.class.getName())) {
                    context.startService(new Intent(context, WidgetService.class));
                    LogUtil.debug("WeatherLog", "开启service");
                }
            } else if (isServiceRunning(context, WidgetService.class.getName())) {
                context.stopService(new Intent(context, WidgetService.class));
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * countOpenAlarmClocks fills closedAlarmCount. The service is needed when any widget exists or
     * at least one alarm is open. Any error gives false.
     */
    public static boolean shouldRunWidgetService(Context context) {
        boolean result = false;
        try {
            int closedAlarmCount = AlarmClockDbUtil.countOpenAlarmClocks(context);
            boolean has = getInstance().hasAnyWidget(context);
            if (has || closedAlarmCount > 0) {
                result = true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    public static boolean shouldRunService2(Context context) {
        boolean result = true;
        try {
            int closedAlarmCount = AlarmClockDbUtil.countOpenAlarmClocks(context);
            boolean has = getInstance().hasAnyWidget(context);
            // From API 17 on, only open alarms keep this true. Before that, widgets count too. Any
            // error gives false.
            if (Build.VERSION.SDK_INT >= 17) {
                if (closedAlarmCount <= 0) {
                    result = false;
                }
            } else {
                if (closedAlarmCount <= 0 && !has) {
                    result = false;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * @description: 将系统时间以hh：mm的格式转为string
     * @param
     * @return
     */
    private static String formatCurrentTime() {
        // Gives zero-padded 24-hour time, so 9:05 gives "09:05".
        String hm = null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        hm = getInstance().padTime(hour) + ":" + getInstance().padTime(minute);
        return hm;
    }

    /**
     * @description: 取前两个值中较小者，再与第三个值比较取较大者；参数为空或不是整数时原样返回第一个值
     * @param currentTime
     * @param sunrise
     * @param sunset
     * @return
     */
    public static String clampTemperature(String currentTime, String sunrise, String sunset) {
        // Computes max(min(a, b), c). With 30, 25, 10 the result is 25, and with 5, 25, 10 the
        // result is 10. When the third value exceeds the second, the result is always the third.
        if (TextUtils.isEmpty(currentTime) || TextUtils.isEmpty(sunrise) || TextUtils.isEmpty(sunset)) return currentTime;
        try {
            int a = Integer.parseInt(currentTime);
            int b = Integer.parseInt(sunrise);
            int c = Integer.parseInt(sunset);
            if (a > b) {
                a = b;
            }
            if (a < c){
                a = c;
            }
            return String.valueOf(a);
        }catch (Exception e){
            e.printStackTrace();
        }
        return currentTime;
    }

    /**
     * @description: 判断当前是否可以处理相应intent
     * @param intent
     * @return
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        // queryIntentActivities runs with no flags. A NullPointerException, for example from a
        // null context or intent, gives false.
        boolean resolved = false;
        try {
            List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentActivities(intent, 0);
            if (!resolveInfo.isEmpty()) {
                resolved = true;
            }
        } catch (NullPointerException npe) {
        }
        return resolved;
    }

    /**
     * @description: 判断是否是连续点击
     * 如果两次点击时间少于500豪秒，处理为快速点击
     * @param
     * @return
     */
    public static boolean isDoubleClick() {
        // A click within 500 ms of the last accepted click returns true, and lastClickTime is not
        // moved. The window therefore counts from the accepted click: accepted at 1000, then 1400
        // gives true, and 1600 gives false and becomes the new reference. Math.abs also treats a
        // clock that moved backwards by 500 ms or less as a repeat click.
        boolean result = false;
        long currentTime = System.currentTimeMillis();
        long clickDiff = Math.abs(currentTime - lastClickTime);
        // 如果两次点击时间小于500
        if (clickDiff <= 500) {
            result = true;
        } else {
            lastClickTime = currentTime;
        }
        return result;
    }

}
