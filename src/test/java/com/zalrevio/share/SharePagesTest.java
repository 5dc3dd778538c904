/*
 * Shares the today page, a warning and a life index, starting from a fresh launch. It uses
 * ShareTest's open, pick and shared helpers and checks the text each share target received. After
 * each test, running nineoldandroids animations are cleared before the stub server stops.
 */
package com.zalrevio.share;

import static com.zalrevio.share.ShareTest.open;
import static com.zalrevio.share.ShareTest.pick;
import static com.zalrevio.share.ShareTest.shared;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalrevio.AppHost;
import com.zalrevio.R;
import com.zalrevio.activity.LivingIndexDetailActivity;
import com.zalrevio.activity.NewMainActivity;
import com.zalrevio.activity.WaringActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;

import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

/** Sharing the today page, a warning and a life index from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharePagesTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
    }

    @After
    public void tearDown() {
        // Animators still queued from this test's pages are dropped before the next test starts.
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
        AppHost.stopServer();
    }

    /**
     * Opens area 54511 fresh, switches to the today tab and waits up to 10 seconds for its 北京今日天气
     * heading; lifeIndexSharesItsLevelBySms reuses it.
     */
    static NewMainActivity todayTab() {
        NewMainActivity main = open("54511");
        main.findViewById(R.id.rd_today).performClick();
        AppHost.runUntil(main, a -> AppHost.visibleTexts(main).contains("北京今日天气"), 10000);
        return main;
    }

    @Test
    public void todayPageSharesThe24HourLink() {
        NewMainActivity main = todayTab();
        main.findViewById(R.id.share).performClick();
        // The 600 ms run lets the share dialog open and the double-tap guard pass before a target
        // is picked.
        AppHost.run(main, 600);
        pick(main, "QQ好友");
        String text = (String) shared(QQ.NAME).get("text");
        // The QQ text names the city and ends with the 24-hour page link for area 54511, tagged
        // f=share.
        assertTrue(text, text.contains("北京") && text.endsWith("http://wap.weather.example/24hour-54511.htm?f=share"));
    }

    @Test
    public void warningSharesTheAlertWithItsLink() {
        NewMainActivity main = open("54511");
        // tap returns whether a view showing that text was found and tapped.
        assertTrue(AppHost.tap(main, "高温"));
        Activity warning = AppHost.runUntil(main, a -> a instanceof WaringActivity, 5000);
        warning.findViewById(R.id.pager_share_bt).performClick();
        AppHost.run(warning, 600);
        pick(warning, "QQ空间");
        String text = (String) shared(QZone.NAME).get("text");
        assertTrue(text, text.contains("发布北京市气象台发布高温黄色预警。晴转多云，温度16~28℃，请注意加强防范！"));
        assertTrue(text, text.endsWith("http://wap.weather.example/alarm-54511.htm"));
    }

    @Test
    @Config(qualifiers = "w360dp-h2400dp")
    public void lifeIndexSharesItsLevelBySms() {
        NewMainActivity main = todayTab();
        assertTrue(AppHost.tap(main, "不带伞"));
        Activity index = AppHost.runUntil(main, a -> a instanceof LivingIndexDetailActivity, 5000);
        // The detail page opens first and fills in its heading later, so a second wait follows.
        index = AppHost.runUntil(index, a -> AppHost.visibleTexts(a).contains("北京今天雨伞指数"), 5000);
        index.findViewById(R.id.title_share_btn).performClick();
        AppHost.run(index, 600);
        pick(index, "短信");
        Map<String, Object> sms = shared(ShortMessage.NAME);
        String text = (String) sms.get("text");
        // date(0) supplies today's month and day in the form the share text uses.
        assertTrue(text, text.contains("北京" + ShareTest.date(0) + "不带伞，晴转多云，温度16~28℃，"));
        assertTrue(text, text.endsWith("http://wap.weather.example/beijing-54511.htm?f=share"));
        // The SMS share carries text only, with no image path.
        assertNull(sms.get("imagePath"));
    }
}
