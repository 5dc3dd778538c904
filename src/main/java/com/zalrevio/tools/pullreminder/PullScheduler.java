/*
 * Schedules a daily morning and a daily night reminder alarm through AlarmManager, and builds the
 * notification content those reminders show from an AreaWeatherInfo model. Each reminder's on/off
 * switch and "HH:mm" time are stored through PreferenceHelper. The schedule methods turn the
 * switch on, get the next fire time from getPullCalendar and pass a broadcast PendingIntent to
 * setAlarm. The cancel methods turn the switch off and cancel a PendingIntent rebuilt with the
 * same request code and action. buildPullMessage reads the notification switches and forecast data
 * and returns a PullMessage, or null when no rule says the notification should be shown.
 */
package com.zalrevio.tools.pullreminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zalrevio.R;
import com.zalrevio.bean.AreaWeatherInfo;
import com.zalrevio.bean.OneDayWeather;
import com.zalrevio.bean.SkWeather;
import com.zalrevio.tools.DensityUtils;
import com.zalrevio.tools.LogUtil;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.tools.SystemUtils;

import java.util.Calendar;
import java.util.Locale;

/**
 * 早晚拉取提醒的定时设置及通知内容构建
 */

public class PullScheduler {

    /**
     * Request codes for the two broadcast PendingIntents. The schedule and cancel methods for one
     * reminder must use the same code and action, or the cancel will not match the registered
     * alarm.
     */
    private final static int MORNING_REQUEST_CODE = 201605171;
    private final static int NIGHT_REQUEST_CODE = 201605172;

    /**
     * Priority values for PullMessage.priority. buildPullMessage only ever assigns
     * PRIORITY_NORMAL.
     */
    public static final int PRIORITY_NORMAL = 100;
    public static final int PRIORITY_HIGH = 200;

    /**
     * 添加定时任务
     * @param context
     */
    public static void scheduleAll(Context context) {
        // The switches read true when they were never stored, so a fresh install schedules both
        // reminders here.
        if (isMorningSwitchOn(context)) {
            scheduleMorningPull(context);
        }
        if (isNightSwitchOn(context)) {
            scheduleNightPull(context);
        }
    }

    /**
     * 取消定时任务
     * @param context
     */
    public static void cancelAll(Context context) {
        // Only reminders whose switch reads on are cancelled. Each cancel method stores false, so
        // a later scheduleAll schedules nothing until scheduleMorningPull or scheduleNightPull is
        // called directly and turns the switch back on.
        if (context != null) {
            if (isMorningSwitchOn(context)) {
                cancelMorningPull(context);
            }

            if (isNightSwitchOn(context)) {
                cancelNightPull(context);
            }
        }
    }

    /**
     * ***晚间***
     * 开启晚间拉取提醒
     * @param context
     */
    public static void scheduleNightPull(Context context) {
        if (context == null) {
            return;
        }

        // Calling this method directly, for example from setNightTime, turns the switch back on.
        // This keeps isNightSwitchOn and scheduleAll consistent with the alarm being set.
        if (!PreferenceHelper.getInstance(context).getBoolean("pull_night_switch", false)) {
            PreferenceHelper.getInstance(context).putBoolean("pull_night_switch", true);
        }

        // Null only when the saved time does not split into exactly two parts. getPullCalendar has
        // already stored the suggested time in that case, so the next call gets a calendar.
        Calendar pullNightCalendar = getPullCalendar(context, false);

        if (pullNightCalendar == null) {
            LogUtil.log("PULL", "pullNightCalendar is not exist");
            return;
        }

        // The action string is the only data in the intent. cancelNightPull rebuilds this same
        // action with NIGHT_REQUEST_CODE so that AlarmManager treats both PendingIntents as the
        // same one.
        Intent broadcastIntent = new Intent("pull_night_time_over");


        // With FLAG_UPDATE_CURRENT, an existing PendingIntent with this code and action is reused.
        // Scheduling again therefore replaces the alarm instead of adding a second one.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context,
                NIGHT_REQUEST_CODE, broadcastIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        setAlarm(context, pullNightCalendar, alarmIntent);

        LogUtil.log("PULL", "开启晚间拉取模块，时间：" + pullNightCalendar.get(Calendar.HOUR_OF_DAY) + ":" +
                pullNightCalendar
                        .get(Calendar.MINUTE) + " " + pullNightCalendar
                .get(Calendar.SECOND));
    }

