/*
 * Checks the voice broadcaster's rules directly, without a city page. These cover the spoken text
 * built from a forecast, the clip list the pack voice plays, the greeting by hour, the fallback
 * from the pack voice to the official one, the speech service's timeouts, and the start-up check
 * of pack files. Forecasts are built as JSON by day and info, with each day's time set to local
 * midnight, so results depend on the default zone that atHour sets and tearDown restores. archives
 * writes every clip so it plays back as its own path, and a played list then shows which archive
 * and which entry was used.
 */
package com.zalrevio.voice;

import static com.zalrevio.voice.MediaHost.app;
import static com.zalrevio.voice.MediaHost.broadcasts;
import static com.zalrevio.voice.MediaHost.played;
import static com.zalrevio.voice.MediaHost.pump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalrevio.activity.MyApplication;
import com.zalrevio.bean.AreaWeatherInfo;
import com.zalrevio.callback.CacheCleaner;
import com.zalrevio.data.WeatherDatabaseHelper;
import com.zalrevio.tools.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** The rules the voice broadcast rests on: text, clip list, greeting, voice choice, speech timing, pack check. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRulesTest {
    /**
     * Entry prefix inside the pack archive; each pack clip's content starts with it, so played
     * pack clips carry it and city clips do not.
     */
    private static final String P = "天气妹__2/";
    /**
     * Read per test instance before setUp moves the zone, and restored after each test.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private VoiceBroadcaster voice;
    private PreferenceHelper prefs;

    @Before
    public void setUp() throws IOException {
        MediaHost.newProcess();
        WeatherDatabaseHelper.init(app());
        voice = VoiceBroadcaster.getInstance(app());
        prefs = PreferenceHelper.getInstance(app());
        // Each test starts at 10:00, day time, where the forecast's day fields are the ones
        // spoken.
        atHour(10);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** Makes the local time the given hour, as a phone in another zone would have it. */
    private static void atHour(int hour) {
        // This is the UTC offset that makes the local hour equal hour, wrapped into -12 to 14, the
        // range of real zone offsets. For example, 22 wanted at UTC 03 gives 19, wrapped to -5,
        // and 03 minus 5 is 22 on the day before. Likewise, 10 wanted at UTC 23 gives -13, wrapped
        // to 11.
        int offset = hour - ZonedDateTime.now(ZoneOffset.UTC).getHour();
        offset = offset > 14 ? offset - 24 : offset < -12 ? offset + 24 : offset;
        // Only whole-hour offsets are used, so the local minutes are the UTC minutes.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset)));
    }

    /** The greeting asset the app plays at an hour. */
    static String greeting(int hour) {
        // Each bound is an exclusive upper limit: 4 gives xf_lingcheng, 5 and 8 give xf_zhaoshang,
        // 9 and 11 give xf_morning, 12 and 17 give xf_afternoon, and 18 gives xf_evening.
        return hour < 5 ? "xf_lingcheng.wav" : hour < 9 ? "xf_zhaoshang.wav" : hour < 12 ? "xf_morning.wav"
                : hour < 18 ? "xf_afternoon.wav" : "xf_evening.wav";
    }

    /** A forecast day `offset` days from today: sunny 16~28, south wind 2, then the given fields. */
    private static JSONObject day(int offset, String fields) {
        // Day fields (sunny, 28, south wind 2级) differ from night fields (16, north wind 1级), so a
        // test can tell which half of the day was spoken.
        JSONObject d = JSON.parseObject("{dayWea:'晴',nightWea:'晴',dayWeaShort:'晴',nightWeaShort:'晴',wholeWea:'晴',dayImg:'0',"
                + "nightImg:'0',dayTemp:'28',nightTemp:'16',wholeTemp:'16~28',dayWindDirection:'南风',dayWindLevel:'2级',"
                + "nightWindDirection:'北风',nightWindLevel:'1级'}");
        // time holds epoch seconds of local midnight in the current default zone, offset days from
        // today, as a string; fields may override it, as {time:''} does.
        d.put("time", "" + LocalDate.now().plusDays(offset).atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
        // Overrides are merged last, so any base field can be replaced.
        d.putAll(JSON.parseObject(fields));
        return d;
    }

    private static AreaWeatherInfo info(String fields, JSONObject... days) {
        // The base city has live wind 西风3级 and AQI 68 (良); the fields merged afterwards replace
        // these, and days7 holds the given days in order.
        JSONObject info = JSON.parseObject("{cityId:'54511',cityName:'北京',sk:{windDirection:'西风',windPower:'3级'},"
                + "aqi:{AQI:'68',aqiLevelString:'良'}}");
        info.putAll(JSON.parseObject(fields));
        info.put("days7", new JSONArray(new ArrayList<Object>(Arrays.asList(days))));
        // The JSON is serialised and parsed back, so the bean is filled through its JSON binding
        // rather than by setters.
        return JSON.parseObject(info.toJSONString(), AreaWeatherInfo.class);
    }

    @Test
    public void broadcastTextFollowsTheDayTimeAndData() {
        // The date is computed once at 10:00; the 22:00 check computes it again, because the zone
        // change can move the local date.
        String date = SpeakerTest.chineseDate();
        String stormy = "{wholeWea:'雷阵雨转中到大雨',dayWeaShort:'雷阵雨',nightWeaShort:'中到大雨'}";
        AreaWeatherInfo usual = info("{}", day(0, "{wholeWea:'晴转多云'}"),
                day(1, "{wholeWea:'多云',dayWindDirection:'东风',dayWindLevel:'3-4级'}"), day(2, "{}"));
        // Today at day time uses the whole-day weather text, the forecast range, the live wind and
        // the AQI level; tomorrow uses its own day wind, with 3-4级 spoken as 3到4级.
        assertEquals("'北京'" + date + "，晴转多云，温度16度,到28度，西风3级，空气质量，良。明天天气多云，温度16度,到28度，东风3到4级",
                voice.buildBroadcastText(usual));

        // With the live wind 暂无, the forecast's wind is spoken instead, and this long whole-day
        // text gives way to the short form for the half of the day: 雷阵雨 with the south wind at
        // 10:00, 中到大雨 with the north wind at 22:00.
        AreaWeatherInfo longText = info("{sk:{windDirection:'暂无',windPower:'暂无'}}", day(0, stormy),
                day(1, "{wholeWea:'小雨转中到大雨',dayWeaShort:'小雨'}"), day(2, "{}"));
        assertEquals("'北京'" + date + "雷阵雨，温度16度,到28度，南风2级，空气质量，良。明天天气小雨，温度16度,到28度，南风2级",
                voice.buildBroadcastText(longText));
        atHour(22);
        assertEquals("'北京'" + SpeakerTest.chineseDate() + "中到大雨，温度16度,到28度，北风1级，空气质量，良。明天天气小雨，温度16度,到28度，北风1级",
                voice.buildBroadcastText(longText));
        atHour(10);

        // Today second in the list: no live wind; below zero spoken as 零下; no AQI, no air text.
        AreaWeatherInfo cold = info("{aqi:null}", day(-1, "{}"), day(0, "{wholeTemp:'-5~3'}"), day(1, "{}"));
        // Day -1 placed first makes today index 1 of days7.
        assertEquals("'北京'" + date + "晴，温度零下5度,到3度，南风2级，。明天天气晴，温度16度,到28度，南风2级", voice.buildBroadcastText(cold));

        // An empty or 'null' time on any day, or no day from today onward, gives an empty text
        // rather than a partial one.
        assertEquals("", voice.buildBroadcastText(info("{}", day(0, "{}"), day(1, "{}"), day(2, "{time:''}"))));
        assertEquals("", voice.buildBroadcastText(info("{}", day(0, "{}"), day(1, "{time:'null'}"), day(2, "{}"))));
        assertEquals("", voice.buildBroadcastText(info("{}", day(-3, "{}"), day(-2, "{}"), day(-1, "{}"))));
    }

    /** Writes the clip archives: every clip name, its content being its own path, and the given city clips. */
    private static void archives(boolean withN003, String... cities) throws IOException {
        // Cleared first, so archives from an earlier call in the same test do not carry over.
        CacheCleaner.clearCache();
        List<String> clips = new ArrayList<>(Arrays.asList("n000.ogg", "n012_2.mp3"));
        // Every index from 0 to 99 appears in four forms; i = 5, for example, gives n005.mp3,
        // w5.mp3, t5.mp3 and t05.mp3.
        for (int i = 0; i < 100; i++) {
            clips.addAll(Arrays.asList(String.format("n%03d.mp3", i), "w" + i + ".mp3", "t" + i + ".mp3", "t0" + i + ".mp3"));
        }
        // Removing "" matches no entry, so n003.mp3 stays unless withN003 is false.
        clips.remove(withN003 ? "" : "n003.mp3");
        zip(MyApplication.VOICE_PATH + "天气妹__2", P, clips);
        List<String> city = new ArrayList<>(Arrays.asList(cities));
        // c0.mp3 is always added, so the city archive is never empty even when no cities are
        // given.
        city.add("c0.mp3");
        // City entries have an empty prefix, so they play back under their bare names.
        zip(MyApplication.CITY_PATH, "", city);
    }

    private static void zip(String path, String prefix, List<String> names) throws IOException {
        // Parent directories are created, since the voice directory may not exist in a fresh
        // process.
        new File(path).getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(path))) {
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                // The content is the entry's path with its prefix, the string the played lists are
                // compared against.
                zip.write((prefix + name).getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** Plays the city with the clip voice chosen and returns what was played. */
    private List<String> clips(AreaWeatherInfo info) {
        played.clear();
        // The pack voice is chosen again before every play, because a failed check switches the
        // choice back.
        prefs.putString2("broadcase_voice", "2");
        assertEquals(1, voice.playVoiceWithCheck(info, false));
        // The pump covers a 5 s lead, 300 ms for each of up to 25 clips and 2 s spare: 14500 ms.
        pump(5000 + 25 * 300 + 2000, SpeechXF.class);
        return new ArrayList<>(played);
    }

    @Test
    public void clipListFollowsTheForecast() throws IOException {
        archives(true, "c54511.mp3", "c60261.mp3", "c60261_w.mp3");
        // At 10:00 with AQI 40 the list is: intro clips, the city clip, today's day and night
        // images w0 and w1, temperatures t16 and t28, the air clip n008, then tomorrow. For
        // tomorrow, equal images and equal temperatures collapse into single w7 and t25 clips with
        // no n005 between. In the next case, -3 and -10 become t03 and t010, low before high.
        assertEquals(Arrays.asList(P + "n000.ogg", P + "n001.mp3", "c54511.mp3", P + "n002.mp3", P + "w0.mp3", P + "n004.mp3",
                P + "w1.mp3", P + "n003.mp3", P + "t16.mp3", P + "n005.mp3", P + "t28.mp3", P + "n006.mp3", P + "n008.mp3",
                P + "n007.mp3", P + "w7.mp3", P + "n003.mp3", P + "t25.mp3", P + "n006.mp3"),
                clips(info("{aqi:{AQI:'40'}}", day(0, "{nightImg:'1',wholeWea:'晴转多云'}"),
                        day(1, "{dayImg:'7',nightImg:'7',dayTemp:'25',nightTemp:'25'}"))));
        // Below zero as t0<n>; snow beats air, rain beats snow; a text too long for both images.
        assertEquals(Arrays.asList(P + "n002.mp3", P + "w13.mp3", P + "n003.mp3", P + "t010.mp3", P + "n005.mp3", P + "t03.mp3",
                P + "n006.mp3", P + "n012.mp3", P + "n015.mp3", P + "n007.mp3", P + "w10.mp3", P + "n003.mp3", P + "t16.mp3",
                P + "n005.mp3", P + "t28.mp3", P + "n006.mp3", P + "n014.mp3"),
                clips(info("{aqi:{AQI:'250'}}", day(0, "{dayImg:'13',nightImg:'13',dayTemp:'-3',nightTemp:'-10'}"),
                        day(1, "{dayImg:'10',nightImg:'14',wholeWea:'小雨转中到大雪'}"))).subList(3, 20));
        // At 22:00 tomorrow is spoken with its night image, w14, at index 12.
        atHour(22);
        assertEquals(P + "w14.mp3", clips(info("{}", day(0, "{}"), day(1, "{dayImg:'10',nightImg:'14',wholeWea:'小雨转中到大雪'}"))).get(12));
        atHour(10);

        // Each row holds an AQI value and the clips spoken between n006 and n007. The limits are
        // inclusive: 50 gives n008 but 51 gives n009, and 500 gives n012_2 but 501 gives n013 with
        // n016.
        String[][] aqi = {{"50", "n008"}, {"51", "n009"}, {"100", "n009"}, {"150", "n010"}, {"200", "n011", "n016"},
                {"300", "n012", "n016"}, {"500", "n012_2"}, {"501", "n013", "n016"}};
        for (String[] row : aqi) {
            List<String> today = clips(info("{aqi:{AQI:'" + row[0] + "'}}", day(0, "{}"), day(1, "{}")));
            List<String> expected = new ArrayList<>();
            for (int i = 1; i < row.length; i++) {
                expected.add(P + row[i] + ".mp3");
            }
            // The AQI value is the assertion message, so a failing row names itself.
            assertEquals(row[0], expected, today.subList(today.indexOf(P + "n006.mp3") + 1, today.indexOf(P + "n007.mp3")));
        }
        // For 60261 the city clip depends on the name: 乌里雅苏台 picks c60261_w.mp3, and any other
        // name picks c60261.mp3.
        assertEquals("c60261_w.mp3", clips(info("{cityId:'60261',cityName:'乌里雅苏台'}", day(0, "{}"), day(1, "{}"))).get(2));
        assertEquals("c60261.mp3", clips(info("{cityId:'60261',cityName:'北京'}", day(0, "{}"), day(1, "{}"))).get(2));
    }

    @Test
    public void missingClipsAndStaleDaysFallBack() throws IOException {
        archives(true);
        // With no city clip for 54511 the official voice plays instead, and a toast says so.
        assertEquals(Arrays.asList("Lisa_Ono.ogg", greeting(10), "xf_before.wav"), clips(info("{}", day(0, "{}"), day(1, "{}"), day(2, "{}"))));
        assertEquals("个性语音丢失，已切换至官方语音", ShadowToast.getTextOfLatestToast());

        // Without n003.mp3 both archives are deleted and the choice returns to "1", yet the played
        // list from this call still holds pack clips.
        archives(false, "c54511.mp3");
        assertTrue(clips(info("{}", day(0, "{}"), day(1, "{}"))).contains(P + "n002.mp3"));
        assertEquals("天气妹语音文件丢失，请重新下载", ShadowToast.getTextOfLatestToast());
        assertEquals("1", prefs.getString("broadcase_voice"));
        assertTrue(!new File(MyApplication.CITY_PATH).exists() && !new File(MyApplication.VOICE_PATH + "天气妹__2").exists());

        archives(true, "c54511.mp3");
        broadcasts();
        // With days from three days ago the data counts as stale: a toast asks for a refresh and
        // audio_finish is still sent.
        clips(info("{}", day(-3, "{}"), day(-2, "{}")));
        assertEquals("数据过期，请刷新", ShadowToast.getTextOfLatestToast());
        assertTrue(broadcasts().contains("audio_finish"));
    }

    @Test
    public void voiceChoiceFallsBackToTheOfficialVoice() throws Exception {
        AreaWeatherInfo today = info("{}", day(0, "{}"), day(1, "{}"), day(2, "{}"));
        // With no choice saved the official voice is used and "1" is stored.
        assertEquals(1, voice.playVoiceWithCheck(today, false));
        assertEquals("1", prefs.getString("broadcase_voice"));
        assertEquals(SpeechXF.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        prefs.putString2("broadcase_voice", "2");
        // An empty city_voice directory plus an 11-clip 天气妹_2 folder (single underscore) gives a
        // load-failed toast and the official voice, and the folder is removed afterwards.
        new File(MyApplication.VOICE_PATH + "city_voice").mkdirs();
        File legacy = new File(MyApplication.VOICE_PATH + "天气妹_2");
        for (int i = 0; i < 11; i++) {
            new File(legacy, i + ".mp3").getParentFile().mkdirs();
            new File(legacy, i + ".mp3").createNewFile();
        }
        assertEquals(1, voice.playVoiceWithCheck(today, false));
        assertEquals("语音加载失败，请稍后重试!", ShadowToast.getTextOfLatestToast());
        assertEquals(SpeechXF.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        // The folder still exists when the call returns, so the loop polls up to 100 × 50 ms = 5
        // s.
        for (int i = 0; i < 100 && legacy.exists(); i++) {
            Thread.sleep(50);
        }
        assertTrue(!legacy.exists());

        prefs.putString2("broadcase_voice", "2");
        // Nothing for the pack is left on disk now: a toast appears and the choice is removed
        // entirely, null rather than "1".
        assertEquals(1, voice.playVoiceWithCheck(today, false));
        assertEquals("个性语音丢失，已切换至官方语音", ShadowToast.getTextOfLatestToast());
        assertNull(prefs.getString("broadcase_voice"));
        assertEquals(SpeechXF.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        // A "t_" city always speaks; stale data and no weather at all start nothing.
        archives(true, "c54511.mp3");
        prefs.putString2("broadcase_voice", "2");
        // The archive holds no clip named for t_1001, yet playback starts.
        assertEquals(1, voice.playVoiceWithCheck(info("{cityId:'t_1001'}", day(0, "{}"), day(1, "{}"), day(2, "{}")), false));
        assertEquals(SpeechXF.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        prefs.putString2("broadcase_voice", "1");
        // Stale days return -1 even with the official voice, as does null in alarm mode in a
        // process where no city has been shown.
        assertEquals(-1, voice.playVoiceWithCheck(info("{}", day(-3, "{}"), day(-2, "{}"), day(-1, "{}")), false));
        assertEquals(-1, voice.playVoiceWithCheck(null, true));
        // Neither refused call queued a service start.
        assertNull(shadowOf(app()).getNextStartedService());
    }

    /**
     * This is the intent the tests start SpeechXF with: the text, the loop flag, and whether to
     * report start and finish by broadcast.
     */
    private static Intent speech(boolean looping) {
        return new Intent(app(), SpeechXF.class).putExtra("voice", "'北京'今天晴'...'").putExtra("isLooper", looping)
                .putExtra("sendBroadcast", true);
    }

    @Test
    public void speechServiceGreetsByHourAndHandlesNoNetworkAndTimeout() {
        // The hours cover both sides of every greeting bound (4/5, 8/9, 11/12, 17/18) plus 0 and
        // 23.
        for (int hour : new int[] {0, 4, 5, 8, 9, 11, 12, 17, 18, 23}) {
            atHour(hour);
            played.clear();
            app().startService(speech(false));
            pump(2500, SpeechXF.class);
            assertEquals("hour " + hour, Arrays.asList("Lisa_Ono.ogg", greeting(hour), "xf_before.wav"), played);
            // Stopped and given 100 ms, so each hour starts a fresh service.
            voice.forceStop();
            pump(100, SpeechXF.class);
        }

        // With no network the one-shot speech ends with a toast and audio_finish, while the
        // looping speech plays the music and nothing more.
        MediaHost.network(-1);
        played.clear();
        broadcasts();
        app().startService(speech(false));
        pump(3000, SpeechXF.class);
        assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("audio_finish"), broadcasts());
        voice.forceStop();
        pump(100, SpeechXF.class);
        app().startService(speech(true));
        pump(3000, SpeechXF.class);
        assertEquals(Collections.singletonList("Lisa_Ono.ogg"), played);
        voice.forceStop();
        pump(100, SpeechXF.class);

        // Speech that has not begun 11 s after the start: "网络不稳定", then finish and stop.
        MediaHost.network(android.net.ConnectivityManager.TYPE_WIFI);
        // A 20 s greeting keeps the speech from starting; the 1.5 s lead, the 11 s limit and a 0.5
        // s margin together pass the timeout.
        MediaHost.lengths.put(greeting(10), 20000);
        atHour(10);
        app().startService(speech(false));
        pump(1500 + 11000 + 500, SpeechXF.class);
        assertEquals("网络不稳定", ShadowToast.getTextOfLatestToast());
        assertTrue(!SpeechXF.speaking && broadcasts().contains("audio_finish"));
        // 1.5 s after finishing, the service has stopped itself.
        pump(1500, SpeechXF.class);
        assertNull(MediaHost.runningService(SpeechXF.class));
    }

    private static void files(String dir, int count) throws IOException {
        new File(MyApplication.VOICE_PATH + dir).mkdirs();
        for (int i = 0; i < count; i++) {
            // Directories whose names start with c get entries c0.mp3 up to c<count-1>.mp3; all
            // others get n-numbered ones.
            new File(MyApplication.VOICE_PATH + dir, (dir.startsWith("c") ? "c" : "n") + i + ".mp3").createNewFile();
        }
    }

    private static void sized(String name, long length) throws IOException {
        new File(MyApplication.VOICE_PATH).mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(MyApplication.VOICE_PATH + name, "rw")) {
            // setLength gives a file of exactly that length without writing data, so only the size
            // is under test.
            f.setLength(length);
        }
    }

    @Test
    public void startUpCheckDropsShortPacksAndPacksLegacyFolders() throws IOException {
        // One byte under 20000000 drops the city archive, while exactly 1000000 keeps the pack
        // file; the second pair swaps which file is short.
        sized("city.zip", 20000000 - 1);
        sized("天气妹__2", 1000000);
        VoiceBroadcaster.preCheck(app());
        assertTrue(!new File(MyApplication.CITY_PATH).exists() && new File(MyApplication.VOICE_PATH + "天气妹__2").exists());
        sized("city.zip", 20000000);
        sized("天气妹__2", 1000000 - 1);
        VoiceBroadcaster.preCheck(app());
        assertTrue(new File(MyApplication.CITY_PATH).exists() && !new File(MyApplication.VOICE_PATH + "天气妹__2").exists());

        new File(MyApplication.CITY_PATH).delete();
        prefs.putString2("broadcase_voice", "2");
        // 4973 city clips (c0 to c4972) and 42 pack clips are packed into the two archives, the
        // folders are removed, and the choice stays "2".
        files("city_voice", 4973);
        files("天气妹_2", 42);
        VoiceBroadcaster.preCheck(app());
        try (ZipFile city = new ZipFile(MyApplication.CITY_PATH); ZipFile clips = new ZipFile(MyApplication.VOICE_PATH + "天气妹__2")) {
            assertTrue(city.getEntry("c4972.mp3") != null && clips.getEntry("n41.mp3") != null);
        }
        assertEquals("2", prefs.getString("broadcase_voice"));
        assertTrue(!new File(MyApplication.VOICE_PATH + "city_voice").exists() && !new File(MyApplication.VOICE_PATH + "天气妹_2").exists());

        new File(MyApplication.CITY_PATH).delete();
        // One clip fewer, 4972, packs nothing; the folder is still removed and the choice is
        // cleared.
        files("city_voice", 4972);
        VoiceBroadcaster.preCheck(app());
        assertTrue(!new File(MyApplication.CITY_PATH).exists() && !new File(MyApplication.VOICE_PATH + "city_voice").exists());
        assertNull(prefs.getString("broadcase_voice"));
    }
}
