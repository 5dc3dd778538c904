/*
 * Checks the news feed under the forecast, from a real start of the main activity against the stub
 * server. It covers the first page, the second page on pulling up, and a picture article opening
 * its detail page with an ad under it. It also checks that on the next start a feed ad row appears
 * and opens its landing page. feed, row and pullUp read and move the pull-to-refresh list, and row
 * and pullUp run the looper briefly so the list lays out before it is read or touched.
 */
package com.zalrevio.news;

import static com.zalrevio.share.ShareTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrevio.AppHost;
import com.zalrevio.R;
import com.zalrevio.activity.NewMainActivity;
import com.zalrevio.activity.WebViewActivity;
import com.zalrevio.activity.XinxiliuDetailActivity;
import com.zalrevio.bean.InformationFlowDetail;
import com.zalrevio.pulltorefresh.library.PullToRefreshListView;
import com.zalrevio.share.ShareTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The news feed under the forecast, an article, and the ads merged into the feed, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsFeedTest {

    /**
     * Static because requested is static. AdSlotTest and SplashAdTest also set it from their own
     * setUp.
     */
    static StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
        AppHost.stopServer();
    }

    static ListView list(Activity main) {
        // The ListView inside the pull-to-refresh wrapper, which holds the adapter and the row
        // views.
        return ((PullToRefreshListView) ShareTest.shown(main, R.id.refreshListView)).getRefreshableView();
    }

    /** The feed's rows as "title / source", in list order. */
    static List<String> feed(Activity main) {
        List<String> rows = new ArrayList<>();
        // Returns an empty list until the wrapper is shown and its list has an adapter, so it can
        // be polled from the first frame.
        ListView list = ShareTest.shown(main, R.id.refreshListView) == null ? null : list(main);
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Only InformationFlowDetail items count, which includes ad rows merged into the feed;
            // other adapter item types are skipped.
            if (list.getAdapter().getItem(i) instanceof InformationFlowDetail) {
                InformationFlowDetail d = (InformationFlowDetail) list.getAdapter().getItem(i);
                rows.add(d.getNewsTitle() + " / " + d.getAuthorName());
            }
        }
        return rows;
    }

    static boolean requested(String part) {
        synchronized (server.requests) {
            // A substring test over every URL the server has recorded. It runs under the list's
            // lock, because the server adds to the list while the app runs.
            return server.requests.stream().anyMatch(r -> r.contains(part));
        }
    }

    /** Scrolls to the end of the list and drags it up, as a finger pulls for more. */
    static void pullUp(Activity main) {
        ListView list = list(main);
        // Starts from the last row. The 300 ms of looper time lets the list lay out before the
        // touch.
        list.setSelection(list.getCount() - 1);
        AppHost.run(main, 300);
        View pull = ShareTest.shown(main, R.id.refreshListView);
        long t = SystemClock.uptimeMillis();
        // The finger goes down 20 px above the bottom edge, moves up 40 px every 10 ms for ten
        // steps, and lifts 400 px higher at 120 ms.
        float x = pull.getWidth() / 2f, y = pull.getHeight() - 20;
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 400, 0));
    }

    /** The shown row view holding the text, scrolled into view first. */
    static View row(Activity main, String title) {
        ListView list = list(main);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof InformationFlowDetail && title.equals(((InformationFlowDetail) item).getNewsTitle())) {
                // Selecting the row and running the looper for 300 ms brings it on screen. Its
                // child index is then its adapter position minus the first visible position.
                list.setSelection(i);
                AppHost.run(main, 300);
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        // A missing title fails the test at once instead of returning null.
        throw new AssertionError(title + " not in the feed");
    }

    @Test
    public void feedShowsPageOneThenPullUpAddsPageTwo() {
        NewMainActivity main = open("54511");
        AppHost.runUntil(main, a -> feed(main).size() == 5, 30000);
        assertEquals("入夏以来最强降雨过程将至 多地需防范次生灾害 / 中国天气", feed(main).get(0));
        // The first page is asked for with page=1 and the version. The second page's request also
        // carries addtime.
        assertTrue(requested("getContentNews?version=5.2&page=1"));
        pullUp(main);
        AppHost.runUntil(main, a -> feed(main).size() == 10, 30000);
        assertTrue(requested("getContentNews?version=5.2&page=2&addtime="));
        View three = row(main, "一图看懂本周冷空气路径");
        // The three-picture row shows its source in the message text, and its third picture is
        // visible.
        assertEquals("气象频道", ((TextView) three.findViewById(R.id.three_picture_msg)).getText().toString());
        assertTrue(three.findViewById(R.id.three_picture_icon_3).isShown());
    }

    @Test
    public void aOnePictureArticleOpensWithTheDetailAdUnderIt() {
        NewMainActivity main = open("54511");
        // Also waits for the ad configuration, so the detail page's ad can be placed.
        AppHost.runUntil(main, a -> feed(main).size() == 5 && requested("getAdConfig.php"), 30000);
        View article = row(main, "高温天气持续 专家提醒注意防暑");
        article.performClick();
        Activity detail = AppHost.runUntil(main, a -> a instanceof XinxiliuDetailActivity, 5000);
        detail = AppHost.runUntil(detail, a -> AppHost.visibleTexts(a).contains("阅读推荐"), 10000);
        assertTrue(AppHost.visibleTexts(detail).toString(), AppHost.visibleTexts(detail).containsAll(List.of("今日热点", "阅读推荐")));
        assertEquals("http://m.weather.example/news/1002.html", shadowOf((WebView) detail.findViewById(R.id.web_view)).getLastLoadedUrl());
        // Once the article has been opened, its title in the feed takes the selected colour.
        assertEquals(main.getResources().getColor(R.color.infomationflow_item_selected),
                ((TextView) row(main, "高温天气持续 专家提醒注意防暑").findViewById(R.id.a_picture_title)).getCurrentTextColor());
    }

    @Test
    public void onTheNextStartAdsSitInTheFeedAndOpenTheirPage() {
        NewMainActivity main = open("54511");
        AppHost.runUntil(main, a -> feed(main).size() == 5, 30000);
        pullUp(main);
        AppHost.runUntil(main, a -> feed(main).size() == 10 && requested("getAdConfig.php"), 30000);
        main.finish();
        // Simulates starting the app again in a new process.
        ShareTest.newProcess();
        NewMainActivity again = (NewMainActivity) AppHost.runUntil(AppHost.launch(), a -> a instanceof NewMainActivity, 15000);
        // Eleven rows: the feed now holds one ad row, at index 8, the first position
        // mergeAdsIntoList uses.
        AppHost.runUntil(again, a -> feed(again).size() == 11, 30000);
        assertEquals("出行好物推荐 / 广告", feed(again).get(8));
        row(again, "出行好物推荐").performClick();
        Activity landing = AppHost.runUntil(again, a -> a instanceof WebViewActivity, 5000);
        assertEquals("http://m.weather.example/ad/landing.html", landing.getIntent().getStringExtra("URL"));
        // A tap on an ad row reports a click for the news-list position.
        AppHost.runUntil(landing, a -> requested("report.php?e=click&s=position_news_list"), 5000);
        assertTrue(requested("report.php?e=click&s=position_news_list"));
    }
}
