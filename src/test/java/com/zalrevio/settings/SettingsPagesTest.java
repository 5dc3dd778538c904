/*
 * Checks the settings tab's switches, default city, notification alarms, update check and message
 * board, starting each test from a fresh launcher start against the stub server. settingsTab is
 * the shared entry point, also used by HelpPagesTest. It saves one city, launches, closes the
 * first-start guide, opens the settings tab, dismisses that tab's one-time guide with back, and
 * returns the main activity. Tests then tap rows and read the result from PreferenceHelper, the
 * shadow AlarmManager, the city store or the server's request log.
 */
package com.zalrevio.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.widget.EditText;

import com.zalrevio.AppHost;
import com.zalrevio.R;
import com.zalrevio.activity.AboutUsActivity;
import com.zalrevio.activity.ClockHelpActivity;
import com.zalrevio.activity.FeedBackActivity;
import com.zalrevio.activity.NewMainActivity;
import com.zalrevio.activity.UpdateActivity;
import com.zalrevio.data.DomesticCityDbUtil;
import com.zalrevio.data.MenuItemCityUtil;
import com.zalrevio.tools.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Settings tab, update check, message board, from the launcher start against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

    /**
     * Its request log is how tests confirm which calls reached the network.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        AppHost.freshProcess();
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    /** Launcher start with one saved city, guide closed, then the settings tab (its one-time widget guide closed). */
    public static Activity settingsTab() {
        // Runs before launch, so the app starts with this city already stored.
        AppHost.saveCities("54511");
        Activity a = AppHost.runUntil(AppHost.launch(), x -> x instanceof ClockHelpActivity, 40000);
        // Tapping the guide layout closes it and lets the start move on to NewMainActivity.
        a.findViewById(R.id.clock_help_layout).performClick();
        Activity main = AppHost.runUntil(a, x -> x instanceof NewMainActivity, 10000);
        main.findViewById(R.id.rd_setting).performClick();
        // The first activity other than main is taken to be the settings tab's one-time guide.
        Activity guide = AppHost.runUntil(main, x -> x != main, 3000);
        guide.onBackPressed();
        return AppHost.runUntil(guide, x -> x == main, 3000);
    }

    @Test
    public void switchesAreStoredAtOnce() throws InterruptedException {
        Activity main = settingsTab();
        PreferenceHelper prefs = PreferenceHelper.getInstance(main);
        // The default of true counts an unset flag as on; the tap must invert whatever value was
        // stored, and this is checked without running the loop, so the write is immediate.
        boolean before = prefs.getBoolean("bad_weather_notification", true);
        main.findViewById(R.id.notification_bad_weather_layout).performClick();
        assertEquals(!before, prefs.getBoolean("bad_weather_notification", true));
        Thread.sleep(600); // the page ignores a second tap within 0.5 s
        boolean uv = prefs.getBoolean("ultraviolet_notification", false);
        main.findViewById(R.id.notification_ultraviolet_layout).performClick();
        assertEquals(!uv, prefs.getBoolean("ultraviolet_notification", false));
    }

    @Test
    public void defaultCityAndNotificationSwitchAreStoredAndScheduled() {
        Activity main = settingsTab();
        // Adds a second city from the city database, so the default-city dialog has one to choose
        // besides the saved one.
        MenuItemCityUtil.insertCity(main, DomesticCityDbUtil.getCityByAreaId(main, "58367"));
        main.findViewById(R.id.notification_city_layout).performClick();
        AppHost.run(main, 100);
        assertTrue(AppHost.tap(main, "上海") && AppHost.tap(main, "确定"));
        assertEquals("58367", MenuItemCityUtil.getDefaultCity(main).getAreaId());
        // Each 600 ms run clears the page's 0.5 s tap guard before the next tap on it.
        AppHost.run(main, 600);
        main.findViewById(R.id.notification_setting_layout).performClick();
        // The first tap on the master switch leaves no pull alarms; the second sets two and stores
        // the master flag as true.
        assertEquals(0, pulls(main));
        AppHost.run(main, 600);
        main.findViewById(R.id.notification_setting_layout).performClick();
        assertEquals(2, pulls(main));
        assertTrue(PreferenceHelper.getInstance(main).getBoolean("notification_master", false));
    }

    /** The morning and night pull alarms set. */
    private static long pulls(Context c) {
        // Counts scheduled alarms whose PendingIntent's saved action starts with "pull_";
        // String.valueOf turns a null action into "null", so such alarms are excluded rather than
        // causing a failure.
        return shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().stream()
                .filter(a -> String.valueOf(shadowOf(a.operation).getSavedIntent().getAction()).startsWith("pull_")).count();
    }

    @Test
    public void manualCheckShowsTheNewVersionAndMarksIt() {
        Activity main = settingsTab();
        main.findViewById(R.id.product_about_layout).performClick();
        Activity about = AppHost.runUntil(main, x -> x instanceof AboutUsActivity, 3000);
        about.findViewById(R.id.about_us_new_version_update).performClick();
        // Up to 10 s, because the update check must reach the server before the update page opens.
        Activity update = AppHost.runUntil(about, x -> x instanceof UpdateActivity, 10000);
        assertTrue(String.valueOf(update), update instanceof UpdateActivity);
        String texts = String.join("|", AppHost.visibleTexts(update));
        assertTrue(texts, texts.contains("5.3") && texts.contains("新增空气质量排行"));
        // A newer version found by the check is recorded as "yes" under needupdate.
        assertEquals("yes", PreferenceHelper.getInstance(main).getString("needupdate"));
        // The check sends the app's version as a query parameter.
        assertTrue(server.requests.contains("GET http://weather.example/api/checkUpdate.php?version=47"));
    }

    @Test
    public void messageIsSentAndListed() {
        Activity main = settingsTab();
        main.findViewById(R.id.product_callback_layout).performClick();
        Activity board = AppHost.runUntil(main, x -> x instanceof FeedBackActivity, 3000);
        ((EditText) board.findViewById(R.id.feedback_edit_text)).setText("明天会下雨吗");
        board.findViewById(R.id.feedback_send_button).performClick();
        // The sent text counts as listed only once it is visible on the board, so the test waits
        // up to 10 s for the server round trip.
        board = AppHost.runUntil(board, x -> AppHost.visibleTexts(x).contains("明天会下雨吗"), 10000);
        assertTrue(AppHost.visibleTexts(board).toString(), AppHost.visibleTexts(board).contains("明天会下雨吗"));
    }
}
