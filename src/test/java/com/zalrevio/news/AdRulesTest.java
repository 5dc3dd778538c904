/*
 * Checks three ad rules apart from the screens: where InformationFlowHelper.mergeAdsIntoList puts
 * feed ads, how a NewsFlowAdFactory walks a position's advertiser chain from a stored
 * configuration, and that IflyAdLoader's non-public parseAds rejects replies that carry an error
 * code. Every test runs against a stub server that setUp starts and tearDown stops, and asked
 * counts that server's recorded requests by scene. fetch turns the factory's asynchronous callback
 * into a string by alternating main-looper time with real sleeps.
 */
package com.zalrevio.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.zalrevio.AppHost;
import com.zalrevio.advertise.ifly.IflyAdLoader;
import com.zalrevio.advertise.news.AdData;
import com.zalrevio.advertise.news.NewsFlowAdFactory;
import com.zalrevio.bean.InformationFlowDetail;
import com.zalrevio.informationflow.InformationFlowHelper;
import com.zalrevio.tools.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The rules the ad slots rest on: where feed ads go, the advertiser fallback, the ad reply's error code. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {

    /**
     * Set fresh for each test. asked reads its requests list only under that list's own lock,
     * since requests are recorded while the test runs.
     */
    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    @Test
    public void feedAdsGoAtRowsEightNineteenTwentySixThirtyThreeInTurn() {
        // Thirty plain news rows titled n0 to n29, enough to reach the fourth ad position.
        List<InformationFlowDetail> news = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            InformationFlowDetail d = new InformationFlowDetail();
            d.setNewsTitle("n" + i);
            news.add(d);
        }
        // Only two ads, so the merge has to reuse them to fill four positions.
        List<AdData> ads = new ArrayList<>();
        for (String title : new String[] {"a", "b"}) {
            AdData ad = new AdData();
            ad.setTitle(title);
            ad.setSource("ifly");
            ads.add(ad);
        }
        List<InformationFlowDetail> merged = InformationFlowHelper.mergeAdsIntoList(ads, news);
        List<String> at = new ArrayList<>();
        // Records each ad row, recognised by the ad author name the merge gives it, as its index
        // followed by its title.
        for (int i = 0; i < merged.size(); i++) {
            if ("广告".equals(merged.get(i).getAuthorName())) {
                at.add(i + merged.get(i).getNewsTitle());
            }
        }
        // The gaps hold 8, 10, 6 and 6 news rows, which use up all 30, and the two ads are used in
        // turn: a, b, a, b.
        assertEquals(List.of("8a", "19b", "26a", "33b"), at);
        // Ad rows carry the id -1 rather than a news id.
        assertEquals(-1, merged.get(8).getId());
        // With no ads the merge returns null, not the news list.
        assertNull(InformationFlowHelper.mergeAdsIntoList(new ArrayList<>(), news));
    }

    /** Fetches once with the factory and lets the main looper and the fetch threads run until it reports. */
    static String fetch(NewsFlowAdFactory factory) throws InterruptedException {
        // A one-element array, so the anonymous callback can hand its result back.
        String[] result = new String[1];
        factory.setListener(new NewsFlowAdFactory.FetchCallback() {
            @Override
            public void onSuccess(List<AdData> list) {
                result[0] = "ok " + list.get(0).getSource() + " " + list.get(0).getTitle();
            }

            @Override
            public void onFail(int code, String msg) {
                result[0] = "fail " + code;
            }
        });
        factory.startFetch();
        // At most 100 rounds, about 5 s in all. Each round advances the main looper's clock by 50
        // ms for posted callbacks and sleeps 50 ms of real time for the fetch threads. The method
        // returns null if neither callback ran.
        for (int i = 0; i < 100 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return result[0];
    }

    long asked(String scene) {
        synchronized (server.requests) {
            // The whole URL must match, with the scene as the last parameter or followed by &.
            // Asking for news therefore does not count requests with scene=news_tomorrow.
            return server.requests.stream().filter(r -> r.matches(".*scene=" + scene + "(&.*)?")).count();
        }
    }

    @Test
    public void factoryFallsBackThroughTheAdvertisersAndStartsOverOnTheNextFetch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // a stored configuration, as the start-up fetch keeps it
        PreferenceHelper.getInstance(context).putString2("ad_position_config", "{\"data\":["
                + "{\"position\":\"news\",\"isOpen\":\"1\",\"firstAdvertiser\":\"baidu\",\"bakAdvertiser1\":\"ifly\"},"
                + "{\"position\":\"news_tomorrow\",\"isOpen\":\"1\",\"firstAdvertiser\":\"ifly\",\"bakAdvertiser1\":\"baidu\",\"bakAdvertiser2\":\"baidu\"},"
                + "{\"position\":\"news_today\",\"isOpen\":\"0\",\"firstAdvertiser\":\"ifly\"}]}");
        // Baidu gives no ad here, so the backup iFly fills the slot
        assertEquals("ok ifly 精选推荐", fetch(new NewsFlowAdFactory(context, "news")));
        // iFly has nothing for tomorrow and Baidu neither: the chain ends, and the next fetch asks again
        NewsFlowAdFactory tomorrow = new NewsFlowAdFactory(context, "news_tomorrow");
        // Each failed fetch adds exactly one request for the scene, so the second fetch runs the
        // chain again instead of staying failed.
        assertEquals("fail " + NewsFlowAdFactory.ERROR_ALL_FAILED, fetch(tomorrow));
        assertEquals(1, asked("news_tomorrow"));
        assertEquals("fail " + NewsFlowAdFactory.ERROR_ALL_FAILED, fetch(tomorrow));
        assertEquals(2, asked("news_tomorrow"));
        // a closed position asks nobody
        assertEquals("fail " + NewsFlowAdFactory.ERROR_CONFIG_CLOSED, fetch(new NewsFlowAdFactory(context, "news_today")));
        // A closed position fails with its own code before any ad request is made.
        assertEquals(0, asked("news_today"));
    }

    @Test
    public void anAdReplyWithAnErrorCodeGivesNoAds() throws Exception {
        // Reached by reflection, since parseAds cannot be called directly from here.
        Method parse = IflyAdLoader.class.getDeclaredMethod("parseAds", String.class);
        parse.setAccessible(true);
        IflyAdLoader loader = new IflyAdLoader(RuntimeEnvironment.getApplication(), null, "news", 600, 300);
        String ad = "[{\"adtype\":\"1\",\"title\":\"t\",\"image\":\"http://img.weather.example/ads/news1.jpg\"}]";
        // A reply whose basic.error is 1 yields null even with ad data present. The same reply
        // with error 0 yields the one ad.
        assertNull(parse.invoke(loader, "{\"basic\":{\"error\":\"1\"},\"data\":" + ad + "}"));
        // Malformed JSON also yields null. An exception inside parseAds would reach the test as an
        // InvocationTargetException and fail it.
        assertNull(parse.invoke(loader, "not json"));
        assertEquals(1, ((List<?>) parse.invoke(loader, "{\"basic\":{\"error\":\"0\"},\"data\":" + ad + "}")).size());
    }
}
