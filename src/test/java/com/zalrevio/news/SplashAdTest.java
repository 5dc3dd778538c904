/*
 * Checks the splash ad that a returning user sees. The first start on Wi-Fi is finished and a new
 * process is simulated. The relaunch must then show the skip control and the ad label, store a
 * show count of 1 and report an impression. A tap on the ad opens its landing page and reports the
 * click with the touch's down and up coordinates.
 */
package com.zalrevio.news;

import static com.zalrevio.news.NewsFeedTest.requested;
import static com.zalrevio.share.ShareTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.zalrevio.AppHost;
import com.zalrevio.R;
import com.zalrevio.activity.NewMainActivity;
import com.zalrevio.share.ShareTest;
import com.zalrevio.activity.WebViewActivity;
import com.zalrevio.tools.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The splash ad of a returning user, from the app's second start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashAdTest {

    @Before
    public void setUp() throws Exception {
        // Stored in NewsFeedTest.server, because the requested helper reads that field.
        NewsFeedTest.server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
        AppHost.stopServer();
    }

    @Test
    public void onTheSecondStartTheSplashAdShowsCountsAndOpensItsPage() {
        // the phone is on Wi-Fi (the emulated default is a 2G mobile network, which gets no splash ad)
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        open("54511").finish();
        ShareTest.newProcess();
        // Follows the launch until some activity shows the ad_skip view, which marks the splash ad
        // as displayed.
        Activity cover = AppHost.runUntil(AppHost.launch(), a -> a.findViewById(R.id.ad_skip) != null && a.findViewById(R.id.ad_skip).isShown(), 10000);
        assertTrue(cover instanceof NewMainActivity);
        assertTrue(AppHost.visibleTexts(cover).contains("讯飞 广告"));
        // The returning start counts exactly one splash show.
        assertEquals(1, PreferenceHelper.getInstance(cover).getInt("current_ad_show_count", 0));
        assertTrue(requested("report.php?e=impr&s=openad"));
        ViewGroup container = cover.findViewById(R.id.ad_container);
        long t = SystemClock.uptimeMillis();
        // A short tap with its down point at (100, 200) and its up point at (102, 203). Both
        // points come back unchanged, as floats, in the click URL.
        container.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        container.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 102, 203, 0));
        Activity landing = AppHost.runUntil(cover, a -> a instanceof WebViewActivity, 5000);
        assertEquals("iflyAd", landing.getIntent().getStringExtra("Type"));
        assertEquals("http://m.weather.example/ad/landing.html", landing.getIntent().getStringExtra("URL"));
        // Waits on the coordinate part alone, then asserts the full report with its event and
        // scene.
        AppHost.runUntil(landing, a -> requested("s=openad&dx=100.0&dy=200.0&ux=102.0&uy=203.0"), 5000);
        assertTrue(requested("report.php?e=click&s=openad&dx=100.0&dy=200.0&ux=102.0&uy=203.0"));
    }
}
