/*
 * Drives the app's update flow under Robolectric against a stub server, starting a fresh app
 * process for each test. It counts update checks from the server's request log, and it runs
 * UpdateDownloadService as the system would, polling until the service starts an install or
 * reports a failure. The tests cover four things: the settings page reached from the drawer, a
 * manual update from the about page through download, install and notification, the automatic
 * check once the last one is over 30 days old, and the rules for version outcome, ignored version,
 * reminder windows and MD5.
 */
package com.zalrevio.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.zalrevio.AppHost;
import com.zalrevio.R;
import com.zalrevio.activity.AboutUsActivity;
import com.zalrevio.activity.NewMainActivity;
import com.zalrevio.activity.UpdateActivity;
import com.zalrevio.activity.WeatherSettingActivity;
import com.zalrevio.mainpage.BaseFragment;
import com.zalrevio.mainpage.SettingFragment;
import com.zalrevio.mainpage.WeatherMainFragment;
import com.zalrevio.services.UpdateDownloadService;
import com.zalrevio.tools.Md5Utils;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.tools.StoragePathHelper;
import com.zalrevio.tools.update.UpdateCallback;
import com.zalrevio.tools.update.UpdateListener;
import com.zalrevio.tools.update.UpdateManager;
import com.zalrevio.tools.update.UpdateResponse;
import com.zalrevio.voice.MediaHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.StubServer;

