/*
 * Checks weather notifications end to end: pushed messages delivered to the push receiver, the
 * morning and evening reminder alarms, the notification settings screens and the push topics the
 * app subscribes. It also checks the pure rules behind them: topic names, alert ids and icons,
 * reminder texts and alarm times. Each test starts from a fresh process with the stub server
 * running and the weather database ready, and tearDown restores the time zone that localTime
 * replaces. city, push and localTime set up state, while alarm, text, topics and topicsOnce read
 * what the app left in the alarm manager, the notification manager and the push client.
 */
package com.zalrevio.notify;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.zalrevio.AppHost;
import com.zalrevio.R;
import com.zalrevio.activity.AQINotificationActivity;
import com.zalrevio.activity.AlertTimeNotificationActivity;
import com.zalrevio.activity.NewMainActivity;
import com.zalrevio.activity.WebViewActivity;
import com.zalrevio.activity.WidgetGuideActivity;
import com.zalrevio.bean.AreaWeatherInfo;
import com.zalrevio.callback.WeatherCommon;
import com.zalrevio.data.DomesticCityDbUtil;
import com.zalrevio.data.MenuItemCityUtil;
import com.zalrevio.data.WeatherDatabaseHelper;
import com.zalrevio.push.WeatherNotifier;
import com.zalrevio.services.IntentHelperService;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.tools.pullreminder.PullScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.TreeSet;

