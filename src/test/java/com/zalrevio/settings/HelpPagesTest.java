/*
 * Drives the app under Robolectric from a fresh launcher start, against a stub HTTP server that
 * logs each request as "METHOD url" in server.requests. Each test gets a started server and a
 * fresh process in setUp, and the server is stopped in tearDown. Network loss is simulated by
 * setting the shadow ConnectivityManager's active NetworkInfo to null, and restored by putting
 * back the one captured at setup. Helpers reach the help page and read its group titles and loaded
 * step images. The tests cover FAQ caching, the auto-start steps, the about link, the first-run
 * guide, and the web page's title, error, retry, download and close behaviour.
 */
package com.zalrevio.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zalrevio.AppHost;
import com.zalrevio.R;
import com.zalrevio.activity.AboutUsActivity;
import com.zalrevio.activity.AutoStartActivity;
import com.zalrevio.activity.NewMainActivity;
import com.zalrevio.activity.UserHelperActivity;
import com.zalrevio.activity.WebViewActivity;
import com.zalrevio.tools.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

/** Help, auto-start steps, web pages and the first-run guide, from the launcher start against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class HelpPagesTest {

    /**
     * The exact log entry for the FAQ fetch; counting it shows whether a later visit went to the
     * network or to the cache.
     */
    private static final String FAQ = "GET http://weather.example/api/getfqa.php";
    private StubServer server;
    /**
     * Kept so a test that drops the network can restore the same connection later.
     */
    private NetworkInfo online;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        AppHost.freshProcess();
        // Read after freshProcess, so it is the connected state a freshly started app sees.
        online = cm().getActiveNetworkInfo();
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    /**
     * Looked up on every call from the Robolectric application, so shadowOf on the result changes
     * the network state the app reads.
     */
    private static ConnectivityManager cm() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** The help page opened from the settings row, once it shows group 0's security-app grid. */
    private static Activity help(Activity main) {
        // The run gives the tab more than the 0.5 s in which the page ignores a second tap, so the
        // click below is not swallowed.
        AppHost.run(main, 600);
        main.findViewById(R.id.product_help_layout).performClick();
        // The first security-app entry appears only once group 0 is filled and expanded, so
        // waiting on it means the list is ready and not just that the activity opened.
        return AppHost.runUntil(main, x -> x instanceof UserHelperActivity && AppHost.visibleTexts(x).contains("360手机卫士"), 10000);
    }

    /**
     * Joins every group title with a trailing '|', so three groups give "a|b|c|" and a missing
     * adapter gives "".
     */
    private static String groups(Activity help) {
        ExpandableListAdapter a = ((ExpandableListView) help.findViewById(R.id.list)).getExpandableListAdapter();
        StringBuilder s = new StringBuilder();
        for (int i = 0; a != null && i < a.getGroupCount(); i++) {
            s.append(a.getGroup(i)).append('|');
        }
        return s.toString();
    }

    @Test
    public void faqLoadsOnlineThenFromTheCacheOffline() {
        Activity main = SettingsPagesTest.settingsTab();
        Activity help = help(main);
        assertEquals("关于小组件|关于天气|关于语音播报|", groups(help));
        assertTrue(AppHost.visibleTexts(help).toString(), AppHost.visibleTexts(help).contains("关于小组件"));
        help.findViewById(R.id.btn_back).performClick();
        main = AppHost.run(help, 300);
        // With no network, the second visit can only get the same groups from the cache; the
        // frequency check below confirms that the FAQ was requested exactly once.
        shadowOf(cm()).setActiveNetworkInfo(null);
        help = help(main);
        assertEquals("关于小组件|关于天气|关于语音播报|", groups(help));
        assertEquals(1, Collections.frequency(server.requests, FAQ));
    }

    @Test
    public void autoStartShowsStepsWithImagesAndOfflineBanner() {
        Activity help = help(SettingsPagesTest.settingsTab());
        assertTrue(AppHost.tap(help, "360手机卫士"));
        // Waits until three images are both visible and hold a drawable, which means the downloads
        // have finished.
        Activity steps = AppHost.runUntil(help, x -> x instanceof AutoStartActivity && shownImages(x) == 3, 10000);
        assertEquals(3, shownImages(steps));
        assertTrue(AppHost.visibleTexts(steps).containsAll(List.of("使用帮助-360手机卫士", "打开手机管家", "找到“天气”，允许自启动")));
        assertTrue(server.requests.contains("GET http://app.weather.example/daohang/help_center/add_white_list/safe_app/360_Security_guards/3.jpg"));
        steps.findViewById(R.id.back).performClick();
        // Back returns to the help page, and the 600 ms also clears the tap guard before the next
        // tap.
        help = AppHost.run(steps, 600);
        // offline, images not cached: a banner below the steps
        shadowOf(cm()).setActiveNetworkInfo(null);
        assertTrue(AppHost.tap(help, "腾讯手机管家"));
        // Waits on the banner text rather than on the activity type, because the banner appears
        // only after the image loads fail.
        steps = AppHost.runUntil(help, x -> AppHost.visibleTexts(x).contains("网络未连接，请连网重试"), 5000);
        assertTrue(AppHost.visibleTexts(steps).toString(), AppHost.visibleTexts(steps).containsAll(List.of("使用帮助-腾讯手机管家", "网络未连接，请连网重试")));
    }

    /**
     * Counts only direct children of the step container that are ImageViews, are shown and have a
     * drawable, so empty placeholders are not counted.
     */
    private static int shownImages(Activity steps) {
        ViewGroup list = steps.findViewById(R.id.main);
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            // The cast is guarded by the instanceof check, which && evaluates first.
            n += v instanceof android.widget.ImageView && v.isShown() && ((android.widget.ImageView) v).getDrawable() != null ? 1 : 0;
        }
        return n;
    }

    @Test
    public void aboutLinkOpensItsWebPage() {
        Activity main = SettingsPagesTest.settingsTab();
        main.findViewById(R.id.product_about_layout).performClick();
        Activity about = AppHost.runUntil(main, x -> x instanceof AboutUsActivity, 3000);
        about.findViewById(R.id.about_us_guan_wang).performClick();
        Activity web = AppHost.runUntil(about, x -> x instanceof WebViewActivity, 3000);
        // The web page opens the site address taken from the about row, with the row's title
        // passed along.
        assertEquals("http://weather.example/app", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals("天气王官网", ((TextView) web.findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void guideShowsOnlyOnTheFirstStart() throws Exception {
        // settingsTab closes the guide the first start shows
        Activity main = SettingsPagesTest.settingsTab();
        assertFalse(PreferenceHelper.getInstance(main).getBoolean("today_tomorrow_navigation", true));
        main.finish();
        AppHost.run(main, 300);
        AppHost.freshProcess();
        Activity again = AppHost.runUntil(AppHost.launch(), x -> x instanceof NewMainActivity, 40000);
        again = AppHost.run(again, 2000);
        // Being a NewMainActivity after a further 2 s means no guide opened on top of it on this
        // second start.
        assertTrue(String.valueOf(again), again instanceof NewMainActivity);
    }

    @Test
    public void webPageRules() {
        String url = "http://m.weather.example/";
        // Only a URL extra is passed and no title extra, so the title must come from the page.
        Activity web = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("URL", url));
        WebView view = web.findViewById(R.id.web_view);
        ShadowWebView page = shadowOf(view);
        // no title extra: the page's own title
        page.getWebChromeClient().onReceivedTitle(view, "手机版");
        assertEquals("手机版", ((TextView) web.findViewById(R.id.title_text)).getText().toString());
        // offline, a link shows the error layout; its retry reloads the page once online
        page.getWebViewClient().onPageStarted(view, url + "b", null);
        shadowOf(cm()).setActiveNetworkInfo(null);
        // True means the client handled c itself and the WebView did not load it.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(view, url + "c"));
        assertTrue(AppHost.visibleTexts(web).contains("网络未连接，请连网重试。"));
        AppHost.run(web, 600);
        web.findViewById(R.id.page_error_retry).performClick();
        // While still offline, retry only shows a toast and keeps the error layout.
        assertTrue(ShadowToast.showedToast("请连接网络"));
        shadowOf(cm()).setActiveNetworkInfo(online);
        web.findViewById(R.id.page_error_retry).performClick();
        // Once back online, retry reloads b, the last started page, and not the link c that
        // failed.
        assertEquals(url + "b", page.getLastLoadedUrl());
        assertFalse(web.findViewById(R.id.page_error_layout).isShown());
        // an .apk link is downloaded
        page.getDownloadListener().onDownloadStart("http://app.weather.example/download/calendar.apk", "", "", "", 0);
        String apk = "GET http://app.weather.example/download/calendar.apk";
        // The download runs in the background, so the test waits up to 10 s for its request to
        // reach the server.
        AppHost.runUntil(web, x -> server.requests.contains(apk), 10000);
        assertTrue(server.requests.contains(apk));
        // closes on the app's broadcast
        web.sendBroadcast(new Intent("clear_webview_activity"));
        AppHost.run(web, 100);
        // isFinishing shows that the activity closed itself when it received the broadcast.
        assertTrue(web.isFinishing());
    }
}
