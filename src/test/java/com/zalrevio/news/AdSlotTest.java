/*
 * Checks the feed's own ad slots end to end through the main activity. It covers the home slot
 * showing its ads and reporting an impression, a download ad fetching its package and reporting
 * each stage, and the today page's slot filling while the closed tomorrow slot asks for nothing.
 * setUp stores the stub server in NewsFeedTest.server, because the shared requested helper reads
 * that field. runServices stands in for the system's handling of started services, and homeSlot
 * and scrollDown move the lists until the slots are laid out.
 */
package com.zalrevio.news;

import static com.zalrevio.news.NewsFeedTest.list;
import static com.zalrevio.news.NewsFeedTest.requested;
import static com.zalrevio.share.ShareTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.zalrevio.AppHost;
import com.zalrevio.R;
import com.zalrevio.activity.NewMainActivity;
import com.zalrevio.advertise.news.NewsFlowAdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The app's own ad slots on the main and detail pages fill, report, download; a closed one stays empty. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdSlotTest {

    /**
     * One controller per service class name, kept across runServices calls so that a repeated
     * start reaches the same instance.
     */
    private final Map<String, ServiceController<?>> services = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        NewsFeedTest.server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        // Clears the animations this library still has running, so they do not carry into the next
        // test.
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
        AppHost.stopServer();
    }

    /** As the system does: each started service gets its start command, on one instance per class that lives until it stops itself. */
    void runServices() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // Drains every service start queued since the last call, in order.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            String name = next.getComponent().getClassName();
            ServiceController<?> running = services.get(name);
            // An instance that stopped itself is destroyed, so the next start creates a fresh one.
            if (running != null && shadowOf(running.get()).isStoppedBySelf()) {
                running.destroy();
                running = null;
            }
            if (running == null) {
                @SuppressWarnings("unchecked")
                Class<? extends android.app.Service> type = (Class<? extends android.app.Service>) Class.forName(name);
                running = Robolectric.buildService(type, next).create();
                services.put(name, running);
            }
            // Each intent is delivered as one start command with flags 0 and start id 1.
            running.withIntent(next).startCommand(0, 1);
        }
    }

    /** Scrolls the main list until the home ad slot's row is at the top and waits for its two ads. */
    static NewsFlowAdView homeSlot(NewMainActivity main) {
        NewsFlowAdView slot = main.getNativeAdView();
        AppHost.runUntil(main, a -> {
            ListView list = list(main);
            // On every poll, selects each AdInfo row that is not yet the first visible one. This
            // keeps the slot's row at the top while the list is still loading.
            for (int i = 0; i < list.getCount(); i++) {
                if (list.getAdapter().getItem(i) instanceof com.zalrevio.bean.AdInfo && list.getFirstVisiblePosition() != i) {
                    list.setSelection(i);
                }
            }
            // Done only when the slot is on screen and one of its ad texts is visible, which means
            // its ads have arrived.
            return slot.isShown() && AppHost.visibleTexts(main).contains("天气助手极速版");
        }, 15000);
        return slot;
    }

    /** Scrolls the shown detail page's list to its end; true. */
    static boolean scrollDown(Activity main) {
        // Always returns true, so it can sit inside runUntil predicates joined with &&. Written as
        // !scrollDown, it makes a predicate that never holds and keeps scrolling for the whole
        // wait.
        List<View> lists = new java.util.ArrayList<>();
        collect(main.getWindow().getDecorView(), lists);
        // Every collected view is cast to ListView, so a shown view with the merge_listview id
        // must be a ListView.
        for (View v : lists) {
            ((ListView) v).setSelection(((ListView) v).getCount() - 1);
        }
        return true;
    }

    private static void collect(View v, List<View> out) {
        // Only shown lists count, so the list of a hidden page is left alone.
        if (v.getId() == R.id.merge_listview && v.isShown()) {
            out.add(v);
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            collect(((android.view.ViewGroup) v).getChildAt(i), out);
        }
    }

    @Test
    public void homeSlotShowsTwoAdsAndReportsTheirImpression() {
        NewMainActivity main = open("54511");
        homeSlot(main);
        List<String> texts = AppHost.visibleTexts(main);
        assertTrue(texts.toString(), texts.containsAll(List.of("精选推荐", "天气助手极速版", "讯飞 广告")));
        // The impression report goes out after the slot is shown, so it is waited for separately.
        AppHost.runUntil(main, a -> requested("report.php?e=impr&s=news"), 15000);
        assertTrue(requested("report.php?e=impr&s=news"));
    }

    @Test
    public void aDownloadAdIsFetchedAndItsInstallReported() throws Exception {
        NewMainActivity main = open("54511");
        homeSlot(main).findViewById(R.id.ad_right_layout).performClick();
        // on mobile data (the phone's network here) the download asks first
        assertTrue(AppHost.tap(main, "继续"));
        AppHost.runUntil(main, a -> requested("report.php?e=click&s=news"), 5000);
        // The click queued the download service, which has to be run by hand here.
        runServices();
        // the download service stops itself once the package is handed to the installer
        AppHost.runUntil(main, a -> services.values().stream().allMatch(c -> shadowOf(c.get()).isStoppedBySelf()), 10000);
        assertTrue(requested("weatherad.apk") && requested("report.php?e=downstart") && requested("report.php?e=downsucc")
                && requested("report.php?e=installstart"));
        // Install success is not reported until the package has actually been added.
        assertFalse(requested("report.php?e=installsucc"));
        // the system's broadcast once the installer has added the package, to the receivers the manifest declares for it
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.weatherad"));
        // Delivered straight to each receiver that matches the intent. Any service those receivers
        // start is then run by runServices.
        for (android.content.BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(added)) {
            receiver.onReceive(RuntimeEnvironment.getApplication(), added);
        }
        runServices();
        AppHost.runUntil(main, a -> requested("report.php?e=installsucc"), 5000);
        assertTrue(requested("report.php?e=installsucc"));
    }

    @Test
    public void todaySlotFillsWhenScrolledWhileTheClosedTomorrowSlotStaysEmpty() {
        NewMainActivity main = open("54511");
        // The ad configuration must arrive before the tabs are switched, because it decides which
        // slots are open.
        AppHost.runUntil(main, a -> requested("getAdConfig.php"), 10000);
        main.findViewById(R.id.rd_today).performClick();
        AppHost.runUntil(main, a -> AppHost.visibleTexts(main).contains("北京今日天气"), 10000);
        AppHost.runUntil(main, a -> scrollDown(main) && AppHost.visibleTexts(main).contains("今日推荐"), 10000);
        assertTrue(AppHost.visibleTexts(main).containsAll(List.of("今日推荐", "讯飞 广告")));
        main.findViewById(R.id.rd_tomorrow).performClick();
        AppHost.runUntil(main, a -> AppHost.visibleTexts(main).contains("北京明日天气"), 10000);
        // Keeps scrolling the tomorrow page for 2 s, giving its slot every chance to make a
        // request.
        AppHost.runUntil(main, a -> !scrollDown(main), 2000);
        synchronized (NewsFeedTest.server.requests) {
            // No request names the tomorrow scene, because that position is closed.
            assertEquals(0, NewsFeedTest.server.requests.stream().filter(r -> r.contains("scene=news_tomorrow")).count());
        }
    }
}
