/*
 * Exercises the voice-pack screen against the stub server. It opens the screen from the city page,
 * downloads the second pack, and checks the effect of that download on the speaker and on the next
 * app start. openPackScreen is the shared entry and waits until the grid holds both packs. The
 * download test checks the files on disk against the sizes the start-up check keeps, then plays
 * the clips and relaunches the app. The network test walks through no network, mobile data with
 * its confirmation dialog, and a cancel while the download hangs.
 */
package com.zalrevio.voice;

import static com.zalrevio.voice.MediaHost.app;
import static com.zalrevio.voice.MediaHost.broadcasts;
import static com.zalrevio.voice.MediaHost.played;
import static com.zalrevio.voice.MediaHost.pump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrevio.AppHost;
import com.zalrevio.R;
import com.zalrevio.activity.MyApplication;
import com.zalrevio.activity.ShowVoiceHelpActivity;
import com.zalrevio.tools.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** The voice-pack screen: download from the stub server, the clip voice on the city page, and a restart. */
@RunWith(RobolectricTestRunner.class)
public class VoicePackTest {

    @Before
    public void setUp() throws Exception {
        MediaHost.newProcess();
        AppHost.startServer();
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    private static Activity openPackScreen(Activity main) {
        main.findViewById(R.id.self_voice_switch).performClick();
        // Waits up to 5 s until the pack screen is in front with both packs in its grid; row 1 is
        // the pack the tests download.
        return AppHost.runUntil(main, a -> a instanceof ShowVoiceHelpActivity
                && ((ViewGroup) a.findViewById(R.id.gv_voices)).getChildCount() == 2, 5000);
    }

    @Test
    public void downloadedPackIsUsedByTheSpeakerAndKeptAtRestart() {
        // On Wi-Fi the download starts at once, with no mobile-data dialog.
        MediaHost.network(ConnectivityManager.TYPE_WIFI);
        Activity screen = openPackScreen(MediaHost.mainScreen("54511"));
        View row = ((ViewGroup) screen.findViewById(R.id.gv_voices)).getChildAt(1);
        TextView button = row.findViewById(R.id.skin_item_change_bt);
        assertEquals("天气妹", ((TextView) row.findViewById(R.id.skin_item_name)).getText().toString());
        assertEquals("下载", button.getText().toString());

        button.performClick();
        // runUntil follows the activity in front, so screen may be a new instance, and the row is
        // looked up again from it.
        screen = AppHost.runUntil(screen, a -> "天气妹已下载完成！".equals(ShadowToast.getTextOfLatestToast()), 20000);
        row = ((ViewGroup) screen.findViewById(R.id.gv_voices)).getChildAt(1);
        // When the download completes, the progress text keeps its last value of 99% and the use
        // controls become visible.
        assertEquals("正在下载...99%", ((TextView) row.findViewById(R.id.skin_item_progress_text)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.skin_item_use_layout).getVisibility());
        // "2" selects the downloaded pack; the two sizes meet the limits of the start-up check, so
        // the restart below keeps both files.
        assertEquals("2", PreferenceHelper.getInstance(app()).getString("broadcase_voice"));
        assertTrue(new File(MyApplication.CITY_PATH).length() >= 20000000);
        assertTrue(new File(MyApplication.VOICE_PATH + "天气妹__2").length() >= 1000000);

        // Back on the city page the speaker plays the downloaded clips.
        screen.findViewById(R.id.voice_help_back).performClick();
        // The back tap returns to the city page, and run hands back the activity now in front.
        Activity main = AppHost.run(screen, 300);
        broadcasts();
        played.clear();
        main.findViewById(R.id.audio_btn).performClick();
        // The pump covers a 5 s lead, 300 ms for each of the 20 clips and 2 s spare: 5000 + 6000 +
        // 2000 = 13000 ms.
        pump(5000 + 20 * 300 + 2000, null);
        // Pack clips and the city clip c54511.mp3 from the city archive interleave; no music,
        // greeting or prompt asset appears, so the official voice was not used.
        assertEquals(Arrays.asList("n000.ogg", "n001.mp3", "c54511.mp3", "n002.mp3", "w32.mp3", "n004.mp3", "w26.mp3",
                "n003.mp3", "t16.mp3", "n005.mp3", "t28.mp3", "n006.mp3", "n009.mp3", "n007.mp3", "w26.mp3", "n003.mp3",
                "t15.mp3", "n005.mp3", "t27.mp3", "n006.mp3"), played);
        assertEquals(Arrays.asList("audio_start", "audio_finish"), broadcasts());

        // A new start checks the packs and keeps them.
        main.finish();
        AppHost.run(main, 300);
        MediaHost.toMainScreen(AppHost.launch());
        assertTrue(new File(MyApplication.CITY_PATH).length() >= 20000000);
        assertTrue(new File(MyApplication.VOICE_PATH + "天气妹__2").length() >= 1000000);
        assertEquals("2", PreferenceHelper.getInstance(app()).getString("broadcase_voice"));
    }

    @Test
    public void downloadAsksOnMobileDataAndNeedsANetwork() throws Exception {
        Activity screen = openPackScreen(MediaHost.mainScreen("54511"));
        // A slow network: the pack's server accepts the download and sends nothing, so it is still running when cancelled.
        java.net.ServerSocket silent = new java.net.ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress());
        // With HTTP routed through the silent socket as proxy, the pack request hangs there
        // instead of reaching the stub server.
        System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
        TextView button = ((ViewGroup) screen.findViewById(R.id.gv_voices)).getChildAt(1).findViewById(R.id.skin_item_change_bt);
        // With network(-1) the tap only shows 请连接网络 and starts no download.
        MediaHost.network(-1);
        button.performClick();
        // Idling the main looper delivers the toast posted by the click.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());

        MediaHost.network(ConnectivityManager.TYPE_MOBILE);
        button.performClick();
        // On mobile data a dialog asks first, and its texts arrive in order: title, message,
        // cancel button, continue button.
        assertEquals(Arrays.asList("流量提醒", "下载将产生流量，是否继续？", "取消", "继续"), MediaHost.dialogTexts());
        MediaHost.tapDialog("继续");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) ((ViewGroup) screen.findViewById(R.id.gv_voices)).getChildAt(1)
                .findViewById(R.id.skin_item_progress_text)).getText().toString().startsWith("正在下载..."));
        // A tap on the same button while the download runs cancels it, with a toast, and the label
        // returns to 下载.
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("取消下载", ShadowToast.getTextOfLatestToast());
        assertEquals("下载", button.getText().toString());
        // Closing the socket ends the hung request; 1 s later no city archive has been written.
        silent.close();
        AppHost.run(screen, 1000);
        assertTrue(!new File(MyApplication.CITY_PATH).exists());
    }
}
