/*
 * Drives the app from its main screen against the stub server, which is started before and stopped
 * after each test. The tests tap life-index tiles and check the index detail screens, the calendar
 * web page, the nearby-city suggestions and a push. They share DetailPageTest's helpers (open,
 * tab, shows) and its static server field, which setUp fills so those helpers reach this test's
 * server. tapTile taps visible text and returns whichever activity is in front 300 ms later. Two
 * tests skip the screens: one asks the lunar lookup for fixed dates, and one builds the index
 * footer by hand from edited server JSON.
 */
package com.zalrevio.detail;

import static com.zalrevio.detail.DetailPageTest.open;
import static com.zalrevio.detail.DetailPageTest.shows;
import static com.zalrevio.detail.DetailPageTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalrevio.AppHost;
import com.zalrevio.R;
import com.zalrevio.activity.LivingIndexDetailActivity;
import com.zalrevio.activity.NewMainActivity;
import com.zalrevio.activity.SearchMainActivity;
import com.zalrevio.activity.WebViewActivity;
import com.zalrevio.bean.AreaWeatherInfo;
import com.zalrevio.callback.LifeIndexPresenter;
import com.zalrevio.callback.WeatherCommon;
import com.zalrevio.http.HttpUtil;
import com.zalrevio.tools.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

