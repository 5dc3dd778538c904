/*
 * Drives the alarm clock end to end under Robolectric. Alarms are saved straight into the app's
 * database or through the editor screen and armed with ClockManager. The shadow AlarmManager then
 * fires them into a ClockService controller, and the results are checked in the scheduled alarms,
 * toasts, overlay window, media players and database. Each test starts from a fresh process state,
 * and its clock is moved by changing the JVM's default time zone, which tearDown restores. Alarms
 * are found by request code: the alarm's id, id + 1000 for its snooze, and id + 1111 for the early
 * wake-up.
 */
package com.zalrevio.alarm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalrevio.AppHost;
import com.zalrevio.R;
import com.zalrevio.activity.AlarmClockActivity;
import com.zalrevio.activity.ClockHelpActivity;
import com.zalrevio.activity.NewMainActivity;
import com.zalrevio.activity.WidgetGuideActivity;
import com.zalrevio.bean.AlarmClock;
import com.zalrevio.bean.ClockManager;
import com.zalrevio.callback.WeatherCommon;
import com.zalrevio.data.AlarmClockDbUtil;
import com.zalrevio.data.DataRepository;
import com.zalrevio.data.MenuItemCityUtil;
import com.zalrevio.lockscreen.LockWindowManager;
import com.zalrevio.services.ClockService;
import com.zalrevio.services.IntentHelperService;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.tools.UnlockState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The weather alarm clock: set, list, edit, ring, snooze and dismiss alarms, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AlarmClockTest {

    /**
     * Weekday buttons in day-digit order: digit d, from 1 for Monday to 7 for Sunday, is DAYS[d -
     * 1].
     */
    private static final int[] DAYS = {R.id.week_one, R.id.week_two, R.id.week_three, R.id.week_four, R.id.week_five,
            R.id.week_six, R.id.week_seven};
    /**
     * The Dawn row's path as a media data source, compared with what a player is playing.
     */
    private static final DataSource DAWN = DataSource.toDataSource("/system/media/audio/ringtones/Dawn.ogg");
    private Context ctx;
    private TimeZone zone;
    /**
     * Every MediaPlayer the app creates, in creation order, collected by the listener set in
     * setUp.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * The test's one ClockService controller: built on the first fire and reused, so later fires
     * reach the service already running.
     */
    private ServiceController<ClockService> service;

    /** The phone's ringtones, as MediaStore lists them. */
    public static class Ringtones extends ContentProvider {
        /**
         * Any query gets the same two rows of path and name, so the caller must ask for exactly
         * two columns, because MatrixCursor rejects a row of any other length.
         */
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[] {"/system/media/audio/ringtones/Bell.ogg", "Bell.ogg"});
            cursor.addRow(new Object[] {"/system/media/audio/ringtones/Dawn.ogg", "Dawn.ogg"});
            return cursor;
        }
        /**
         * Only queries are answered; the write and type methods do nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        // The statics that freshProcess leaves alone are reset by hand below.
        AppHost.freshProcess();
        // LockWindowManager's singleton is nulled, so its first use in this test builds a new one.
        java.lang.reflect.Field overlay = LockWindowManager.class.getDeclaredField("instance");
        overlay.setAccessible(true);
        overlay.set(null, null);
        // A dismiss in an earlier test marks "unlocked" for a minute in that test's preferences.
        java.lang.reflect.Field unlocked = UnlockState.class.getDeclaredField("instance");
        unlocked.setAccessible(true);
        unlocked.set(null, null);
        // Frames come at their times on the looper: an endless guide animation then cannot hold it.
        ShadowChoreographer.setPaused(true);
        // The zone before any localTime or clockAt call, put back in tearDown.
        zone = TimeZone.getDefault();
        ctx = RuntimeEnvironment.getApplication();
        // Registered under the "media" authority, the one MediaStore URIs use, so the app's
        // ringtone queries reach Ringtones.
        Robolectric.setupContentProvider(Ringtones.class, "media");
        // Every source reports 60 s of audio and no preparation delay, so a ringtone starts at
        // once and is still playing when checked.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDown() {
        // The default zone is shared by the whole process, so it is put back before the next test.
        TimeZone.setDefault(zone);
        AppHost.stopServer();
    }

    /** The phone's clock reads the given day (Calendar.MONDAY...) and hh:mm:00 now (its time zone moved, the instant kept). */
    private static void localTime(int dayOfWeek, int hour, int minute) {
        long now = System.currentTimeMillis();
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(now);
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), hour, minute, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Moves the UTC calendar to the wanted weekday within the same Sunday-to-Saturday week,
        // since Calendar numbers Sunday 1 to Saturday 7.
        c.add(Calendar.DATE, dayOfWeek - c.get(Calendar.DAY_OF_WEEK));
        // The offset that makes the present instant read as that weekday and time. Example: now
        // Thursday 03:00 UTC, with Wednesday 10:00 wanted, the calendar says Wednesday 10:00 UTC
        // and the offset is -17 h.
        long offset = c.getTimeInMillis() - now;
        // 604800000 ms is seven days. An offset beyond half a week either way moves by a week,
        // which keeps the weekday, so the offset stays within 3.5 days and fits the int the zone
        // takes.
        offset += offset > 302400000L ? -604800000L : offset < -302400000L ? 604800000L : 0;
        // A fixed-offset zone with no daylight-saving rules; only its raw offset matters here.
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "UTC"));
    }

    /** Local hh:mm:00 of the day plusDays from today. */
    private static Calendar at(int plusDays, int hour, int minute) {
        // Read in the default zone at call time, so it must come after localTime to agree with the
        // alarms it is compared with.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, plusDays);
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), hour, minute, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private AlarmClock save(int hour, int minute, String repeat, boolean weekly, String ring) {
        AlarmClock clock = new AlarmClock();
        clock.setHour(hour);
        clock.setMinute(minute);
        clock.setRepeat(repeat);
        // The weekly flag is stored as the string "yes" or "no".
        clock.setRingEveryWeek(weekly ? "yes" : "no");
        clock.setRing(ring);
        clock.setId((int) AlarmClockDbUtil.insertAlarmClock(ctx, clock));
        return clock;
    }

    /**
     * The tests find the armed alarm under the saved id, so save comes first.
     */
    private AlarmClock armed(int hour, int minute, String repeat, boolean weekly, String ring) {
        AlarmClock clock = save(hour, minute, repeat, weekly, ring);
        ClockManager.startAlarm(clock, ctx);
        return clock;
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** The scheduled alarm with this request code, or null. */
    private ScheduledAlarm alarm(int code) {
        // Matched on the PendingIntent's request code; the first match wins.
        for (ScheduledAlarm alarm : alarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == code) {
                return alarm;
            }
        }
        return null;
    }

    /** The system fires the alarm: its intent starts ClockService (the running one, else a new one). */
    private void fire(int code) {
        // fireAlarm sends the pending intent. The service intent it started is taken from the
        // application's queue and delivered by hand, always with start id 1.
        shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm(code));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (service == null) {
            // Created only on the first fire; a second fire goes to the service already running.
            service = Robolectric.buildService(ClockService.class, started).create();
        }
        service.withIntent(started).startCommand(0, 1);
    }

    /** Lets the main looper and the app's threads run until the condition holds (at most 3 s). */
    private static void until(java.util.function.BooleanSupplier condition) {
        // The Activity passed in is a new bare instance that the condition never reads, so only
        // the looper steps and the 3 s limit of runUntil apply.
        AppHost.runUntil(new Activity(), a -> condition.getAsBoolean(), 3000);
    }

    /** Runs until the alarm screen shows the view (the list with all its rows, or the editor's time picker). */
    private static Activity shown(Activity screen, int id) {
        // For the list it also waits until every adapter row is laid out as a child, so getChildAt
        // works for each row.
        return AppHost.runUntil(screen, a -> a.findViewById(id) != null && a.findViewById(id).isShown()
                && (id != R.id.clock_list || list(a).getChildCount() == list(a).getCount()), 3000);
    }

    /** The ringing screen the service put over everything, or null. */
    private View overlay() {
        // Only the views the app added to the window manager directly are searched; the ringing
        // screen is the one holding the unlock button.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(ctx.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view.findViewById(R.id.unlock_bt) != null) {
                return view;
            }
        }
        return null;
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private DataSource playing() {
        for (MediaPlayer player : players) {
            // Only a player in the STARTED state counts, so a stopped or released preview is not
            // reported.
            if (shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED) {
                return shadowOf(player).getDataSource();
            }
        }
        return null;
    }

    /** Beijing saved as the default city, its weather fetched from the server as the app does. */
    private void beijing() throws Exception {
        AppHost.startServer();
        AppHost.saveCities("54511");
        // The weather load goes through the proxy to the stub server; a null result fails the
        // test.
        assertNotNull(DataRepository.loadAreaWeather(MenuItemCityUtil.getDefaultCity(ctx), ctx));
    }

    private Activity alarmScreen() {
        Activity screen = AppHost.start(new Intent(ctx, AlarmClockActivity.class));
        // With no saved alarm the screen is expected to open straight into the editor, so the time
        // picker is awaited instead of the list.
        return shown(screen, AlarmClockDbUtil.countAllAlarmClocks(ctx) > 0 ? R.id.clock_list : R.id.time_picker);
    }

    private static ListView list(Activity screen) {
        return (ListView) screen.findViewById(R.id.clock_list);
    }

    /** Opens the editor from the list if needed, sets time, weekdays ("135") and the weekly row, and taps the shown save button. */
    private static Activity fill(Activity screen, int hour, int minute, String repeat, boolean weekly) {
        // From the list, the add button opens a new editor first.
        if (list(screen) != null && list(screen).isShown()) {
            screen.findViewById(R.id.clock_list_add_clock).performClick();
            screen = shown(screen, R.id.time_picker);
        }
        ((TimePicker) screen.findViewById(R.id.time_picker)).setCurrentHour(hour);
        ((TimePicker) screen.findViewById(R.id.time_picker)).setCurrentMinute(minute);
        // WeatherCommon holds the alarm being edited; null means a new alarm, whose days start as
        // 12345.
        AlarmClock edited = WeatherCommon.getInstance().getAlarmClock();
        for (int d = 1; d <= 7; d++) {
            // Each day button toggles, so only days whose state differs from the wanted set are
            // clicked. Example: a new alarm (12345) filled with "135" gets 2 and 4 clicked off,
            // while 6 and 7 stay off.
            if ((edited == null ? "12345" : edited.getRepeat()).contains("" + d) != repeat.contains("" + d)) {
                screen.findViewById(DAYS[d - 1]).performClick();
            }
        }
        // The weekly row is only ever clicked to turn it off, so it must start on.
        if (!weekly) {
            screen.findViewById(R.id.every_week_repeate_layout).performClick();
        }
        // Just one of the add, save and update buttons is expected to show, depending on the
        // editor's mode; the first shown one is clicked.
        for (int id : new int[] {R.id.add_clock_bt, R.id.save_clock_bt, R.id.update_clock_bt}) {
            if (screen.findViewById(id).isShown()) {
                screen.findViewById(id).performClick();
                break;
            }
        }
        // With no alarm saved, after a refused first save, the editor stays; otherwise the list is
        // awaited.
        return AlarmClockDbUtil.countAllAlarmClocks(screen) == 0 ? screen : shown(screen, R.id.clock_list);
    }

    // ---- jobs ----

    @Test
    public void settingsRowOpensTheEditorAndAddingListsAndArmsTheAlarm() throws Exception {
        beijing();
        // Up to 20 s for the first launch to reach the alarm guide.
        Activity main = AppHost.runUntil(AppHost.launch(), a -> a instanceof ClockHelpActivity, 20000);
        assertTrue(AppHost.tap(main, "点击任意处关闭"));
        main = AppHost.runUntil(main, a -> a instanceof NewMainActivity, 3000);
        assertFalse(PreferenceHelper.getInstance(ctx).getBoolean("today_tomorrow_navigation", true));
        main.findViewById(R.id.rd_setting).performClick();
        // The settings tab brings up the widget guide, which is closed the same way.
        assertTrue(AppHost.tap(AppHost.runUntil(main, a -> a instanceof WidgetGuideActivity, 5000), "点击任意处关闭"));
        main = AppHost.runUntil(main, a -> a instanceof NewMainActivity && a.findViewById(R.id.function_clock_layout) != null, 3000);
        assertEquals("未开启", text(main, R.id.function_clock_switch_text));
        main.findViewById(R.id.function_clock_layout).performClick();
        Activity screen = shown(main, R.id.time_picker);
        assertEquals("添加闹钟", text(screen, R.id.clock_title_text));
        Calendar now = Calendar.getInstance();
        // The current hour and minute, every day, weekly: that minute has already begun, so the
        // next ring is tomorrow at hh:mm, which both the scheduled time and the one-day toast
        // check.
        screen = fill(screen, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), "1234567", true);
        assertTrue(AppHost.visibleTexts(screen).toString(), AppHost.visibleTexts(screen).contains("每天"));
        AlarmClock clock = AlarmClockDbUtil.getAllAlarmClocks(ctx).get(0);
        ScheduledAlarm alarm = alarm(clock.getId());
        assertEquals(at(1, clock.getHour(), clock.getMinute()).getTimeInMillis(), alarm.triggerAtTime);
        // The alarm's intent carries the alarm id in the clock_id extra.
        assertEquals(clock.getId(), shadowOf(alarm.operation).getSavedIntent().getIntExtra("clock_id", -1));
        assertEquals("1天后响铃", ShadowToast.getTextOfLatestToast());
        screen.onBackPressed();
        main = AppHost.runUntil(screen, a -> a instanceof NewMainActivity, 3000);
        // Back on the main screen the clock row shows the alarm's time in place of the off text.
        assertEquals(String.format("%02d:%02d", clock.getHour(), clock.getMinute()), text(main, R.id.function_clock_switch_text));
    }

    @Test
    public void alarmActionOpensTheListSortedWithItsRepeatTexts() throws Exception {
        localTime(Calendar.WEDNESDAY, 10, 0);
        save(9, 5, "", true, "Bell");
        save(7, 30, "1234567", true, "Bell");
        save(8, 0, "13", true, "Bell");
        // A one-off alarm with a stored month, day and weekday, whose row shows that date in place
        // of weekday names.
        AlarmClock once = save(6, 0, "5", false, "Bell");
        once.setMonth(3);
        once.setDay(7);
        once.setWeek(5);
        AlarmClockDbUtil.updateAlarmClock(ctx, once);
        // This alarm is switched off; sorted, it becomes row 1, the only row drawn in the off
        // colour.
        AlarmClockDbUtil.disableAlarm(ctx, save(6, 45, "13", false, "Bell").getId());
        beijing();
        AppHost.installUnsigned();
        // The extra asks IntentHelperService to open the alarm screen; the activity it starts is
        // taken from the queue and run with AppHost.start.
        Intent tap = new Intent(ctx, IntentHelperService.class).putExtra("jump_to_2345_alarm_clock", true);
        Robolectric.buildService(IntentHelperService.class, tap).create().startCommand(0, 1);
        Activity screen = AppHost.runUntil(AppHost.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()),
                a -> a instanceof AlarmClockActivity && list(a) != null && list(a).getCount() == 5, 20000);
        assertEquals(5, list(screen).getCount());
        // Rows are expected in time-of-day order, whatever their insert order.
        String[] times = {"06:00", "06:45", "07:30", "08:00", "09:05"};
        String[] repeats = {"3月7日 (周五)", "周一 三 各响铃一次", "每天", "每周  一 三", "请选择闹钟日期"};
        for (int i = 0; i < 5; i++) {
            View row = list(screen).getAdapter().getView(i, null, list(screen));
            assertEquals(times[i], text(row, R.id.item_clock_text));
            assertEquals(repeats[i], text(row, R.id.item_repeate_text));
            // Only the disabled 06:45 row uses clock_repeate_color.
            assertEquals(ctx.getResources().getColor(i == 1 ? R.color.clock_repeate_color : R.color.w15_blue),
                    ((TextView) row.findViewById(R.id.item_clock_text)).getCurrentTextColor());
        }
    }

    @Test
    public void rowTapEditsTheAlarmAndArmsItAgain() {
        localTime(Calendar.WEDNESDAY, 10, 0);
        // Armed with a snooze too, so the test can check that editing cancels the snooze alarm.
        AlarmClock clock = armed(7, 0, "12345", true, "Bell");
        ClockManager.startAlarmFiveMinuteLater(clock, ctx);
        Activity screen = alarmScreen();
        list(screen).performItemClick(list(screen).getChildAt(0), 0, 0);
        screen = shown(screen, R.id.time_picker);
        assertEquals("修改闹钟", text(screen, R.id.clock_title_text));
        // It is 10:00, so 11:30 every day rings today, 1 h 30 min later.
        screen = fill(screen, 11, 30, "1234567", true);
        assertEquals("11:30", text(list(screen).getChildAt(0), R.id.item_clock_text));
        assertEquals(30, AlarmClockDbUtil.queryAlarmClock(ctx, clock.getId()).getMinute());
        assertEquals(at(0, 11, 30).getTimeInMillis(), alarm(clock.getId()).triggerAtTime);
        assertNull(alarm(clock.getId() + 1000));
        assertEquals("1小时30分钟后响铃", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ringDialogPreviewsRingtonesAndKeepsTheConfirmedOne() {
        save(7, 0, "12345", true, "天气语音播报");
        Activity screen = alarmScreen();
        list(screen).performItemClick(list(screen).getChildAt(0), 0, 0);
        screen = shown(screen, R.id.time_picker);
        screen.findViewById(R.id.clock_ring_layout).performClick();
        // The tap runs inside the condition, so it is retried on each pass until the ring dialog
        // lists Dawn.
        AppHost.runUntil(screen, a -> AppHost.tap(a, "Dawn"), 3000);
        assertEquals(DAWN, playing());
        // Confirming is expected to stop the preview, which the next step waits for.
        assertTrue(AppHost.tap(screen, "确定"));
        until(() -> playing() == null);
        assertNull(playing());
        assertEquals("Dawn", text(screen, R.id.clock_ring_text));
        fill(screen, 7, 0, "12345", true);
        assertEquals("Dawn", AlarmClockDbUtil.getAllAlarmClocks(ctx).get(0).getRing());
    }

    @Test
    public void switchOffCancelsBothAlarmsAndOnArmsAgain() {
        AlarmClock clock = armed(7, 0, "12345", true, "Bell");
        ClockManager.startAlarmFiveMinuteLater(clock, ctx);
        // The switch in the first row, clicked twice below: off, then on again.
        View toggle = list(alarmScreen()).getChildAt(0).findViewById(R.id.item_clock_switch);
        toggle.performClick();
        assertEquals("no", AlarmClockDbUtil.queryAlarmClock(ctx, clock.getId()).getIsOpen());
        assertEquals("no", AlarmClockDbUtil.queryAlarmClock(ctx, clock.getId()).getHasFiveMinuteClock());
        // cancelAlarm's bare intent matches the armed ones (with extras) by request code.
        assertTrue(alarms().isEmpty());
        toggle.performClick();
        assertEquals("yes", AlarmClockDbUtil.queryAlarmClock(ctx, clock.getId()).getIsOpen());
        assertNotNull(alarm(clock.getId()));
    }

    @Test
    public void deleteFromThePopupAndFromTheEditorOpensTheAddEditorWhenNoneIsLeft() {
        AlarmClock first = armed(7, 0, "12345", true, "Bell");
        armed(8, 0, "12345", true, "Bell");
        Activity screen = alarmScreen();
        list(screen).getChildAt(0).performLongClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup layout holds one of two delete views, and whichever is present is clicked.
        popup.findViewById(popup.findViewById(R.id.clock_window_delete2) != null ? R.id.clock_window_delete2 : R.id.clock_window_delete).performClick();
        screen = AppHost.runUntil(screen, a -> list(a).getCount() == 1, 3000);
        assertEquals(1, list(screen).getCount());
        // The deleted alarm's scheduled alarm is cancelled with it.
        assertNull(alarm(first.getId()));
        list(screen).performItemClick(list(screen).getChildAt(0), 0, 0);
        screen = shown(screen, R.id.time_picker);
        // Deleting the last alarm from the editor leaves the screen in add mode.
        screen.findViewById(R.id.delete_clock_bt).performClick();
        screen = AppHost.runUntil(screen, a -> "添加闹钟".equals(text(a, R.id.clock_title_text)), 3000);
        assertEquals("添加闹钟", text(screen, R.id.clock_title_text));
        assertEquals(0, AlarmClockDbUtil.countAllAlarmClocks(ctx));
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void firedAlarmShowsTheOverlayWithTimeCityAndPlaysItsRingtone() throws Exception {
        beijing();
        AlarmClock clock = armed(7, 0, "1234567", true, "Dawn");
        // fire runs ClockService synchronously, so the overlay is checked without waiting.
        fire(clock.getId());
        Calendar now = Calendar.getInstance();
        assertTrue(text(overlay(), R.id.clock_time_address_text).endsWith(" 北京"));
        // The hour's ones digit picks the drawable: at 17:xx it is clock_7.
        int hourOnes = ctx.getResources().getIdentifier("clock_" + now.get(Calendar.HOUR_OF_DAY) % 10, "drawable", ctx.getPackageName());
        assertEquals(hourOnes, shadowOf(overlay().findViewById(R.id.clock_screen_hour2).getBackground()).getCreatedFromResId());
        // The ringtone starts later than the overlay, so the test waits for a playing player.
        until(() -> playing() != null);
        assertEquals(DAWN, playing());
    }

    @Test
    public void snoozeHidesTheOverlayAndArmsIdPlus1000FiveMinutesOn() {
        AlarmClock clock = armed(7, 0, "1234567", true, "Bell");
        fire(clock.getId());
        overlay().findViewById(R.id.clock_five_later_ring_bt).performClick();
        assertNull(overlay());
        assertNull(playing());
        assertEquals("5分钟后再响", ShadowToast.getTextOfLatestToast());
        Calendar minute = Calendar.getInstance();
        minute.set(Calendar.SECOND, 0);
        minute.set(Calendar.MILLISECOND, 0);
        ScheduledAlarm snooze = alarm(clock.getId() + 1000);
        // The snooze is five minutes after the start of the current minute: pressed at 10:03:40 it
        // is set for 10:08:00.
        assertEquals(minute.getTimeInMillis() + 5 * 60000, snooze.triggerAtTime);
        assertTrue(shadowOf(snooze.operation).getSavedIntent().getBooleanExtra("isFiveMinuteLater", false));
        assertEquals("yes", AlarmClockDbUtil.queryAlarmClock(ctx, clock.getId()).getHasFiveMinuteClock());
    }

    @Test
    public void dismissSwitchesAFinishedOneOffAlarmOffAndTheListShowsIt() {
        localTime(Calendar.WEDNESDAY, 10, 0);
        // Repeat 35, not weekly, with 5 already in afterIds: Wednesday is the last of its days
        // left to ring.
        AlarmClock clock = save(10, 0, "35", false, "Bell");
        clock.setAfterIds("5");
        AlarmClockDbUtil.updateAlarmClock(ctx, clock);
        Activity screen = alarmScreen();
        // Armed only after the list shows, with a snooze too, so the dismiss must cancel both.
        ClockManager.startAlarm(clock, ctx);
        ClockManager.startAlarmFiveMinuteLater(clock, ctx);
        fire(clock.getId());
        View knob = overlay().findViewById(R.id.clock_img);
        // A drag of 5000 px to the right from the knob dismisses the ring.
        knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        knob.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 5000, 0, 0));
        int off = ctx.getResources().getColor(R.color.clock_repeate_color);
        // The list on the screen below turns the row to the off colour once the dismiss switches
        // the alarm off.
        screen = AppHost.runUntil(screen, a -> ((TextView) list(a).getChildAt(0).findViewById(R.id.item_clock_text)).getCurrentTextColor() == off, 3000);
        assertEquals(off, ((TextView) list(screen).getChildAt(0).findViewById(R.id.item_clock_text)).getCurrentTextColor());
        assertNull(overlay());
        assertEquals("no", AlarmClockDbUtil.queryAlarmClock(ctx, clock.getId()).getIsOpen());
        assertNull(alarm(clock.getId() + 1000));
    }

    @Test
    public void ringingUnlocksTheKeyguardAndDismissLocksItAgainWhenTheServiceStops() {
        AlarmClock clock = armed(7, 0, "1234567", true, "Bell");
        fire(clock.getId());
        KeyguardManager.KeyguardLock keyguard = ((KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("phone");
        // Ringing is expected to disable the keyguard lock obtained through KeyguardManager.
        assertFalse(shadowOf(keyguard).isEnabled());
        View knob = overlay().findViewById(R.id.clock_img);
        knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        knob.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 5000, 0, 0));
        until(() -> overlay() == null);
        assertNull(overlay());
        Intent stopped;
        // Stopped-service intents are drained until ClockService's; the app may have stopped other
        // services first.
        do {
            stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        } while (stopped != null && !ClockService.class.getName().equals(stopped.getComponent().getClassName()));
        assertNotNull("the dismiss stops ClockService", stopped);
        // The keyguard is expected back on only once the service is destroyed.
        service.destroy();
        assertTrue("the keyguard is on again", shadowOf(keyguard).isEnabled());
    }

    @Test
    public void guideClosesOnBack() {
        // Built directly, outside AppHost's task; the back key alone is expected to finish it.
        Activity guide = Robolectric.buildActivity(ClockHelpActivity.class).setup().get();
        guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(guide.isFinishing());
    }

    // ---- rules ----

    @Test
    public void weekdayDigitsRunFromMondayToSunday() {
        int[] days = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY,
                Calendar.SATURDAY, Calendar.SUNDAY};
        for (int i = 0; i < 7; i++) {
            // Digits run from 1 for Monday to 7 for Sunday, unlike Calendar, where Sunday is 1.
            localTime(days[i], 23, 59);
            assertEquals("" + (i + 1), WeatherCommon.getInstance().getWeekdayString());
        }
    }

    @Test
    public void startAlarmArmsTheNextHhMmWhateverTheRepeatAndMiuiV5WakesTenMinutesEarly() {
        localTime(Calendar.WEDNESDAY, 10, 0);
        // Rows are {hour, minute, days ahead}. At Wednesday 10:00, 10:01 and 23:59 are today,
        // while 10:00 itself, 09:59 and 00:00 are tomorrow. The Saturday-only repeat 6 does not
        // move any of them.
        for (int[] row : new int[][] {{10, 1, 0}, {10, 0, 1}, {9, 59, 1}, {23, 59, 0}, {0, 0, 1}}) {
            AlarmClock clock = armed(row[0], row[1], "6", true, "Bell");
            ScheduledAlarm alarm = alarm(clock.getId());
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
            assertEquals(at(row[2], row[0], row[1]).getTimeInMillis(), alarm.triggerAtTime);
            assertEquals(clock.getId(), shadowOf(alarm.operation).getSavedIntent().getIntExtra("clock_id", -1));
            // Without the V5 preference no early alarm is set.
            assertNull(alarm(clock.getId() + 1111));
        }
        // With the version-name preference at V5, alarms are set as RTC, and an extra one with id
        // + 1111 is set ten minutes early, carrying no extras.
        PreferenceHelper.getInstance(ctx).putString2("ro.miui.ui.version.name", "V5");
        AlarmClock far = armed(10, 30, "12345", true, "Bell");
        AlarmClock near = armed(10, 5, "12345", true, "Bell");
        assertEquals(AlarmManager.RTC, alarm(far.getId()).type);
        assertEquals(at(0, 10, 20).getTimeInMillis(), alarm(far.getId() + 1111).triggerAtTime);
        assertNull(shadowOf(alarm(far.getId() + 1111).operation).getSavedIntent().getExtras());
        // 10:05 minus ten minutes is 09:55, already past, so no early alarm is set.
        assertNull(alarm(near.getId() + 1111));
    }

    @Test
    public void eachClockServiceStartArmsOpenAlarmsAgainWithASnoozeRemainder() {
        localTime(Calendar.WEDNESDAY, 10, 0);
        AlarmClock open = save(7, 0, "12345", true, "Bell");
        AlarmClock off = save(7, 10, "12345", true, "Bell");
        AlarmClockDbUtil.disableAlarm(ctx, off.getId());
        AlarmClock upper = save(7, 20, "12345", true, "Bell");
        // An open flag of upper-case YES is expected not to be armed.
        upper.setIsOpen("YES");
        AlarmClockDbUtil.updateAlarmClock(ctx, upper);
        AlarmClock snoozed = save(6, 0, "12345", true, "Bell");
        // Snoozed two minutes ago, with three minutes left, so its snooze is expected back at
        // 10:03, within 1 s.
        AlarmClockDbUtil.setFiveMinuteLater(ctx, snoozed.getId(), "" + (System.currentTimeMillis() - 120000));
        AlarmClock stale = save(6, 30, "12345", true, "Bell");
        // Snoozed six minutes ago, past the five minutes, so it is not re-armed and its snooze
        // flag is cleared.
        AlarmClockDbUtil.setFiveMinuteLater(ctx, stale.getId(), "" + (System.currentTimeMillis() - 360000));
        // A separate new service, not the one the fire helper keeps.
        Robolectric.buildService(ClockService.class).create().startCommand(0, 1);
        assertNotNull(alarm(open.getId()));
        assertNull(alarm(off.getId()));
        assertNull(alarm(upper.getId()));
        assertEquals(at(0, 10, 3).getTimeInMillis(), alarm(snoozed.getId() + 1000).triggerAtTime, 1000);
        assertNull(alarm(stale.getId() + 1000));
        assertEquals("no", AlarmClockDbUtil.queryAlarmClock(ctx, stale.getId()).getHasFiveMinuteClock());
    }

    @Test
    public void ringDecisionFollowsTheWeeklyDateAndAfterIdsRules() {
        localTime(Calendar.WEDNESDAY, 10, 0);
        int today = Calendar.getInstance().get(Calendar.DATE);
        // Weekly 35 rings on Wednesday and leaves afterIds empty. One-off 35 rings once and
        // records 3, and with 3 already recorded it stays silent. One-off 12 with 1 recorded does
        // not ring but still records 3, giving 13. A stored day rings only on that date.
        Object[][] table = { // repeat, weekly, day, afterIds before, rings, afterIds after
                {"35", true, 0, "", true, ""}, {"12", true, 0, "", false, ""},
                {"3", false, today, "", true, "3"}, {"3", false, at(1, 0, 0).get(Calendar.DATE), "", false, ""},
                {"35", false, 0, "", true, "3"}, {"35", false, 0, "3", false, "3"}, {"12", false, 0, "1", false, "13"}};
        for (Object[] row : table) {
            AlarmClock clock = save(10, 0, (String) row[0], (Boolean) row[1], "Bell");
            clock.setDay((Integer) row[2]);
            clock.setAfterIds((String) row[3]);
            AlarmClockDbUtil.updateAlarmClock(ctx, clock);
            ClockManager.startAlarm(clock, ctx);
            fire(clock.getId());
            assertEquals(Arrays.toString(row), row[4], overlay() != null);
            assertEquals(row[5], AlarmClockDbUtil.queryAlarmClock(ctx, clock.getId()).getAfterIds());
            if (overlay() != null) {
                // Snoozing closes the overlay, so the next row starts with none.
                overlay().findViewById(R.id.clock_five_later_ring_bt).performClick();
            }
        }
    }

    @Test
    public void oneDayRepeatsStoreTheirDateAndTheToastCountsDownToTheNextRepeatDay() {
        localTime(Calendar.WEDNESDAY, 10, 0);
        Activity screen = alarmScreen();
        // At Wednesday 10:00, one-off 3 at 10:30 rings today, 30 min on, and at 09:00 next
        // Wednesday, 6 d 23 h on. One-off 1 at 07:00 rings on Monday, 4 d 21 h on, and weekly 5 at
        // 10:00 on Friday, exactly 2 d on. 25 has two days and stores no date; its Friday 09:00
        // ring is 1 d 23 h on.
        Object[][] table = { // repeat, weekly, hh, mm, stored date (days ahead, -1: none), toast
                {"3", false, 10, 30, 0, "30分钟后响铃"}, {"3", false, 9, 0, 7, "6天23小时后响铃"},
                {"1", false, 7, 0, 5, "4天21小时后响铃"}, {"5", true, 10, 0, 2, "2天后响铃"}, {"25", true, 9, 0, -1, "1天23小时后响铃"}};
        for (Object[] row : table) {
            screen = fill(screen, (Integer) row[2], (Integer) row[3], (String) row[0], (Boolean) row[1]);
            assertEquals(row[5], ShadowToast.getTextOfLatestToast());
            // The newest alarm has the highest id.
            AlarmClock saved = Collections.max(AlarmClockDbUtil.getAllAlarmClocks(ctx), Comparator.comparingInt(AlarmClock::getId));
            Calendar date = at((Integer) row[4], 0, 0);
            boolean dated = (Integer) row[4] >= 0;
            // A single-day repeat stores the day of month, the month from 1 and the weekday from 0
            // for Sunday; a multi-day repeat stores zeros.
            assertEquals(Arrays.toString(row), dated ? date.get(Calendar.DATE) : 0, saved.getDay());
            assertEquals(dated ? date.get(Calendar.MONTH) + 1 : 0, saved.getMonth());
            assertEquals(dated ? date.get(Calendar.DAY_OF_WEEK) - 1 : 0, saved.getWeek());
        }
        // With no day chosen the save is refused with a toast, so the count stays at the table's
        // length.
        fill(screen, 8, 0, "", true);
        assertEquals("请选择日期", ShadowToast.getTextOfLatestToast());
        assertEquals(table.length, AlarmClockDbUtil.countAllAlarmClocks(ctx));
    }

    @Test
    public void twoAlarmsInOneMinuteHoldOneWakeLockAndTheSecondIsSnoozed() {
        AlarmClock first = armed(7, 0, "1234567", true, "Bell");
        AlarmClock second = armed(7, 0, "1234567", true, "Bell");
        fire(first.getId());
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        fire(second.getId());
        // The second fire takes no new wake lock.
        assertSame(lock, ShadowPowerManager.getLatestWakeLock());
        // While the first one rings, the second is put off with a snooze alarm, id + 1000; the
        // ringing one gets none.
        assertNotNull(alarm(second.getId() + 1000));
        assertNull(alarm(first.getId() + 1000));
        // Destroying the service releases the lock.
        service.destroy();
        assertFalse(lock.isHeld());
    }
}
