/*
 * Drives the statistics library through the app under Robolectric and checks what the stub server
 * receives. It covers a counted tap with its session, a crash report whose stored error rides
 * along with the next log post, and the one-time arrival report fired by an alarm. It also covers
 * the cases where nothing may be sent. Each test gets its own server and a fresh process, and the
 * library's cached preferences are cleared so no values carry over. Helpers search the server's
 * recorded posts and requests and the shadow alarm manager, whose alarms the tests fire by hand
 * and then idle the main looper so receivers run.
 */
package com.zalrevio.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSONObject;
import com.pelvivia.log.Statistics;
import com.pelvivia.log.TjLog;
import com.pelvivia.util.PreferencesHolder;
import com.zalrevio.AppHost;
import com.zalrevio.R;
import com.zalrevio.activity.UserHelperActivity;
import com.zalrevio.settings.SettingsPagesTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Events, sessions, the arrival report and crashes reach the statistics server (the stub), from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    /**
     * One hour in milliseconds, the unit the arrival interval is checked in.
     */
    private static final long HOUR = 3600000;
    private StubServer server;
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The shadow only records scheduled alarms and never runs them, so the tests find and fire
     * them themselves.
     */
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        AppHost.freshProcess();
        // the library's cached prefs belong to the last test's process
        java.lang.reflect.Field prefs = PreferencesHolder.class.getDeclaredField("cachedPreferences");
        prefs.setAccessible(true);
        prefs.set(null, null);
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    @Test
    public void countedTapAndSessionReachTheServer() {
        Activity main = SettingsPagesTest.settingsTab();
        main.findViewById(R.id.product_help_layout).performClick();
        Activity help = AppHost.runUntil(main, x -> x instanceof UserHelperActivity, 3000);
        help.onBackPressed();
        // Waits up to 10 s for a log post naming the event, since the post arrives only after the
        // help page has been left.
        AppHost.runUntil(help, x -> sent("使用帮助_设置") != null, 10000);
        JSONObject log = sent("使用帮助_设置");
        // The message prints every post received, so a failure shows what did arrive; the post
        // must also carry a non-empty session array.
        assertTrue(String.valueOf(server.stats), log != null && log.getJSONArray("session").size() > 0);
        assertEquals("weather", log.getJSONObject("header").getString("project"));
    }

    private JSONObject sent(String event) {
        // toArray works on a copy, so posts added while the loop runs do not disturb it; the first
        // log post whose event array mentions the name wins, null if none.
        for (JSONObject post : server.stats.toArray(new JSONObject[0])) {
            if ("log".equals(post.get("action")) && post.getJSONArray("event").toString().contains(event)) {
                return post;
            }
        }
        return null;
    }

    @Test
    public void crashIsStoredReportedAndSentNext() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Hands the exception to the app's installed handler as the runtime would, without
        // throwing on the test thread.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        // Polls up to 50 times at 100 ms, about 5 s, because the report is sent asynchronously.
        for (int i = 0; i < 50 && server.crashes.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertTrue(server.crashes.get(0).getString("content").contains("IllegalStateException: boom"));
        // Besides the report, the crash is kept as exactly one entry in tj2345_error until the
        // next log post.
        assertEquals(1, PreferencesHolder.getNamedPreferences(app, "tj2345_error").getAll().size());
        // That post, the last one received, must carry the error, and the store must be empty
        // afterwards.
        TjLog.sendData(app, "log");
        assertTrue(server.stats.get(server.stats.size() - 1).getJSONArray("error").toString().contains("boom"));
        assertTrue(PreferencesHolder.getNamedPreferences(app, "tj2345_error").getAll().isEmpty());
    }

    @Test
    public void arrivalReportIsSentOnceAfterTheInterval() throws Exception {
        // Gives the phone a subscriber id; the no-SIM test shows that without one no report is
        // sent.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("460001234567890");
        online();
        long since = System.currentTimeMillis();
        // Going online schedules the arrival alarm about 24 h after `since`; the 60 s tolerance
        // covers time spent between the two.
        connectivityChange();
        ShadowAlarmManager.ScheduledAlarm alarm = arrivalAlarm();
        assertTrue(Math.abs(alarm.triggerAtTime - since - 24 * HOUR) < 60000);
        // a day and a minute later (the receiver's clock is the wall clock): online since then
        PreferencesHolder.getPreferences(app).edit().putLong("open_network_time", since - 24 * HOUR - 60000).commit();
        // With the online time backdated to since − 24 h − 60 s, at least 24 h has passed when the
        // alarm fires, which the sys_arrive check below relies on.
        alarms.fireAlarm(alarm);
        // Idling delivers the alarm's pending intent to its receiver.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> PreferencesHolder.getPreferences(app).getBoolean("sys_data_issended", false));
        JSONObject report = server.stats.get(0);
        assertEquals("session", report.get("action"));
        assertTrue(report.getJSONObject("other").getJSONArray("sys_arrive").getJSONObject(0).getLongValue("sys_arrive") > 24 * HOUR);
        app.getSystemService(AlarmManager.class).cancel(alarm.operation); // the retry set while the answer was out
        // After the sent flag is set, another connectivity change must schedule no alarm, and only
        // one report may have been posted.
        connectivityChange();
        assertNull(arrivalAlarm());
        assertEquals(1, arrivalPosts());
    }

    /** Rule tests: no SIM, a refused send, a crash within a minute (and its report's coding). */
    @Test
    public void noArrivalReportWithoutSim() throws Exception {
        online();
        // The counter already stands at 25 h, past the 24 h interval, so only the missing
        // subscriber id can stop the send.
        PreferencesHolder.getPreferences(app).edit().putLong("send_time_sum", 25 * HOUR).commit();
        connectivityChange();
        alarms.fireAlarm(arrivalAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        // Gives a background send a second to happen, so a zero count means none was made.
        Thread.sleep(1000);
        assertEquals(0, arrivalPosts());
        // The alarm is set again for a later time rather than dropped.
        assertTrue(arrivalAlarm().triggerAtTime > System.currentTimeMillis());
    }

    @Test
    public void rowsAreKeptWhenTheServerRefuses() {
        // Robolectric's package info is mutable, so the key the library reads at send time can be
        // swapped here and restored later.
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        String key = meta.getString("app_key");
        meta.putString("app_key", "WRONG_KEY");
        Statistics.onEvent(app, "kept");
        // With the wrong key nothing is recorded, yet the row stays stored locally and goes out on
        // the next send with the right key.
        TjLog.sendData(app, Statistics.SEND_TYPE);
        assertTrue(server.stats.isEmpty());
        meta.putString("app_key", key);
        TjLog.sendData(app, Statistics.SEND_TYPE);
        assertTrue(String.valueOf(server.requests), sent("kept") != null);
    }

    @Test
    public void secondCrashWithinAMinuteEndsAtOnceAndItsReportDecodes() throws Exception {
        // A crash stamped 30 s ago puts this one within a minute. The report is still sent with
        // its non-ASCII message intact, then the process is killed and no error is stored.
        PreferencesHolder.getPreferences(app).edit().putLong("preErrorStamp", System.currentTimeMillis() - 30000).commit();
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("城市列表加载失败"));
        waitFor(() -> !server.crashes.isEmpty());
        assertTrue(server.crashes.get(0).getString("content").contains("IllegalStateException: 城市列表加载失败"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(PreferencesHolder.getNamedPreferences(app, "tj2345_error").getAll().isEmpty());
    }

    /** The device on Wi-Fi. */
    private void online() {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private void connectivityChange() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowAlarmManager.ScheduledAlarm arrivalAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // The arrival alarm is the one whose saved intent action is "com.pelvivia." plus the
            // package name; null when none is scheduled.
            if (("com.pelvivia." + app.getPackageName()).equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    private long arrivalPosts() {
        // Counts requests to the arrival report's session address by the end of their URL.
        return server.requests.stream().filter(r -> r.endsWith("50bang.org/index.php?action=session")).count();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times at 100 ms, about 10 s; it returns quietly on timeout and leaves
        // the failure to the next assertion.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
    }
}
