/*
 * Robolectric tests of the three widget providers as the HomeScreen shadow places, redraws and
 * taps them. Each test starts with AppHost's server running, a fresh process and one saved city,
 * 54511. Weather either comes from the server when the app fetches it, or is saved straight into
 * the cache with WeatherDataUtil. The forecast helper shifts the server's forecast days back, so
 * the same data can be made fresh or stale. The checks read the widgets' texts, match them against
 * regular expressions and look at the visibility of single views.
 */
package com.zalrevio.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalrevio.AppHost;
import com.zalrevio.R;
import com.zalrevio.activity.AlarmClockActivity;
import com.zalrevio.activity.NewMainActivity;
import com.zalrevio.data.WeatherDataUtil;
import com.zalrevio.http.HttpUtil;
import com.zalrevio.tools.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The home-screen widgets: placed, kept current, tapped, redrawn in the background. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeScreen.class)
public class WidgetTest {

    /**
     * A temperature range as the 4x widgets show it, such as "-3~12°C"; the 1x1 widget shows a
     * single "12℃" instead.
     */
    private static final String TEMP = "-?\\d+~-?\\d+°C";
    private final Context app = HomeScreen.app();

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true); // frames follow AppHost.run's clock (see WidgetScreensTest)
        AppHost.startServer();
        HomeScreen.freshProcess();
        HomeScreen.saveCity("54511", "北京");
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    /** The stub's forecast for the city, its days moved back by the given number of days. */
    static String forecast(String id, int daysBack) {
        // The forecast is taken from AppHost's server through HttpUtil, so the server must be
        // running when this is called.
        JSONObject info = JSON.parseObject(HttpUtil.get("http://weather.example/api/weather/" + id + ".json"));
        for (String list : new String[] {"days7", "days8"}) {
            for (Object day : info.getJSONArray(list)) {
                ((JSONObject) day).put("time", "" + (((JSONObject) day).getLongValue("time") - daysBack * 86400L));
            }
        }
        return info.toJSONString();
    }

    @Test
    public void placedWidgetsShowTheCityAndTheAppKeepsThemCurrent() throws Exception {
        int w1 = HomeScreen.place(WeatherWidget.class);
        int w2 = HomeScreen.place(WeatherWidget2.class);
        int w3 = HomeScreen.place(WeatherWidget3.class);
        // Placing a widget starts the service; its first intent carries the onenable key.
        List<Intent> started = HomeScreen.runServices();
        assertEquals("startservice_widget_onenable", started.get(0).getStringExtra("fromKey"));
        // Before any weather is cached, the 4x widgets show the city and 暂无数据, and the 1x1 widget
        // shows only the city.
        assertTrue(HomeScreen.texts(w1).containsAll(List.of("北京", "暂无数据")));
        assertTrue(HomeScreen.texts(w2).containsAll(List.of("北京", "暂无数据")));
        assertEquals(List.of("北京"), HomeScreen.texts(w3));
        PreferenceHelper prefs = PreferenceHelper.getInstance(app);
        assertTrue(prefs.getBoolean("is_widget_added", false) && prefs.getBoolean("is_1x1_widget_calculator", false));

        Activity screen = AppHost.launch();
        // Each poll runs the services that are pending, so the widgets are redrawn as soon as the
        // launched app has fetched the weather; the wait is bounded at 30000 ms.
        AppHost.runUntil(screen, a -> !HomeScreen.runServices().isEmpty() && HomeScreen.shows(w1, TEMP), 30000);
        assertTrue(HomeScreen.shows(w1, TEMP));
        assertTrue(HomeScreen.shows(w2, TEMP));
        assertTrue(HomeScreen.shows(w3, "-?\\d+℃"));
    }

    @Test
    public void refreshTapShowsTheSpinnerThenTheServersWeather() throws Exception {
        int w1 = HomeScreen.place(WeatherWidget.class);
        HomeScreen.runServices();
        HomeScreen.tap(w1, R.id.iv_refresh);
        View widget = HomeScreen.host().getViewFor(w1);
        // The spinner is visible at once, before any reply from the server.
        assertEquals(View.VISIBLE, widget.findViewById(R.id.test_pb).getVisibility());
        // waitFor moves the clock on for up to 5000 ms until the temperature appears.
        assertTrue(HomeScreen.waitFor(w1, TEMP, 5000));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.iv_refresh).getVisibility());
        assertEquals(View.INVISIBLE, widget.findViewById(R.id.test_pb).getVisibility());
    }

    @Test
    public void refreshTapOfflineAsksForANetworkAndRedrawsTheCache() throws Exception {
        // The cache is filled before the widget is placed, so going offline still leaves data to
        // draw.
        WeatherDataUtil.saveWeatherData(app, "54511", forecast("54511", 0));
        int w1 = HomeScreen.place(WeatherWidget.class);
        HomeScreen.runServices();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With the server stopped, the widget cannot get fresh data even if it tries.
        AppHost.stopServer();
        HomeScreen.tap(w1, R.id.iv_refresh);
        assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());
        assertTrue(HomeScreen.shows(w1, TEMP));
        assertEquals(View.INVISIBLE, HomeScreen.host().getViewFor(w1).findViewById(R.id.test_pb).getVisibility());
    }

    @Test
    public void cityTapShowsTheNextSavedCityAndWrapsAround() throws Exception {
        HomeScreen.saveCity("58367", "上海");
        WeatherDataUtil.saveWeatherData(app, "58367", forecast("58367", 0));
        int w1 = HomeScreen.place(WeatherWidget.class);
        HomeScreen.runServices();
        HomeScreen.tap(w1, R.id.btn_city);
        // The first tap moves to the second saved city, which has fresh cached data, and stores
        // its id as changed_city.
        assertTrue(HomeScreen.texts(w1).contains("上海") && HomeScreen.shows(w1, TEMP));
        assertEquals("58367", PreferenceHelper.getInstance(app).getString("changed_city"));
        HomeScreen.tap(w1, R.id.btn_city);
        // The second tap wraps back to the first city, which has no cached data.
        assertTrue(HomeScreen.texts(w1).containsAll(List.of("北京", "暂无数据")));
    }

    @Test
    public void bodyDateAndTimeTapsOpenTheAppTheCalendarAndTheAlarmClock() throws Exception {
        int w1 = HomeScreen.place(WeatherWidget.class);
        HomeScreen.runServices();
        HomeScreen.tap(w1, R.id.btn_main);
        Intent body = shadowOf(HomeScreen.app()).getNextStartedActivity();
        assertEquals(NewMainActivity.class.getName(), body.getComponent().getClassName());
        // The body tap opens the app at the widget's city and marks that the app was opened from
        // the widget.
        assertEquals("54511", body.getStringExtra("redirect_city_id"));
        assertTrue(PreferenceHelper.getInstance(app).getBoolean("resume_come_from_widget", false));
        HomeScreen.tap(w1, R.id.tv_date);
        assertTrue(shadowOf(HomeScreen.app()).getNextStartedActivity().getBooleanExtra("lunarView", false));

        HomeScreen.tap(w1, R.id.tv_time);
        // AppHost.installUnsigned is called between the time tap and starting the intent it
        // produced.
        AppHost.installUnsigned();
        Activity top = AppHost.start(shadowOf(HomeScreen.app()).getNextStartedActivity());
        // Up to 20000 ms until AlarmClockActivity is on top.
        top = AppHost.runUntil(top, a -> a instanceof AlarmClockActivity, 20000);
        assertTrue(top instanceof AlarmClockActivity);
    }

    @Test
    public void backgroundBroadcastsStartTheServiceThatRedrawsTheWidgets() throws Exception {
        int w1 = HomeScreen.place(WeatherWidget.class);
        HomeScreen.runServices();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A connectivity change starts the service with this key, and the service then fetches the
        // weather.
        assertEquals("startservice_widget_net_connected_ok", HomeScreen.runServices().get(0).getStringExtra("fromKey"));
        assertTrue(HomeScreen.waitFor(w1, TEMP, 5000));

        for (String action : new String[] {"default_city", "action_widget_refresh_local"}) {
            // Stale data is saved before each broadcast, so the redraw that follows has to show it
            // as stale.
            WeatherDataUtil.saveWeatherData(app, "54511", forecast("54511", 3));
            app.sendBroadcast(new Intent(action));
            // Both broadcasts start the service with the same changeskin key.
            assertEquals("startservice_widget_changeskin", HomeScreen.runServices().get(0).getStringExtra("fromKey"));
            assertTrue(HomeScreen.texts(w1).contains("数据过期"));
        }
    }

    @Test
    public void everySkinShowsTheCityTheTemperatureAndTheNoDataAndStaleStates() throws Exception {
        int w1 = HomeScreen.place(WeatherWidget.class);
        int w2 = HomeScreen.place(WeatherWidget2.class);
        HomeScreen.runServices();
        // Every skin is checked in three states: no data, fresh data and stale data.
        String[] skins = {"widget_tran_half_skin", "widget_tran_skin", "widget_clear_skin", "widget_lawn_date_key",
                "widget_cat_skin", "widget_black_clock_skin", "widget_grass_key", "widget_sky_key"};
        for (String skin : skins) {
            // setSkin redraws the widgets at once: the checks follow it without running any
            // service.
            WidgetHelper.getInstance(app).setSkin(skin);
            for (int w : new int[] {w1, w2}) {
                // Depending on the skin, missing data shows either 暂无数据 or "-- --".
                assertTrue(skin, HomeScreen.texts(w).contains("北京") && HomeScreen.shows(w, "暂无数据|-- --"));
            }
        }
        // Data from today: every skin shows the range and neither stale label.
        WeatherDataUtil.saveWeatherData(app, "54511", forecast("54511", 0));
        for (String skin : skins) {
            WidgetHelper.getInstance(app).setSkin(skin);
            for (int w : new int[] {w1, w2}) {
                assertTrue(skin, HomeScreen.texts(w).contains("北京") && HomeScreen.shows(w, TEMP));
                assertFalse(skin, HomeScreen.shows(w, "请刷新|数据过期"));
            }
        }
        // The first forecast day 2 days and 16+ hours old: no entry for today, over the 56 hours.
        WeatherDataUtil.saveWeatherData(app, "54511", forecast("54511", 3));
        for (String skin : skins) {
            WidgetHelper.getInstance(app).setSkin(skin);
            for (int w : new int[] {w1, w2}) {
                assertTrue(skin, HomeScreen.texts(w).containsAll(List.of("北京", "请刷新", "数据过期")));
            }
        }
        WidgetHelper.getInstance(app).setSkin(skins[0]);
        TextView stale = HomeScreen.host().getViewFor(w1).findViewById(R.id.tv_temp);
        // On the first skin, a stale temperature is drawn in this yellow.
        assertEquals(Color.rgb(255, 229, 6), stale.getCurrentTextColor());
    }

    @Test
    public void oneByOneShowsTheLiveTemperatureWithinTheDayRangeAndNothingWithoutACity() throws Exception {
        JSONObject info = JSON.parseObject(forecast("54511", 0));
        JSONObject today = info.getJSONArray("days7").getJSONObject(0);
        int high = Math.max(today.getIntValue("dayTemp"), today.getIntValue("nightTemp"));
        // The live temperature is set 10 above the day's high; with a day of 12 and a night of 3,
        // the high is 12, the live value 22, and the widget shows "12℃".
        info.getJSONObject("sk").put("sk_temp", "" + (high + 10));
        WeatherDataUtil.saveWeatherData(app, "54511", info.toJSONString());
        int w3 = HomeScreen.place(WeatherWidget3.class);
        HomeScreen.runServices();
        assertEquals(List.of("北京", high + "℃"), HomeScreen.texts(w3));

        // A live temperature that is not a number makes the widget fall back to the hourly list.
        info.getJSONObject("sk").put("sk_temp", "暂无");
        WeatherDataUtil.saveWeatherData(app, "54511", info.toJSONString());
        // Saving the data alone does not redraw the widgets, so the skin is applied again.
        WidgetHelper.getInstance(app).reapplySkin();
        JSONArray hours = info.getJSONArray("hourData");
        int now = java.time.LocalDateTime.now().getHour();
        // The hourly list is indexed by the hour of the day: at 14:xx the entry read is
        // hourData[14].
        assertEquals(hours.getJSONObject(now).getString("temp") + "℃", HomeScreen.texts(w3).get(1));

        // With the only saved city deleted, a newly placed 1x1 widget gets no view at all.
        com.zalrevio.data.MenuItemCityUtil.deleteCity(app, "54511");
        int unset = HomeScreen.place(WeatherWidget3.class);
        HomeScreen.runServices();
        assertEquals(null, HomeScreen.host().getViewFor(unset));
    }
}
