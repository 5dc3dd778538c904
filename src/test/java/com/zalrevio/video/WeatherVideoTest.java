/*
 * Tests the weather video on the city page. Tapping the area row downloads and unpacks the player
 * plugin, and a later tap opens WeatherVideoActivity with the video URL. The player then shows,
 * auto-hides and restores its controls, goes full screen and stops at the end. A second test
 * covers the network rules: a toast with no network, confirmation dialogs on mobile data, and a
 * retry after the install fails for lack of storage. A third checks pieces directly: the
 * library-file check, plugin install, playback errors, size measurement and time format. Each test
 * starts with a fresh MediaHost process, a stub server and 1 GiB of free storage.
 */
package com.zalrevio.video;

import static com.zalrevio.voice.MediaHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrevio.AppHost;
import com.zalrevio.R;
import com.zalrevio.activity.WeatherVideoActivity;
import com.zalrevio.bean.AreaWeatherInfo;
import com.zalrevio.plugin.DLLibratyUtils;
import com.zalrevio.tools.StoragePathHelper;
import com.zalrevio.voice.MediaHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

/** The weather video: the player plugin installed from the main list, then the forecast video played. */
@RunWith(RobolectricTestRunner.class)
public class WeatherVideoTest {
    /**
     * The URL the app passes in the player intent; ShadowMediaPlayer needs media info registered
     * under this data source before the player prepares it.
     */
    private static final String URL = "http://weather.example/video/beijing.mp4";

