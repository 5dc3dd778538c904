/*
 * Robolectric tests that drive the widget skin grid, the add-widget page, the settings guide and
 * the exit prompt through the AppHost and HomeScreen helpers. Each test starts from setUp's state:
 * a running local server, a fresh process, one saved city and Wi-Fi. Tests place widgets on
 * HomeScreen, open WidgetActivity and tap skins by label. They then check the row text from
 * skinState, the skin WidgetHelper reports, the files under the app's skin folder and the placed
 * widget's views. Download tests set http.proxyPort to a local ServerSocket so they control each
 * answer, and restore it to the AppHost server's port in finally.
 */
package com.zalrevio.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrevio.AppHost;
import com.zalrevio.R;
import com.zalrevio.activity.ClockHelpActivity;
import com.zalrevio.activity.NewMainActivity;
import com.zalrevio.activity.ShowWidgetHelp;
import com.zalrevio.activity.UserHelperActivity;
import com.zalrevio.activity.WidgetActivity;
import com.zalrevio.activity.WidgetGuideActivity;
import com.zalrevio.tools.AppStartupHelper;
import com.zalrevio.tools.ComponentCountUtils;
import com.zalrevio.tools.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Calendar;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The widget screens: skins, how to add a widget, the guide and the exit prompt. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeScreen.class, qualifiers = "w360dp-h900dp")
public class WidgetScreensTest {

    /**
     * Set when the test instance is built, so it is read before setUp runs freshProcess.
     */
    private final Context app = HomeScreen.app();
    /**
     * Fetched anew in each setUp, after freshProcess.
     */
    private PreferenceHelper prefs;

    @Before
    public void setUp() throws Exception {
        // Frames follow the clock AppHost.run advances: the guides' endless animations never let an
        // auto-advancing Choreographer go idle.
        ShadowChoreographer.setPaused(true);
        // tearDown stops this server after every test.
        AppHost.startServer();
        HomeScreen.freshProcess();
        // Taken only after freshProcess, so the tests write into the fresh process's preferences.
        prefs = PreferenceHelper.getInstance(app);
        HomeScreen.saveCity("54511", "北京");
        // Wi-Fi by default, so a skin download starts without the mobile-data dialog that
        // skinTapsFollowTheWidgetAndNetworkRules reaches by switching to TYPE_MOBILE.
        network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    /**
     * Sets the active network seen through ConnectivityManager. A negative type leaves no active
     * network: network(-1) makes the next skin tap show "请连接网络". Any other type installs a
     * connected NetworkInfo of that type.
     */
    static void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) HomeScreen.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** WidgetActivity as Settings (widget_access) opens it; the skin grid takes taps 500 ms after it is built. */
    static Activity openWidgetScreen() {
        Activity screen = AppHost.start(new Intent(HomeScreen.app(), WidgetActivity.class));
        // Waits up to 5000 ms for the "半透明" row, which doubles as the sign that the grid is built.
        // It then runs 600 ms more so the first tap is not swallowed.
        return AppHost.run(AppHost.runUntil(screen, a -> skinRow(a.getWindow().getDecorView(), "半透明") != null, 5000), 600);
    }

    /**
     * The tests read page 0 as the add-widget page and page 1 as the skin grid.
     */
    static int page(Activity screen) {
        return ((ViewPager) screen.findViewById(R.id.viewpager)).getCurrentItem();
    }

    /** Taps the button of the named skin in the grid, then lets the screen run for the tap guard's 500 ms. */
    static Activity tapSkin(Activity screen, String name) {
        skinRow(screen.getWindow().getDecorView(), name).findViewById(R.id.skin_item_change_bt).performClick();
        return AppHost.run(screen, 600);
    }

    /** The button's text of the named skin, or "正在使用" when it is marked in use. */
    static String skinState(Activity screen, String name) {
        // The checks below run in a fixed order. A visible download layout wins, giving progress
        // text such as "正在下载...0%". After that comes the in-use mark, and only then the button
        // text, such as "免费使用" or "取消".
        View row = skinRow(screen.getWindow().getDecorView(), name);
        View progress = row.findViewById(R.id.skin_item_download_layout);
        if (progress.getVisibility() == View.VISIBLE) {
            return ((TextView) row.findViewById(R.id.skin_item_progress_text)).getText().toString();
        }
        return row.findViewById(R.id.skin_item_use_layout).getVisibility() == View.VISIBLE ? "正在使用"
                : ((TextView) row.findViewById(R.id.skin_item_change_bt)).getText().toString();
    }

