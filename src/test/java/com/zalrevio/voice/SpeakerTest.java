/*
 * Drives the voice broadcast end to end on Robolectric. A tap on the city page's speaker button
 * starts the SpeechXF service with the forecast text, and the alarm path replays the last shown
 * city in a loop. Each test starts a new process and the stub server, then pumps the service
 * through simulated time. Along the way it checks the recorded broadcasts, the played assets and
 * the button's animation. The clock and zone are fixed once for the class, and the zone held at
 * class load is put back afterwards.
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
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.iflytek.cloud.SpeechSynthesizer;
import com.zalrevio.AppHost;
import com.zalrevio.R;
import com.zalrevio.tools.PreferenceHelper;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

/** The speaker on the city page (official voice) and the alarm's looping voice, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SpeakerTest {

    /**
     * Captured when the class loads, before dayTime moves the clock, so zoneBack can restore the
     * JVM's zone for the test classes that run later.
     */
    private static final java.util.TimeZone zone = java.util.TimeZone.getDefault();

    /**
     * By day the forecast's day wind is spoken for tomorrow. The clock is set once for the class: its two tests
     * share the app's weather cache, whose days begin at midnight of the zone it was fetched in, and a zone set
     * again a minute later would put that midnight on the day before.
     */
    @BeforeClass
    public static void dayTime() {
        AppHost.clockAt(10, 0);
    }

    @AfterClass
    public static void zoneBack() {
        java.util.TimeZone.setDefault(zone);
    }

    @Before
    public void setUp() throws Exception {
        // The process state is reset before this test's stub server starts, and tearDown stops
        // that server so the next test can start its own.
        MediaHost.newProcess();
        AppHost.startServer();
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    /** "十二月十四日" for today, written independently of the app. */
    static String chineseDate() {
        // The index is the digit value, and entry 0 is empty, so 20 reads d[2] + "十" + d[0] = "二十"
        // with no trailing unit.
        String[] d = {"", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
        Calendar c = Calendar.getInstance();
        StringBuilder s = new StringBuilder();
        for (int n : new int[] {c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)}) {
            // There are three forms: 1 to 10 is one entry (10 gives 十), 11 to 19 is 十 plus the
            // unit (14 gives 十四), and 20 to 31 is tens, 十, unit (21 gives 二十一); December 14
            // therefore yields 十二月十四日.
            s.append(n <= 10 ? d[n] : n < 20 ? "十" + d[n - 10] : d[n / 10] + "十" + d[n % 10]).append(n == c.get(Calendar.DAY_OF_MONTH) ? "日" : "月");
        }
        return s.toString();
    }

    @Test
    public void speakerOnCityPageSpeaksTheForecastAndAnimates() {
        Activity main = MediaHost.mainScreen("54511");
        ImageView speaker = main.findViewById(R.id.audio_btn);
        // Drains the broadcasts recorded while the screen opened, so later checks see only what
        // the tap caused; the singleton check further down relies on the same draining.
        broadcasts();
        speaker.performClick();

        // peek inspects the start without taking it off the started-service queue.
        Intent start = shadowOf(main.getApplication()).peekNextStartedService();
        assertEquals(SpeechXF.class.getName(), start.getComponent().getClassName());
        // The date part comes from chineseDate rather than from the app, so the app's own date
        // formatting is not used to check itself.
        assertEquals("'北京'" + chineseDate() + "，晴转多云，温度16度,到28度，南风2级，空气质量，良。明天天气多云，温度15度,到27度，南风2级'...'",
                start.getStringExtra("voice"));
        // A tap speaks once and reports its start and finish by broadcast, and the button's
        // animation follows those broadcasts.
        assertEquals(false, start.getBooleanExtra("isLooper", true));
        assertEquals(true, start.getBooleanExtra("sendBroadcast", false));
        assertEquals("54511", PreferenceHelper.getInstance(app()).getString("voice_current_cityid"));

        pump(2400, SpeechXF.class);
        assertTrue(broadcasts().contains("audio_start"));
        assertTrue(speaker.getDrawable() instanceof AnimationDrawable && ((AnimationDrawable) speaker.getDrawable()).isRunning());
        // The order is the music, then the greeting for the current hour (10 gives
        // xf_morning.wav), then the prompt; the synthesizer must have received exactly the
        // intent's text.
        assertEquals(Arrays.asList("Lisa_Ono.ogg", VoiceRulesTest.greeting(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)),
                "xf_before.wav"), played);
        assertEquals(start.getStringExtra("voice"), SpeechSynthesizer.getLastText());

        // The speech ends: audio_finish, the button stops, and the service stops 1.5 s later.
        pump(20000, SpeechXF.class);
        assertTrue(broadcasts().contains("audio_finish"));
        assertTrue(!(speaker.getDrawable() instanceof AnimationDrawable));
        assertTrue(!SpeechXF.speaking);

        // A second tap starts it again; a tap while it plays stops it.
        speaker.performClick();
        // After 3 s the second run is speaking, so the next tap takes the stop branch.
        pump(3000, SpeechXF.class);
        assertTrue(speaker.getDrawable() instanceof AnimationDrawable);
        broadcasts();
        speaker.performClick();
        // A stop sends only audio_finish; no second audio_start follows the stop tap.
        pump(500, SpeechXF.class);
        assertEquals(Collections.singletonList("audio_finish"), broadcasts());
        assertTrue(!(speaker.getDrawable() instanceof AnimationDrawable));
    }

    @Test
    public void alarmVoiceUsesTheCachedCityAndLoops() {
        // Before any city page has been shown there is no city to fall back on, so a null forecast
        // returns -1 and nothing starts.
        assertEquals(-1, VoiceBroadcaster.getInstance(app()).playVoiceWithCheck(null, true));
        Activity main = MediaHost.mainScreen("54511");
        // The page is finished and given 200 ms, so the alarm is served from what it left behind,
        // not from a live activity.
        main.finish();
        AppHost.run(main, 200);

        // The same null call now returns 1, using the city shown a moment ago.
        assertEquals(1, VoiceBroadcaster.getInstance(app()).playVoiceWithCheck(null, true));
        pump(60000, SpeechXF.class);
        String greeting = VoiceRulesTest.greeting(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        // Music once (it loops), then greeting and prompt again for each pass.
        assertEquals(Arrays.asList("Lisa_Ono.ogg", greeting, "xf_before.wav", greeting, "xf_before.wav"), played);
        // Looping keeps the service speaking until forceStop; 200 ms after the stop, the flag is
        // clear.
        assertTrue(SpeechXF.speaking);
        VoiceBroadcaster.getInstance(app()).forceStop();
        pump(200, SpeechXF.class);
        assertTrue(!SpeechXF.speaking);
    }
}