    @Before
    public void setUp() throws Exception {
        MediaHost.newProcess();
        AppHost.startServer();
        // Plenty of room, so installs succeed unless a test lowers it.
        freeSpace(1L << 30);
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    /** The phone's free storage where the plugin is unpacked. */
    private static void freeSpace(long bytes) {
        // StatFs counts 4096-byte blocks: for 1 GiB that is 262144 blocks, reported as 262154
        // total and 262148 free and available.
        ShadowStatFs.registerStats(StoragePathHelper.getPluginCacheDir(app()), (int) (bytes / 4096) + 10, (int) (bytes / 4096) + 4,
                (int) (bytes / 4096) + 4);
    }

    /** Scrolls the city page down to the area row (as often as the page reloads) and returns it. */
    private static View videoRow(Activity main) {
        ListView list = findList(main.getWindow().getDecorView());
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        int area = 0;
        // Positions count header views too, which is the index setSelection expects.
        while (!(adapter.getItem(area) instanceof AreaWeatherInfo)) {
            area++;
        }
        final int position = area;
        // The check re-selects the row each time it runs because the page may reload and scroll
        // back; once the row is first visible, getChildAt(0) is that row.
        AppHost.runUntil(main, a -> {
            if (list.getFirstVisiblePosition() != position) {
                list.setSelection(position);
                return false;
            }
            return true;
        }, 10000);
        return list.getChildAt(0);
    }

    private static ListView findList(View root) {
        // isShown keeps a hidden list on another page from being picked.
        return (ListView) AppHost.find(root, view -> view instanceof ListView && ((ListView) view).getAdapter() instanceof HeaderViewListAdapter
                && view.isShown());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void pluginInstallsFromTheListThenTheVideoPlays() {
        MediaHost.network(ConnectivityManager.TYPE_WIFI);
        Activity main = MediaHost.mainScreen("54511");
        View row = videoRow(main);
        assertEquals("北京天气视频", text(row, R.id.video_intro_detail));
        assertEquals(View.VISIBLE, row.findViewById(R.id.video_play_iv).getVisibility());

        row.findViewById(R.id.video_intro_layout).performClick();
        // Waits up to 20 s for the install toast; runUntil returns the activity then in front, so
        // main is reassigned.
        main = AppHost.runUntil(main, a -> "视频插件安装完成".equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertEquals("100%", text(row, R.id.plugin_loading_progress_text));
        assertEquals(View.VISIBLE, row.findViewById(R.id.video_play_iv).getVisibility());
        // The plugin's native library has been unpacked into the app's lib directory.
        assertTrue(new File(app().getDir("lib", 0), "libarm.so").isFile());

        // A second tap within 0.5 s is ignored.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.parse(URL)), new ShadowMediaPlayer.MediaInfo(65000, 500));
        row.findViewById(R.id.video_intro_layout).performClick();
        row.findViewById(R.id.video_intro_layout).performClick();
        Intent open = shadowOf(app()).getNextStartedActivity();
        // Only one activity start was recorded; the second tap produced none.
        assertEquals(null, shadowOf(app()).getNextStartedActivity());
        assertEquals(URL, open.getStringExtra("video_url"));
        Activity player = AppHost.start(open);
        WeatherVideoView video = player.findViewById(R.id.video_view_frame);
        assertEquals(View.VISIBLE, player.findViewById(R.id.weather_video_loading_bar).getVisibility());

        // The screen's surface, which Robolectric does not make, then the video prepares.
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 320, 240);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(video.isPlaying());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.weather_video_loading_bar).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.weather_video_bottom_control).getVisibility());
        // A 65000 ms duration shows as 01:05.
        assertEquals("01:05", text(player.getWindow().getDecorView(), R.id.weather_video_time_all));
        // After about 5 s without a touch the controls hide; 5100 ms passes that point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        assertEquals(View.INVISIBLE, player.findViewById(R.id.weather_video_bottom_control).getVisibility());
        // A tap on the video shows the controls again.
        video.performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.weather_video_bottom_control).getVisibility());

        // Full screen means landscape and a video width of MATCH_PARENT.
        player.findViewById(R.id.weather_video_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.getLayoutParams().width);

        // The end: paused, out of full screen; the next play starts from 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(65000));
        // Idling 65000 ms runs playback past its end.
        assertFalse(video.isPlaying());
        // A positive width means the layout is back to its windowed size.
        assertTrue(video.getLayoutParams().width > 0);
        // Play after the end restarts from zero, as shown by both the time text and the seek bar.
        player.findViewById(R.id.weather_video_play_pause_button).performClick();
        assertTrue(video.isPlaying());
        assertEquals("00:00", text(player.getWindow().getDecorView(), R.id.weather_video_time_current));
        assertEquals(0, ((android.widget.SeekBar) player.findViewById(R.id.weather_video_progress_bar)).getProgress());

        player.findViewById(R.id.weather_video_back_button).performClick();
        // Back finishes the activity, and the video is released to a duration of 0.
        assertTrue(player.isFinishing());
        assertEquals(0, video.getDuration());
    }

    @Test
    public void installAndPlayAskOnMobileDataAndNeedANetwork() {
        Activity main = MediaHost.mainScreen("54511");
        View entry = videoRow(main).findViewById(R.id.video_intro_layout);
        // A negative type clears the active network, so the tap only shows the connect toast.
        MediaHost.network(-1);
        entry.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());

        // On mobile data the download is offered first; the dialog's texts come in layout order:
        // title, message, then buttons.
        MediaHost.network(ConnectivityManager.TYPE_MOBILE);
        entry.performClick();
        assertEquals(Arrays.asList("提示信息", "下载插件（约消耗4.5M流量）后才能播放视频，是否下载？", "取消", "确定"), MediaHost.dialogTexts());
        // Storage lowered to 5 MiB before confirming, which the dialogs below show is too little
        // for the install.
        freeSpace(5L << 20);
        MediaHost.tapDialog("确定");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("提示", "手机存储空间不足，请手动清除后重试!", "取消", "重试"), MediaHost.dialogTexts());
        assertEquals("视频插件安装失败", ShadowToast.getTextOfLatestToast());
        // Space restored, so the retry succeeds.
        freeSpace(1L << 30);
        MediaHost.tapDialog("重试");
        main = AppHost.runUntil(main, a -> "视频插件安装完成".equals(ShadowToast.getTextOfLatestToast()), 20000);

        // Runs 600 ms first so the next tap falls outside the 0.5 s window in which repeat taps
        // are ignored.
        AppHost.run(main, 600);
        entry.performClick();
        // With the plugin installed, mobile data still asks before playing, and continuing starts
        // the player with the URL.
        assertEquals(Arrays.asList("提示信息", "数据网络下播放将消耗流量，是否继续？", "取消", "继续"), MediaHost.dialogTexts());
        MediaHost.tapDialog("继续");
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(WeatherVideoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(URL, started.getStringExtra("video_url"));
    }

    @Test
    public void playerRules() throws Exception {
        File lib = new File(app().getDir("lib", 0), "libarm.so");
        DLLibratyUtils utils = new DLLibratyUtils(app());
        // The check is false before the library file exists, true once it does, and false for an
        // unknown index name.
        assertFalse(utils.isLibraryFileExist(lib.getParent(), VideoPlugin.PLUGIN_CONFIG_NAME));
        assertTrue(lib.createNewFile() && utils.isLibraryFileExist(lib.getParent(), VideoPlugin.PLUGIN_CONFIG_NAME));
        assertFalse(utils.isLibraryFileExist(lib.getParent(), "no_such_index.json"));

        // With the plugin's files in place it initialises; a video that fails shows the error and is released.
        final boolean[] installed = {false};
        // Install runs asynchronously; onFailure is ignored and the loop simply stops after about
        // 2 s.
        new VideoPlugin(app(), new VideoPlugin.VideoPluginListener() {
            public void onSuccess() {
                installed[0] = true;
            }

            public void onFailure() {
            }
        }).install();
        for (int i = 0; i < 100 && !installed[0]; i++) {
            Thread.sleep(20);
            // Idling lets callbacks posted to the main looper run, including onSuccess.
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(65000, 100);
        // A 100 ms preparation delay and an error with what 1 and extra 0 at 1000 ms into
        // playback.
        broken.scheduleErrorAtOffset(1000, 1, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.parse(URL)), broken);
        Activity player = AppHost.start(new Intent(app(), WeatherVideoActivity.class).putExtra("video_url", URL));
        WeatherVideoView video = player.findViewById(R.id.video_view_frame);
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 320, 240);
        // Prepared and playing after 500 ms; the next 1000 ms reaches the scheduled error, which
        // shows the toast and releases the player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(video.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("视频播放失败!", ShadowToast.getTextOfLatestToast());
        assertFalse(video.isPlaying());
        assertEquals(0, video.getDuration());

        // Each case measures against 1000 px specs. For 1920x1080 with both exact, width 1000 and
        // height 1000·1080/1920 = 562.5, truncated to 562. A portrait video with an at-most height
        // takes 1000x1000. A small video with both at-most keeps 640x360. Zero size fills the
        // exact bounds.
        WeatherVideoView.VideoSizeMeasurer sizer = video.videoSizer;
        int[][] cases = {
            // video w, h, width spec, height spec (of 1000), expected w, h
            {1920, 1080, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY, 1000, 562},
            {1080, 1920, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY, 562, 1000},
            {1920, 1080, View.MeasureSpec.EXACTLY, View.MeasureSpec.AT_MOST, 1000, 562},
            {1080, 1920, View.MeasureSpec.EXACTLY, View.MeasureSpec.AT_MOST, 1000, 1000},
            {1080, 1920, View.MeasureSpec.AT_MOST, View.MeasureSpec.EXACTLY, 562, 1000},
            {1920, 1080, View.MeasureSpec.AT_MOST, View.MeasureSpec.AT_MOST, 1000, 562},
            {640, 360, View.MeasureSpec.AT_MOST, View.MeasureSpec.AT_MOST, 640, 360},
            {0, 0, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY, 1000, 1000},
        };
        for (int[] c : cases) {
            sizer.setVideoSize(c[0], c[1]);
            WeatherVideoView.MeasuredSize size = sizer.computeSize(View.MeasureSpec.makeMeasureSpec(1000, c[2]),
                    View.MeasureSpec.makeMeasureSpec(1000, c[3]));
            assertEquals(Arrays.toString(c), c[4] + "x" + c[5], size.width + "x" + size.height);
        }

        VideoPlayerHolder holder = new VideoPlayerHolder(player);
        // Milliseconds are truncated and the format is mm:ss below an hour and h:mm:ss from an
        // hour on; 36125000 ms = 36125 s = 10 h 2 min 5 s.
        assertEquals("00:00", holder.formatTime(999));
        assertEquals("59:59", holder.formatTime(3599999));
        assertEquals("1:00:00", holder.formatTime(3600000));
        assertEquals("10:02:05", holder.formatTime(36125000));
        // Buffering start shows the controls, buffering end hides the loading bar.
        holder.showLoadingView();
        holder.onStateChanged(WeatherVideoView.PlaybackStateListener.STATE_PAUSED, null);
        assertEquals(View.VISIBLE, holder.getRootView().findViewById(R.id.weather_video_bottom_control).getVisibility());
        holder.onStateChanged(WeatherVideoView.PlaybackStateListener.STATE_PLAYING, null);
        assertEquals(View.INVISIBLE, holder.getRootView().findViewById(R.id.weather_video_loading_bar).getVisibility());
    }
}
