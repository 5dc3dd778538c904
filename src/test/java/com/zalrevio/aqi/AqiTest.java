/*
 * Robolectric tests drive the app from a launcher start to the air-quality page of 上海 ("58367"),
 * and from a received push to 北京's page, then check visible texts, canvas-drawn texts and view
 * state. setUp gives each test a reset process and a running stub server. openMain saves cities,
 * launches the app, closes the guide and waits for weather, and tapAndWait moves between screens.
 * AppHost.runUntil and AppHost.run advance the app until a condition holds or a time limit passes,
 * so every check follows a wait.
 */
package com.zalrevio.aqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.zalrevio.AppHost;
import com.zalrevio.R;
import com.zalrevio.activity.ClockHelpActivity;
import com.zalrevio.activity.NewMainActivity;
import com.zalrevio.services.IntentHelperService;
import com.zalrevio.view.QuadLineChartView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The AQI page of a city with AQI: its entries, dial, pollutants, curves, popup and stations. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AqiTest {

    @Before
    public void setUp() throws Exception {
        AppHost.freshProcess();
        AppHost.startServer();
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    /**
     * Starts the app from its icon with the saved cities, closes the first-run guide as a tap does and, when
     * online, waits for the first city's weather.
     */
    static NewMainActivity openMain(boolean online, String... areaIds) {
        AppHost.saveCities(areaIds);
        NewMainActivity main = (NewMainActivity) AppHost.runUntil(AppHost.launch(), a -> a instanceof NewMainActivity, 10000);
        closeGuide(main);
        // Offline, the condition is already true and the call returns at once, and areaIds[0] is
        // never read. Online, it waits up to 10 s for the first id's weather, so at least one id
        // is needed.
        AppHost.runUntil(main, a -> !online || main.getCurrentWeatherInfo(areaIds[0]) != null, 10000);
        return main;
    }

    static void closeGuide(Activity main) {
        // The returned activity is compared with main: when it is still the main screen, there is
        // no guide to close.
        Activity guide = AppHost.runUntil(main, a -> a instanceof ClockHelpActivity, 10000);
        if (guide != main) {
            guide.findViewById(R.id.clock_help_layout).performClick();
            AppHost.runUntil(guide, a -> a == main, 3000);
        }
    }

    /** Taps the view once it is shown and waits until the view with the other id is shown. */
    static void tapAndWait(Activity activity, int tapId, int shownId) {
        waitShown(activity, tapId);
        activity.findViewById(tapId).performClick();
        waitShown(activity, shownId);
    }

    static void waitShown(Activity activity, int id) {
        // The wait needs both a found view and isShown, so a view that exists but is hidden, or
        // sits in a hidden parent, keeps it going.
        AppHost.runUntil(activity, a -> a.findViewById(id) != null && a.findViewById(id).isShown(), 10000);
    }

    static boolean shows(Activity activity, String... texts) {
        return AppHost.visibleTexts(activity).containsAll(Arrays.asList(texts));
    }

    /** The texts a view draws on its canvas, in drawing order. */
    static List<String> drawnTexts(View view) {
        List<String> texts = new ArrayList<>();
        // The bitmap takes the view's size, so the view must already be laid out with non-zero
        // width and height. Only the drawText(String, float, float, Paint) overload is captured,
        // so text drawn through other overloads is not recorded.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    @Test
    public void aqiTabShowsDialPollutantsAdviceRankAndTimeAndBackReturns() {
        NewMainActivity main = openMain(true, "58367");
        tapAndWait(main, R.id.rd_aqi, R.id.layout_has_aqi);
        AppHost.run(main, 1000);
        // The visible texts are the failure message, so a miss shows what was on screen. The
        // release time is expected at the current hour, e.g. "14:00发布" at 14:35.
        assertTrue(AppHost.visibleTexts(main).toString(), shows(main, "上海空气质量", "PM2.5", "PM10", "SO₂", "NO₂", "CO", "O₃",
                "31", "55", "6", "32", "0.6", "88", "无需带口罩", "适宜运动", "适宜外出", "适宜开窗", "空气不错，适合户外活动",
                "击败全国50%的城市，看我的城市排第几？", Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + ":00发布"));
        // The dial draws its index and then its level word before anything else, so the first two
        // captured texts are "45" and "优". Fewer than two drawn texts fails in subList.
        assertEquals(Arrays.asList("45", "优"), drawnTexts(main.findViewById(R.id.dash_view)).subList(0, 2));
        GridView grid = main.findViewById(R.id.aqi);
        for (int i = 0; i < 6; i++) {
            // Only cell 4 uses mg/m³, and only cell 5, O₃ per the message, shows the
            // primary-pollutant marker; all six cells must be laid-out children.
            assertEquals(i == 4 ? "mg/m³" : "μg/m³", ((TextView) grid.getChildAt(i).findViewById(R.id.unit)).getText().toString());
            assertEquals("primary pollutant O3", i == 5, grid.getChildAt(i).findViewById(R.id.name_no_hint_pollutants).isShown());
        }
        main.onBackPressed();
        AppHost.run(main, 500);
        assertTrue(main.findViewById(R.id.viewpager).isShown());
    }

    @Test
    public void todayPageOpensTheDayCurveAndTheHourlyLabelFollowsTheSwipe() {
        NewMainActivity main = openMain(true, "58367");
        tapAndWait(main, R.id.rd_today, R.id.aqi_detail_btn);
        tapAndWait(main, R.id.aqi_detail_btn, R.id.layout_has_aqi);
        ViewGroup scroll = main.findViewById(R.id.aqi_future_line_chart);
        QuadLineChartView chart = (QuadLineChartView) scroll.getChildAt(0);
        AppHost.runUntil(main, a -> chart.getType() == QuadLineChartView.TYPE_DAY_HISTORY, 3000);
        assertEquals(QuadLineChartView.TYPE_DAY_HISTORY, chart.getType());
        main.findViewById(R.id.tab_aqi_hour).performClick();
        AppHost.run(main, 300);
        assertEquals(QuadLineChartView.TYPE_HOUR_HISTORY, chart.getType());
        scroll.scrollBy(chart.getWidth() / 2, 0);
        AppHost.run(main, 300);
        TextView index = main.findViewById(R.id.aqi_index);
        String[] label = index.getText().toString().split(" ");
        int aqi = Integer.parseInt(label[0]);
        // The bands are: up to 50 is level 1, 51 to 100 is level 2, anything higher is level 3.
        // For example, "72 良" gives level 2, the word at array index 1 and the background one id
        // above the base.
        int level = aqi <= 50 ? 1 : aqi <= 100 ? 2 : 3;
        assertEquals(new String[] {"优", "良", "轻度污染"}[level - 1], label[1]);
        // getCreatedFromResId gives the resource the background was loaded from, so the three
        // level backgrounds are expected at consecutive ids starting from the constant.
        assertEquals(0x7f020041 + level - 1, shadowOf(index.getBackground()).getCreatedFromResId());
        assertTrue(index.isShown());
        main.findViewById(R.id.tab_aqi_day).performClick();
        assertEquals(QuadLineChartView.TYPE_DAY_HISTORY, chart.getType());
        main.onBackPressed();
        AppHost.run(main, 500);
        assertTrue(main.findViewById(R.id.aqi_detail_btn).isShown());
    }

    @Test
    public void mainPanelOpensThePageAndACellExplainsItselfUntilTheNextTouch() {
        NewMainActivity main = openMain(true, "58367");
        tapAndWait(main, R.id.pager_air_aqi_layout, R.id.layout_has_aqi);
        GridView grid = main.findViewById(R.id.aqi);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        AppHost.run(main, 300);
        String explanation = "PM10:直径≤10μm,可吸入上呼吸道,但可排出体外,危害相对较小。";
        assertTrue(shows(main, explanation));
        long now = SystemClock.uptimeMillis();
        // A lone ACTION_DOWN at (5, 300) on the decor view, with no matching up event, is enough
        // to hide the explanation.
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 300, 0));
        AppHost.run(main, 300);
        assertFalse(shows(main, explanation));
    }

    @Test
    public void stationsShowThreeRowsThenAllOnExpand() {
        NewMainActivity main = openMain(true, "58367");
        tapAndWait(main, R.id.rd_aqi, R.id.layout_has_aqi);
        AppHost.runUntil(main, a -> shows(a, "展开查看更多"), 5000);
        assertTrue(shows(main, "徐汇上师大", "45", "31μg/m³", "静安监测站", "浦东川沙"));
        assertFalse(shows(main, "虹口凉城"));
        main.findViewById(R.id.show_more_group).performClick();
        AppHost.run(main, 300);
        assertTrue(AppHost.visibleTexts(main).toString(), shows(main, "虹口凉城", "青浦淀山湖", "65", "43μg/m³", "收起"));
    }

    @Test
    public void anAqiPushOpensTheAqiPage() throws Exception {
        AppHost.saveCities("54511");
        Context context = RuntimeEnvironment.getApplication();
        // setPackage limits the broadcast to the app's own receivers. The content is the push
        // JSON, with push_type "aqi" and the city id 54511 in its extras.
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_CONTENT, "{\"msg_content\":\"北京空气质量良\",\"push_type\":\"aqi\",\"extras\":"
                        + "{\"type\":\"weather_push\",\"areaid\":\"54511\",\"weather\":\"晴\",\"weather_icon\":\"32\",\"temp_range\":\"16~28\"}}"));
        // Idling the main looper delivers the broadcast, so the receiver has posted its
        // notification before it is read below.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent tapped = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        AppHost.installUnsigned();
        // The service is created and given the tapped intent directly, with flags 0 and start id
        // 1, as the system would do after a tap.
        Robolectric.buildService(IntentHelperService.class, tapped).create().startCommand(0, 1);
        // The service starts an activity rather than returning one, so the activity is taken from
        // the application's started-activity queue and brought up by AppHost.start.
        Activity main = AppHost.start(shadowOf((Application) context).getNextStartedActivity());
        AppHost.runUntil(main, a -> shows(a, "北京空气质量", "参照最近监测点:北京监测站(3公里内)"), 10000);
        assertTrue(AppHost.visibleTexts(main).toString(), shows(main, "北京空气质量", "参照最近监测点:北京监测站(3公里内)", "全国5个城市空气质量排名"));
    }
}