    /**
     * Shared by both reminders despite the parameter name. Null arguments are ignored. Any alarm
     * already registered for the same PendingIntent is dropped before the new time is set.
     */
    public static void setAlarm(Context context, Calendar pullNightCalendar, PendingIntent alarmIntent) {
        if (pullNightCalendar == null || alarmIntent == null) {
            return;
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(alarmIntent);

        /** 部分机型使用不唤醒设备的RTC类型设置闹钟 */
        boolean needExactTiming = (SystemUtils.isMiuiV5(context) || SystemUtils.isLenovoA788t() ||
                SystemUtils.isRedmiNote3());
        try {
            // When any of the SystemUtils device checks is true, RTC is used, which fires only
            // once the device is awake. Otherwise RTC_WAKEUP wakes the device. set registers a
            // single non-repeating alarm, and nothing in this class registers the following day's
            // alarm. On newer Android versions, set may also be delivered inexactly.
            alarmManager.set(needExactTiming ? AlarmManager.RTC : AlarmManager.RTC_WAKEUP,
                    pullNightCalendar.getTimeInMillis(), alarmIntent);
        } catch (Exception e) {
            // A failure from AlarmManager is printed and swallowed, so the caller still logs the
            // time as if the alarm were set.
            e.printStackTrace();
        }
    }

    /**
     * ***早间***
     * 开启早间拉取提醒
     * @param context
     */
    public static void scheduleMorningPull(Context context) {
        if (context == null) {
            return;
        }

        if (!PreferenceHelper.getInstance(context).getBoolean("pull_morning_switch", false)) {
            PreferenceHelper.getInstance(context).putBoolean("pull_morning_switch", true);
        }

        Calendar pullMorningCalendar = getPullCalendar(context, true);

        if (pullMorningCalendar == null) {
            LogUtil.log("PULL", "pullMorningCalendar is not exist");
            return;
        }

        // This exact action string is rebuilt in cancelMorningPull, so the two must stay identical
        // for the cancel to match.
        Intent broadcastIntent = new Intent("pull_morgint_time_over");

        PendingIntent alarmIntent = PendingIntent.getBroadcast(context,
                MORNING_REQUEST_CODE, broadcastIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        setAlarm(context, pullMorningCalendar, alarmIntent);

        LogUtil.log("PULL", "开启早间拉取模块，时间：" + pullMorningCalendar.get(Calendar.HOUR_OF_DAY) + ":" +
                pullMorningCalendar
                        .get(Calendar.MINUTE) + " " + pullMorningCalendar
                .get(Calendar.SECOND));
    }


    /**
     * 获取设定好的拉取日历，默认时间点会带上提前量
     * @param context
     * @param isMorning
     * @return 保存的时间格式无效时返回null
     */
    public static Calendar getPullCalendar(Context context, boolean isMorning) {
        // Returns the next moment the reminder should fire. A missing or empty saved time is
        // replaced by the suggested time, which is also persisted. A saved time that does not
        // split on ":" into two parts is overwritten with the suggestion, and null is returned for
        // this call.
        if (context == null) {
            return null;
        }

        // Starts from the current date and time. Only hour, minute and second are overwritten
        // below, so the date begins as today.
        Calendar suggestCalendar = Calendar.getInstance(Locale.CHINESE);
        String pullTime = isMorning ? PreferenceHelper.getInstance(context).getString("pull_time_morning",
                null) :
                PreferenceHelper.getInstance(context).getString("pull_time_night", null);

        if (TextUtils.isEmpty(pullTime)) {
            pullTime = getSuggestTime(context, isMorning);
            if (isMorning) {
                PreferenceHelper.getInstance(context).putString2("pull_time_morning", pullTime);
            } else {
                PreferenceHelper.getInstance(context).putString2("pull_time_night", pullTime);
            }
        }

        // For example, "07:30" gives ["07", "30"]. "0730" gives a single element and takes the
        // null branch below.
        String[] times = pullTime.split(":");
        if (times == null || times.length != 2) {
            pullTime = getSuggestTime(context, isMorning);
            if (isMorning) {
                PreferenceHelper.getInstance(context).putString2("pull_time_morning", pullTime);
            } else {
                PreferenceHelper.getInstance(context).putString2("pull_time_night", pullTime);
            }
            return null;
        }

        // Unparsable parts fall back to the default time's hour or minute. For example, a morning
        // time of "ab:15" becomes 7:15. No range check is done here, and the default lenient
        // Calendar rolls an hour of 25 over into 01:00 the next day.
        int hour = isMorning ? DensityUtils.parseIntOrDefault(times[0], 7) : DensityUtils.parseIntOrDefault(times[0],
                20);
        int minute = isMorning ? DensityUtils.parseIntOrDefault(times[1], 30) : DensityUtils.parseIntOrDefault(times[1],
                0);
        suggestCalendar.set(Calendar.HOUR_OF_DAY, hour);
        suggestCalendar.set(Calendar.MINUTE, minute);
        suggestCalendar.set(Calendar.SECOND, 0);

        /**
         * 时间为默认的早上7:30或晚上20:00时，会提前一个随机的秒数（10分钟以内），
         * 这个数值产生后存到sp中，之后不再改变。
         */
        if ((hour == 7 && minute == 30) || (hour == 20 && minute == 0)) {
            // For example, with a stored ahead value of 125 seconds, 07:30:00 becomes 07:27:55. A
            // user-chosen time that happens to equal a default time gets the same offset.
            suggestCalendar.add(Calendar.SECOND, 0 - getPullAheadSeconds(context));
        }

        // A target time that has already passed, or is less than one second away, moves to the
        // same time tomorrow. The comparison uses the time after the ahead offset. For example, at
        // 07:29 a target of 07:27:55 is already past and rolls to the next day.
        if (suggestCalendar.getTimeInMillis() <= (System.currentTimeMillis() + 1000l)) {
            suggestCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        return suggestCalendar;
    }

    /**
     * Night always gets "20:00". Morning uses the "suggest_time" preference when present, clamps
     * its hour to 6–17 and rounds its minutes to a multiple of ten. For example, "05:47" becomes
     * "06:50" and "09:56" becomes "09:50". Without that preference, morning gets "07:30".
     */
    private static String getSuggestTime(Context context, boolean isMorning) {
        String result;
        String suggestTime = PreferenceHelper.getInstance(context).getString("suggest_time", null);
        if (TextUtils.isEmpty(suggestTime) || !isMorning) {
            result = isMorning ? "07:30" : "20:00";
        } else {
            result = "07:30";
            try {
                String[] strings = suggestTime.split(":");
                if (strings != null && strings.length == 2) {
                    int testHour = DensityUtils.parseIntOrDefault(strings[0], 7);
                    int testMinute = DensityUtils.parseIntOrDefault(strings[1], 30);

                    // Hours outside 6..17 are clamped, so "22:10" becomes "17:10".
                    if (testHour < 6) {
                        testHour = 6;
                    } else if (testHour > 17) {
                        testHour = 17;
                    }

                    // Rounds half up to the nearest ten. For 44, temp is 4 and 4 < 5, giving 40.
                    // For 45, the result is 50.
                    int temp = testMinute / 10;
                    if (testMinute % 10 < 5) {
                        testMinute = temp * 10;
                    } else {
                        testMinute = (temp + 1) * 10;
                    }

                    // Minutes 55–59 round to 60, which is capped at 50 here instead of moving to
                    // the next hour.
                    if (testMinute >= 60) {
                        testMinute = 50;
                    }

                    result = String.format(Locale.getDefault(), "%02d:%02d", testHour, testMinute);
                }
            } catch (Exception e) {
                // Any exception leaves result at "07:30".
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Returns the seconds the default times are moved earlier. The value is drawn once and stored
     * under "pull_time_ahead". A stored 0 or a value above 600 counts as unset and triggers a new
     * draw, so a draw of 0 is drawn again on the next call.
     */
    private static int getPullAheadSeconds(Context context) {
        if (context == null) {
            return 0;
        }

        int interval = PreferenceHelper.getInstance(context).getInt("pull_time_ahead", 0);

        if (interval == 0 || interval > 10 * 60) {
            // Math.random() is in [0, 1), so the value is 0..599 seconds, under ten minutes.
            interval = (int) (Math.random() * 600);
            PreferenceHelper.getInstance(context).putInt("pull_time_ahead", interval);
        }

        return interval;
    }

    /**
     * 取消早间提醒
     * @param context
     */
    public static void cancelMorningPull(Context context) {
        if (context == null) {
            return ;
        }

        // The switch is stored as false before anything can return early, so the reminder counts
        // as disabled even when the calendar below is null.
        PreferenceHelper.getInstance(context).putBoolean("pull_morning_switch", false);

        // The calendar itself is not used for cancelling. A null result ends the method before the
        // alarm is cancelled, and the call may also store a suggested time as a side effect.
        Calendar pullMorningCalendar = getPullCalendar(context, true);

        if (pullMorningCalendar == null) {
            LogUtil.log("PULL", "pullMorningCalendar is not exist");
            return;
        }

        Intent broadcastIntent = new Intent("pull_morgint_time_over");

        // Same request code, action and flags as in scheduleMorningPull, so this PendingIntent
        // matches the registered one and cancel removes that alarm.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context,
                MORNING_REQUEST_CODE, broadcastIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(alarmIntent);
    }



    /**
     * 取消晚间提醒
     * @param context
     */
    public static void cancelNightPull(Context context) {
        if (context == null) {
            return ;
        }

        PreferenceHelper.getInstance(context).putBoolean("pull_night_switch", false);

        Calendar pullNightCalendar = getPullCalendar(context, false);

        if (pullNightCalendar == null) {
            LogUtil.log("PULL", "pullNightCalendar is not exist");
            return;
        }

        Intent broadcastIntent = new Intent("pull_night_time_over");

        PendingIntent alarmIntent = PendingIntent.getBroadcast(context,
                NIGHT_REQUEST_CODE, broadcastIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(alarmIntent);
    }

    /**
     * ***早间***
     * 重置早晨提醒时间
     */
    public static void setMorningTime(Context context, int hour, int minute) {
        // Out-of-range values return without storing anything or touching the alarm. Valid input
        // is stored zero-padded, for example 6 and 5 become "06:05".
        if (context == null || hour < 0 || hour >= 24
                || minute < 0 || minute >= 60) {
            return ;
        }

        String time = String.format(Locale.getDefault(), "%02d:%02d", hour, minute);

        PreferenceHelper.getInstance(context).putString2("pull_time_morning", time);

        // Rescheduling also turns the morning switch on, even if it was off.
        scheduleMorningPull(context);
    }

    /**
     * 获得早晨提醒时间
     * @param context
     * @return
     */
    public static String getMorningTime(Context context) {
        // Returns the stored "HH:mm" string, or "07:30" when none is stored. The random ahead
        // offset applied in getPullCalendar is not reflected here.
        return PreferenceHelper.getInstance(context).getString("pull_time_morning", "07:30");
    }

    /**
     * ***晚间***
     * 重置晚间提醒时间
     * @param context
     * @param hour
     * @param minute
     */
    public static void setNightTime(Context context, int hour, int minute) {
        if (context == null || hour < 0 || hour >= 24
                || minute < 0 || minute >= 60) {
            return ;
        }

        String time = String.format(Locale.getDefault(), "%02d:%02d", hour, minute);

        PreferenceHelper.getInstance(context).putString2("pull_time_night", time);

        // As in setMorningTime, this also turns the night switch on.
        scheduleNightPull(context); // 重置闹钟
    }

    /**
     * 获取晚间拉取时间
     * @param context
     * @return
     */
    public static String getNightTime(Context context) {
        return PreferenceHelper.getInstance(context).getString("pull_time_night", "20:00");
    }

    /**
     * ***早间***
     * 当前早间可用
     * @param context
     * @return
     */
    public static boolean isMorningSwitchOn(Context context) {
        // A switch that was never stored reads as on. A null context reads as off.
        return context == null ? false : PreferenceHelper.getInstance(context).getBoolean
                ("pull_morning_switch", true);
    }

    /**
     * ***晚间***
     * 当前晚间可用
     * @param context
     * @return
     */
    public static boolean isNightSwitchOn(Context context) {
        return context == null ? false : PreferenceHelper.getInstance(context).getBoolean
                ("pull_night_switch", true);
    }

    /**
     * 依据场景及Model构建推送内容
     * @param context
     * @param model
     * @param isMorning
     * @return
     */
    public static PullMessage buildPullMessage(Context context, AreaWeatherInfo model, boolean isMorning) {
        // Returns null for a null model, when the master notification switch is off, or when no
        // rule sets needShow. Morning content comes from getMainPageToday. Night content compares
        // days 0 and 1 of getDays7. When isMorning is true but the morning switch is off, the else
        // branch runs instead, and it depends only on the night switch.
        if (model == null) {
            return null;
        }

        PullMessage result = null;

        PreferenceHelper sp = PreferenceHelper.getInstance(context);
        boolean master = sp.getBoolean("notification_master", true); // 通知栏总开关
        boolean uvOn = sp.getBoolean("ultraviolet_notification", false);
        boolean weatherOn = sp.getBoolean("bad_weather_notification", true);
        sp.getBoolean("aqi_pollution_notification", true);
        sp.getBoolean("aqi_getbetter_notification", false);
        boolean isOpenMorning = PullScheduler.isMorningSwitchOn(context);
        boolean isOpenNight = PullScheduler.isNightSwitchOn(context);

        if (!master) {
            return result;
        }

        // City and isMorning are filled in before any rule is checked. The object is discarded at
        // the end unless some rule sets needShow.
        result = new PullMessage();
        result.city = model.getCityName();
        result.isMorning = isMorning;

        if (isMorning && isOpenMorning) { // 构建早间内容
            OneDayWeather today = model.getMainPageToday();

            if (today != null) {
                result.imageUrl = today.getDayImg();
                result.temperature = today.getWholeTemp();

                // Uses the first non-empty of the whole-day text, the short day text and the full
                // day text.
                String weaPerday = today.getWholeWea();
                if (TextUtils.isEmpty(weaPerday)) {
                    weaPerday = today.getDayWeaShort();
                }
                if (TextUtils.isEmpty(weaPerday)) {
                    weaPerday = today.getDayWea();
                }
                result.weather = weaPerday;

                String uv = null;

                // The UV text comes from getSk(), while the current condition below comes from the
                // separate getSk_weather() object.
                if (model.getSk() != null) {
                    uv = model.getSk().getUvDescToday();
                }

                if (!TextUtils.isEmpty(weaPerday) && weatherOn) {
                    String condition = null;
                    SkWeather sk = model.getSk_weather();
                    if (sk != null) {
                        condition = sk.getCondition();
                    }

                    // A rain forecast is shown when the current condition is empty, or when it
                    // contains one of the words checked by isPrecipitation. A non-empty condition
                    // without those words suppresses the message.
                    if (weaPerday.contains("雨")) {
                        boolean show = false;
                        if (!TextUtils.isEmpty(condition)) {
                            if (isPrecipitation(condition)) {
                                show = true;
                            }
                        } else {
                            show = true;
                        }

                        if (show) {
                            result.needShow = true;
                            result.message = model.getCityName() +
                                    context.getResources()
                                            .getString(R.string
                                                    .pull_today_rain_msg);
                            result.otherMessageId = 10003;
                        }

                    } else if (weaPerday.contains("雪") && !weaPerday.contains("雨")) {
                        // Reached only for text containing 雪 and not 雨, and it uses the same
                        // condition rule as the rain case.
                        boolean show = false;
                        if (!TextUtils.isEmpty(condition)) {
                            if (isPrecipitation(condition)) {
                                show = true;
                            }
                        } else {
                            show = true;
                        }

                        if (show) {
                            result.needShow = true;
                            result.message = model.getCityName() +
                                    context.getResources()
                                            .getString(R.string
                                                    .pull_today_snow_msg);
                            result.otherMessageId = 10002;
                        }

                    }
                }

                // UV text goes into the separate uvMessage and uvMessageId fields, so one result
                // can carry both a rain or snow message and a UV message. Only the exact strings 强
                // and 很强 match.
                if (!TextUtils.isEmpty(uv) && uvOn) {
                    if (uv.equals("强")) {
                        result.needShow = true;
                        result.uvMessage= model.getCityName() +
                                context
                                .getResources()
                                .getString(R.string
                                        .pull_today_uv_strong_msg);
                        result.uvMessageId = 10001;

                    } else if (uv.equals("很强")) {
                        result.needShow = true;
                        result.uvMessage = model.getCityName() +
                                context.getResources()
                                        .getString(R.string
                                                .pull_today_uv_very_strong_msg);
                        result.uvMessageId = 10001;
                    }

                }

                // Set whenever today's data exists, even when no message was produced. Such a
                // result is still dropped at the end.
                result.priority = PRIORITY_NORMAL;
            }

        } else { // 构建晚间内容
            // Needs at least two days of forecast, using index 0 as today and index 1 as tomorrow.
            if (isOpenNight && model.getDays7() != null && model.getDays7().size() >= 2) {
                OneDayWeather tomorrow = model.getDays7().get(1);
                OneDayWeather today = model.getDays7().get(0);

                if (tomorrow != null && today != null) {
                    String weaPerday = tomorrow.getDayWeaShort();
                    if (TextUtils.isEmpty(weaPerday)) {
                        weaPerday = tomorrow.getDayWea();
                    }
                    // Temperatures that fail to parse count as 0 in all comparisons below.
                    // dayMaxTemp holds the same value as tomorrowDayTemp.
                    int dayMaxTemp = DensityUtils.parseIntOrDefault(tomorrow.getDayTemp(), 0);
                    String windLevel = tomorrow.getDayWindLevel();

                    int todayDayTemp = DensityUtils.parseIntOrDefault(today.getDayTemp(), 0);
                    int tomorrowDayTemp = DensityUtils.parseIntOrDefault(tomorrow.getDayTemp(), 0);
                    int todayNigthTemp = DensityUtils.parseIntOrDefault(today.getNightTemp(), 0);
                    int tomorrowNightTemp = DensityUtils.parseIntOrDefault(tomorrow.getNightTemp(), 0);
                    // Integer division truncates, so 14 and 1 average to 7.
                    int tomorrowTempAvg = (tomorrowDayTemp + tomorrowNightTemp) / 2;

                    if (model.getAqi() != null) {
                        DensityUtils.parseIntOrDefault(model.getAqi().getAQI(), 0);
                    }
                    if (model.getAqi_5days() != null && model.getAqi_5days().size() >= 2) {
                        DensityUtils.parseIntOrDefault(model.getAqi_5days().get(1).getAqi() ,0);
                    }

                    if (model.getSk() != null) {
                        model.getSk().getUvDescTomorrow();
                    }

                    result.weather = weaPerday;
                    result.imageUrl = tomorrow.getDayImg();
                    result.temperature = tomorrow.getWholeTemp();

                    // Both flags start true. A rain message clears snowTip, a snow message clears
                    // rainTip, and the wind, temperature-change and heat rules clear both. At the
                    // end, a remaining flag appends the rain or snow suffix.
                    boolean snowTip = true; // 末尾追加降雪提示
                    boolean rainTip = true; // 末尾追加降雨提示
                    if (weatherOn) {
                        if (!TextUtils.isEmpty(weaPerday)) {
                            if (weaPerday.contains("雨")) {
                                result.needShow = true;
                                snowTip = false;
                                result.message = model.getCityName() +
                                        "明天" +
                                        context.getResources()
                                                .getString(R.string
                                                        .pull_tomorrow_rain_msg);
                                result.otherMessageId = 10004;
                                result.priority = PRIORITY_NORMAL;
                            } else if (weaPerday.contains("雪") && !weaPerday.contains("雨")) {
                                result.needShow = true;
                                rainTip = false;
                                result.message = model.getCityName() +
                                        "明天" +
                                        context.getResources()
                                                .getString(R.string
                                                        .pull_tomorrow_snow_msg);
                                result.otherMessageId = 10005;
                                result.priority = PRIORITY_NORMAL;
                            }

                        }

                        if (!TextUtils.isEmpty(windLevel)) {
                            // Strips the 级 unit before parsing, so "6级" becomes 6 and meets the
                            // threshold.
                            int windlevelInt = DensityUtils.parseIntOrDefault(windLevel.replace("级", ""), 0);
                            if (windlevelInt >= 6) {
                                String windDirection = tomorrow.getDayWindDirection();
                                rainTip = false;
                                snowTip = false;
                                result.needShow = true;
                                result.priority = PRIORITY_NORMAL;
                                // Either starts the message with the city and 明天, or appends to
                                // the earlier text after "，".
                                if (TextUtils.isEmpty(result.message)) {
                                    result.message = model.getCityName() +
                                            "明天" +
                                            windDirection + windLevel;
                                } else {
                                    result.message = result.message + "，" + windDirection + windLevel;
                                }

                                // Each later rule that matches overwrites otherMessageId, so the
                                // last matching rule decides the id.
                                result.otherMessageId = 10006;
                            }
                        }

                        // The two differences have opposite signs. For example, today night 10 and
                        // tomorrow night 15 give changeNightTemp -5, which counts as warming
                        // below.
                        int changeDayTemp = tomorrowDayTemp - todayDayTemp;
                        int changeNightTemp = todayNigthTemp - tomorrowNightTemp;

                        boolean raiseTemp = false; // 升温
                        boolean dropTemp = false; // 降温

                        // Snapshot of the text before the temperature rules, restored when both
                        // warming and cooling match.
                        String intactMessage = result.message; // 未受后续影响的，前面的描述

                        // Warming amount is the larger of the day rise and the night rise. For
                        // example, a day change of +2 and a night change of -5 give "升温5度".
                        if (changeDayTemp >= 4 || changeNightTemp <= -4) {
                            raiseTemp = true;
                            int maxChangeTemp = Math.max(changeDayTemp, Math.abs(changeNightTemp));
                            result.needShow = true;
                            result.priority = PRIORITY_NORMAL;
                            if (TextUtils.isEmpty(result.message)) {
                                result.message = model.getCityName() +
                                        "明天升温" + maxChangeTemp + "度";
                            } else {
                                result.message = result.message + "，升温" + maxChangeTemp + "度";
                            }
                            result.otherMessageId = 10007;
                            snowTip = false;
                            rainTip = false;
                        }

                        // Calendar.MONTH is zero-based, hence the +1.
                        Calendar calendar = Calendar.getInstance(Locale.CHINESE);
                        int month = calendar.get(Calendar.MONTH) + 1;

                        // Cooling is reported only when tomorrow's average is below 15 and the
                        // month is outside April–August. For example, today day 20 and tomorrow
                        // day 12 give changeDayTemp -8, so the amount is max(changeNightTemp, 8).
                        if (changeNightTemp >= 5 || changeDayTemp <= -5) {
                            // 四至八月不加入这句
                            if (tomorrowTempAvg < 15 && month != 4 && month != 5 && month != 6
                                    && month != 7 && month != 8) {
                                dropTemp = true;
                                result.needShow = true;
                                result.priority = PRIORITY_NORMAL;
                                int maxChangeTemp = Math.max(changeNightTemp, Math.abs(changeDayTemp));
                                if (TextUtils.isEmpty(result.message)) {
                                    result.message = model.getCityName() +
                                            "明天降温" + maxChangeTemp + "度";
                                } else {
                                    result.message = result.message + "，降温" + maxChangeTemp + "度";
                                }
                                result.otherMessageId = 10008;
                                snowTip = false;
                                rainTip = false;
                            }

                        }

                        // When both rules matched, the text goes back to the snapshot. needShow
                        // stays true and otherMessageId keeps the cooling id.
                        if (raiseTemp && dropTemp) {
                            result.message = intactMessage;
                        }

                        // Heat text for tomorrow's day temperature of 38 or more, skipped in
                        // January–March, November and December.
                        if (dayMaxTemp >= 38) {
                            month = calendar.get(Calendar.MONTH) + 1;
                            // 1、2、3、11、12月不加
                            if (month != 1 && month != 2 && month != 3
                                    && month != 11 && month != 12) {
                                rainTip = false;
                                snowTip = false;
                                result.needShow = true;
                                result.priority = PRIORITY_NORMAL;

                                if (TextUtils.isEmpty(result.message)) {
                                    result.message = model.getCityName() +
                                            context.getResources()
                                                    .getString(R.string
                                                            .pull_tomorrow_high_temp_msg);
                                } else {
                                    result.message = result.message + "，" +
                                            context.getResources()
                                                    .getString(R.string
                                                            .pull_tomorrow_high_temp_msg);
                                }

                                result.otherMessageId = 10009;
                            }
                        }

                        // For example, a night result with only rain set keeps rainTip true and
                        // gets pull_rain_msg appended. A snow-only result gets pull_snow_msg.
                        if (result.needShow) {
                            if (rainTip) {
                                result.message = result.message + context.getResources()
                                        .getString(R.string.pull_rain_msg);
                            } else if (snowTip) {
                                result.message = result.message + context.getResources()
                                        .getString(R.string.pull_snow_msg);
                            }
                        }

                    }
                }
            }
        }

        // Any result without needShow becomes null, including a morning result whose today entry
        // was null.
        if (result != null && result.needShow) {
            LogUtil.log("dev", "data = " + result);
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Plain substring checks, so the condition must not be null. Both callers check for empty text
     * first.
     */
    private static boolean isPrecipitation(String condition) {
        return condition.contains("雨") || condition.contains("雪") || condition.contains("阴")
                || condition.contains("冰雹");
    }

    /**
     * Maps tempLimit 0, 3, 4, 5 and 6 to AQI thresholds of 150, 100, 150, 200 and 300, using a
     * strict greater-than. Any other tempLimit returns false. For example, aqi 160 with tempLimit
     * 3 is true.
     */
    private static boolean isOverThreshold(int aqi, int tempLimit) {
        switch (tempLimit) {
            case 0:
                if (aqi > 150) {
                    return true;
                }
                break;

            case 3:
                if (aqi > 100) {
                    return true;
                }
                break;

            case 4:
                if (aqi > 150) {
                    return true;
                }
                break;

            case 5:
                if (aqi > 200) {
                    return true;
                }
                break;

            case 6:
                if (aqi > 300) {
                    return true;
                }
                break;
        }

        return false;
    }

    /**
     * True only when AQI rises by more than 100 from a value of at most 100. For example, 80 to
     * 190 is true, and 120 to 230 is false. The argument order is tomorrow, then today.
     */
    private static boolean isRapidChange(int tomorrow, int today) {
        int differ = tomorrow - today;
        if (differ > 100 && today <= 100) {
            return true;
        }
        return false;
    }

    /**
     * Argument order is today, then tomorrow, unlike isRapidChange. It needs a rise of more than
     * 100, and then tomorrow must exceed the threshold for tempLimit, with 0 accepting any such
     * rise. For example, 50 to 160 with tempLimit 4 is true because 160 > 150.
     */
    private static boolean isExceedLimit(int today, int tomorrow, int tempLimit) {
        int differ = tomorrow - today;
        if (differ > 100) {
            switch (tempLimit) {
                case 0:
                    return true;

                case 3:
                    if (tomorrow > 100) {
                        return true;
                    }
                    break;

                case 4:
                    if (tomorrow > 150) {
                        return true;
                    }
                    break;

                case 5:
                    if (tomorrow > 200) {
                        return true;
                    }
                    break;

                case 6:
                    if (tomorrow > 300) {
                        return true;
                    }
                    break;
            }

        }
        return false;
    }

    /**
     * 通知消息实体类
     */
    public static class PullMessage {

        public String city;
        public String message; // 通知消息
        public String uvMessage;

        /**
         * priority stays 0 unless a rule sets it. needShow is what buildPullMessage uses to decide
         * whether to return the object at all.
         */
        public int priority = 0;
        public boolean needShow = false;

        /* Notifacation自带的数据 */
        public String imageUrl;
        public String weather;
        public String temperature;
        public boolean isMorning;

        /**
         * Identify which rule last produced message and uvMessage. They stay 0 when no rule
         * matched.
         */
        public int otherMessageId;
        public int uvMessageId;

        @Override
        public String toString() {
            // Used for the debug log. priority and isMorning are not included.
            return "needShow:" + needShow +
                    ",city:" + city +
                    ",msg:" + message +
                    ",msgUv:" + uvMessage +
                    ",img:" + imageUrl +
                    ",wea:" + weather +
                    ",temp:" + temperature +
                    ",idOther:" + otherMessageId +
                    ",idUv:" + uvMessageId;
        }
    }

}
