/*
 * Launches the app as from the launcher icon with saved cities against a fresh stub server, then
 * checks the main weather page: loading, swiping between cities, pull refresh, tabs, menus,
 * backgrounds and ads. setUp starts the server and resets the app's statics, and start() saves the
 * cities, launches, closes the guide and waits for a loaded or offline page. requests counts
 * server hits by substring. drag, touch and frames build gestures and advance drawing. awayAndBack
 * forces a resume through the add-city screen. tearDown waits for the app's thread pool to go
 * quiet before stopping the server, and it restores the default time zone.
 */
package com.zalrevio.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalrevio.AppHost;
import com.zalrevio.R;
import com.zalrevio.activity.ChooseCityActivity;
import com.zalrevio.activity.ClockHelpActivity;
import com.zalrevio.activity.NewMainActivity;
import com.zalrevio.activity.WaringActivity;
import com.zalrevio.activity.WebViewActivity;
import com.zalrevio.background.BaseWeatherView;
import com.zalrevio.background.StarryNightBackgroundView;
import com.zalrevio.background.SunnyBackgroundView;
import com.zalrevio.background.ViewFactory;
import com.zalrevio.callback.WeatherCommon;
import com.zalrevio.data.LeftCityDataUtil;
import com.zalrevio.data.WeatherDatabaseHelper;
import com.zalrevio.informationflow.InformationFlowCache;
import com.zalrevio.slidingmenu.MenuDrawer;
import com.zalrevio.tools.FileUtils;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.tools.ThreadPoolUtil;
import com.zalrevio.view.ShareDialog;
import com.zalrevio.voice.VoiceBroadcaster;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.io.File;
import java.time.Duration;
import java.util.Collection;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;
import stubserver.StubServer;

