/*
 * Holds the helpers the share tests build on and tests sharing from the main menu, the AQI tab and
 * the ranking. open rebuilds a fresh start: it drops the in-memory singletons, reseeds the city
 * list with one area, launches the app, dismisses the clock guide, resumes the main screen if
 * needed and waits for loaded, settled weather. pick taps a target in the share dialog, and shared
 * reads what OnekeyShare recorded for a platform. greeting and date rebuild the time-dependent
 * parts of the expected texts.
 */
package com.zalrevio.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.PopupWindow;

import com.zalrevio.AppHost;
import com.zalrevio.R;
import com.zalrevio.activity.AqiRankActivity;
import com.zalrevio.activity.ClockHelpActivity;
import com.zalrevio.activity.NewMainActivity;
import com.zalrevio.bean.MenuItemCity;
import com.zalrevio.data.DomesticCityDbUtil;
import com.zalrevio.data.MenuItemCityUtil;
import com.zalrevio.data.WeatherDatabaseHelper;
import com.zalrevio.pulltorefresh.library.PullToRefreshBase;
import com.zalrevio.view.ShareDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Map;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/** Sharing the main page, the AQI page and the ranking from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
    }

    @After
    public void tearDown() {
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
        AppHost.stopServer();
    }

    /**
     * A new process of the app: its preferences and news cache singletons outlive Robolectric's reset, so they are
     * dropped, as a process started anew would not have them (what is stored stays stored).
     */
    public static void newProcess() {
        try {
            // The instance field is private, so reflection clears it; the next getInstance call
            // then builds a new helper.
            java.lang.reflect.Field prefs = com.zalrevio.tools.PreferenceHelper.class.getDeclaredField("instance");
            prefs.setAccessible(true);
            prefs.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        com.zalrevio.informationflow.InformationFlowCache.instance = null;
    }

    /**
     * A fresh install: saves the city as the user's one city, starts the app from its icon, closes the guide and waits
     * for the weather.
     */
    public static NewMainActivity open(String areaId) {
        newProcess();
        Context context = RuntimeEnvironment.getApplication();
        WeatherDatabaseHelper.init(context);
        // Every saved city is deleted first, so the given area becomes the only one.
        for (MenuItemCity city : MenuItemCityUtil.getCityList(context, false)) {
            MenuItemCityUtil.deleteCity(context, city.getAreaId());
        }
        MenuItemCityUtil.insertCity(context, DomesticCityDbUtil.getCityByAreaId(context, areaId));
        NewMainActivity main = (NewMainActivity) AppHost.runUntil(AppHost.launch(), a -> a instanceof NewMainActivity, 15000);
        // If the guide never appears, the top activity stays main and the dismissal is skipped.
        Activity top = AppHost.runUntil(main, a -> a instanceof ClockHelpActivity, 15000);
        if (top != main) {
            top.findViewById(R.id.clock_help_layout).performClick();
            com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
            // the guide has closed: the system brings the main screen below it back to the front
            if (main.getLifecycle().getCurrentState() != android.arch.lifecycle.Lifecycle.State.RESUMED) {
                try {
                    java.lang.reflect.Method resume = Activity.class.getDeclaredMethod("performResume", boolean.class, String.class);
                    resume.setAccessible(true);
                    resume.invoke(main, false, "guide closed");
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        // Three things must hold together: the area's weather is loaded, a shown list exists, and
        // that list is no longer refreshing.
        AppHost.runUntil(main, a -> main.getCurrentWeatherInfo(areaId) != null && shown(main, R.id.refreshListView) != null
                && !((PullToRefreshBase<?>) shown(main, R.id.refreshListView)).isRefreshing(), 15000);
        // a moment on the screen before the first tap (pages ignore taps in their first half second)
        AppHost.run(main, 600);
        return main;
    }

    /** The shown view with the id (pages kept off screen hold the same ids), or null. */
    public static View shown(Activity activity, int id) {
        // Only views on screen are matched, because pages kept off screen reuse the same ids.
        return AppHost.find(activity.getWindow().getDecorView(), v -> v.isShown() && v.getId() == id);
    }

    /** Picks the target in the share dialog on top, as a finger would, after the double-tap guard has passed. */
    static Activity pick(Activity activity, String label) {
        assertTrue(AppHost.dialog() instanceof ShareDialog);
        assertTrue(AppHost.tap(activity, label));
        // The 600 ms run lets the share finish; the activity then on top is returned.
        return AppHost.run(activity, 600);
    }

    static Map<String, Object> shared(String platform) {
        OnekeyShare share = OnekeyShare.lastShare(platform);
        // Fails with the platform's name when nothing was shared to it.
        assertNotNull(platform + " got no share", share);
        return share.getContent();
    }

    static String greeting() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The hour ranges are 0–4, 5–8, 9–11, 12–17 and 18–23; for example, hour 11 gives 上午好 and
        // hour 18 gives 晚上好.
        return hour < 5 ? "凌晨好" : hour < 9 ? "早上好" : hour < 12 ? "上午好" : hour < 18 ? "下午好" : "晚上好";
    }

    static String date(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // Calendar months start at 0, hence the +1; add rolls over month ends, so date(1) on 31
        // January gives 2月1日.
        return (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日";
    }

    @Test
    public void mainMenuSharesTheWeatherToMomentsWithTheComposedIcon() throws Exception {
        NewMainActivity main = open("54511");
        main.findViewById(R.id.weather_add_citys).performClick();
        // The latest popup window is the menu that the add-cities button just opened.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.share).performClick();
        AppHost.run(main, 600);
        pick(main, "朋友圈");
        Map<String, Object> moments = shared(WechatMoments.NAME);
        String text = (String) moments.get("text");
        assertTrue(text, text.startsWith(greeting() + "，北京" + date(0) + "晴转多云，温度16~28℃，良，"));
        assertTrue(text, text.endsWith("点击查看15日天气。http://wap.weather.example/beijing-54511.htm?f=share"));
        assertEquals(text, moments.get("title"));
        String icon = (String) moments.get("imagePath");
        // The icon must be an a_ or b_ numbered PNG under weatherIcons and must not be empty.
        assertTrue(icon, icon.matches(".*weatherIcons/[ab]_\\d+\\.png") && new File(icon).length() > 0);
        // Two folders above the icon there must be exactly one folder whose name contains
        // mediaFiles, and its first entry must be a shareFile PNG.
        File[] shots = new File(icon).getParentFile().getParentFile().listFiles((dir, name) -> name.contains("mediaFiles"));
        assertTrue("a screenshot was saved", shots.length == 1 && shots[0].list()[0].matches("shareFile.*\\.png"));
        // the watermark is a low strip over the bottom of the shot, not a block over the weather
        byte[] png = Files.readAllBytes(shots[0].listFiles()[0].toPath());
        Bitmap shot = BitmapFactory.decodeByteArray(png, 0, png.length);
        int x = shot.getWidth() / 2, bottom = shot.getHeight() - 1, strip = 0;
        // Counts the rows, from the bottom pixel of the middle column upward, that have the same
        // colour. In a 2000-row shot the strip must stay under 400 rows.
        while (strip < bottom && shot.getPixel(x, bottom - strip) == shot.getPixel(x, bottom)) {
            strip++;
        }
        assertTrue(strip + " of " + shot.getHeight() + " rows", strip < shot.getHeight() / 5);
    }

    @Test
    public void aqiPageCopiesTheAqiTextWithTomorrowsLevel() {
        NewMainActivity main = open("58367");
        main.findViewById(R.id.rd_aqi).performClick();
        AppHost.runUntil(main, a -> a.findViewById(R.id.layout_has_aqi) != null && a.findViewById(R.id.layout_has_aqi).isShown(), 10000);
        main.findViewById(R.id.pager_share_bt).performClick();
        AppHost.run(main, 600);
        pick(main, "复制文本");
        // The copy target puts the text on the clipboard rather than sharing it to a platform.
        String copied = ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
        // today 45 (优), tomorrow 57 (良) as the server gives them
        assertTrue(copied, copied.startsWith(greeting() + "，上海" + date(0) + "优，"));
        // Tomorrow's level is appended after the tips, before the 15-day link.
        assertTrue(copied, copied.endsWith("！" + date(1) + "良，点击查看15日天气。http://wap.weather.example/air-58367.htm?f=share"));
        assertEquals("文字信息已复制", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void worstRankingSharesToWeiboWithTheScreenshot() {
        NewMainActivity main = open("58367");
        main.findViewById(R.id.rd_aqi).performClick();
        AppHost.runUntil(main, a -> a.findViewById(R.id.city_rank) != null && a.findViewById(R.id.city_rank).isShown(), 10000);
        main.findViewById(R.id.city_rank).performClick();
        Activity rank = AppHost.runUntil(main, a -> a instanceof AqiRankActivity, 5000);
        rank = AppHost.runUntil(rank, a -> a.findViewById(R.id.rank_list).isShown(), 5000);
        rank.findViewById(R.id.pager_share).performClick();
        AppHost.run(rank, 600);
        pick(rank, "新浪微博");
        Map<String, Object> weibo = shared(SinaWeibo.NAME);
        String text = (String) weibo.get("text");
        String link = "http://wap.weather.example/air-rank-rev.htm?cityid=58367&f=share";
        // Any rank number is accepted on the worst list.
        assertTrue(text, text.matches(".*优，最差榜排名第\\d+。.*") && text.endsWith(link));
        assertEquals(link, weibo.get("siteUrl"));
        assertTrue(String.valueOf(weibo.get("imagePath")), String.valueOf(weibo.get("imagePath")).matches(".*mediaFiles/shareFile.*\\.png"));
        // The screenshot goes as a local path, never as a URL.
        assertNull(weibo.get("imageUrl"));
    }

    @Test
    public void offlineWechatToastsAndKeepsTheDialogOpen() {
        NewMainActivity main = open("54511");
        main.findViewById(R.id.weather_add_citys).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share).performClick();
        AppHost.run(main, 600);
        Dialog dialog = AppHost.dialog();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is cut after the dialog is open but before a target is picked.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        pick(main, "微信好友");
        assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());
        // Nothing was recorded for WeChat, and the dialog stays open for another try.
        assertNull(OnekeyShare.lastShare(Wechat.NAME));
        assertTrue(dialog.isShowing());
    }
}
