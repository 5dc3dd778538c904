package com.zalrevio.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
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
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalrevio.AppHost;
import com.zalrevio.R;
import com.zalrevio.activity.AlarmClockActivity;
import com.zalrevio.activity.ClockHelpActivity;
import com.zalrevio.activity.NewMainActivity;
import com.zalrevio.bean.AlarmClock;
import com.zalrevio.bean.ClockManager;
import com.zalrevio.callback.WeatherCommon;
import com.zalrevio.data.AlarmClockDbUtil;
import com.zalrevio.data.DataRepository;
import com.zalrevio.data.DomesticCityDbUtil;
import com.zalrevio.data.MenuItemCityUtil;
import com.zalrevio.data.WeatherDatabaseHelper;
import com.zalrevio.lockscreen.LockWindowManager;
import com.zalrevio.services.ClockService;
import com.zalrevio.services.IntentHelperService;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.voice.SpeechXF;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The weather alarm clock (issue 14): set, list, edit, ring, snooze and dismiss alarms, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AlarmClockTest {

    private static final int[] DAYS = {R.id.week_one, R.id.week_two, R.id.week_three, R.id.week_four, R.id.week_five,
            R.id.week_six, R.id.week_seven};
    private Context ctx;
    private TimeZone zone;
    private final List<MediaPlayer> players = new ArrayList<>();
    private ServiceController<ClockService> service;

    /** The phone's ringtones, as MediaStore lists them. */
    public static class Ringtones extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[] {"/system/media/audio/ringtones/Bell.ogg", "Bell.ogg"});
            cursor.addRow(new Object[] {"/system/media/audio/ringtones/Dawn.ogg", "Dawn.ogg"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        AppHost.freshProcess();
        java.lang.reflect.Field overlay = LockWindowManager.class.getDeclaredField("instance");
        overlay.setAccessible(true);
        overlay.set(null, null);
        ShadowChoreographer.setPaused(true);
        zone = TimeZone.getDefault();
        ctx = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(Ringtones.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        AppHost.stopServer();
    }

    /** The phone's clock reads the given day (Calendar.MONDAY...) and hh:mm:00 now (its time zone moved, the instant kept). */
    private static void localTime(int dayOfWeek, int hour, int minute) {
        long now = System.currentTimeMillis();
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(now);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, dayOfWeek - c.get(Calendar.DAY_OF_WEEK));
        long offset = c.getTimeInMillis() - now;
        offset += offset > 302400000L ? -604800000L : offset < -302400000L ? 604800000L : 0;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "UTC"));
    }

    private static Calendar at(int plusDays, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, plusDays);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private AlarmClock save(int hour, int minute, String repeat, boolean weekly, String ring) {
        AlarmClock clock = new AlarmClock();
        clock.setHour(hour);
        clock.setMinute(minute);
        clock.setRepeat(repeat);
        clock.setRingEveryWeek(weekly ? "yes" : "no");
        clock.setRing(ring);
        clock.setId((int) AlarmClockDbUtil.insertAlarmClock(ctx, clock));
        return clock;
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** The scheduled alarm with this request code, or null. */
    private ScheduledAlarm alarm(int code) {
        for (ScheduledAlarm alarm : alarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == code) {
                return alarm;
            }
        }
        return null;
    }

    /** The system fires the alarm: its intent starts ClockService (the running one, else a new one). */
    private void fire(int code) {
        shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm(code));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (service == null) {
            service = Robolectric.buildService(ClockService.class, started).create();
        }
        service.withIntent(started).startCommand(0, 1);
        AppHost.run(new Activity(), 300);
    }

    private View overlay() {
        List<View> views = shadowOf((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getViews();
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String playing() {
        for (MediaPlayer player : players) {
            if (shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED) {
                return shadowOf(player).getDataSource().toString();
            }
        }
        return null;
    }

    /** Beijing saved as the default city, its weather fetched from the server as the app does. */
    private void beijing() throws Exception {
        AppHost.startServer();
        WeatherDatabaseHelper.init(ctx);
        MenuItemCityUtil.insertCity(ctx, DomesticCityDbUtil.getCityByAreaId(ctx, "54511"));
        assertNotNull(DataRepository.loadAreaWeather(MenuItemCityUtil.getDefaultCity(ctx), ctx));
    }

    private Activity alarmScreen() {
        return AppHost.run(AppHost.start(new Intent(ctx, AlarmClockActivity.class)), 300);
    }

    private static ListView list(Activity screen) {
        return (ListView) screen.findViewById(R.id.clock_list);
    }

    /** In the editor: sets the time, the weekdays ("135") and the weekly row, then taps the visible save button. */
    private static Activity fill(Activity screen, int hour, int minute, String repeat, boolean weekly) {
        TimePicker picker = (TimePicker) screen.findViewById(R.id.time_picker);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        String current = WeatherCommon.getInstance().getAlarmClock() == null ? "12345" : WeatherCommon.getInstance().getAlarmClock().getRepeat();
        for (int d = 1; d <= 7; d++) {
            if (current.contains("" + d) != repeat.contains("" + d)) {
                screen.findViewById(DAYS[d - 1]).performClick();
            }
        }
        if (!weekly) {
            screen.findViewById(R.id.every_week_repeate_layout).performClick();
        }
        for (int id : new int[] {R.id.add_clock_bt, R.id.save_clock_bt, R.id.update_clock_bt}) {
            if (screen.findViewById(id).isShown()) {
                screen.findViewById(id).performClick();
                break;
            }
        }
        return AppHost.run(screen, 300);
    }

    // ---- jobs ----

    @Test
    public void settingsRowOpensTheEditorAndAddingListsAndArmsTheAlarm() throws Exception {
        beijing();
        Activity main = AppHost.runUntil(AppHost.launch(), a -> a instanceof ClockHelpActivity, 20000);
        assertTrue(AppHost.tap(main, "点击任意处关闭"));
        main = AppHost.run(main, 300);
        assertFalse(PreferenceHelper.getInstance(ctx).getBoolean("today_tomorrow_navigation", true));
        main.findViewById(R.id.rd_setting).performClick();
        main = AppHost.runUntil(main, a -> {
            AppHost.tap(a, "点击任意处关闭");
            return a instanceof NewMainActivity && a.findViewById(R.id.function_clock_layout) != null;
        }, 5000);
        assertEquals("未开启", text(main, R.id.function_clock_switch_text));
        main.findViewById(R.id.function_clock_layout).performClick();
        Activity screen = AppHost.run(main, 500);
        assertEquals("添加闹钟", text(screen, R.id.clock_title_text));
        Calendar now = Calendar.getInstance();
        screen = fill(screen, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), "1234567", true);
        assertEquals(1, list(screen).getCount());
        assertTrue(AppHost.visibleTexts(screen).contains("每天"));
        AlarmClock clock = AlarmClockDbUtil.getAllAlarmClocks(ctx).get(0);
        ScheduledAlarm alarm = alarm(clock.getId());
        assertEquals(at(1, clock.getHour(), clock.getMinute()).getTimeInMillis(), alarm.triggerAtTime);
        assertEquals(clock.getId(), shadowOf(alarm.operation).getSavedIntent().getIntExtra("clock_id", -1));
        assertEquals("1天后响铃", ShadowToast.getTextOfLatestToast());
        screen.onBackPressed();
        main = AppHost.run(screen, 500);
        assertEquals(String.format("%02d:%02d", clock.getHour(), clock.getMinute()), text(main, R.id.function_clock_switch_text));
    }

    @Test
    public void alarmActionOpensTheListSortedWithItsRepeatTexts() throws Exception {
        localTime(Calendar.WEDNESDAY, 10, 0);
        save(9, 5, "", true, "Bell");
        save(7, 30, "1234567", true, "Bell");
        save(8, 0, "13", true, "Bell");
        AlarmClock once = save(6, 0, "5", false, "Bell");
        once.setMonth(3);
        once.setDay(7);
        once.setWeek(5);
        AlarmClockDbUtil.updateAlarmClock(ctx, once);
        AlarmClockDbUtil.disableAlarm(ctx, save(6, 45, "13", false, "Bell").getId());
        AppHost.installUnsigned();
        Intent tap = new Intent(ctx, IntentHelperService.class).putExtra("jump_to_2345_alarm_clock", true);
        Robolectric.buildService(IntentHelperService.class, tap).create().startCommand(0, 1);
        Activity screen = AppHost.runUntil(AppHost.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()),
                a -> a instanceof AlarmClockActivity && list(a) != null && list(a).getCount() == 5, 20000);
        assertEquals(5, list(screen).getCount());
        String[] times = {"06:00", "06:45", "07:30", "08:00", "09:05"};
        String[] repeats = {"3月7日 (周五)", "周一 三 各响铃一次", "每天", "每周  一 三", "请选择闹钟日期"};
        for (int i = 0; i < 5; i++) {
            View row = list(screen).getChildAt(i);
            assertEquals(times[i], text(row, R.id.item_clock_text));
            assertEquals(repeats[i], text(row, R.id.item_repeate_text));
            assertEquals(ctx.getResources().getColor(i == 1 ? R.color.clock_repeate_color : R.color.w15_blue),
                    ((TextView) row.findViewById(R.id.item_clock_text)).getCurrentTextColor());
        }
    }

    @Test
    public void rowTapEditsTheAlarmAndArmsItAgain() {
        AlarmClock clock = save(7, 0, "12345", true, "Bell");
        ClockManager.startAlarm(clock, ctx);
        ClockManager.startAlarmFiveMinuteLater(clock, ctx);
        Activity screen = alarmScreen();
        list(screen).performItemClick(list(screen).getChildAt(0), 0, 0);
        screen = AppHost.run(screen, 300);
        assertEquals("修改闹钟", text(screen, R.id.clock_title_text));
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, 90);
        screen = fill(screen, soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE), "1234567", true);
        AlarmClock saved = AlarmClockDbUtil.queryAlarmClock(ctx, clock.getId());
        assertEquals(soon.get(Calendar.MINUTE), saved.getMinute());
        assertEquals("yes", saved.getIsOpen());
        assertEquals(at(0, saved.getHour(), saved.getMinute()).getTimeInMillis() + (soon.get(Calendar.HOUR_OF_DAY) < 2 ? 86400000L : 0),
                alarm(clock.getId()).triggerAtTime);
        assertNull(alarm(clock.getId() + 1000));
        assertEquals(String.format("%02d:%02d", saved.getHour(), saved.getMinute()), text(list(screen).getChildAt(0), R.id.item_clock_text));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("后响铃"));
    }

    @Test
    public void ringDialogPreviewsRingtonesAndKeepsTheConfirmedOne() {
        save(7, 0, "12345", true, "天气语音播报");
        Activity screen = alarmScreen();
        list(screen).performItemClick(list(screen).getChildAt(0), 0, 0);
        screen = AppHost.run(screen, 300);
        screen.findViewById(R.id.clock_ring_layout).performClick();
        screen = AppHost.run(screen, 300);
        assertTrue(AppHost.visibleTexts(screen).toString(), AppHost.dialog() != null);
        assertTrue(AppHost.tap(screen, "Dawn"));
        assertEquals(DataSource.toDataSource("/system/media/audio/ringtones/Dawn.ogg").toString(), playing());
        assertTrue(AppHost.tap(screen, "确定"));
        screen = AppHost.run(screen, 300);
        assertNull(playing());
        assertEquals("Dawn", text(screen, R.id.clock_ring_text));
        screen = fill(screen, 7, 0, "12345", true);
        assertEquals("Dawn", AlarmClockDbUtil.queryAlarmClock(ctx, AlarmClockDbUtil.getAllAlarmClocks(ctx).get(0).getId()).getRing());
    }

    @Test
    public void switchOffCancelsBothAlarmsAndOnArmsAgain() {
        AlarmClock clock = save(7, 0, "12345", true, "Bell");
        ClockManager.startAlarm(clock, ctx);
        ClockManager.startAlarmFiveMinuteLater(clock, ctx);
        Activity screen = alarmScreen();
        View toggle = list(screen).getChildAt(0).findViewById(R.id.item_clock_switch);
        toggle.performClick();
        screen = AppHost.run(screen, 300);
        AlarmClock off = AlarmClockDbUtil.queryAlarmClock(ctx, clock.getId());
        assertEquals("no", off.getIsOpen());
        assertEquals("no", off.getHasFiveMinuteClock());
        assertTrue(alarms().isEmpty());
        toggle.performClick();
        AppHost.run(screen, 300);
        assertEquals("yes", AlarmClockDbUtil.queryAlarmClock(ctx, clock.getId()).getIsOpen());
        assertNotNull(alarm(clock.getId()));
    }

    @Test
    public void deleteFromThePopupAndFromTheEditorOpensTheAddEditorWhenNoneIsLeft() {
        AlarmClock first = save(7, 0, "12345", true, "Bell");
        AlarmClock second = save(8, 0, "12345", true, "Bell");
        ClockManager.startAlarm(first, ctx);
        ClockManager.startAlarm(second, ctx);
        Activity screen = alarmScreen();
        list(screen).getChildAt(0).performLongClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(popup.findViewById(R.id.clock_window_delete2) != null ? R.id.clock_window_delete2 : R.id.clock_window_delete).performClick();
        screen = AppHost.run(screen, 600);
        assertEquals(1, list(screen).getCount());
        assertNull(alarm(first.getId()));
        list(screen).performItemClick(list(screen).getChildAt(0), 0, 0);
        screen = AppHost.run(screen, 300);
        screen.findViewById(R.id.delete_clock_bt).performClick();
        screen = AppHost.run(screen, 300);
        assertEquals(0, AlarmClockDbUtil.countAllAlarmClocks(ctx));
        assertTrue(alarms().isEmpty());
        assertEquals("添加闹钟", text(screen, R.id.clock_title_text));
    }

    @Test
    public void firedAlarmShowsTheOverlayWithTimeCityAndPlaysItsRingtone() throws Exception {
        beijing();
        AlarmClock clock = save(7, 0, "1234567", true, "Dawn");
        ClockManager.startAlarm(clock, ctx);
        fire(clock.getId());
        View overlay = overlay();
        assertNotNull(overlay);
        Calendar now = Calendar.getInstance();
        assertTrue(text(overlay, R.id.clock_time_address_text), text(overlay, R.id.clock_time_address_text).endsWith(" 北京"));
        int hourOnes = ctx.getResources().getIdentifier("clock_" + now.get(Calendar.HOUR_OF_DAY) % 10, "drawable", ctx.getPackageName());
        assertEquals(hourOnes, shadowOf(overlay.findViewById(R.id.clock_screen_hour2).getBackground()).getCreatedFromResId());
        assertEquals(DataSource.toDataSource("/system/media/audio/ringtones/Dawn.ogg").toString(), playing());
    }

    @Test
    public void voiceRingStartsTheSpokenForecast() throws Exception {
        beijing();
        AlarmClock clock = save(7, 0, "1234567", true, "天气语音播报");
        ClockManager.startAlarm(clock, ctx);
        fire(clock.getId());
        boolean speech = false;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            speech |= SpeechXF.class.getName().equals(next.getComponent().getClassName());
        }
        assertTrue(speech);
    }

    @Test
    public void snoozeHidesTheOverlayAndArmsIdPlus1000FiveMinutesOn() {
        AlarmClock clock = save(7, 0, "1234567", true, "Bell");
        ClockManager.startAlarm(clock, ctx);
        fire(clock.getId());
        overlay().findViewById(R.id.clock_five_later_ring_bt).performClick();
        assertNull(overlay());
        assertNull(playing());
        assertEquals("5分钟后再响", ShadowToast.getTextOfLatestToast());
        Calendar minute = Calendar.getInstance();
        minute.set(Calendar.SECOND, 0);
        minute.set(Calendar.MILLISECOND, 0);
        ScheduledAlarm snooze = alarm(clock.getId() + 1000);
        assertEquals(minute.getTimeInMillis() + 5 * 60000, snooze.triggerAtTime);
        assertTrue(shadowOf(snooze.operation).getSavedIntent().getBooleanExtra("isFiveMinuteLater", false));
        assertEquals("yes", AlarmClockDbUtil.queryAlarmClock(ctx, clock.getId()).getHasFiveMinuteClock());
    }

    @Test
    public void dismissSwitchesAFinishedOneOffAlarmOffAndTheListShowsIt() {
        localTime(Calendar.WEDNESDAY, 10, 0);
        AlarmClock clock = save(10, 0, "35", false, "Bell");
        clock.setAfterIds("5");
        AlarmClockDbUtil.updateAlarmClock(ctx, clock);
        Activity screen = alarmScreen();
        ClockManager.startAlarm(clock, ctx);
        ClockManager.startAlarmFiveMinuteLater(clock, ctx);
        fire(clock.getId());
        assertNotNull(overlay());
        View knob = overlay().findViewById(R.id.clock_img);
        knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        knob.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 5000, 0, 0));
        screen = AppHost.run(screen, 1500);
        assertNull(overlay());
        assertEquals("no", AlarmClockDbUtil.queryAlarmClock(ctx, clock.getId()).getIsOpen());
        assertNull(alarm(clock.getId() + 1000));
        assertEquals(ctx.getResources().getColor(R.color.clock_repeate_color),
                ((TextView) list(screen).getChildAt(0).findViewById(R.id.item_clock_text)).getCurrentTextColor());
    }

    @Test
    public void guideClosesOnBack() {
        Activity guide = Robolectric.buildActivity(ClockHelpActivity.class).setup().get();
        guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(guide.isFinishing());
    }
}