/** The main weather page, from the launcher start with saved cities, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainPageTest {

    /**
     * The field is static so that static helpers such as requests can read it. setUp replaces it
     * for each test.
     */
    private static StubServer server;
    /**
     * The zone is captured when the test instance is created, before the test body runs, and
     * tearDown puts it back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        // Statics are reset after the server starts and before anything launches, so each start
        // reads preferences and caches anew.
        freshProcess();
    }

    @After
    public void tearDown() throws Exception {
        // POOL is reached by reflection to read its active-task count.
        Field pool = ThreadPoolUtil.class.getDeclaredField("POOL");
        pool.setAccessible(true);
        // At most 100 rounds, each of 100 ms looper time plus 100 ms real sleep, about 10 s in
        // all. Background tasks get to finish and their posted callbacks run before the server
        // goes away.
        for (int i = 0; i < 100 && ((ThreadPoolExecutor) pool.get(null)).getActiveCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        AppHost.stopServer();
        TimeZone.setDefault(zone);
    }

    /** Each test as a new process: the sandbox keeps the app's statics between tests, so these classes' start anew (all start at null/0/false). */
    static void freshProcess() throws Exception {
        for (Class<?> c : new Class<?>[] {PreferenceHelper.class, WeatherDatabaseHelper.class, WeatherCommon.class,
                InformationFlowCache.class, LeftCityDataUtil.class, VoiceBroadcaster.class}) {
            for (Field f : c.getDeclaredFields()) {
                // Final statics are left untouched. Non-final collections are emptied in place,
                // and a null field falls through to the null branch.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    if (f.getType() == boolean.class) {
                        f.setBoolean(null, false);
                    } else if (f.getType().isPrimitive()) {
                        // int fields get an Integer 0 and other primitives a Long 0L, both set
                        // through Field.set.
                        f.set(null, f.getType() == int.class ? (Object) 0 : (Object) 0L);
                    } else if (f.get(null) instanceof Collection) {
                        ((Collection<?>) f.get(null)).clear();
                    } else {
                        f.set(null, null);
                    }
                }
            }
        }
    }

    /** Saves the cities as the app's own import does, taps the launcher icon and closes the one-time guide. */
    static NewMainActivity start(String... ids) {
        AppHost.saveCities(ids);
        // The launcher start can take long, so the test allows up to 40 s for the guide screen to
        // appear.
        Activity a = AppHost.runUntil(AppHost.launch(), x -> x instanceof ClockHelpActivity, 40000);
        assertTrue(a instanceof ClockHelpActivity);
        // Clicking the guide's layout closes it and continues to the main page.
        a.findViewById(R.id.clock_help_layout).performClick();
        // Either the refreshed text or the offline error ends the wait, so the offline test can
        // use start() too.
        return (NewMainActivity) AppHost.runUntil(a, x -> shows(x, "刚刚更新") || shows(x, "网络未连接，请连网重试"), 20000);
    }

    static boolean shows(Activity a, String text) {
        return AppHost.visibleTexts(a).contains(text);
    }

    /**
     * Each request line is matched by substring. For example, "/api/weather/" counts every weather
     * request for any city.
     */
    static int requests(String part) {
        int n = 0;
        for (String r : server.requests) {
            n += r.contains(part) ? 1 : 0;
        }
        return n;
    }

    /** The left menu's weather was refreshed (the start-up loader's last step). */
    static boolean menuRefreshed() {
        // The action string is matched exactly as the app spells it.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "broadcase_refresh_menuitems".equals(i.getAction()));
    }

    static WeatherMainFragment pager(Activity a) {
        // The cast fails whenever another tab's fragment sits in R.id.root, so callers must first
        // be on the main tab.
        return (WeatherMainFragment) ((NewMainActivity) a).getSupportFragmentManager().findFragmentById(R.id.root);
    }

    /** A finger drag across the view by the given share of its size, then the frames that follow. */
    static void drag(View v, float dx, float dy) {
        touch(v, dx, dy);
        frames(v);
    }

    /** A finger's drag over the view, its events only. */
    static void touch(View v, float dx, float dy) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        long t = SystemClock.uptimeMillis();
        // The finger starts at 90% of the size for a negative drag and at 10% for a positive one.
        // A −0.8 drag therefore runs from 0.9 to 0.1 and stays inside the view.
        float x = at[0] + v.getWidth() * (dx < 0 ? 0.9f : 0.1f), y = at[1] + v.getHeight() * (dy < 0 ? 0.9f : 0.1f);
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 30 ms apart, each covering a tenth of the distance, then up at 330 ms at
            // the full offset.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, x + i * dx * v.getWidth() / 10, y + i * dy * v.getHeight() / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, x + dx * v.getWidth(), y + dy * v.getHeight(), 0));
    }

    /** The display's frames for a second: scrolls and flings advance only as the window is drawn. */
    static void frames(View v) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(v.getRootView().getWidth(), v.getRootView().getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms, about one second of display time, each drawn into an offscreen
        // bitmap the size of the root view.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            v.getRootView().draw(canvas);
        }
    }

    /** Leaves the main screen for the add-city screen (top menu) and comes back with Back. */
    static NewMainActivity awayAndBack(NewMainActivity main) {
        main.findViewById(R.id.weather_add_citys).performClick();
        // menuPopup is the fragment's top menu, and its add entry opens ChooseCityActivity.
        pager(main).menuPopup.getContentView().findViewById(R.id.add).performClick();
        Activity chooser = AppHost.runUntil(main, x -> x instanceof ChooseCityActivity, 5000);
        assertTrue(chooser instanceof ChooseCityActivity);
        chooser.onBackPressed();
        // The wait ends only when the same main instance is in front again, so it was resumed
        // rather than recreated.
        return (NewMainActivity) AppHost.runUntil(chooser, x -> x == main, 5000);
    }

    /** The calendar app the menu names, installed on the phone with a launcher activity. */
    static PackageInfo calendarApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.calendar2345";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        ActivityInfo launcher = new ActivityInfo();
        launcher.packageName = info.packageName;
        launcher.name = "com.calendar2345.Main";
        launcher.applicationInfo = info.applicationInfo;
        info.activities = new ActivityInfo[] {launcher};
        // The launcher intent is registered with the shadow package manager, so resolving the
        // package's launch activity finds the built ActivityInfo.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(info.packageName);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = launcher;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(main, resolve);
        return info;
    }

    static MenuDrawer drawer(View v) {
        return (MenuDrawer) AppHost.find(v, x -> x instanceof MenuDrawer);
    }

    static Object backgroundView(Activity a) {
        ViewGroup box = a.findViewById(R.id.weather_animation_background);
        // The weather background is the container's first child, or null while nothing is shown.
        return box.getChildCount() > 0 ? box.getChildAt(0) : null;
    }

    @Test
    public void startShowsSavedCityWeather() {
        NewMainActivity a = start("54511");
        assertTrue(AppHost.visibleTexts(a).toString(), shows(a, "北京") && shows(a, "晴转多云") && shows(a, "空气良\n指数:68"));
        // The regex takes an optional minus, the digits of the current temperature, a newline and
        // the weather text.
        assertTrue(AppHost.visibleTexts(a).stream().anyMatch(t -> t.matches("当前: -?\\d+℃\n晴")));
        assertTrue(shows(a, "天气王15天预报") && shows(a, "高温"));
        // From the third day on a 15-day row has no arrow: its date, weather and temperature still stand side by side.
        ListView list = pager(a).weatherPages.get(0).pullRefreshList.getRefreshableView();
        // Scrolling to the third day after the headers brings rows whose arrow is gone into view.
        list.setSelection(list.getHeaderViewsCount() + 2);
        AppHost.run(a, 100);
        View temp = AppHost.find(list, v -> v.getId() == R.id.w15d_temp1
                && ((View) v.getParent()).findViewById(R.id.w15_right_array1).getVisibility() == View.GONE);
        View row = (View) temp.getParent();
        View weather = row.findViewById(R.id.w15d_weather1);
        // The date, weather and temperature must sit left to right without overlap, and each must
        // have a non-zero width.
        assertTrue(row.findViewById(R.id.w15d_time1).getRight() <= weather.getLeft() && weather.getLeft() < weather.getRight()
                && weather.getRight() <= temp.getLeft() && temp.getLeft() < temp.getRight());
        assertEquals(View.GONE, a.findViewById(R.id.indicator).getVisibility());
        // Starting with one saved city makes exactly one weather request.
        assertEquals(1, requests("/api/weather/54511.json"));
        PreferenceHelper prefs = PreferenceHelper.getInstance(a);
        assertTrue(prefs.getBoolean("add_city_flag", false) && prefs.getBoolean("getLocation", false));
        assertTrue(prefs.getInt("share_pref_open_app_times", 0) > 0);
        // The menu-refresh broadcast is the loader's last step, so the test waits up to 20 s for
        // it.
        AppHost.runUntil(a, x -> menuRefreshed(), 20000);
        assertTrue(menuRefreshed());
    }

    @Test
    public void swipeShowsSecondCityRestoredAtNextStart() {
        NewMainActivity a = start("54511", "80101");
        assertEquals(View.VISIBLE, a.findViewById(R.id.indicator).getVisibility());
        drag(a.findViewById(R.id.viewpager), -0.8f, 0);
        // The wait needs both the page switch and the second city's data, which comes from a
        // different request path.
        AppHost.runUntil(a, x -> a.getCurrentPosition() == 1 && a.getCurrentWeatherInfo("80101") != null, 10000);
        assertEquals(1, a.getCurrentPosition());
        assertEquals(1, requests("/t/inter/new_mobile_json/80101.json"));
        // Two Backs exit, as tabsSwitchAndBackTwiceExits shows, so the next launch is a new
        // instance.
        a.onBackPressed();
        a.onBackPressed();
        AppHost.run(a, 300);
        assertTrue(a.isFinishing());
        // The relaunch must produce a new activity that reopens at page 1, the last city shown.
        NewMainActivity again = (NewMainActivity) AppHost.runUntil(AppHost.launch(), x -> x != a && shows(x, "刚刚更新"), 20000);
        assertEquals(1, again.getCurrentPosition());
        assertEquals(1, ((android.support.v4.view.ViewPager) again.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void pullAndStaleResumeReload() {
        NewMainActivity a = start("54511");
        OneDayFragment page = pager(a).weatherPages.get(0);
        // Pulling down 70% of the list's height triggers a second weather request.
        drag(page.pullRefreshList, 0, 0.7f);
        AppHost.runUntil(a, x -> requests("/api/weather/54511.json") == 2 && !page.pullRefreshList.isRefreshing(), 10000);
        assertEquals(2, requests("/api/weather/54511.json"));
        // While the city is marked refreshing, a pull shows the indicator but sends no request.
        // The indicator clears itself after 5 s.
        a.setRefreshing("54511");
        touch(page.pullRefreshList, 0, 0.7f); // the frames of drag() can take the 5 s of the wait
        assertTrue(page.pullRefreshList.isRefreshing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(page.pullRefreshList.isRefreshing());
        assertEquals(2, requests("/api/weather/54511.json"));
        // The mark is cleared before the staleness check that follows.
        a.refreshComplete("54511");
        // The key is the city id plus "last_update_time". An update 31 minutes old makes the
        // resume reload, as the third request shows.
        PreferenceHelper.getInstance(a).saveString("54511last_update_time", "" + (System.currentTimeMillis() - 31 * 60000L));
        awayAndBack(a);
        AppHost.runUntil(a, x -> requests("/api/weather/54511.json") == 3 && shows(x, "刚刚更新"), 10000);
        assertEquals(3, requests("/api/weather/54511.json"));
        assertTrue(shows(a, "刚刚更新"));
    }

    @Test
    public void offlineWithoutCacheShowsErrorView() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the app see itself as offline from its first start.
        shadowOf(cm).setActiveNetworkInfo(null);
        NewMainActivity a = start("54511");
        assertTrue(AppHost.visibleTexts(a).toString(), shows(a, "网络未连接，请连网重试"));
        a.findViewById(R.id.have_no_net_retry).performClick();
        AppHost.run(a, 200);
        assertTrue(ShadowToast.showedToast("请连接网络"));
        // Neither the start nor the retry reached the server.
        assertEquals(0, requests("/api/weather/"));
    }

    @Test
    public void rowsAndBadgeOpenTheirTabs() {
        NewMainActivity a = start("54511");
        OneDayFragment page = pager(a).weatherPages.get(0);
        ListView list = page.pullRefreshList.getRefreshableView();
        // The first row after the headers opens the today tab, and Back returns the same main
        // fragment.
        list.setSelection(list.getHeaderViewsCount());
        frames(list);
        list.getChildAt(0).performClick();
        AppHost.run(a, 300);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.root) instanceof TodayWeatherPager);
        a.onBackPressed();
        AppHost.run(a, 300);
        assertSame(pager(a), a.getSupportFragmentManager().findFragmentById(R.id.root));
        // The warning badge opens WaringActivity with the weather info as a serializable extra.
        page.warningText.performClick();
        Activity warning = AppHost.runUntil(a, x -> x != a, 3000);
        assertTrue(warning instanceof WaringActivity);
        assertNotNull(warning.getIntent().getSerializableExtra("weatherInfo"));
        warning.onBackPressed();
        AppHost.runUntil(warning, x -> x == a, 3000);
        page.aqiText.performClick();
        AppHost.run(a, 300);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.root) instanceof AqiFragment);
        a.onBackPressed();
        AppHost.run(a, 300);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.root) instanceof WeatherMainFragment);
    }

    @Test
    public void backgroundFollowsWeatherAndTimeOfDay() {
        // At 10:00 the sunny background is chosen, and it stays after a resume.
        AppHost.clockAt(10, 0);
        NewMainActivity a = start("54511");
        AppHost.run(a, 800);
        assertTrue(String.valueOf(backgroundView(a)), backgroundView(a) instanceof SunnyBackgroundView);
        awayAndBack(a);
        AppHost.run(a, 800);
        assertTrue(String.valueOf(backgroundView(a)), backgroundView(a) instanceof SunnyBackgroundView);
        // At 22:00 the resume picks the night background.
        AppHost.clockAt(22, 0);
        awayAndBack(a);
        AppHost.run(a, 800);
        assertTrue(String.valueOf(backgroundView(a)), backgroundView(a) instanceof StarryNightBackgroundView);
    }

    @Test
    public void backgroundViewsByTypeDayNightAndSetting() {
        Context c = RuntimeEnvironment.getApplication();
        String[] day = {"SunnyBackgroundView", "RainBackground", "RainView", "DayRainBackground", "CloudBackgroundView", "OvercastView",
                "FogBackgroundView", "SnowView", "ThunderView", "HazeBackground"};
        String[] night = {"StarryNightBackgroundView", "RainNightView", "RainBackgroundView", "NightRainBackground", "NightCloudView",
                "OvercastView", "FogBackgroundView", "SnowNightView", "ThunderNightBackground", "HazeBackground"};
        // Types 1 to 10 map to index type − 1 in both arrays, created once at 10:00 and once at
        // 22:00.
        for (int type = 1; type <= 10; type++) {
            AppHost.clockAt(10, 0);
            assertEquals(day[type - 1], ViewFactory.create(type, c).getClass().getSimpleName());
            AppHost.clockAt(22, 0);
            assertEquals(night[type - 1], ViewFactory.create(type, c).getClass().getSimpleName());
        }
        // With the animation switch at 0, a still view is created. Its file name follows the 22:00
        // clock that the loop left set.
        PreferenceHelper.getInstance(c).setAnimationSwitch(0);
        BaseWeatherView still = ViewFactory.create(1, c);
        assertEquals("static_bg_sunny_night.jpg", still.bgFileName);
    }

    @Test
    public void topMenuAddsCitySharesAndOffersCalendar() {
        // After one trip away and back, the calendar switch preference reads true.
        NewMainActivity a = awayAndBack(start("54511"));
        assertTrue(PreferenceHelper.getInstance(a).getBoolean("calendar_direct_switch", false));
        a.findViewById(R.id.weather_add_citys).performClick();
        View menu = pager(a).menuPopup.getContentView();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.calender).getVisibility());
        menu.findViewById(R.id.share).performClick();
        AppHost.run(a, 500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShareDialog);
        AdapterView<?> grid = dialog.findViewById(R.id.popup_gridview);
        // The first share target is used, and the content recorded for it must name the city.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        AppHost.run(a, 500);
        assertTrue(String.valueOf(OnekeyShare.lastShare(Wechat.NAME).getContent()), String.valueOf(OnekeyShare.lastShare(Wechat.NAME).getContent()).contains("北京"));
        a.findViewById(R.id.weather_add_citys).performClick();
        pager(a).menuPopup.getContentView().findViewById(R.id.calender).performClick();
        // With the calendar app not installed, the calendar entry downloads calendar.apk into the
        // download directory.
        File apk = new File(FileUtils.getDownloadDir(a) + "calendar.apk");
        // The wait needs a non-empty file and a closed menu.
        AppHost.runUntil(a, x -> apk.length() > 0 && !pager(a).menuPopup.isShowing(), 10000);
        assertTrue(server.requests.contains("GET http://downloads.example/calendar.apk") && apk.length() > 0);
        // Once the package is installed, the same entry starts that app instead of downloading.
        shadowOf(a.getPackageManager()).installPackage(calendarApp());
        a.findViewById(R.id.weather_add_citys).performClick();
        pager(a).menuPopup.getContentView().findViewById(R.id.calender).performClick();
        assertEquals("com.calendar2345", shadowOf(a.getApplication()).getNextStartedActivity().getComponent().getPackageName());
        // With the switch off, the menu hides the calendar entry.
        PreferenceHelper.getInstance(a).putBoolean("calendar_direct_switch", false);
        a.findViewById(R.id.weather_add_citys).performClick();
        assertEquals(View.GONE, pager(a).menuPopup.getContentView().findViewById(R.id.calender).getVisibility());
    }

    @Test
    public void adIconOpensItsPage() {
        NewMainActivity a = start("54511");
        ImageView icon = pager(a).weatherPages.get(0).adImageView;
        AppHost.runUntil(a, x -> icon.getVisibility() == View.VISIBLE, 5000);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        Activity web = AppHost.runUntil(a, x -> x instanceof WebViewActivity, 5000);
        assertTrue(web instanceof WebViewActivity);
        Intent intent = web.getIntent();
        assertEquals("http://m.weather.example/calendar.html", intent.getStringExtra("URL"));
        assertEquals("活动页面", intent.getStringExtra("Title"));
        assertTrue(intent.getBooleanExtra("backMain", false));
    }

    @Test
    public void adChoiceTakesNewestActiveEntry() throws Exception {
        WeatherMainFragment host = new WeatherMainFragment();
        // Advertisement dates are in seconds.
        long now = System.currentTimeMillis() / 1000;
        // "old" is active with update time 5, "expired" ended a second ago with update time 9, and
        // "new" is active with update time 7. Among active entries the highest update time wins,
        // so "new" is chosen and "expired" is skipped despite its 9.
        host.parseAdvertisements(new JSONArray("[{title:old,startdate:" + (now - 9) + ",enddate:" + (now + 9) + ",updatetime:5},"
                + "{title:expired,startdate:" + (now - 9) + ",enddate:" + (now - 1) + ",updatetime:9},"
                + "{title:new,startdate:" + (now - 9) + ",enddate:" + (now + 9) + ",updatetime:7}]"));
        assertEquals("new", host.getAdvertisement().title);
    }

    @Test
    public void timeTickAtSixPmRedrawsForNight() {
        // The page opens at 17:30 with the day icon. At 18:00 a time tick switches both the icon
        // and the background to night.
        AppHost.clockAt(17, 30);
        NewMainActivity a = start("54511");
        ImageView icon = pager(a).weatherPages.get(0).weatherIconView;
        assertSame(a.getResources().getDrawable(R.drawable.a_32).getConstantState(), icon.getDrawable().getConstantState());
        AppHost.clockAt(18, 0);
        a.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        AppHost.run(a, 800);
        assertSame(a.getResources().getDrawable(R.drawable.a_26).getConstantState(), icon.getDrawable().getConstantState());
        assertTrue(String.valueOf(backgroundView(a)), backgroundView(a) instanceof StarryNightBackgroundView);
    }

    @Test
    public void tabsSwitchAndBackTwiceExits() {
        NewMainActivity a = start("54511");
        // With needRefresh set, the AQI tab leaves the main fragment in place. Once it is cleared,
        // the tabs switch.
        WeatherCommon.getInstance().needRefresh = true;
        a.findViewById(R.id.rd_aqi).performClick();
        AppHost.run(a, 300);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.root) instanceof WeatherMainFragment);
        WeatherCommon.getInstance().needRefresh = false;
        a.findViewById(R.id.rd_tomorrow).performClick();
        AppHost.run(a, 300);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.root) instanceof TodayWeatherPager);
        a.findViewById(R.id.rd_aqi).performClick();
        AppHost.run(a, 300);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.root) instanceof AqiFragment);
        a.onBackPressed();
        AppHost.run(a, 300);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.root) instanceof WeatherMainFragment);
        // The menu key opens the side drawer, and the first Back closes it.
        a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        frames(a.getWindow().getDecorView());
        assertTrue(drawer(a.getWindow().getDecorView()).isMenuVisible());
        a.onBackPressed();
        frames(a.getWindow().getDecorView());
        assertFalse(drawer(a.getWindow().getDecorView()).isMenuVisible());
        // Back on the main tab first toasts a warning and finishes only on the second press.
        a.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