/** Weather pushes, morning/evening reminders and their settings, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private Context ctx;
    /**
     * The default zone before the test, put back in tearDown because localTime replaces the
     * JVM-wide default.
     */
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        AppHost.freshProcess();
        // A static flag that outlives a test. It is cleared so that a fetch still marked running
        // by an earlier test does not hold up this one.
        WeatherNotifier.isFetching = false;
        // Frames come at their times on the looper: an endless guide animation then cannot hold it.
        ShadowChoreographer.setPaused(true);
        zone = TimeZone.getDefault();
        ctx = RuntimeEnvironment.getApplication();
        AppHost.startServer();
        WeatherDatabaseHelper.init(ctx);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        AppHost.stopServer();
    }

    /**
     * In these tests the first id given becomes the default city, and the push and evening tests
     * rely on this.
     */
    private void city(String... ids) {
        for (String id : ids) {
            MenuItemCityUtil.insertCity(ctx, DomesticCityDbUtil.getCityByAreaId(ctx, id));
        }
    }

    private TreeSet<String> topics() {
        // A sorted copy, so topic sets compare by content whatever order the push client returns
        // them in.
        return new TreeSet<>(MiPushClient.getAllTopic(ctx));
    }

    private static TreeSet<String> set(String... topics) {
        return new TreeSet<>(Arrays.asList(topics));
    }

    /** Waits for NotifyTask (it clears, sleeps 4 s, then subscribes; one at a time) to leave the expected topics. */
    private TreeSet<String> topicsOnce(java.util.function.Predicate<TreeSet<String>> expected) {
        // A bare Activity only drives runUntil's looper. The 15 s limit covers the task's 4 s
        // sleep.
        AppHost.runUntil(new Activity(), a -> expected.test(topics()), 15000);
        return topics();
    }

    private NotificationManager notifications() {
        return (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private String text(int id) {
        Notification n = shadowOf(notifications()).getNotification(id);
        // Null when no notification with that id is posted, which lets tests assert that one was
        // removed.
        return n == null ? null : n.extras.getString(Notification.EXTRA_TEXT);
    }

    /** The push service delivers a pass-through message to the app's receiver. */
    private void push(String type, String areaId, String message) {
        // The extras name the area, the weather, its temperature range and an icon resource name.
        String content = "{\"msg_content\":\"" + message + "\",\"push_type\":\"" + type + "\",\"extras\":{\"type\":\"weather_push\","
                + "\"weather_icon\":\"a_32\",\"weather\":\"小雨\",\"temp_range\":\"18~23℃\",\"areaid\":\"" + areaId + "\"}}";
        // A null message sends an empty content string in place of the JSON.
        ctx.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(ctx.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE_TYPE, PushMessageReceiver.TYPE_PASS_THROUGH)
                .putExtra(PushMessageReceiver.EXTRA_CONTENT, message == null ? "" : content));
        // Idling the main looper delivers the broadcast and whatever the receiver posts in turn.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ScheduledAlarm alarm(String action) {
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Alarms are told apart by the action of the intent inside their PendingIntent. The
            // first match wins, and null means no such alarm is set.
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    /** The phone's clock reads hh:mm:00 of today now (its time zone moved, the instant kept). */
    private static void localTime(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        long now = c.getTimeInMillis();
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), hour, minute, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Only the zone changes, never the instant: the new fixed offset is the current offset
        // plus the gap to the target. For example, at 13:15 under +08:00, a target of 06:00 is 7 h
        // 15 min earlier, so the offset becomes +00:45 and the same instant reads 06:00:00. The
        // zone has no daylight saving, and its name is only a label.
        TimeZone.setDefault(new SimpleTimeZone(TimeZone.getDefault().getOffset(now) + (int) (c.getTimeInMillis() - now), "UTC"));
    }

    /** Runs the started service as the system would, and returns the activity it starts. */
    private static Intent runService(Class<? extends android.app.Service> type) {
        // Fails unless the next started service is of the given type. The returned intent is null
        // if the service started no activity.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(type.getName(), started.getComponent().getClassName());
        Robolectric.buildService(type, started).create().startCommand(0, 1);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    // ---- jobs ----

    @Test
    public void startSubscribesTheDefaultTopicsAndTheAqiScreenSwitchChangesThem() {
        city("54511");
        // The guide overlay is dismissed on every poll, because it can come up at any point during
        // start-up.
        Activity main = AppHost.runUntil(AppHost.launch(), a -> {
            AppHost.tap(a, "点击任意处关闭");
            return topics().size() == 12;
        }, 30000);
        // The twelve default topics: the city, the 07:30 and 20:00 reminder times alone and with
        // suffixes 3 to 6, and aqi_0.
        assertEquals(set("54511", "54511_07:30", "54511_20:00", "54511_aqi_0", "54511_07:30_3", "54511_07:30_4", "54511_07:30_5",
                "54511_07:30_6", "54511_20:00_3", "54511_20:00_4", "54511_20:00_5", "54511_20:00_6"), topics());
        main = AppHost.runUntil(main, a -> a instanceof NewMainActivity, 3000);
        main.findViewById(R.id.rd_setting).performClick();
        // Opening settings brings up the widget guide, which must be closed before the settings
        // rows can be reached.
        assertTrue(AppHost.tap(AppHost.runUntil(main, a -> a instanceof WidgetGuideActivity, 5000), "点击任意处关闭"));
        main = AppHost.runUntil(main, a -> a instanceof NewMainActivity && a.findViewById(R.id.notification_aqi_change_layout) != null, 3000);
        main.findViewById(R.id.notification_aqi_change_layout).performClick();
        Activity screen = AppHost.runUntil(main, a -> a instanceof AQINotificationActivity, 3000);
        screen.findViewById(R.id.aqi_getbetter_layout_switch).performClick();
        assertTrue(PreferenceHelper.getInstance(ctx).getBoolean("aqi_getbetter_notification", false));
        // Turning the switch on adds three topics: the _1 variants of both times, and aqi_1.
        TreeSet<String> topics = topicsOnce(t -> t.size() == 15);
        assertTrue(topics.toString(), topics.containsAll(set("54511_07:30_1", "54511_20:00_1", "54511_aqi_1")));
    }

    @Test
    public void rankDialogConfirmedWithoutATapKeepsTheStoredRank() {
        PreferenceHelper.getInstance(ctx).putInt("aqi_pollution_rank", 5);
        Activity screen = AppHost.start(new Intent(ctx, AQINotificationActivity.class));
        String shown = ((TextView) screen.findViewById(R.id.aqi_pollution_rank_text)).getText().toString();
        // A stored rank of 5 is shown as entry 3 of the rank array, so the stored value is not the
        // array index.
        assertEquals(ctx.getResources().getStringArray(R.array.aqi_pollution_rank)[3], shown);
        screen.findViewById(R.id.aqi_pollution_rank_layout).performClick();
        assertTrue(AppHost.tap(screen, "确定"));
        // Confirming without touching the dialog leaves both the stored rank and the shown text as
        // they were.
        assertEquals(5, PreferenceHelper.getInstance(ctx).getInt("aqi_pollution_rank", 0));
        assertEquals(shown, ((TextView) screen.findViewById(R.id.aqi_pollution_rank_text)).getText().toString());
    }

    @Test
    public void pickingAMorningTimeStoresItArmsTheAlarmAndMovesTheTopics() {
        city("54511");
        // At 06:00, the 08:20 that will be picked still lies ahead today.
        localTime(6, 0);
        Activity screen = AppHost.start(new Intent(ctx, AlertTimeNotificationActivity.class));
        screen.findViewById(R.id.alert_time_day_pollution).performClick();
        Dialog picker = AppHost.dialog();
        AppHost.run(screen, 200);
        View hour = picker.findViewById(R.id.popup_content_wheel_hour);
        View minute = picker.findViewById(R.id.popup_content_wheel_minute);
        // One tap at the bottom edge of the hour wheel and one at the top edge of the minute
        // wheel. The second value of each pair picks the wheel.
        for (float[] tap : new float[][] {{hour.getHeight() - 1, 0}, {1, 1}}) {
            View wheel = tap[1] == 0 ? hour : minute;
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, tap[0], 0));
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, tap[0], 0));
        }
        picker.findViewById(R.id.popup_button_confirm).performClick();
        // The two taps give 08:20, which is stored and shown.
        assertEquals("08:20", PreferenceHelper.getInstance(ctx).getString("pull_time_morning"));
        assertEquals("08:20", ((TextView) screen.findViewById(R.id.alert_time_day_text)).getText().toString());
        Calendar at = Calendar.getInstance();
        at.set(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DATE), 8, 20, 0);
        at.set(Calendar.MILLISECOND, 0);
        // The alarm is for 08:20:00 today, to within a second.
        assertEquals(at.getTimeInMillis(), alarm("pull_morgint_time_over").triggerAtTime, 999);
        // Topic times are the picked time rounded to the nearest half hour, so 08:20 becomes
        // 08:30. The evening 20:00 topic stays as it was.
        TreeSet<String> moved = set("54511_08:30", "54511_08:30_3", "54511_20:00");
        assertTrue(topicsOnce(t -> t.containsAll(moved)).containsAll(moved));
    }

    @Test
    public void turningOffTheLastReminderAsksAndOnlyContinueClearsTheMasterSwitch() {
        PullScheduler.scheduleAll(ctx);
        Activity screen = AppHost.start(new Intent(ctx, AlertTimeNotificationActivity.class));
        // Turning off the evening reminder while the morning one is on asks nothing and cancels
        // its alarm.
        screen.findViewById(R.id.alert_time_night_switch).performClick();
        assertNull(AppHost.dialog());
        assertNull(alarm("pull_night_time_over"));
        screen.findViewById(R.id.alert_time_day_switch).performClick();
        // Cancelling the dialog for the last reminder keeps both the master switch and the morning
        // alarm.
        assertTrue(AppHost.tap(screen, "取消"));
        assertTrue(PreferenceHelper.getInstance(ctx).getBoolean("notification_master", true));
        assertNotNull(alarm("pull_morgint_time_over"));
        screen.findViewById(R.id.alert_time_day_switch).performClick();
        // Continuing clears the master switch, cancels the morning alarm and changes the screen's
        // description.
        assertTrue(AppHost.tap(screen, "继续"));
        assertFalse(PreferenceHelper.getInstance(ctx).getBoolean("notification_master", true));
        assertNull(alarm("pull_morgint_time_over"));
        assertEquals("建议开启，以免错过最重要的天气提醒。", ((TextView) screen.findViewById(R.id.alert_time_notification_desc)).getText());
    }

    @Test
    public void switchingTheMorningReminderOnShowsItsTimeRowAtFullHeight() {
        PullScheduler.scheduleAll(ctx);
        // Starts with only the morning reminder off, so the switch turns it back on.
        PullScheduler.cancelMorningPull(ctx);
        Activity screen = AppHost.start(new Intent(ctx, AlertTimeNotificationActivity.class));
        screen.findViewById(R.id.alert_time_day_switch).performClick();
        assertTrue(PullScheduler.isMorningSwitchOn(ctx));
        // A second of looper time lets the row reach its final height.
        AppHost.run(screen, 1000);
        View row = screen.findViewById(R.id.alert_time_day_pollution);
        assertEquals(View.VISIBLE, row.getVisibility());
        // The row's full height is 52 dp converted to pixels at the screen's density.
        assertEquals(Math.round(52 * ctx.getResources().getDisplayMetrics().density), row.getHeight());
    }

    @Test
    public void pushShowsForTheDefaultCityOnly() {
        city("54511");
        push("aqi", "54511", "北京空气质量轻度污染");
        // Air-quality pushes use id 20001. The title joins the weather and the temperature range,
        // and the small icon is the drawable named by weather_icon.
        Notification n = shadowOf(notifications()).getNotification(20001);
        assertEquals("北京空气质量轻度污染", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("小雨 18~23℃", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(ctx.getResources().getIdentifier("a_32", "drawable", ctx.getPackageName()), n.getSmallIcon().getResId());
        push("weather", "58367", "上海明天有雨");
        push("weather", "", "明天有雨");
        push("weather", "54511", null);
        // Another city, an empty area id and empty content each post nothing, so only the first
        // notification remains.
        assertEquals(1, shadowOf(notifications()).size());
    }

    @Test
    public void pushTapOpensTheCityAqiTabAndTheMainPageClearsTheWeatherPush() throws Exception {
        // 58367 is inserted first, so it is the default city that the pushes are for.
        city("58367", "54511");
        AppHost.installUnsigned();
        push("aqi", "58367", "上海空气质量轻度污染");
        push("weather", "58367", "上海明天有雨");
        Notification aqi = shadowOf(notifications()).getNotification(20001);
        // The air-quality notification cancels itself when tapped. The tap is replayed by
        // cancelling it and then sending its content intent.
        assertTrue((aqi.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        notifications().cancel(20001);
        aqi.contentIntent.send();
        // The tap goes through IntentHelperService, which turns it into an action_aqi start of the
        // main page.
        Intent open = runService(IntentHelperService.class);
        assertEquals("action_aqi", open.getAction());
        Activity main = AppHost.runUntil(AppHost.start(open), a -> {
            AppHost.tap(a, "点击任意处关闭");
            return a instanceof NewMainActivity && AppHost.visibleTexts(a).contains("上海空气质量");
        }, 20000);
        assertTrue(AppHost.visibleTexts(main).toString(), AppHost.visibleTexts(main).contains("上海空气质量"));
        // The weather push, id 20002, is still posted while the air-quality page is up.
        assertEquals("上海明天有雨", text(20002));
        main.findViewById(R.id.rd_main).performClick();
        // Switching to the main tab removes the weather push. The guide overlay is dismissed on
        // every poll.
        main = AppHost.runUntil(main, a -> {
            AppHost.tap(a, "点击任意处关闭");
            return text(20002) == null;
        }, 8000);
        // The failure message carries the activity, its texts and the stored
        // shown_notification_ids to explain a miss.
        assertNull(main + " " + AppHost.visibleTexts(main) + PreferenceHelper.getInstance(ctx).getString("shown_notification_ids"), text(20002));
    }

    @Test
    public void clickedNotificationPushOpensItsPage() {
        // A clicked notification-type push carries its page address as its content.
        ctx.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(ctx.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE_TYPE, PushMessageReceiver.TYPE_NOTIFICATION_CLICKED)
                .putExtra(PushMessageReceiver.EXTRA_TITLE, "天气资讯").putExtra(PushMessageReceiver.EXTRA_CONTENT, "http://news.example/1.html"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://news.example/1.html", page.getStringExtra("URL"));
        // It opens the web page screen, with the address as URL and news as Type.
        assertEquals("news", page.getStringExtra("Type"));
    }

    @Test
    public void eveningReminderPostsTomorrowsRainArmsTheNextDayAndADryDayPostsNothing() {
        city("58367", "54511");
        PullScheduler.scheduleAll(ctx);
        localTime(20, 0);
        shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm("pull_night_time_over"));
        // The wait ends once the reminder has armed cancel_notify_alarm.
        AppHost.runUntil(new Activity(), a -> alarm("cancel_notify_alarm") != null, 5000);
        // Evening reminders use id 10004 and speak of tomorrow's rain in the default city.
        assertEquals("上海明天有雨，出门记得带伞", text(10004));
        Intent tap = shadowOf(shadowOf(notifications()).getNotification(10004).contentIntent).getSavedIntent();
        assertEquals("58367", tap.getStringExtra("redirect_city_id"));
        assertTrue(tap.getBooleanExtra("isNotification", false));
        // Dismissing the notification sends the delete_notify_pull action.
        assertEquals("delete_notify_pull", shadowOf(shadowOf(notifications()).getNotification(10004).deleteIntent).getSavedIntent().getAction());
        Calendar next = Calendar.getInstance();
        next.add(Calendar.DATE, 1);
        next.set(next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DATE), 20, 0, 0);
        long trigger = alarm("pull_night_time_over").triggerAtTime;
        // The next evening alarm is for tomorrow at 20:00, or at most ten minutes (600000 ms)
        // before it. On failure the message also prints pull_time_ahead.
        assertTrue(new java.util.Date(trigger) + " " + next.getTime() + " " + PreferenceHelper.getInstance(ctx).getInt("pull_time_ahead", 0), trigger <= next.getTimeInMillis() && trigger > next.getTimeInMillis() - 600000);
        assertNotNull(alarm("cancel_notify_alarm"));
        // With the dry city as default, firing the alarm again adds nothing, so only the earlier
        // notification is left.
        MenuItemCityUtil.setDefaultCity(ctx, "54511");
        shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm("pull_night_time_over"));
        // Nothing is expected to happen, so the test runs 2 s of looper time instead of waiting on
        // a condition.
        AppHost.run(new Activity(), 2000);
        assertEquals(1, shadowOf(notifications()).size());
    }

    @Test
    public void eveningReminderForACityWithNoAirQualityPostsTomorrowsRain() {
        // A city with no air-quality data must still get its rain message.
        city("58238");
        PullScheduler.scheduleAll(ctx);
        localTime(20, 0);
        shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm("pull_night_time_over"));
        AppHost.runUntil(new Activity(), a -> alarm("cancel_notify_alarm") != null, 5000);
        assertEquals("南京明天有雨，出门记得带伞", text(10004));
        assertEquals("58238", shadowOf(shadowOf(notifications()).getNotification(10004).contentIntent).getSavedIntent().getStringExtra("redirect_city_id"));
    }

    // ---- rules ----

    @Test
    public void topicsFollowTheSwitchesRoundedTimesAndRank() {
        city("54511");
        PreferenceHelper prefs = PreferenceHelper.getInstance(ctx);
        // Times off the half hour: 06:50 rounds to 07:00, and 21:20 rounds to 21:30.
        prefs.putString2("pull_time_morning", "06:50");
        prefs.putString2("pull_time_night", "21:20");
        prefs.putInt("aqi_pollution_rank", 5);
        prefs.putBoolean("bad_weather_notification", false);
        prefs.putBoolean("aqi_getbetter_notification", true);
        WeatherNotifier.scheduleAlert(ctx);
        // With bad weather off there is no bare time topic, and rank 5 keeps only suffixes 5 and
        // 6. The improving-air switch adds the _1 topics and aqi_1, while the city and aqi_0
        // topics stay.
        TreeSet<String> first = set("54511", "54511_aqi_0", "54511_07:00_5", "54511_07:00_6", "54511_21:30_5", "54511_21:30_6",
                "54511_07:00_1", "54511_21:30_1", "54511_aqi_1");
        assertEquals(first, topicsOnce(first::equals));
        PullScheduler.cancelMorningPull(ctx);
        prefs.putString2("pull_time_night", "20:40");
        prefs.putBoolean("bad_weather_notification", true);
        prefs.putBoolean("aqi_getbetter_notification", false);
        prefs.putInt("aqi_pollution_rank", 0);
        WeatherNotifier.scheduleAlert(ctx);
        // Cancelling the morning reminder removes every 07:00 topic. 20:40 rounds down to 20:30,
        // and rank 0 brings back suffixes 3 to 6.
        TreeSet<String> second = set("54511", "54511_20:30", "54511_aqi_0", "54511_20:30_3", "54511_20:30_4", "54511_20:30_5", "54511_20:30_6");
        assertEquals(second, topicsOnce(second::equals));
        prefs.putBoolean("notification_master", false);
        WeatherNotifier.scheduleAlert(ctx);
        // With the master switch off, every topic is removed.
        assertEquals(set(), topicsOnce(TreeSet::isEmpty));
    }

    @Test
    public void alertPushesTakeTheirIdByHazardAndTheirIconByColour() {
        // Each row holds a push type, an alert title, the expected notification id and the
        // expected icon. The hazard word picks the id and the colour word picks the icon. No
        // colour gives -1, and an unknown hazard shares 20003 with the first hazard.
        Object[][] table = {{"aqi", "", 20001, -1}, {"weather", "", 20002, -1}, {"alert", "暴雨蓝色预警", 20003, R.drawable.waring_blue_no},
                {"alert", "雷电橙色预警", 20004, R.drawable.waring_orage_no}, {"alert", "大风黄色预警", 20005, R.drawable.waring_yellow_no},
                {"alert", "台风红色预警", 20007, R.drawable.waring_red_no}, {"alert", "寒潮白色预警", 20009, R.drawable.waring_white_no},
                {"alert", "霾预警", 20016, -1}, {"alert", "未知预警", 20003, -1}};
        for (Object[] row : table) {
            assertEquals(Arrays.toString(row), row[2], WeatherNotifier.getAlertCode((String) row[0], (String) row[1]));
            assertEquals(Arrays.toString(row), row[3], WeatherNotifier.getWarningIcon((String) row[1]));
        }
    }

    /** A forecast the app's parser reads: today and tomorrow as {weather, day temp, night temp, wind}, now's condition and UV. */
    private static AreaWeatherInfo forecast(String[] today, String[] tomorrow, String condition, String uv) {
        JSONObject info = new JSONObject().fluentPut("cityId", "101").fluentPut("cityName", "九江")
                .fluentPut("sk", new JSONObject().fluentPut("uvDesc", new JSONObject().fluentPut("today", uv)))
                .fluentPut("sk_weather", new JSONObject().fluentPut("condition", condition))
                .fluentPut("aqi", new JSONObject().fluentPut("AQI", "50"));
        com.alibaba.fastjson.JSONArray days = new com.alibaba.fastjson.JSONArray();
        // Seconds since the epoch. The second day is stamped 86400 s later, using the count
        // already in the array.
        long now = Calendar.getInstance().getTimeInMillis() / 1000;
        for (String[] d : new String[][] {today, tomorrow}) {
            days.add(new JSONObject().fluentPut("time", "" + (now + 86400 * days.size())).fluentPut("dayWea", d[0])
                    .fluentPut("dayWeaShort", d[0]).fluentPut("nightWeaShort", d[0]).fluentPut("wholeWea", d[0]).fluentPut("dayTemp", d[1]).fluentPut("nightTemp", d[2])
                    .fluentPut("wholeTemp", d[2] + "~" + d[1]).fluentPut("dayImg", "7").fluentPut("nightImg", "7").fluentPut("dayWindLevel", d[3])
                    .fluentPut("dayWindDirection", "北风"));
        }
        info.put("days7", days);
        // Goes through WeatherCommon's parser, so the rules get the fields that parser fills.
        return WeatherCommon.getInstance().parseAreaWeather(info.toJSONString(), "101");
    }

    @Test
    public void reminderMessagesFollowTheWeatherRules() {
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        // The cold season covers January to March and September to December, and the hot season
        // April to October. The expected texts therefore depend on the month the test runs in.
        boolean coldSeason = month < 4 || month > 8, hotSeason = month > 3 && month < 11;
        String[] dry = {"晴", "20", "10", "2级"};
        PreferenceHelper.getInstance(ctx).putBoolean("ultraviolet_notification", true);
        Object[][] table = { // today, tomorrow, condition now, uv, morning?, message (null: nothing), uv message
                {new String[] {"小雨", "20", "10", "2级"}, dry, "阴", "弱", true, "九江今天有雨，出门记得带伞", null},
                {new String[] {"小雨", "20", "10", "2级"}, dry, "晴", "弱", true, null, null},
                {new String[] {"小雪", "20", "10", "2级"}, dry, "", "很强", true, "九江今天有雪，注意保暖防滑", "九江今天紫外线很强，尽量减少外出"},
                {dry, dry, "晴", "强", true, null, "九江今天紫外线强，注意防晒"},
                {dry, new String[] {"小雪", "20", "10", "2级"}, "晴", "弱", false, "九江明天有雪，注意保暖防滑", null},
                {dry, new String[] {"晴", "20", "10", "6级"}, "晴", "弱", false, "九江明天北风6级", null},
                {dry, new String[] {"晴", "25", "10", "2级"}, "晴", "弱", false, "九江明天升温5度", null},
                {dry, new String[] {"晴", "14", "4", "2级"}, "晴", "弱", false, coldSeason ? "九江明天降温6度" : null, null},
                {dry, new String[] {"晴", "38", "10", "2级"}, "晴", "弱", false, hotSeason ? "九江明天升温18度，明天高温，注意防暑" : "九江明天升温18度", null},
                {dry, dry, "晴", "弱", false, null, null}};
        // Today's rain or snow is reported in the morning only while the current condition is not
        // sunny. Tomorrow's day temperature is compared with today's 20: 25 gives a 5-degree rise,
        // 14 a 6-degree fall (cold season only), and 38 an 18-degree rise plus a heat warning in
        // the hot season.
        for (Object[] row : table) {
            PullScheduler.PullMessage message = PullScheduler.buildPullMessage(ctx,
                    forecast((String[]) row[0], (String[]) row[1], (String) row[2], (String) row[3]), (Boolean) row[4]);
            assertEquals(Arrays.deepToString(row), row[5], message == null ? null : message.message);
            assertEquals(Arrays.deepToString(row), row[6], message == null ? null : message.uvMessage);
        }
        PreferenceHelper.getInstance(ctx).putBoolean("notification_master", false);
        // With the master switch off no message is built, even for tomorrow's rain.
        assertNull(PullScheduler.buildPullMessage(ctx, forecast(dry, new String[] {"小雨", "20", "10", "2级"}, "晴", "弱"), false));
    }

    @Test
    public void defaultReminderTimesComeUpToTenMinutesEarlyAndPassedTimesMoveToTomorrow() {
        // At 07:00 both default times still lie ahead today.
        localTime(7, 0);
        PullScheduler.scheduleAll(ctx);
        long morning = alarm("pull_morgint_time_over").triggerAtTime, night = alarm("pull_night_time_over").triggerAtTime;
        Calendar c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 7, 30, 0);
        c.set(Calendar.MILLISECOND, 0);
        // The morning alarm is set up to ten minutes before 07:30.
        assertTrue(morning <= c.getTimeInMillis() && morning > c.getTimeInMillis() - 600000);
        // The evening alarm sits 12.5 h (45000000 ms) after the morning target with the same lead,
        // so it comes as early before 20:00 as the morning one does before 07:30.
        assertEquals(c.getTimeInMillis() - morning, c.getTimeInMillis() + 45000000L - night, 1000);
        localTime(9, 0);
        // At 09:00 a morning time of 08:40 has already passed, so the alarm is set for exactly
        // 08:40 tomorrow.
        PullScheduler.setMorningTime(ctx, 8, 40);
        c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 8, 40, 0);
        c.set(Calendar.MILLISECOND, 0);
        assertEquals(c.getTimeInMillis(), alarm("pull_morgint_time_over").triggerAtTime, 999);
    }

    @Test
    public void tappedNotificationsOpenThePageOfTheirType() {
        // Maps each push type to the action of the activity intent that IntentHelperService
        // starts.
        String[][] table = {{"aqi", "action_aqi"}, {"weather", "action_select_city"}, {"uv", "action_uv_detail"},
                {"uv_tomorrow", "action_uv_tomorrow_detail"}, {"alert", "action_alert"}};
        for (String[] row : table) {
            // Each start is handled as a tap on a push, carrying the city to open.
            ctx.startService(new Intent(ctx, IntentHelperService.class).putExtra("isPush", true).putExtra("push_type", row[0])
                    .putExtra("redirect_city_id", "54511"));
            Intent open = runService(IntentHelperService.class);
            assertEquals(row[1], open.getAction());
            // The city id is passed through unchanged.
            assertEquals("54511", open.getStringExtra("redirect_city_id"));
        }
    }
}
