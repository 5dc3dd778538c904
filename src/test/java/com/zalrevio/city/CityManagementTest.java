/*
 * Robolectric tests walk the city flows from a launcher start: the first-run chooser, search, the
 * town and continent pickers, location prompts, drawer switching and editing, and the unsaved
 * look-up page. setUp resets the process and starts a stub server whose recorded requests are
 * counted by requests(). chooser() reaches the chooser with location off, start() writes cities
 * straight into the saved-city table and launches, and mainOn() waits for the main screen to show
 * a city's fresh weather. Results are read back through MenuItemCityUtil and ShadowToast.
 */
package com.zalrevio.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrevio.AppHost;
import com.zalrevio.R;
import com.zalrevio.activity.ChooseCityActivity;
import com.zalrevio.activity.NewMainActivity;
import com.zalrevio.activity.SearchMainActivity;
import com.zalrevio.bean.MenuItemCity;
import com.zalrevio.data.DomesticCityDbUtil;
import com.zalrevio.data.MenuItemCityUtil;
import com.zalrevio.data.WeatherDatabaseHelper;
import com.zalrevio.tools.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

/** City management: pick, add, locate, switch, edit and look up cities, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class CityManagementTest {

    /**
     * Kept from setUp so that requests() can count what the app fetched during the test.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        AppHost.freshProcess();
        server = AppHost.startServer();
    }

    private int requests(String path) {
        int n = 0;
        for (String request : server.requests) {
            // Matching is on the end of each recorded request, so "/api/weather/58367.json" counts
            // that file but not a request with anything after it, such as a query.
            n += request.endsWith(path) ? 1 : 0;
        }
        return n;
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The launcher start up to the chooser (no saved city, location off: the automatic locate fails). */
    private static Activity chooser() {
        AppHost.noLocation();
        // The wait needs both the chooser and the failure toast, so the chooser is not used before
        // the locate attempt has ended.
        Activity screen = AppHost.runUntil(AppHost.launch(), a -> a instanceof ChooseCityActivity
                && "定位失败！".equals(ShadowToast.getTextOfLatestToast()), 15000);
        assertEquals("定位失败！", ShadowToast.getTextOfLatestToast());
        return screen;
    }

    /** Saves the cities as the app's own import does (the last one flagged as located, if asked), then starts. */
    private static Activity start(boolean lastLocated, String... ids) {
        // The database helper is initialised before MenuItemCityUtil writes, since no app code has
        // run yet.
        WeatherDatabaseHelper.init(app());
        for (String id : ids) {
            MenuItemCity city = new MenuItemCity();
            city.setAreaId(id);
            // Names come from the domestic city table, so every id must be a domestic area id.
            city.setAreaName(DomesticCityDbUtil.getCityByAreaId(app(), id).getAreaName());
            // Only entries equal to the last id are flagged. start(true, "71144") flags that one
            // city, start(false, ...) flags none, and an earlier duplicate of the last id is
            // flagged too.
            city.setLocation(lastLocated && id.equals(ids[ids.length - 1]));
            MenuItemCityUtil.insertCity(app(), city);
        }
        return mainOn(AppHost.launch(), DomesticCityDbUtil.getCityByAreaId(app(), ids[0]).getAreaName());
    }

    /** Runs until the main screen shows the named city's weather (closing the one-time guide on the way). */
    private static Activity mainOn(Activity screen, String city) {
        screen = AppHost.runUntil(screen, a -> {
            // The guide is tapped on every poll, so it is closed whenever it comes up; tap's
            // result is ignored when the guide is absent.
            AppHost.tap(a, "点击任意处关闭");
            // "刚刚更新" marks freshly loaded weather. An empty started-activity queue means no
            // further screen is about to open, so the returned screen is settled.
            return a instanceof NewMainActivity && shows(a, city) && shows(a, "刚刚更新")
                    && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null;
        }, 15000);
        assertTrue(AppHost.visibleTexts(screen).toString(), screen instanceof NewMainActivity && shows(screen, city));
        return screen;
    }

    private static boolean shows(Activity screen, String text) {
        return AppHost.visibleTexts(screen).contains(text);
    }

    private static List<MenuItemCity> saved() {
        return MenuItemCityUtil.getCityList(app(), false);
    }

    /** Types into the chooser's search box and waits for the result rows. */
    private static ListView search(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.search_edit_text)).setText(text);
        ListView list = screen.findViewById(R.id.search_result_list_view);
        // An empty text returns at once. Otherwise it waits for result rows or the no-result
        // layout, then 100 ms more so the list finishes filling.
        AppHost.runUntil(screen, a -> text.isEmpty() || list.getCount() > 0 || a.findViewById(R.id.search_no_result_layout).isShown(), 5000);
        AppHost.run(screen, 100);
        return list;
    }

    private static void key(Activity screen, View view, int code) {
        // A down and an up make one full key press on that view; the short run lets the resulting
        // toast or finish take place.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        AppHost.run(screen, 100);
    }

    /** Opens the drawer and returns the row of the named city. */
    private static View row(Activity screen, String city) {
        // The toggle is clicked only while the city list is hidden, so calling row again keeps the
        // drawer open instead of closing it.
        if (!screen.findViewById(R.id.menu_city_list).isShown()) {
            screen.findViewById(R.id.weather_troggle).performClick();
        }
        AppHost.run(screen, 600);
        ListView list = screen.findViewById(R.id.menu_city_list);
        // Only laid-out children are scanned, so a row scrolled out of view is reported as
        // missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.menu_city_name);
            if (name != null && city.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(city + " not in the drawer");
    }

    @Test
    public void firstStartPicksAHotCity() {
        Activity screen = chooser();
        // On the first start there is nothing to go back to, and the continent entries ("亚洲") are
        // not offered.
        assertFalse(screen.findViewById(R.id.header_back_button).isShown());
        assertFalse(shows(screen, "亚洲"));
        assertTrue(AppHost.tap(screen, "杭州"));
        screen = mainOn(screen, "杭州");
        assertEquals("58457", saved().get(0).getAreaId());
        assertTrue(shows(screen, "小雨转阴"));
    }

    @Test
    public void chooserRulesOnFirstStart() {
        Activity screen = chooser();
        // With a null active network the app sees itself as offline, so the town option refuses
        // with a toast.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(AppHost.tap(screen, "添加乡镇"));
        AppHost.run(screen, 100);
        assertEquals("请连接网络后再试", ShadowToast.getTextOfLatestToast());
        View root = screen.getWindow().getDecorView();
        // Three Back presses: the first asks for a city, the second warns that one more quits, and
        // only the third finishes the chooser.
        key(screen, root, KeyEvent.KEYCODE_BACK);
        assertEquals("请您选择一个城市", ShadowToast.getTextOfLatestToast());
        key(screen, root, KeyEvent.KEYCODE_BACK);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        key(screen, root, KeyEvent.KEYCODE_BACK);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void searchListsMatchesAndSavesTheTappedOne() {
        Activity screen = chooser();
        EditText box = screen.findViewById(R.id.search_edit_text);
        search(screen, "zzz");
        assertTrue(screen.findViewById(R.id.search_no_result_layout).isShown());
        key(screen, box, KeyEvent.KEYCODE_ENTER);
        assertEquals("未匹配到城市", ShadowToast.getTextOfLatestToast());
        assertEquals(2, search(screen, "l").getCount());
        // With two matches for "l", Enter has no single city to take, so it asks the user to pick
        // one.
        key(screen, box, KeyEvent.KEYCODE_ENTER);
        assertEquals("请选择一个城市", ShadowToast.getTextOfLatestToast());
        search(screen, "");
        assertTrue(screen.findViewById(R.id.content_cities_layout).isShown());
        search(screen, "dongjing");
        // An international name finds nothing here because no domestic city is saved yet.
        assertTrue("international only once a domestic city is saved", screen.findViewById(R.id.search_no_result_layout).isShown());
        ListView list = search(screen, "bei");
        assertEquals(1, list.getCount());
        // A row reads the name, the romanised name in brackets, then the province. Tapping it
        // saves 北京 as 54511.
        assertEquals("北京 (beijing) - 北京", ((TextView) list.getChildAt(0).findViewById(R.id.city)).getText().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        mainOn(screen, "北京");
        assertEquals("54511", saved().get(0).getAreaId());
    }

    @Test
    public void townsLoadThenProvinceDistrictAreaTownSavesATown() {
        Activity screen = chooser();
        assertTrue(AppHost.tap(screen, "添加乡镇"));
        // The wait ends when the town layout hides, once the towns have loaded.
        AppHost.runUntil(screen, a -> !a.findViewById(R.id.show_town_layout).isShown(), 10000);
        assertFalse(screen.findViewById(R.id.show_town_layout).isShown());
        assertTrue(AppHost.tap(screen, "江西"));
        screen = AppHost.run(screen, 300);
        assertTrue(AppHost.tap(screen, "九江"));
        screen = AppHost.run(screen, 300);
        assertTrue(AppHost.tap(screen, "庐山"));
        AppHost.run(screen, 300);
        // The tap is limited to the town tag layout, so the town name is matched only there.
        assertTrue(AppHost.tap(screen.findViewById(R.id.choose_town_tag_style_layout), "白鹿镇"));
        mainOn(screen, "白鹿镇");
        // A saved town's id carries the "t_" prefix and isTown is true.
        assertEquals("t_13314", saved().get(0).getAreaId());
        assertTrue(saved().get(0).isTown());
    }

    @Test
    public void continentCountryCitySavesAnInternationalCity() {
        Activity screen = start(false, "54511");
        row(screen, "北京");
        // The drawer's add button opens the chooser, which now offers continents because a
        // domestic city is saved.
        screen.findViewById(R.id.add_city_bt).performClick();
        screen = AppHost.run(screen, 300);
        assertTrue(AppHost.tap(screen, "非洲"));
        screen = AppHost.run(screen, 300);
        assertTrue(AppHost.tap(screen, "埃及"));
        AppHost.run(screen, 100);
        assertTrue(AppHost.tap(screen, "开罗"));
        mainOn(screen, "开罗");
        // 北京 stays at index 0, so the new city is at index 1 and flagged as international.
        assertTrue(saved().get(1).isInternational());
    }

    @Test
    public void chooserLocatesWithAPromptOrDirectlyFromTheTile() {
        AppHost.setLocation(39.91, 116.41);
        // A location near 北京 brings up a prompt over the hot cities; "添加" accepts it and saves 北京
        // as the located city.
        Activity screen = AppHost.runUntil(AppHost.launch(), a -> AppHost.dialog() != null && shows(a, "热门城市"), 15000);
        assertTrue(AppHost.tap(screen, "添加"));
        screen = mainOn(screen, "北京");
        assertTrue(saved().get(0).isLocation());
        assertEquals("54511", saved().get(0).getAreaId());

        AppHost.setLocation(31.23, 121.47);
        row(screen, "北京");
        screen.findViewById(R.id.add_city_bt).performClick();
        screen = AppHost.run(screen, 300);
        // From the chooser's "定位" tile the app locates without a prompt. The city saved from it
        // (上海, 58367) is the location city, with isAuto false.
        assertTrue(AppHost.tap(screen, "定位"));
        mainOn(screen, "上海");
        MenuItemCity located = MenuItemCityUtil.getLocationCity(app());
        assertEquals("58367", located.getAreaId());
        assertFalse(located.isAuto());
    }

    @Test
    public void mainPageLocationAddsTheLocatedCityFirst() {
        AppHost.setLocation(31.23, 121.47);
        Activity screen = start(false, "54511");
        // The located 上海 differs from the saved 北京, so the main page prompts. Adding puts 上海 first
        // and flags it as located.
        screen = AppHost.runUntil(screen, a -> AppHost.dialog() != null, 5000);
        assertTrue(AppHost.tap(screen, "添加"));
        mainOn(screen, "上海");
        assertTrue(saved().get(0).isLocation());
        assertEquals("58367", saved().get(0).getAreaId());
    }

    @Test
    public void mainPageLocationSwitchesWithinTheCity() {
        AppHost.setLocation(39.90, 116.40);
        Activity screen = start(true, "71144");
        // The saved city 71144 is flagged as located, so a location in 北京 makes the app switch by
        // itself and toast, and 54511 becomes the first saved city.
        screen = AppHost.runUntil(screen, a -> "已自动切换到北京".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("已自动切换到北京", ShadowToast.getTextOfLatestToast());
        mainOn(screen, "北京");
        assertEquals("54511", saved().get(0).getAreaId());
    }

    @Test
    public void mainPageLocationIgnoresADeletedLocationCityOnce() {
        AppHost.setLocation(31.23, 121.47);
        WeatherDatabaseHelper.init(app());
        // This marks 上海 as a deleted located city. With the location in 上海, the app neither
        // prompts nor adds it, and it removes the mark, so the city is ignored once.
        PreferenceHelper.getInstance(app()).putString2("delete_loc_city_id", "58367");
        Activity screen = start(false, "54511");
        AppHost.run(screen, 1000);
        assertNull(AppHost.dialog());
        assertNull(PreferenceHelper.getInstance(app()).getString("delete_loc_city_id"));
        assertEquals(1, saved().size());
    }

    @Test
    public void drawerShowsARowAndAppliesEditsOnConfirm() {
        Activity screen = start(false, "54511", "58367");
        row(screen, "上海").performClick();
        ViewPager pager = screen.findViewById(R.id.viewpager);
        AppHost.runUntil(screen, a -> pager.getCurrentItem() == 1, 3000);
        assertEquals(1, pager.getCurrentItem());

        row(screen, "北京");
        screen.findViewById(R.id.edit_city_bt).performClick();
        AppHost.run(screen, 600);
        // In edit mode, 上海 is made default and 北京 is deleted; both edits are applied together by
        // confirm.
        row(screen, "上海").findViewById(R.id.menu_default_button).performClick();
        AppHost.run(screen, 600);
        row(screen, "北京").findViewById(R.id.menu_delete_button).performClick();
        screen.findViewById(R.id.edit_city_confirm).performClick();
        // This is read right after the click, so confirm writes to the table without any looper
        // run.
        assertEquals(1, saved().size());
        assertTrue(saved().get(0).isDefault());

        screen.findViewById(R.id.edit_city_bt).performClick();
        AppHost.run(screen, 600);
        row(screen, "上海").findViewById(R.id.menu_delete_button).performClick();
        // Cancel drops the pending delete, so the row is still found afterwards.
        screen.findViewById(R.id.edit_city_cancel).performClick();
        assertEquals(1, saved().size());
        row(screen, "上海");

        screen.findViewById(R.id.edit_city_bt).performClick();
        AppHost.run(screen, 600);
        row(screen, "上海").findViewById(R.id.menu_delete_button).performClick();
        screen.findViewById(R.id.edit_city_confirm).performClick();
        screen = AppHost.run(screen, 300);
        // Deleting the last city leaves none, so the app returns to the chooser without a back
        // button.
        assertTrue(screen instanceof ChooseCityActivity);
        assertFalse(screen.findViewById(R.id.header_back_button).isShown());
    }

    @Test
    public void lookUpShowsWeatherUnsavedThenAdds() {
        Activity screen = start(false, "54511");
        ConnectivityManager network = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored after the offline check.
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        screen.findViewById(R.id.weather_search_citys).performClick();
        AppHost.run(screen, 100);
        assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());
        shadowOf(network).setActiveNetworkInfo(online);
        screen.findViewById(R.id.weather_search_citys).performClick();
        screen = AppHost.run(screen, 300);
        assertTrue(AppHost.tap(screen, "上海"));
        // The look-up page shows the city with a switch label and its weather, without saving it.
        screen = AppHost.runUntil(screen, a -> shows(a, "上海  [ 切换 ]") && shows(a, "多云转小雨"), 15000);
        assertTrue(AppHost.visibleTexts(screen).toString(), screen instanceof SearchMainActivity && shows(screen, "多云转小雨"));
        assertEquals(1, saved().size());
        assertEquals("one load per look-up", 1, requests("/api/weather/58367.json"));
        screen.findViewById(R.id.btn_add_in_menu).performClick();
        mainOn(screen, "上海");
        // The add button saves the looked-up city, toasts, and returns to the main screen on 上海.
        assertEquals("上海添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, saved().size());
    }
}
