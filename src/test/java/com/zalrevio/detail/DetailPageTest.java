/*
 * Robolectric tests open the app on given saved cities and check the today and tomorrow pages, the
 * hourly strip, sharing, pull to refresh, offline states, warnings and push routing, on a 360 by
 * 2400 dp screen. setUp only starts the stub server, so open() clears every saved city, inserts
 * the given ones, launches the app and closes the guide. tab() switches the bottom tab and waits
 * for the page title. requests() counts fetched paths to show how many loads a pull causes, and
 * online() sets the shadowed network state.
 */
package com.zalrevio.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zalrevio.AppHost;
import com.zalrevio.R;
import com.zalrevio.activity.ClockHelpActivity;
import com.zalrevio.activity.NewMainActivity;
import com.zalrevio.activity.WaringActivity;
import com.zalrevio.bean.MenuItemCity;
import com.zalrevio.data.DomesticCityDbUtil;
import com.zalrevio.data.InternationalCityUtil;
import com.zalrevio.data.MenuItemCityUtil;
import com.zalrevio.data.WeatherDatabaseHelper;
import com.zalrevio.services.IntentHelperService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;

import stubserver.StubServer;

/** The today/tomorrow detail page, its hourly strip, share, pull and warnings, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class DetailPageTest {

    /**
     * Static so the static helpers can read it; setUp replaces it for each test.
     */
    static StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    /** Saves the cities as the user's only ones (as the app's own import does), starts the app and closes the guide. */
    static NewMainActivity open(String... ids) {
        Context c = RuntimeEnvironment.getApplication();
        WeatherDatabaseHelper.init(c);
        // Clearing the table first makes the given ids the only saved cities.
        for (MenuItemCity city : MenuItemCityUtil.getCityList(c, false)) {
            MenuItemCityUtil.deleteCity(c, city.getAreaId());
        }
        for (String id : ids) {
            // Ids starting with "8" are looked up as international cities and all others as
            // domestic ones, e.g. "54511" is domestic.
            MenuItemCityUtil.insertCity(c, id.startsWith("8") ? InternationalCityUtil.getCityById(c, id) : DomesticCityDbUtil.getCityByAreaId(c, id));
        }
        Activity a = AppHost.launch();
        // There are up to three rounds. Each waits for the guide, the detail label or the reload
        // label, and closes the guide when that is what appeared. The loop stops once the main
        // screen shows either label.
        for (int i = 0; i < 3 && !(a instanceof NewMainActivity && (shows(a, "今天详情") || shows(a, "重新加载"))); i++) {
            a = AppHost.runUntil(a, x -> x instanceof ClockHelpActivity || shows(x, "今天详情") || shows(x, "重新加载"), 15000);
            if (a instanceof ClockHelpActivity) {
                a.findViewById(R.id.clock_help_layout).performClick();
                a = AppHost.run(a, 100);
            }
        }
        // If three rounds end on another screen, the cast throws ClassCastException.
        return (NewMainActivity) a;
    }

    /** Taps a bottom tab and waits for the page's title. */
    static NewMainActivity tab(NewMainActivity main, int tab, String title) {
        main.findViewById(tab).performClick();
        AppHost.runUntil(main, x -> shows(x, title), 5000);
        return main;
    }

    static boolean shows(Activity a, String text) {
        return AppHost.visibleTexts(a).contains(text);
    }

    static long requests(String part) {
        synchronized (server.requests) {
            // The count holds the list's monitor while streaming, and matches anywhere in a
            // request, so a path followed by a query still counts.
            return server.requests.stream().filter(r -> r.contains(part)).count();
        }
    }

    static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network info when on, and no active network when off.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** A finger drag down the view from its top, as a pull to refresh. */
    static void pull(View v) {
        // The finger goes down 10 px from the top, moves 40 px per step over ten steps to 410 px,
        // and lifts at 120 ms: a 400 px drag.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 40, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 410, 0));
    }

    @Test
    public void todayAndTomorrowTabsShowTheDayWithHourlyStrip() {
        NewMainActivity main = tab(open("54511"), R.id.rd_today, "北京今日天气");
        List<String> texts = AppHost.visibleTexts(main);
        assertTrue(texts.toString(), texts.containsAll(List.of("晴转多云", "空气良\n指数:68", "高温", "气压\n1006",
                "湿度\n45%", "紫外线\n中等", "日出: 05:21\n日落: 19:12", "大风", "未来24小时天气", "今日空气质量")));
        RecyclerView hours = main.findViewById(R.id.rv_hour_data);
        assertEquals(24, hours.getAdapter().getItemCount());
        // the strip starts at the next hour; the first hour of tomorrow carries the day divider
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY), midnight = 23 - hour;
        assertEquals((hour + 1) % 24 + "点", ((TextView) hours.getChildAt(0).findViewById(R.id.detail_time)).getText().toString());
        if (midnight > 0) {
            hours.scrollToPosition(midnight);
            AppHost.run(main, 200);
            View first = hours.findViewHolderForAdapterPosition(midnight).itemView;
            assertEquals("0点", ((TextView) first.findViewById(R.id.detail_time)).getText().toString());
            assertEquals(View.VISIBLE, first.findViewById(R.id.divider).getVisibility());
            assertEquals(View.GONE, hours.findViewHolderForAdapterPosition(midnight - 1).itemView.findViewById(R.id.divider).getVisibility());
        }

        tab(main, R.id.rd_tomorrow, "北京明日天气");
        texts = AppHost.visibleTexts(main);
        assertTrue(texts.toString(), texts.containsAll(List.of("多云", "空气良\n指数:80", "湿度\n50%", "紫外线\n弱", "明天小时天气",
                "0点", "尾号限行：4 和 9")));
        // Tomorrow's page has no high-temperature label and no pressure entry.
        assertFalse(texts.contains("高温"));
        assertFalse(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("气压")));

        // share hands tomorrow's text (mode 6) to the ShareSDK stand-in
        main.findViewById(R.id.share).performClick();
        AppHost.run(main, 300);
        // Tapping the friends entry in the share panel records the share, which is read back by
        // platform name.
        assertTrue(AppHost.tap(main, "微信好友"));
        Map<String, Object> shared = OnekeyShare.lastShare(Wechat.NAME).getContent();
        String text = (String) shared.get("text");
        // The text carries both today's and tomorrow's weather and ends with the tomorrow page
        // link, which is also the shared url.
        assertTrue(text, text.contains("北京") && text.contains("晴转多云，温度16~28℃") && text.contains("多云，温度15~27℃")
                && text.endsWith("http://wap.weather.example/tomorrow-54511.htm?f=share"));
        assertEquals("http://wap.weather.example/tomorrow-54511.htm?f=share", shared.get("url"));

        // the AQI label opens the AQI tab, and Back returns to tomorrow
        main.findViewById(R.id.pager_air_aqi_layout).performClick();
        AppHost.run(main, 300);
        assertFalse(shows(main, "北京明日天气"));
        main.onBackPressed();
        assertTrue(shows(AppHost.run(main, 300), "北京明日天气"));
    }

    @Test
    public void pullReloadsEveryTimeOfflineToastsAndWarningOpens() {
        NewMainActivity main = tab(open("54511"), R.id.rd_today, "北京今日天气");
        // Waits for the first load to end so the baseline count is stable.
        AppHost.runUntil(main, x -> !main.isRefreshing("54511"), 5000);
        long before = requests("/api/weather/54511.json");
        for (int i = 1; i <= 2; i++) {
            // a pull while the city is still loading only waits for that load
            AppHost.runUntil(main, x -> !main.isRefreshing("54511"), 5000);
            pull(main.findViewById(R.id.refreshLayout));
            long expected = before + i;
            // Each pull adds exactly one weather request: with a baseline of 1, the counts are 2
            // and then 3.
            AppHost.runUntil(main, x -> requests("/api/weather/54511.json") == expected, 5000);
            assertEquals(expected, requests("/api/weather/54511.json"));
        }
        online(false);
        AppHost.runUntil(main, x -> !main.isRefreshing("54511"), 5000);
        pull(main.findViewById(R.id.refreshLayout));
        AppHost.run(main, 300);
        assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());
        // Offline, the pull toasts and fetches nothing, so the count stays two above the baseline.
        assertEquals(before + 2, requests("/api/weather/54511.json"));

        // a warning label opens the warning screen
        main.findViewById(R.id.waring_text).performClick();
        Activity warn = AppHost.runUntil(main, x -> x instanceof WaringActivity, 3000);
        List<String> texts = AppHost.visibleTexts(warn);
        // the badge follows the title's colour word, blue ("一般") without one; only the last guide starts open
        assertTrue(texts.toString(), texts.containsAll(List.of("北京预警", "北京市气象台发布高温黄色预警", "[较严重]",
                "　预计今天白天最高气温将达35℃以上，请注意防暑降温。", "北京市气象台发布大风预警", "[一般]", "1.关好门窗；2.远离广告牌等高空设施。")));
        assertFalse(texts.contains("1.减少户外活动；2.注意防暑降温。"));
        // Tapping "防御指南" opens the collapsed guide.
        assertTrue(AppHost.tap(warn, "防御指南"));
        assertTrue(shows(AppHost.run(warn, 100), "1.减少户外活动；2.注意防暑降温。"));
    }

    @Test
    public void withoutDataShareToastsAndRetryLoads() {
        online(false);
        NewMainActivity main = tab(open("58367"), R.id.rd_today, "上海今日天气");
        // Started offline, the page shows the no-network message in place of data.
        assertTrue(AppHost.visibleTexts(main).toString(), shows(main, "网络未连接，请连网重试"));
        main.findViewById(R.id.share).performClick();
        // Share needs loaded data, so here it only toasts.
        assertEquals("请刷新后再分享", ShadowToast.getTextOfLatestToast());
        online(true);
        main.findViewById(R.id.have_no_net_retry).performClick();
        // After going back online, retry loads the hourly section.
        assertTrue(shows(AppHost.runUntil(main, x -> shows(x, "未来24小时天气"), 5000), "未来24小时天气"));
    }

    /** The notification of a push (of the default city) opens IntentHelperService, which opens the app. */
    static Activity push(NewMainActivity main, String type) {
        // isPush and redirect_city_id are set as a tapped notification sets them, and 54511 is the
        // default city here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntentHelperService.class)
                .putExtra("push_type", type).putExtra("isPush", true).putExtra("redirect_city_id", "54511");
        // The service runs with flags 0 and start id 1. The screen it opens is found by waiting
        // for an activity that is neither main nor another main screen.
        Robolectric.buildService(IntentHelperService.class, intent).create().startCommand(0, 1);
        return AppHost.runUntil(main, x -> x != main && !(x instanceof NewMainActivity), 3000);
    }

    @Test
    public void alertPushOpensWarningScreen() {
        // The "alert" type routes to the warning screen for 北京.
        Activity warn = push(open("54511"), "alert");
        assertTrue(warn instanceof WaringActivity);
        assertTrue(shows(warn, "北京市气象台发布高温黄色预警"));
    }
}