/** Life indices, the index detail, the lunar tile and calendar, nearby cities and the UV push, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class LifeIndexTest {

    @Before
    public void setUp() throws Exception {
        // DetailPageTest's helpers read this static field, so it must be set before any of them
        // runs.
        DetailPageTest.server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    /**
     * The assert fails the test when no visible view shows the text. AppHost.run returns the front
     * activity after 300 ms, so a screen the tap started comes back instead of main.
     */
    static Activity tapTile(NewMainActivity main, String level) {
        assertTrue(AppHost.tap(main, level));
        return AppHost.run(main, 300);
    }

    @Test
    public void tilesOpenIndexDetailsAndLunarTileOpensCalendar() {
        NewMainActivity main = open("54511");
        // the calendar switch ("1" from the server) shows the main menu's calendar entry
        main.findViewById(R.id.weather_add_citys).performClick();
        // The top menu is a PopupWindow, not an activity, so it is taken from the application
        // shadow as the latest popup.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(View.VISIBLE, menu.getContentView().findViewById(R.id.calender).getVisibility());
        menu.dismiss();

        tab(main, R.id.rd_today, "北京今日天气");
        String today = LocalDate.now().toString();
        // Once the today tab has loaded, the "nongli" cache holds today's ISO date, for example
        // "2025-01-28".
        assertTrue(PreferenceHelper.getInstance(main).getString("nongli").contains(today));
        // The expected lunar text comes from the same call the tile uses, so it matches whatever
        // day the test runs on.
        String lunar = WeatherCommon.getInstance().getLunarDate(main, System.currentTimeMillis());
        List<String> texts = AppHost.visibleTexts(main);
        assertTrue(texts.toString(), texts.containsAll(List.of("今日生活指数", "尾号限行：3 和 8", "天气舒适",
                "建议穿长袖牛仔裤等服装", lunar, "不带伞", "较易发", "少发", "中等")));

        Activity detail = tapTile(main, "不带伞");
        assertTrue(detail instanceof LivingIndexDetailActivity);
        // The knowledge text arrives after the screen opens, so the test waits up to 3 s for it.
        AppHost.runUntil(detail, x -> shows(x, "出门带伞看天气"), 3000);
        assertTrue(AppHost.visibleTexts(detail).containsAll(List.of("北京今天雨伞指数", "不带伞", "　降水概率较高或有阵雨时，出门请随身携带雨具。")));
        detail.finish();

        // the clothing card compares with yesterday
        assertTrue(AppHost.tap(AppHost.run(detail, 300), "天气舒适"));
        // The new clothing screen is found by waiting from main for an activity that shows its tip
        // text.
        detail = AppHost.runUntil(main, x -> shows(x, "洋葱式穿衣法"), 3000);
        assertTrue(AppHost.visibleTexts(detail).toString(), AppHost.visibleTexts(detail).containsAll(List.of(
                "北京今天穿衣指数", "　今天气温变化平稳，建议着薄外套、开衫牛仔衫裤等服装。", "昨天", "今天", "16~26℃", "16~28℃")));
        detail.finish();

        Activity calendar = tapTile((NewMainActivity) AppHost.run(detail, 300), lunar);
        assertTrue(calendar instanceof WebViewActivity);
        // The calendar page receives its address and title only as the "URL" and "Title" extras.
        assertEquals("http://tools.weather.example/m/calendar/tq.htm?version=35", calendar.getIntent().getStringExtra("URL"));
        assertEquals("日历", calendar.getIntent().getStringExtra("Title"));
    }

    @Test
    public void offlineIndexDetailRetriesAndLunarTileAsksForNetwork() {
        NewMainActivity main = tab(open("54511"), R.id.rd_today, "北京今日天气");
        // With the network reported down, the lunar tile does not open the calendar; it shows the
        // no-network toast instead.
        DetailPageTest.online(false);
        tapTile(main, WeatherCommon.getInstance().getLunarDate(main, System.currentTimeMillis()));
        assertEquals("网络未连接，请连网重试。", ShadowToast.getTextOfLatestToast());

        // "red" looks uncomfortable; offline the knowledge asks for a retry
        Activity detail = tapTile(main, "较易发");
        assertTrue(AppHost.visibleTexts(detail).containsAll(List.of("北京今天过敏指数", "网络不稳定，请点击重试")));
        // The shadow records which resource the background drawable was inflated from, so the
        // assertion compares resource ids.
        assertEquals(R.drawable.cli_inappropriate_bg, shadowOf(detail.findViewById(R.id.cli_detail_layout).getBackground()).getCreatedFromResId());
        DetailPageTest.online(true);
        // Once the network is back, tapping the retry text reloads the knowledge, and the test
        // waits up to 3 s for its heading.
        assertTrue(AppHost.tap(detail, "网络不稳定，请点击重试"));
        assertTrue(shows(AppHost.runUntil(detail, x -> shows(x, "花粉过敏防护"), 3000), "花粉过敏防护"));
    }

    @Test
    public void pageWithoutDetailDataShowsNearbyCities() {
        // the second saved city, one swipe to the left on the main page
        NewMainActivity main = open("54511", "80103");
        View pager = main.findViewById(R.id.viewpager);
        // A hand-made swipe: down at 90% of the width, ten moves 20 ms apart stepping 8% left each
        // (0.9 − 10 × 0.08 = 0.1), then up at 220 ms at 10%.
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 3f, w = pager.getWidth();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, w * (0.9f - i * 0.08f), y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
        AppHost.run(main, 500);
        tab(main, R.id.rd_today, "京都今日天气");
        // The nearby cities load after the page itself, hence the wait.
        AppHost.runUntil(main, x -> shows(x, "东京天气"), 3000);
        assertTrue(AppHost.visibleTexts(main).toString(), AppHost.visibleTexts(main).containsAll(List.of(
                "气象局没有检测到京都天气详情数据", "东京天气", "大阪天气", "横滨天气")));
        assertTrue(AppHost.tap(main, "东京天气"));
        Activity search = AppHost.runUntil(main, x -> x instanceof SearchMainActivity, 3000);
        // Tapping a nearby city opens the search screen with that city's area id and the
        // international flag set.
        assertEquals("80101", search.getIntent().getStringExtra("areaid"));
        assertTrue(search.getIntent().getBooleanExtra("isInternational", false));
    }

    @Test
    public void uvTomorrowPushOpensTomorrowsUvIndex() {
        Activity uv = DetailPageTest.push(open("54511"), "uv_tomorrow");
        assertTrue(AppHost.visibleTexts(uv).toString(), shows(uv, "北京明天紫外线指数") && shows(uv, "弱"));
    }

    @Test
    public void lunarDateOutsideTheCacheComesFromLunarCalendar() {
        // The calendar has to be fetched first so that dates outside the cache can be looked up.
        WeatherCommon.getInstance().fetchLunarCalendar(RuntimeEnvironment.getApplication());
        assertEquals("正月初一", lunarOf(LocalDate.of(2026, 2, 17)));
        assertEquals("闰二月初一", lunarOf(LocalDate.of(2023, 3, 22)));
        assertEquals("腊月廿九", lunarOf(LocalDate.of(2025, 1, 28)));
    }

    static String lunarOf(LocalDate day) {
        // Noon in the system zone keeps the instant well inside that day whatever the zone's
        // offset.
        long ms = day.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        return WeatherCommon.getInstance().getLunarDate(RuntimeEnvironment.getApplication(), ms);
    }

    @Test
    public void clothingCardReportsTheChangeAgainstYesterday() {
        // The JSON is parsed again for each case, so each case's edits start from the server's
        // original data.
        String json = HttpUtil.get("http://weather.example/api/weather/54511.json");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // today is 16~28℃
        String[][] cases = {{"16", "26", "气温变化平稳"}, {"16", "25", "最高温上升3℃"}, {"13", "25", "气温上升3℃"},
                {"20", "24", "昼夜温差变大"}, {"12", "32", "昼夜温差变小"}, {"20", "27", "最低温下降4℃"}};
        for (String[] c : cases) {
            JSONObject doc = JSON.parseObject(json);
            // fluentPut returns the object, so the put can be chained. Both of yesterday's
            // temperatures are replaced as strings.
            doc.getJSONObject("yesterday").fluentPut("nightTemp", c[0]).put("dayTemp", c[1]);
            AreaWeatherInfo info = WeatherCommon.getInstance().parseAreaWeather(doc.toJSONString(), "54511");
            View footer = LayoutInflater.from(activity).inflate(R.layout.merge_foot, null);
            // The constructor fills the footer, so no further call is needed before its text is
            // read.
            new LifeIndexPresenter(footer, info, activity, true, null);
            String detail = ((TextView) footer.findViewById(R.id.w15_live_zhishu_detail)).getText().toString();
            // "今天" is stripped before comparing. Example {"13","25"} against today 16~28: both
            // ends rose by 3, giving "气温上升3℃ (昨天13~25℃)". Example {"20","24"}: the day's range
            // grew from 4 to 12 degrees.
            assertEquals(c[2] + " (昨天" + c[0] + "~" + c[1] + "℃)", detail.replace("今天", ""));
        }
    }
}
