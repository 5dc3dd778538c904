/*
 * Robolectric tests drive the app's air-quality screens against a stub HTTP server, which is
 * started before each test and stopped after it. They check what the AQI tab and the ranking
 * activity show for cities with and without their own AQI, when offline, and when the server
 * fails. Each test opens the main activity through AqiTest helpers and taps into the AQI tab. Then
 * openRanking moves to AqiRankActivity, and rows reads the visible list. Counting requests on the
 * stub server tells whether a list came from the network or from the copy the app keeps in
 * preferences.
 */
package com.zalrevio.aqi;

import static com.zalrevio.aqi.AqiTest.openMain;
import static com.zalrevio.aqi.AqiTest.shows;
import static com.zalrevio.aqi.AqiTest.tapAndWait;
import static com.zalrevio.aqi.AqiTest.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrevio.AppHost;
import com.zalrevio.R;
import com.zalrevio.activity.AqiRankActivity;
import com.zalrevio.activity.NewMainActivity;
import com.zalrevio.tools.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stubserver.StubServer;

/** Cities without AQI and the national ranking. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AqiRankTest {

    /**
     * Reassigned when a test restarts the server, so requests counts only the server that is
     * running now.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        AppHost.freshProcess();
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    /**
     * Counts recorded requests whose text ends with the given path, so a request carrying anything
     * after the path, such as a query, is not counted.
     */
    private long requests(String path) {
        return server.requests.stream().filter(r -> r.endsWith(path)).count();
    }

    /**
     * Passing null makes the shadowed getActiveNetworkInfo return null, which the tests use as
     * offline; passing the saved NetworkInfo restores it.
     */
    private static void setOnline(NetworkInfo network) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
    }

    /** Rows of the list as "city:hint shown". */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Only children the ListView has laid out are read, so rows reflects what is drawn.
        // Children without tv_city_name are skipped, and a shown default-city hint adds "*", as in
        // "北京*".
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.tv_city_name) != null) {
                rows.add(((TextView) row.findViewById(R.id.tv_city_name)).getText() + (row.findViewById(R.id.default_city_hint).isShown() ? "*" : ""));
            }
        }
        return rows;
    }

    private static AqiRankActivity openRanking(Activity from, int tapId) {
        waitShown(from, tapId);
        from.findViewById(tapId).performClick();
        // Waits up to 10 s for either outcome: more than one child in the list, or the no-network
        // panel shown, so success and failure paths both return here.
        Activity rank = AppHost.runUntil(from, a -> a instanceof AqiRankActivity && (((ListView) a.findViewById(R.id.rank_list)).getChildCount() > 1
                || a.findViewById(R.id.have_no_net_msg).isShown()), 10000);
        return (AqiRankActivity) rank;
    }

    @Test
    public void citiesWithoutAqiListTheirProvinceOrTheNationalRanking() {
        NewMainActivity main = openMain(true, "60862", "80101");
        tapAndWait(main, R.id.rd_aqi, R.id.lst_aqi);
        // Exactly two rows are expected: the nearby cities listed in place of the city's own AQI.
        AppHost.runUntil(main, a -> ((ListView) a.findViewById(R.id.lst_aqi)).getChildCount() == 2, 5000);
        assertTrue(AppHost.visibleTexts(main).toString(), shows(main, "濂溪空气质量", "濂溪周边城市空气质量", "环保局没有检测到濂溪空气质量，您可以参考下周边城市空气质量。"));
        assertEquals(List.of("庐山", "九江"), rows(main.findViewById(R.id.lst_aqi)));
        // Goes back and turns the pager to its second page, the second city passed to openMain,
        // whose tab shows the national ranking instead.
        main.onBackPressed();
        AppHost.run(main, 300);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        AppHost.run(main, 1000);
        tapAndWait(main, R.id.rd_aqi, R.id.lst_aqi_international);
        AppHost.runUntil(main, a -> ((ListView) a.findViewById(R.id.lst_aqi_international)).getChildCount() == 5, 5000);
        assertTrue(AppHost.visibleTexts(main).toString(), shows(main, "东京空气质量", "中国空气质量排行榜"));
        assertEquals(List.of("九江", "北京", "上海", "广州", "庐山"), rows(main.findViewById(R.id.lst_aqi_international)));
        // Only one fetch of the all-cities file has happened before the ranking is opened.
        assertEquals(1, requests("/allaqi.json"));
        AqiRankActivity rank = openRanking(main, R.id.tv_toAqiRank_international);
        // Opened from the international tab, the share pager stays invisible.
        assertEquals(View.INVISIBLE, rank.findViewById(R.id.pager_share).getVisibility());
        assertEquals(List.of("九江", "北京", "上海", "广州", "庐山"), rows(rank.findViewById(R.id.rank_list)));
    }

    @Test
    public void offlineShowsThePanelAndTheRetryToastsUntilOnline() {
        Context context = RuntimeEnvironment.getApplication();
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        setOnline(null);
        NewMainActivity main = openMain(false, "60604");
        tapAndWait(main, R.id.rd_aqi, R.id.no_net_lat);
        View retry = main.findViewById(R.id.no_net_lat).findViewById(R.id.have_no_net_retry);
        AppHost.run(main, 600); // taps within 500 ms of the page's creation show nothing
        retry.performClick();
        // With no active network, the retry tap only toasts and the panel stays.
        assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());
        setOnline(network);
        retry.performClick();
        waitShown(main, R.id.layout_no_aqi);
        AppHost.run(main, 500);
        assertTrue(AppHost.visibleTexts(main).toString(), shows(main, "枞阳空气质量", "环保局没有检测到枞阳空气质量。"));
        // Either the list is hidden or it has no rows; both mean no AQI entries are listed.
        assertFalse(main.findViewById(R.id.lst_aqi).isShown() && ((ListView) main.findViewById(R.id.lst_aqi)).getChildCount() > 0);
    }

    @Test
    public void rankingHighlightsTheCityTogglesAndKeepsItsListForHalfAnHour() {
        // The update time is shown to the minute, so a time taken before and one taken after are
        // both accepted in case the minute rolls over during the test.
        SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm 更新");
        String fetched = minute.format(new Date());
        NewMainActivity main = openMain(true, "54511");
        tapAndWait(main, R.id.rd_aqi, R.id.layout_has_aqi);
        assertTrue(shows(main, "参照最近监测点:北京监测站(3公里内)", "全国5个城市空气质量排名"));
        AqiRankActivity rank = openRanking(main, R.id.city_rank);
        assertEquals(List.of("九江", "北京*", "上海", "广州", "庐山"), rows(rank.findViewById(R.id.rank_list)));
        assertTrue(shows(rank, "空气质量最差的城市") && (shows(rank, fetched) || shows(rank, minute.format(new Date()))));
        // Toggling reverses the order from worst-first to best-first and stores the choice as
        // aqi_rank_method = true.
        rank.findViewById(R.id.aqi_rank_change_btn).performClick();
        AppHost.run(rank, 300);
        assertEquals(List.of("庐山", "广州", "上海", "北京*", "九江"), rows(rank.findViewById(R.id.rank_list)));
        assertTrue(shows(rank, "空气质量最好的城市"));
        assertTrue(PreferenceHelper.getInstance(rank).getBoolean("aqi_rank_method", false));
        rank.findViewById(R.id.back).performClick();
        AppHost.runUntil(rank, a -> a == main, 3000);
        rank = openRanking(main, R.id.city_rank);
        assertEquals(List.of("庐山", "广州", "上海", "北京*", "九江"), rows(rank.findViewById(R.id.rank_list)));
        // Reopening after the toggle keeps the reversed order and still makes just one request,
        // because the stored list is reused.
        assertEquals(1, requests("/aqi/rank.json"));
        // A list cached before the city's AQI changed is fetched again.
        PreferenceHelper prefs = PreferenceHelper.getInstance(rank);
        // Swapping "68" for "99" in the stored JSON makes the cached list disagree with the city's
        // current value, so the next open must fetch again: a second request, and the fresh list
        // shows 68.
        prefs.putString2("aqi_rank_json", prefs.getString("aqi_rank_json", "").replace("\"68\"", "\"99\""));
        rank.findViewById(R.id.back).performClick();
        AppHost.runUntil(rank, a -> a == main, 3000);
        rank = openRanking(main, R.id.city_rank);
        assertEquals(2, requests("/aqi/rank.json"));
        assertTrue(shows(rank, "68"));
    }

    @Test
    public void rankingFailuresShowAPanelWithRetry() throws Exception {
        NewMainActivity main = openMain(true, "54511");
        tapAndWait(main, R.id.rd_aqi, R.id.layout_has_aqi);
        // With the server stopped but the network up, the ranking shows the unstable-network
        // message, which differs from the offline message checked below.
        AppHost.stopServer();
        AqiRankActivity rank = openRanking(main, R.id.city_rank);
        assertTrue(shows(rank, "网络不稳定，请稍后再试"));
        rank.findViewById(R.id.back).performClick();
        AppHost.runUntil(rank, a -> a == main, 3000);
        Context context = RuntimeEnvironment.getApplication();
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        setOnline(null);
        rank = openRanking(main, R.id.city_rank);
        assertTrue(shows(rank, "网络未连接，请连网重试"));
        setOnline(network);
        // The server is restarted and the field updated before retry, so the retry loads the list.
        server = AppHost.startServer();
        rank.findViewById(R.id.have_no_net_retry).performClick();
        AppHost.runUntil(rank, a -> ((ListView) a.findViewById(R.id.rank_list)).getChildCount() > 1, 5000);
        // This test never toggles the order, so the list is worst-first with the city marked.
        assertEquals(List.of("九江", "北京*", "上海", "广州", "庐山"), rows(rank.findViewById(R.id.rank_list)));
    }
}