/** The update download, the automatic check and its rules, and "更多设置" from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * One day in milliseconds (86,400,000), used to back-date stored times; for example 31 * DAY
     * puts the last check 31 days in the past.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private StubServer server;
    /**
     * The Robolectric application context, shared by the preference and storage-path calls below.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The server reference is kept so that checks() can read the requests it recorded during
        // this test.
        server = AppHost.startServer();
        AppHost.freshProcess();
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    /**
     * Each recorded request whose text contains checkUpdate.php counts once, so tests can assert
     * exactly how many update checks the app made.
     */
    private int checks() {
        return (int) server.requests.stream().filter(r -> r.contains("checkUpdate.php")).count();
    }

    /** The update service the app asked for, run as the system would; waits until the download ends (install or failure). */
    private static ServiceController<UpdateDownloadService> download(Intent intent, AtomicBoolean failed) throws InterruptedException {
        // startCommand(0, 1) delivers the intent with no flags and start id 1, as the system's
        // first start of the service would.
        ServiceController<UpdateDownloadService> service = Robolectric.buildService(UpdateDownloadService.class, intent).create().startCommand(0, 1);
        // Polls every 100 ms for at most 150 rounds, about 15 seconds, and stops early once failed
        // is set or any activity has been started. It only peeks at the activity queue, so the
        // caller can still take the install intent; on timeout it returns quietly and leaves the
        // assertions to fail.
        for (int i = 0; i < 150 && !failed.get() && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
            Thread.sleep(100);
        }
        return service;
    }

    @Test
    public void drawerOpensMoreSettings() {
        Activity main = MediaHost.mainScreen("54511");
        // Stored before the drawer is used, so the settings entry opens with the flag already
        // false.
        PreferenceHelper.getInstance(main).putBoolean("is_first_enter_setting", false);
        // The 600 ms run lets the drawer finish opening before its settings row is clicked.
        main.findViewById(R.id.weather_troggle).performClick();
        AppHost.run(main, 600);
        main.findViewById(R.id.menu_window_weather_setting_layout).performClick();
        // If a different activity ends up on top, the assertion message prints it.
        Activity settings = AppHost.runUntil(main, x -> x instanceof WeatherSettingActivity, 5000);
        assertTrue(String.valueOf(settings), settings instanceof WeatherSettingActivity);
        assertTrue(settings.findViewById(R.id.notification_switch).isShown());
        // Besides opening the new activity, the main screen's root container has switched to
        // SettingFragment.
        assertTrue(((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.root) instanceof SettingFragment);
    }

    @Test
    public void updateNowDownloadsChecksAndInstalls() throws InterruptedException {
        Activity main = SettingsPagesTest.settingsTab();
        main.findViewById(R.id.product_about_layout).performClick();
        Activity about = AppHost.runUntil(main, x -> x instanceof AboutUsActivity, 3000);
        about.findViewById(R.id.about_us_new_version_update).performClick();
        // This wait is longer than the others because the check against the stub server has to
        // finish before UpdateActivity opens.
        Activity update = AppHost.runUntil(about, x -> x instanceof UpdateActivity, 10000);
        assertTrue(AppHost.visibleTexts(update).contains("立即更新"));
        update.findViewById(R.id.umeng_update_id_ok).performClick();
        Intent started;
        // getNextStartedService removes each intent as it is read, so services started for other
        // reasons are consumed until the download service's intent comes up.
        do { // skipping other services the app started meanwhile
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!UpdateDownloadService.class.getName().equals(started.getComponent().getClassName()));
        // Returns only after the install activity has been started, or after the poll times out.
        download(started, new AtomicBoolean()).destroy();
        // This takes the install intent that download() only peeked at.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is stored under weather2345/update as weather_5.3.apk, the same path
        // automaticCheckAfterThirtyDays seeds by hand.
        assertTrue(install.getData().getPath().endsWith("/weather2345/update/weather_5.3.apk"));
        // the "下载完成，点击安装" notification, tapped, installs the package
        Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // Rebuilds the service from the intent held by the notification's PendingIntent, as
        // tapping it would, and expects a second install intent for the same file.
        Robolectric.buildService(UpdateDownloadService.class, shadowOf(done.contentIntent).getSavedIntent()).create().startCommand(0, 1).destroy();
        assertEquals(install.getData(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
        // Neither the ongoing flag nor the no-clear flag is set, so the finished notification can
        // be swiped away.
        assertEquals(0, done.flags & (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR));
        // After 600 ms, run returns the activity on top, which is expected to be the about page
        // again.
        about = AppHost.run(update, 600);
        about.findViewById(R.id.about_us_new_version_update).performClick();
        update = AppHost.runUntil(about, x -> x instanceof UpdateActivity, 10000);
        assertTrue(AppHost.visibleTexts(update).toString(), AppHost.visibleTexts(update).contains("立即安装"));
    }

    @Test
    public void automaticCheckAfterThirtyDays() throws Exception {
        PreferenceHelper prefs = PreferenceHelper.getInstance(app);
        prefs.putBoolean("today_tomorrow_navigation", false);
        // The last check was 31 days ago, one more than the 30-day limit, so the next launch must
        // check.
        prefs.putLong("last_check_update_time", System.currentTimeMillis() - 31 * DAY);
        // an earlier silent download left the package in place
        File apk = new File(StoragePathHelper.getStorageDirPath(app) + "/weather2345/update/weather_5.3.apk");
        apk.getParentFile().mkdirs();
        // Copies the stub server's package (its directory comes from the stubserver.dir property,
        // default stubs/stubserver) to the download path, so the prompt finds an installable file.
        Files.copy(new File(System.getProperty("stubserver.dir", "stubs/stubserver"), "files/app.weather.example/download/weather_5.3.apk").toPath(), apk.toPath());
        AppHost.saveCities("54511");
        Activity update = AppHost.runUntil(AppHost.launch(), x -> x instanceof UpdateActivity, 40000);
        assertTrue(String.valueOf(update), update instanceof UpdateActivity);
        assertTrue(AppHost.visibleTexts(update).contains("立即安装"));
        // A cold launch makes exactly one checkUpdate.php request.
        assertEquals(1, checks());
        // the app left and opened again: the check just made counts for 30 days
        update.findViewById(R.id.umeng_update_id_close).performClick();
        Activity main = AppHost.run(update, 600);
        main.finish();
        AppHost.run(main, 100);
        main = AppHost.runUntil(AppHost.launch(), x -> x instanceof NewMainActivity, 40000);
        // Staying on NewMainActivity for 4 more seconds shows that no update prompt opened on the
        // second launch.
        assertTrue(String.valueOf(main), AppHost.run(main, 4000) instanceof NewMainActivity);
        // The second launch reads the last_check_update_time written by the first check, which is
        // now recent, so no new request is made.
        assertEquals(1, checks());
    }

    @Test
    public void updateRules() throws Exception {
        // version compare and the ignored version
        Method outcome = UpdateManager.class.getDeclaredMethod("outcome", UpdateResponse.class, String.class, boolean.class);
        outcome.setAccessible(true);
        UpdateResponse r = new UpdateResponse();
        r.setVersion("47");
        // The asserted mapping is as follows. Version "47" gives 0. Version "100" gives 3 with no
        // ignored version, and 1 when "100" is ignored and ignoring is allowed. It gives 3 again
        // when ignoring is not allowed, so the ignored version then has no effect. A forced
        // response with no ignored version gives 2.
        assertEquals(0, outcome.invoke(null, r, null, true));
        r.setVersion("100");
        assertEquals(3, outcome.invoke(null, r, null, true));
        assertEquals(1, outcome.invoke(null, r, "100", true));
        assertEquals(3, outcome.invoke(null, r, "100", false));
        r.setForce(true);
        assertEquals(2, outcome.invoke(null, r, null, true));
        List<String> told = new ArrayList<>();
        // With "48" stored as the ignored version, the check against the stub server is expected
        // to end in the ingnored callback alone.
        PreferenceHelper.getInstance(app).putString2("update_ignored_version", "48");
        // The proxy records the name of every listener method the manager calls, in order, so the
        // assertion shows exactly which callbacks fired.
        UpdateManager.getInstance().setListener((UpdateListener) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {UpdateListener.class}, (p, m, a) -> told.add(m.getName())));
        UpdateManager.getInstance().setCanIgnore(true);
        UpdateManager.getInstance().checkUpdate(app);
        // A bare activity serves as the looper host for runUntil and, later, as the fragment's
        // activity.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppHost.runUntil(host, x -> !told.isEmpty(), 10000);
        assertEquals("[ingnored]", told.toString());

        // the 7-day window for a downloaded package, the 3-day one for a forced update
        WeatherMainFragment fragment = new WeatherMainFragment();
        // The fragment is never attached, so its activity field is filled by reflection for the
        // prompt to start activities from.
        java.lang.reflect.Field activity = BaseFragment.class.getDeclaredField("activity");
        activity.setAccessible(true);
        activity.set(fragment, host);
        Constructor<?> make = Class.forName("com.zalrevio.mainpage.UpdateCallback").getDeclaredConstructor(WeatherMainFragment.class);
        make.setAccessible(true);
        UpdateListener prompt = (UpdateListener) make.newInstance(fragment);
        File apk = new File(StoragePathHelper.getStorageDirPath(host) + "/weather2345/update/new.apk");
        apk.getParentFile().mkdirs();
        // A three-byte file whose MD5 is copied into the response, so it passes the checksum as an
        // already downloaded package.
        Files.write(apk.toPath(), new byte[] {1, 2, 3});
        r.setFilename("new.apk");
        r.setMd5(Md5Utils.getFileMd5(apk));
        // For a normal update, 6 days after dismissal gives no prompt and 8 days gives one (a
        // 7-day window). For a forced update, 2 days gives none and 4 days gives one (a 3-day
        // window).
        for (long[] c : new long[][] {{0, 6, 0}, {0, 8, 1}, {1, 2, 0}, {1, 4, 1}}) { // forced?, days since dismissed, shown?
            PreferenceHelper.getInstance(app).putLong("2345_update_ignore_time", System.currentTimeMillis() - c[1] * DAY);
            if (c[0] == 0) {
                prompt.needUpdate(r);
            } else {
                prompt.forceUpdate(r);
            }
            // A started activity counts as the prompt; getNextStartedActivity also consumes it, so
            // the next row starts with an empty queue.
            assertEquals(java.util.Arrays.toString(c), c[2] == 1, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
        }

        // a download whose MD5 does not match is not installed
        AtomicBoolean failed = new AtomicBoolean();
        // onDownloadFailed sets the flag that both the assertion and download()'s early exit read.
        UpdateManager.getInstance().setCallback(new UpdateCallback() {
            public void onNeedUpdate() { }
            public void onNoUpdate() { }
            public void onForceUpdate() { }
            public void onDownloadFailed() {
                failed.set(true);
            }
        });
        r.setFilename("weather_5.3.apk");
        r.setDownurl("http://app.weather.example/download/weather_5.3.apk");
        // This checksum cannot match the served file, so the finished download must be rejected.
        r.setMd5("0123456789abcdef0123456789abcdef");
        download(new Intent(app, UpdateDownloadService.class).putExtra("response", r), failed).destroy();
        assertTrue(failed.get());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // A rejected package leaves no stored update_apk_path.
        assertNull(PreferenceHelper.getInstance(app).getString("update_apk_path"));
    }
}