    /**
     * Matches a view whose findViewById reaches a skin_item_name label with this exact text. The
     * label itself and any AdapterView are excluded, so the grid as a whole is never returned.
     * Gives null while no such label exists, which openWidgetScreen polls on.
     */
    private static View skinRow(View root, String name) {
        return AppHost.find(root, view -> {
            TextView label = view.findViewById(R.id.skin_item_name);
            return label != null && view.getId() != R.id.skin_item_name && !(view instanceof android.widget.AdapterView)
                    && name.equals(label.getText().toString());
        });
    }

    @Test
    public void builtInSkinAppliesAtOnceAndRedrawsTheWidget() {
        // With a widget placed and its services run, the screen opens on the skin page with "半透明"
        // in use.
        int w1 = HomeScreen.place(WeatherWidget.class);
        HomeScreen.runServices();
        Activity screen = openWidgetScreen();
        assertEquals(1, page(screen));
        assertEquals("正在使用", skinState(screen, "半透明"));
        screen = tapSkin(screen, "纯洁世界");
        assertEquals("widget_clear_skin", WidgetHelper.getInstance(app).getSkin());
        assertEquals("正在使用", skinState(screen, "纯洁世界"));
        assertEquals("免费使用", skinState(screen, "半透明"));
        // The placed widget's view still has its city field after the redraw.
        assertNotNull(HomeScreen.host().getViewFor(w1).findViewById(R.id.widget2_city));
    }

