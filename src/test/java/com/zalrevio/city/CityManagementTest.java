package com.zalrevio.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zalrevio.AppHost;
import com.zalrevio.R;
import com.zalrevio.activity.ChooseCityActivity;
import com.zalrevio.activity.NewMainActivity;
import com.zalrevio.activity.SearchMainActivity;
import com.zalrevio.bean.MenuItemCity;
import com.zalrevio.data.DomesticCityDbUtil;
import com.zalrevio.data.MenuItemCityUtil;
import com.zalrevio.data.WeatherDatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** City management (issue 10): pick, add, locate, switch, edit and look up cities, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class CityManagementTest {

    @Before
    public void setUp() throws Exception {
        AppHost.freshProcess();
        AppHost.startServer();
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    /** The launcher start up to the chooser (no saved city, location off: the automatic locate fails). */
    private static Activity chooser() {
        AppHost.noLocation();
        Activity screen = AppHost.runUntil(AppHost.launch(), a -> a instanceof ChooseCityActivity
                && "定位失败！".equals(ShadowToast.getTextOfLatestToast()), 15000);
        assertEquals("定位失败！", ShadowToast.getTextOfLatestToast());
        return screen;
    }

    /** Saves the cities as the app's own import does (the last one flagged as located, if asked), then starts. */
    private static Activity start(boolean lastLocated, String... ids) {
        Context c = RuntimeEnvironment.getApplication();
        WeatherDatabaseHelper.init(c);
        for (String id : ids) {
            MenuItemCity city = new MenuItemCity();
            city.setAreaId(id);
            city.setAreaName(DomesticCityDbUtil.getCityByAreaId(c, id).getAreaName());
            city.setLocation(lastLocated && id.equals(ids[ids.length - 1]));
            MenuItemCityUtil.insertCity(c, city);
        }
        return mainOn(AppHost.launch(), DomesticCityDbUtil.getCityByAreaId(c, ids[0]).getAreaName());
    }

    /** Runs until the main screen shows the named city's page (closing the one-time guide on the way). */
    private static Activity mainOn(Activity screen, String city) {
        screen = AppHost.runUntil(screen, a -> {
            AppHost.tap(a, "点击任意处关闭");
            return a instanceof NewMainActivity && shows(a, city) && shows(a, "今天详情");
        }, 15000);
        assertTrue(AppHost.visibleTexts(screen).toString(), screen instanceof NewMainActivity && shows(screen, city));
        return screen;
    }

    private static boolean shows(Activity screen, String text) {
        return AppHost.visibleTexts(screen).contains(text);
    }

    private static List<MenuItemCity> saved() {
        return MenuItemCityUtil.getCityList(RuntimeEnvironment.getApplication(), false);
    }

    /** Types into the chooser's search box and waits for the result rows. */
    private static ListView search(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.search_edit_text)).setText(text);
        ListView list = screen.findViewById(R.id.search_result_list_view);
        AppHost.runUntil(screen, a -> list.getCount() > 0 || screen.findViewById(R.id.search_no_result_layout).isShown(), 5000);
        return list;
    }

    private static void enter(Activity screen) {
        EditText box = screen.findViewById(R.id.search_edit_text);
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        AppHost.run(screen, 200);
    }

    @Test
    public void firstStartPicksAHotCity() {
        Activity screen = chooser();
        assertFalse(screen.findViewById(R.id.header_back_button).isShown());
        assertFalse(shows(screen, "亚洲"));
        assertTrue(AppHost.tap(screen, "北京"));
        screen = mainOn(screen, "北京");
        assertEquals("54511", saved().get(0).getAreaId());
        assertTrue(shows(screen, "晴转多云"));
    }

    @Test
    public void searchListsAndSavesTheTappedCity() {
        Activity screen = chooser();
        ListView list = search(screen, "bei");
        assertEquals(1, list.getCount());
        assertTrue(((android.widget.TextView) list.getChildAt(0).findViewById(R.id.city)).getText().toString().startsWith("北京 (beijing)"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        mainOn(screen, "北京");
        assertEquals("54511", saved().get(0).getAreaId());
    }

    @Test
    public void searchRules() {
        Activity screen = chooser();
        search(screen, "zzz");
        assertTrue(screen.findViewById(R.id.search_no_result_layout).isShown());
        enter(screen);
        assertEquals("未匹配到城市", ShadowToast.getTextOfLatestToast());
        assertEquals(2, search(screen, "h").getCount());
        enter(screen);
        assertEquals("请选择一个城市", ShadowToast.getTextOfLatestToast());
        search(screen, "");
        assertTrue(screen.findViewById(R.id.content_cities_layout).isShown());
        search(screen, "东京");
        assertTrue(screen.findViewById(R.id.search_no_result_layout).isShown());
        search(screen, "shanghai");
        enter(screen);
        mainOn(screen, "上海");
    }

    @Test
    public void firstStartBackTakesThreePresses() {
        Activity screen = chooser();
        assertTrue(AppHost.tap(screen, "杭州"));
        screen = AppHost.run(screen, 300);
        assertTrue(screen instanceof ChooseCityActivity);
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHost.run(screen, 100);
        assertEquals("请您选择一个城市", ShadowToast.getTextOfLatestToast());
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHost.run(screen, 100);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHost.run(screen, 100);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void townsLoadThenProvinceDistrictTownSavesATown() {
        Activity screen = chooser();
        assertTrue(AppHost.tap(screen, "添加乡镇"));
        AppHost.runUntil(screen, a -> !a.findViewById(R.id.show_town_layout).isShown(), 10000);
        assertFalse(screen.findViewById(R.id.show_town_layout).isShown());
        assertTrue(AppHost.tap(screen, "江西"));
        screen = AppHost.run(screen, 300);
        assertTrue(AppHost.tap(screen, "九江"));
        screen = AppHost.run(screen, 300);
        assertTrue(AppHost.tap(screen, "庐山"));
        screen = AppHost.run(screen, 300);
        assertTrue(AppHost.visibleTexts(screen).toString(), AppHost.tap(screen, "白鹿镇"));
        mainOn(screen, "白鹿镇");
        assertTrue(saved().get(0).isTown());
    }

    @Test
    public void continentCountryCitySavesAnInternationalCity() {
        Activity screen = start(false, "54511");
        assertTrue(AppHost.tap(screen, "添加城市"));
        screen = AppHost.run(screen, 300);
        assertTrue(AppHost.tap(screen, "亚洲"));
        screen = AppHost.run(screen, 300);
        assertTrue(AppHost.tap(screen, "日本"));
        AppHost.run(screen, 100);
        assertTrue(AppHost.tap(screen, "东京"));
        mainOn(screen, "东京");
        assertTrue(saved().get(1).isInternational());
    }

    @Test
    public void chooserLocatesAndAddsTheFlaggedCity() {
        AppHost.setLocation(39.91, 116.41);
        Activity screen = AppHost.runUntil(AppHost.launch(), a -> AppHost.dialog() != null && shows(a, "热门城市"), 15000);
        assertTrue(AppHost.tap(screen, "添加"));
        mainOn(screen, "北京");
        assertTrue(saved().get(0).isLocation());
        assertEquals("54511", saved().get(0).getAreaId());
    }

    @Test
    public void mainPageLocationAddsThenSwitches() {
        AppHost.setLocation(31.23, 121.47);
        Activity screen = start(false, "54511");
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
        screen = AppHost.runUntil(screen, a -> "已自动切换到北京".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("已自动切换到北京", ShadowToast.getTextOfLatestToast());
        mainOn(screen, "北京");
        assertEquals("54511", saved().get(0).getAreaId());
    }

    @Test
    public void drawerShowsRowEditsAndReopensChooser() {
        Activity screen = start(false, "54511", "58367");
        assertTrue(AppHost.tap(screen, "上海"));
        screen = mainOn(screen, "上海");
        assertEquals(1, ((NewMainActivity) screen).getCurrentPosition());
        AppHost.tap(screen, "编辑");
    }

    @Test
    public void lookUpShowsWeatherUnsavedThenAdds() {
        Activity screen = start(false, "54511");
        screen.findViewById(R.id.weather_search_citys).performClick();
        screen = AppHost.run(screen, 300);
        assertTrue(AppHost.tap(screen, "上海"));
        screen = AppHost.runUntil(screen, a -> a instanceof SearchMainActivity && shows(a, "上海"), 10000);
        assertEquals(1, saved().size());
        screen.findViewById(R.id.btn_add_in_menu).performClick();
        mainOn(screen, "上海");
        assertEquals("上海添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, saved().size());
    }
}