    /**
     * Native graphics let the downloaded PNG decode into a real drawable for the last check.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void downloadedSkinComesFromTheServerAndRedrawsTheWidgetWithItsImages() {
        int w1 = HomeScreen.place(WeatherWidget.class);
        HomeScreen.runServices();
        Activity screen = openWidgetScreen();
        screen = tapSkin(screen, "猫的下午");
        // The download is answered by the local AppHost server; the test waits up to 5 s for the
        // row to switch to in use.
        screen = AppHost.runUntil(screen, a -> skinState(a, "猫的下午").equals("正在使用"), 5000);
        assertEquals("正在使用", skinState(screen, "猫的下午"));
        assertTrue(new File(app.getFilesDir(), "skin/widget_cat/cat_land_bg.png").exists());
        assertEquals("widget_cat_skin", WidgetHelper.getInstance(app).getSkin());
        assertNotNull(((ImageView) HomeScreen.host().getViewFor(w1).findViewById(R.id.cat_land_bg)).getDrawable());
    }

    @Test
    public void skinTapsFollowTheWidgetAndNetworkRules() throws Exception {
        // No widget placed: the stored skin is cleared and a tap explains how to add one.
        prefs.putString2("widget_skin_key", "widget_tran_skin");
        // Opened before any widget is placed, so the stored skin set just above is dropped.
        Activity screen = openWidgetScreen();
        assertNull(WidgetHelper.getInstance(app).getSkin());
        assertTrue(AppHost.tap(screen, "小组件换肤"));
        screen = tapSkin(screen, "全透明");
        assertTrue(AppHost.tap(screen, "如何添加"));
        // "如何添加" moves the pager back to the add-widget page.
        assertEquals(0, page(AppHost.run(screen, 100)));
        assertNull(WidgetHelper.getInstance(app).getSkin());

        HomeScreen.place(WeatherWidget.class);
        HomeScreen.runServices();
        screen = openWidgetScreen();
        // Without a network the tap only toasts and starts nothing.
        network(-1);
        screen = tapSkin(screen, "太空漫步");
        assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());
        network(ConnectivityManager.TYPE_MOBILE);
        screen = tapSkin(screen, "绿意盎然");
        // On mobile data a confirmation dialog comes first; "继续" lets the download proceed.
        assertNotNull(AppHost.dialog());
        assertTrue(AppHost.tap(screen, "继续"));
        screen = AppHost.runUntil(screen, a -> skinState(a, "绿意盎然").equals("正在使用"), 5000);
        assertEquals("widget_lawn_date_key", WidgetHelper.getInstance(app).getSkin());

        // A skin whose folder holds its images applies without a download.
        screen = tapSkin(screen, "半透明");
        // Requests counted before re-selecting a skin whose images are already on disk; an equal
        // count afterwards shows no new download was made.
        int requests = AppHost.startServer().requests.size();
        screen = tapSkin(screen, "绿意盎然");
        assertEquals("widget_lawn_date_key", WidgetHelper.getInstance(app).getSkin());
        assertEquals(requests, AppHost.startServer().requests.size());
    }

    @Test
    public void aDownloadHoldsOtherSkinsAndCanBeCancelledOrFail() throws Exception {
        HomeScreen.place(WeatherWidget.class);
        HomeScreen.runServices();
        Activity screen = openWidgetScreen();
        // A socket that accepts but never answers keeps the first download at 0%. The 10 s timeout
        // stops accept from blocking forever.
        try (ServerSocket silent = new ServerSocket(0)) {
            silent.setSoTimeout(10000);
            System.setProperty("http.proxyPort", "" + silent.getLocalPort());
            screen = tapSkin(screen, "雅黑时钟");
            Socket download = silent.accept();
            // While one download runs, a tap on another skin is refused with a toast.
            screen = tapSkin(screen, "清新草地");
            assertEquals("换肤中，请稍等", ShadowToast.getTextOfLatestToast());
            assertEquals("正在下载...0%", skinState(screen, "雅黑时钟"));
            assertEquals("取消", ((TextView) skinRow(screen.getWindow().getDecorView(), "雅黑时钟").findViewById(R.id.skin_item_change_bt)).getText());
            // The running skin's button reads "取消"; tapping it cancels and the row returns to
            // "免费使用".
            screen = tapSkin(screen, "雅黑时钟");
            assertEquals("免费使用", skinState(screen, "雅黑时钟"));

            // Closing both the connection and the listener makes the next download fail.
            download.close();
            silent.close();
            screen = tapSkin(screen, "清新草地");
            screen = AppHost.runUntil(screen, a -> "下载失败".equals(ShadowToast.getTextOfLatestToast()) && !skinState(a, "清新草地").startsWith("正在"), 5000);
            assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
            assertEquals("免费使用", skinState(screen, "清新草地"));
            // After the failure the default half-transparent skin stays selected. The cancelled
            // skin's folder exists but is left empty.
            assertEquals("widget_tran_half_skin", WidgetHelper.getInstance(app).getSkin());
            assertEquals(0, new File(app.getFilesDir(), "skin/black_clock").list().length);
        } finally {
            // Points HTTP back at the AppHost server even when an assertion fails, so later tests
            // are not sent to a closed port.
            System.setProperty("http.proxyPort", "" + AppHost.startServer().getPort());
        }
    }

    @Test
    public void aSkinArchiveWithFolderEntriesUnpacks() throws Exception {
        HomeScreen.place(WeatherWidget.class);
        HomeScreen.runServices();
        Activity screen = openWidgetScreen();
        try (ServerSocket server = new ServerSocket(0)) {
            server.setSoTimeout(10000);
            System.setProperty("http.proxyPort", "" + server.getLocalPort());
            screen = tapSkin(screen, "雅黑时钟");
            try (Socket download = server.accept()) {
                // Reads the request (up to 8192 bytes) before answering, so the reply arrives
                // after the client has sent its request.
                download.getInputStream().read(new byte[8192]);
                sendSkinArchive(download);
            }
        } finally {
            System.setProperty("http.proxyPort", "" + AppHost.startServer().getPort());
        }
        screen = AppHost.runUntil(screen, a -> !skinState(a, "雅黑时钟").startsWith("正在下载"), 5000);
        assertEquals("正在使用", skinState(screen, "雅黑时钟"));
        // The "d/" folder entry is created as a directory, and its file lands at
        // skin/black_clock/d/f.txt.
        assertTrue(new File(app.getFilesDir(), "skin/black_clock/d/f.txt").exists());
    }

    @Test
    public void aCancelledDownloadAnsweredLateLeavesTheNextOneToFinish() throws Exception {
        HomeScreen.place(WeatherWidget.class);
        HomeScreen.runServices();
        Activity screen = openWidgetScreen();
        try (ServerSocket server = new ServerSocket(0)) {
            server.setSoTimeout(10000);
            System.setProperty("http.proxyPort", "" + server.getLocalPort());
            screen = tapSkin(screen, "雅黑时钟");
            // The first download is held open while its skin is cancelled and a second one starts
            // on a new connection.
            try (Socket cancelled = server.accept()) {
                screen = tapSkin(screen, "雅黑时钟");
                screen = tapSkin(screen, "清新草地");
                try (Socket next = server.accept()) {
                    cancelled.setSoTimeout(10000);
                    // Only after the second request has arrived is the cancelled one answered. The
                    // loop then drains it to end of stream.
                    sendSkinArchive(cancelled);
                    while (cancelled.getInputStream().read() >= 0) { // until the cancelled task lets its connection go
                    }
                    // The second download is answered last. The check below shows the late answer
                    // to the cancelled task did not mark its skin in use.
                    sendSkinArchive(next);
                }
            }
        } finally {
            System.setProperty("http.proxyPort", "" + AppHost.startServer().getPort());
        }
        screen = AppHost.runUntil(screen, a -> !skinState(a, "清新草地").startsWith("正在下载"), 5000);
        assertEquals("正在使用", skinState(screen, "清新草地"));
        assertEquals("免费使用", skinState(screen, "雅黑时钟"));
    }

    /** Answers a skin download with a zip as most zip tools write it: the folder, then its files. */
    private static void sendSkinArchive(Socket download) throws Exception {
        ByteArrayOutputStream archive = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(archive)) {
            // Level 0 writes the deflated entries with no compression. The archive is 2000 zero
            // bytes in d/f.txt after an empty "d/" entry.
            zip.setLevel(0);
            zip.putNextEntry(new ZipEntry("d/"));
            zip.putNextEntry(new ZipEntry("d/f.txt"));
            zip.write(new byte[2000]);
        }
        // Content-Length equals the archive's byte count and the connection is closed afterwards,
        // so the client reads exactly one complete zip.
        download.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + archive.size() + "\r\nConnection: close\r\n\r\n").getBytes());
        download.getOutputStream().write(archive.toByteArray());
    }

    @Test
    public void addWidgetPageShowsTheBrandsTipsAndLeadsToSkinsAndHelp() throws Exception {
        // The brand picks the add-widget tips; the strings checked below come from the
        // add_widget_huawei array.
        ShadowBuild.setBrand("HUAWEI");
        Activity screen = openWidgetScreen();
        assertEquals(0, page(screen));
        List<String> texts = AppHost.visibleTexts(screen);
        assertTrue(texts.contains("40万人已添加桌面天气小组件"));
        assertTrue(texts.containsAll(List.of(app.getResources().getStringArray(R.array.add_widget_huawei))));
        // One second on the page lets the brand's first help image be requested from the local
        // server.
        screen = AppHost.run(screen, 1000);
        assertTrue(AppHost.startServer().requests.contains("GET http://app.weather.example/daohang/help_center/add_widget/huawei/1.jpg"));
        // Tapping the add layout moves the pager to the skin page.
        screen.findViewById(R.id.widget_add_layout).performClick();
        assertEquals(1, page(AppHost.run(screen, 100)));
        assertTrue(AppHost.tap(screen, "添加小组件"));
        // "添加小组件" then "“使用帮助”" leads to UserHelperActivity.
        assertTrue(AppHost.tap(AppHost.run(screen, 100), "“使用帮助”"));
        assertTrue(AppHost.run(screen, 300) instanceof UserHelperActivity);
    }

    @Test
    public void theAppShowsTheWidgetPromptOnExitAndTheGuideOnTheFirstSettingsVisit() {
        // The second start today, on a second day of two starts, of a user who had the app before.
        Calendar today = Calendar.getInstance();
        // The record flag is today's year and day of year joined with underscores and ending in
        // "_flag", so the stored flag matches today.
        prefs.putString2("share_pref_record_time_flag", today.get(Calendar.YEAR) + "_" + today.get(Calendar.DAY_OF_YEAR) + "_flag");
        prefs.putInt("share_pref_open_app_times", 1);
        prefs.putInt("share_pref_accumulator_day", 1);
        prefs.putInt("share_pref_addition_user47", 0);
        // A one-element array lets the lambda below keep the main activity it passes on the way to
        // ClockHelpActivity; the wait allows 30 s.
        final Activity[] main = new Activity[1];
        Activity screen = AppHost.runUntil(AppHost.launch(), a -> (main[0] = a instanceof NewMainActivity ? a : main[0]) != null
                && a instanceof ClockHelpActivity, 30000);
        assertTrue(AppHost.tap(screen, "点击任意处关闭"));
        // A few seconds on the main screen: the app has reported its widgets and read the count.
        screen = AppHost.runUntil(screen, a -> ComponentCountUtils.getCount(a, "1") != null, 10000);
        // Backing out of the main screen raises the widget prompt as a dialog instead of leaving.
        main[0].onBackPressed();
        View prompt = AppHost.dialog().getWindow().getDecorView();
        assertEquals("52万人已添加桌面看天气，快来加入！", ((TextView) prompt.findViewById(R.id.popup_content_message_title)).getText().toString());
        // The prompt's "如何添加" opens WidgetActivity on its add-widget page.
        assertTrue(AppHost.tap(main[0], "如何添加"));
        screen = AppHost.run(main[0], 300);
        assertTrue(screen instanceof WidgetActivity && page(screen) == 0);
        screen.onBackPressed();
        screen = AppHost.run(screen, 300);

        // The first settings visit shows WidgetGuideActivity; tapping anywhere on it returns to
        // the same main activity.
        main[0].findViewById(R.id.rd_setting).performClick();
        screen = AppHost.run(main[0], 300);
        assertTrue(screen instanceof WidgetGuideActivity);
        assertTrue(AppHost.visibleTexts(screen).contains("52万人在桌面看天气，快来添加吧！"));
        screen.findViewById(R.id.widget_parent_layout).performClick();
        screen = AppHost.run(screen, 300);
        assertTrue(screen == main[0]);
        // After the guide has been seen, widget_access opens WidgetActivity directly.
        main[0].findViewById(R.id.widget_access).performClick();
        assertTrue(AppHost.run(main[0], 300) instanceof WidgetActivity);
    }

    @Test
    public void theExitPromptWaitsForDaysOfUseAndStopsOnceAWidgetIsPlaced() {
        Calendar today = Calendar.getInstance();
        prefs.putInt("share_pref_addition_user47", 0);
        prefs.putString2("share_pref_record_time_flag", today.get(Calendar.YEAR) + "_" + today.get(Calendar.DAY_OF_YEAR) + "_flag");
        prefs.putInt("share_pref_open_app_times", 2);
        prefs.putInt("share_pref_accumulator_day", 1);
        // Two opens today on day 1 gives false; day 2 with three opens is also false; day 2 with
        // two opens gives true.
        assertFalse(AppStartupHelper.shouldShowWidgetDialog(app));
        prefs.putInt("share_pref_accumulator_day", 2);
        prefs.putInt("share_pref_open_app_times", 3);
        assertFalse(AppStartupHelper.shouldShowWidgetDialog(app));
        prefs.putInt("share_pref_open_app_times", 2);
        assertTrue(AppStartupHelper.shouldShowWidgetDialog(app));
        // Second prompt: 5 more counted days, or 3 after the user tapped "如何添加".
        prefs.putInt("share_pref_show_widget_dialog_times", 1);
        prefs.putInt("share_pref_accumulator_day", 3);
        // After one prompt, day 3 stays false until setClickHelpOption is set, then it turns true.
        assertFalse(AppStartupHelper.shouldShowWidgetDialog(app));
        AppStartupHelper.setClickHelpOption(app, true);
        assertTrue(AppStartupHelper.shouldShowWidgetDialog(app));
        prefs.putInt("share_pref_accumulator_day", 9);
        // Even on day 9, placing a WeatherWidget3 turns the prompt off.
        HomeScreen.place(WeatherWidget3.class);
        assertFalse(AppStartupHelper.shouldShowWidgetDialog(app));
    }

    @Test
    public void widgetHelpNamesTheWidgetsAsThePhoneDoes() {
        // The manufacturer picks the help text asked about below, and the go-to-settings button
        // stays hidden for it.
        ShadowBuild.setManufacturer("HUAWEI");
        Activity help = AppHost.start(new Intent(app, ShowWidgetHelp.class));
        assertTrue(AppHost.visibleTexts(help).contains("为什么窗口小工具列表中没有天气王？"));
        assertFalse(help.findViewById(R.id.bt_go_setting).isShown());
    }
}
