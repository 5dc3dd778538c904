/*
 * Builds a spoken weather report for one city and plays it either as a chain of recorded voice
 * clips or as text handed to the SpeechXF service. A single shared instance keeps the Context and
 * a lazily created VoicePlayer. playVoiceWithCheck reads the saved "broadcase_voice" preference
 * and hands the choice to playWithVoice. Voice "1" and city ids starting with "t_" go through
 * playSpeechBroadcast, which builds the text with buildBroadcastText and buildDayInfo. Other
 * voices go through playWeatherBroadcast, which builds clip names with buildVoiceFiles and
 * buildDayFiles. Static helpers test the voice data folders under MyApplication.VOICE_PATH, and
 * preCheck zips those folders and then deletes them.
 */
package com.zalrevio.voice;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvivia.log.Statistics;
import com.zalrevio.activity.MyApplication;
import com.zalrevio.bean.Aqi;
import com.zalrevio.bean.AreaWeatherInfo;
import com.zalrevio.bean.MenuItemCity;
import com.zalrevio.bean.OneDayWeather;
import com.zalrevio.bean.RealTimeWeather;
import com.zalrevio.bean.VoiceItem;
import com.zalrevio.callback.WeatherCommon;
import com.zalrevio.data.MenuItemCityUtil;
import com.zalrevio.data.WeatherDataUtil;
import com.zalrevio.tools.DownloadManager;
import com.zalrevio.tools.FileUtils;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.tools.StringUtils;
import com.zalrevio.tools.TextEncoder;
import com.zalrevio.tools.ThreadPoolUtil;
import com.zalrevio.tools.ZipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class VoiceBroadcaster {
    /**
     * Holds the one shared instance. The Context passed on the first getInstance call is kept, and
     * contexts passed on later calls are ignored.
     */
    private static VoiceBroadcaster instance;
    public static final String MP3_SUFFIX = ".mp3";
    /**
     * Created on first use by playWeatherBroadcast or playWithVoice. It stays null until clip
     * playback is first requested, so every other use checks it for null.
     */
    private VoicePlayer player;
    Context context;

    private VoiceBroadcaster(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so two threads calling at the same moment cannot each create an instance.
     */
    public static synchronized VoiceBroadcaster getInstance(Context context) {
        if (instance == null) {
            instance = new VoiceBroadcaster(context);
        }
        return instance;
    }

    /**
     * Starts from the speech service flag, so when no player exists the result is that flag alone.
     * Otherwise it is true when either the flag is set or the player reports playing.
     */
    public boolean isPlaying(){
        boolean speakrRunning = SpeechXF.speaking;
        boolean playerRunning = speakrRunning;

        if(player !=null){
            if(player.isPlaying()||speakrRunning){
                playerRunning = true;
            }
        }
        return playerRunning;
    }
    /**
     * Stops both outputs. The service is stopped only while its flag says it is speaking, and the
     * player only while it is playing.
     */
    public void stopBroadcast() {
        if (SpeechXF.speaking) {
            context.stopService(new Intent(context, SpeechXF.class));
        }
        if (player != null) {
            if (player.isPlaying())
                player.stopPlayback();
        }
    }

    /**
     * Always returns two entries in a fixed order: index 0 is the built-in voice "1", always
     * marked downloaded, and index 1 is the downloadable voice "2". Other methods read get(1) to
     * get voice "2"'s name and id for its folder prefix, so this order must be kept.
     */
    public List<VoiceItem> getVoiceList() {
        List<VoiceItem> voiceList = new ArrayList<VoiceItem>();
        VoiceItem voice = new VoiceItem();
        voice.setId("1");
        voice.setName("官方语音");
        voice.setPic("voice_default");
        voice.setIsInuse(checkVoiceInUse("1", "官方语音", context));
        voice.setDownloadState("isDownLoad");
        voice.setDownload_percent("100");
        voice.setUrl("");
        voiceList.add(voice);

        VoiceItem voice2 = new VoiceItem();
        voice2.setId("2");
        voice2.setName("天气妹");
        voice2.setPic("voice_fyy");
        voice2.setIsInuse(checkVoiceInUse("2", "天气妹", context));
        // Covers a saved preference of "2" whose files are missing. In that case checkVoiceInUse
        // returns "no" for both entries, and this line marks voice "1" as in use so one entry
        // always shows as selected.
        if("no".equals(voice2.getIsInuse())){
            voice.setIsInuse("yes");
        }
        voice2.setDownloadState("isDownLoad");
        voice2.setUrl("http://voice.example/bobao/fy150421.zip");
        //判断文件是否存在
        //判断资源是否下载
        if (hasVoiceFile(voice2.getName(), voice2.getId()) || isVoiceDataReady(voice2.getName(), voice2.getId())) {
            voice2.setDownloadState("isDownLoad");
            voice2.setDownload_percent("100");
        } else {
            // When the data is not ready, the state comes from DownloadManager tasks looked up by
            // URL. The city resource task wins for the percent shown, and the value is capped at
            // 99, so a task reporting 100 still shows "99" until the files are found.
            DownloadManager.DownloadTask voiceTask = DownloadManager.getInstance().getTask(voice2.getUrl());
            DownloadManager.DownloadTask cityTask = DownloadManager.getInstance().getTask("http://app.weather.example/daohang/bobao/citys_res.zip");
            if( cityTask == null && voiceTask ==null){
                voice2.setDownloadState("undownload");
                voice2.setDownload_percent("0");
            }else{
                voice2.setDownloadState("isRunning");
                if( cityTask !=null){
                    voice2.setDownload_percent(""+ Math.min(99L, cityTask.percent));
                }else if(voiceTask !=null){
                    voice2.setDownload_percent(""+Math.min(voiceTask.percent, 99L));
                }
            }
        }
        voiceList.add(voice2);
        return voiceList;
    }

    /**
     * 检测当前语音哪个正在使用
     *
     * @param id
     * @param name
     * @param context
     */
    private String checkVoiceInUse(String id, String name, Context context) {
        // Returns "yes" only for the id that matches the saved preference, and an empty preference
        // is written back as "1". A saved value other than "1" whose files are missing is treated
        // as "1" for this check only, and the stored value is left as it is. For example, with the
        // preference "2", id "2" and no files, the comparison is against "1" and the result is
        // "no".
        String voiceInUse = "no";
        PreferenceHelper pref = PreferenceHelper.getInstance(context);
        String broadcaster_voice = pref.getString("broadcase_voice");
        if (TextUtils.isEmpty(broadcaster_voice)){
            pref.putString2("broadcase_voice", "1");
            broadcaster_voice = "1";
        }else if(!"1".equals(broadcaster_voice) && !"1".equals(id) && !(hasVoiceFile(name, id)||isVoiceDataReady(name,id)) ){
            broadcaster_voice = "1";
        }
        if (id.equals(broadcaster_voice)) {
            voiceInUse = "yes";
        }
        return voiceInUse;
    }

    public void playWeatherBroadcast(AreaWeatherInfo cityInfo, boolean isLooping) throws Exception {
        // Works as a toggle. If clips are already playing, they are stopped, "audio_finish" is
        // broadcast and the method returns without starting anything.
        if(player!=null && player.isPlaying()){
            player.stopPlayback();
            player.pauseAll();
            context.sendBroadcast(new Intent("audio_finish"));
            return;
        }
        List<String> voicefiles = null;
        try {
            voicefiles = buildVoiceFiles(cityInfo);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_LONG).show();
            forceStop();
            context.sendBroadcast(new Intent("audio_finish"));
            return;
        }
        PreferenceHelper helper = PreferenceHelper.getInstance(context);
        // An empty list comes from buildVoiceFiles when the city clip could not be copied. In that
        // case it falls back to speech synthesis with the same looping flag.
        if (voicefiles == null||voicefiles.size() == 0) {
            playSpeechBroadcast(cityInfo, isLooping);
            Toast.makeText(context, "个性语音丢失，已切换至官方语音", Toast.LENGTH_LONG).show();
            return;
        }
        // The folder prefix is taken from list entry 1 (voice "2"), and "n000.ogg" in that folder
        // is passed to the player along with the playlist.
        VoiceItem item1 = getVoiceList().get(1);
        String voiceData = item1.getName() + "__" + item1.getId();
        String path = voiceData + "/";

        startVoiceSync();

        if (player == null)
            player = new VoicePlayer(context);
        // The playlist and flags are set before startPlaylist, so the player starts with the
        // current list and looping mode.
        player.setPlaylist(voicefiles, path + "n000.ogg");
        player.setBroadcastEnabled(true);
        player.setLoop(isLooping);
        player.startPlaylist();
        Statistics.onEvent(context, "语音播报_方圆语音");
    }

    public void startVoiceSync() {
        // Starts a new VoiceSyncThread on every call. Both playback paths call this before
        // starting.
        new VoiceSyncThread(this).start();
    }

    private void startDownloadThread(String url) {
        new VoiceDownloadThread(this, url).start();
    }

    private List<String> buildVoiceFiles(AreaWeatherInfo cityInfo)
            throws Exception {
        // Today's date and month are read before currentTime is moved forward one day, so a month
        // change is handled. For example, on Jan 31 tomorrowDate is 1 and tomorrowMonth is 1
        // (February, zero-based).
        Calendar currentTime = Calendar.getInstance();
        int todayDate = currentTime.get(Calendar.DATE);
        int todayMonth = currentTime.get(Calendar.MONTH);
        currentTime.add(Calendar.DATE, 1);
        int tomorrowDate = currentTime
                .get(Calendar.DATE);
        int tomorrowMonth = currentTime.get(Calendar.MONTH);
        VoiceItem item1 = getVoiceList().get(1);
        List<String> totallist = new ArrayList<String>();

        OneDayWeather today = null;
        OneDayWeather tomorrow = null;
        // Each entry's time is in seconds and is multiplied by 1000. Entries are matched on day of
        // month and month only, not the year. A non-numeric time throws NumberFormatException,
        // which reaches the catch in playWeatherBroadcast.
        if (cityInfo != null && cityInfo.getDays7() != null
                && cityInfo.getDays7().size() > 0) {
            for (OneDayWeather day : cityInfo.getDays7()) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(Long.parseLong(day.getTime()) * 1000);
                int date = calendar.get(Calendar.DATE);
                int month = calendar.get(Calendar.MONTH);
                if (date == todayDate && month == todayMonth) {
                    today = day;
                } else if (date == tomorrowDate && month == tomorrowMonth) {
                    tomorrow = day;
                }

                // Scanning stops as soon as both days are found.
                if (today != null && tomorrow != null) {
                    break;
                }
            }

        }
        // If either today or tomorrow is missing, an exception with the "refresh" message is
        // thrown instead. playWeatherBroadcast shows that message as a toast.
        if (today != null && tomorrow != null) {
            List<String> todaylist = buildDayFiles(today, true, item1,
                    cityInfo.getAqi());
            List<String> tomorrowlist = buildDayFiles(tomorrow, false, item1,
                    null);
            // The list order is the prefixed n001 clip, the city clip, today's clips, then
            // tomorrow's clips.
            totallist.add(getVoicePrefix(item1) + "n001.mp3");
            //城市id
            String cityId = cityInfo.getCityId();
            // For these four ids, the "_w" file is used only when the city name also matches. The
            // same id with any other name keeps the plain file.
            if ("60261".equals(cityId) || "60432".equals(cityId) || "60449".equals(cityId) || "60606".equals(cityId)) {
                String cityName = cityInfo.getCityName();
                //这几个城市使用带 _w 后缀的语音文件
                if ("乌里雅苏台".equals(cityName) || "塔拉甘特".equals(cityName) || "圣地亚哥".equals(cityName)
                        || "富国".equals(cityName)) {
                    cityId = cityId + "_w";
                }
            }
            // The city clip has no voice folder prefix, unlike every other entry.
            totallist.add("c" + cityId + ".mp3");
            //add day files
            if (null != todaylist)
                totallist.addAll(todaylist);
            //add tomorrow file
            if (null != tomorrowlist)
                totallist.addAll(tomorrowlist);
            // The city clip is copied to MyApplication.TEMP_FILE. A null result empties the whole
            // list, which makes playWeatherBroadcast switch to speech.
            if (VoicePlayer2.copyVoiceToFile("c" + cityId + ".mp3", MyApplication.TEMP_FILE) == null) {
                totallist.clear();
            }
        } else {
            throw new Exception("数据过期，请刷新");
        }
        return totallist;
    }

    private static String getDefaultBroadcast(AreaWeatherInfo today) {
        return "天气王为您播报，浦东，今天天气，多云，转，小雨，温度，10，到，15，摄氏度，空气质量优，明天天气，小雨，转，多云，温度，10，到，15，摄氏度，出门记得带伞哦。";
    }

    private List<String> buildDayFiles(OneDayWeather day, boolean isToday,
                                       VoiceItem item1, Aqi aqi) {
        // Stays null when day is null, and buildVoiceFiles checks for null before addAll.
        List<String> mp3 = null;
        String dayAqiFile = null;
        String prefix = getVoicePrefix(item1);

        if (day != null) {
            mp3 = new ArrayList<String>();
            //今天天气或明天天气
            if (isToday) {
                mp3.add(prefix + "n002.mp3");
            } else {
                mp3.add(prefix + "n007.mp3");
            }
            //天气状况，看widgetLength
            if (day.getDayImg() == null || day.getDayImg().equals(day.getNightImg())) {
                mp3.add(prefix + getWeatherImageFile(day.getDayImg()));
            } else {
                // When the text is too long for the widget, only one image is spoken, picked by
                // WeatherCommon.isDayTime. Otherwise the day image, the n004 joiner and the
                // night image are spoken in order.
                if (day.getWholeWea() == null || day.getWholeWea().length() > WeatherCommon.getWidgetSize(isToday, context)) {
                    if (WeatherCommon.isDayTime()) {
                        mp3.add(prefix + getWeatherImageFile(day.getDayImg()));
                    } else {
                        mp3.add(prefix + getWeatherImageFile(day.getNightImg()));
                    }
                } else {
                    mp3.add(prefix + getWeatherImageFile(day.getDayImg()));
                    mp3.add(prefix + "n004.mp3");
                    mp3.add(prefix + getWeatherImageFile(day.getNightImg()));
                }

            }
            mp3.add(prefix + "n003.mp3");
            // getTemperatureFile parses with Integer.parseInt, so a null or non-numeric
            // temperature throws. buildVoiceFiles passes that exception on to
            // playWeatherBroadcast's catch. Equal low and high temperatures give one temperature
            // clip instead of the low, n005, high sequence.
            if (day.getNightTemp() == null || day.getNightTemp().equals(day.getDayTemp())) {
                mp3.add(prefix + getTemperatureFile(day.getNightTemp()));
            } else {
                //最低温度
                mp3.add(prefix + getTemperatureFile(day.getNightTemp()));
                mp3.add(prefix + "n005.mp3");
                //最高温度
                mp3.add(prefix + getTemperatureFile(day.getDayTemp()));
            }
            mp3.add(prefix + "n006.mp3");

            //空气质量
            if (isToday && aqi != null && aqi.getAQI() != null && !aqi.getAQI().equals("")) {
                String aqiFile = getAqiVoiceFile(aqi);
                if (aqiFile != null && !aqiFile.equals("")) {
                    // Kept so getWeatherTagFile can pick the pollution tag from the same AQI band.
                    dayAqiFile = getAqiVoiceFile(aqi);
                    mp3.add(prefix + getAqiVoiceFile(aqi));
                }
            }

            // At most one closing tag clip is appended, and none when no condition matches.
            String phrase = getWeatherTagFile(day, dayAqiFile);
            if (phrase != null) {
                mp3.add(prefix + phrase);
            }
        }
        return mp3;
    }

    private String getWeatherTagFile(OneDayWeather day, String aqiFile) {
        // Rain beats snow, and snow beats pollution. The pollution tag is used only when the AQI
        // clip is n011, n012 or n013, which means an AQI of 151–300 or above 500.
        String info = null;
        String dayImg = day.getDayImg();
        String nightImg = day.getNightImg();
        if (isRainyCode(dayImg) || isRainyCode(nightImg)) {
            info = "n014.mp3";
        } else if (isSnowyCode(dayImg) || isSnowyCode(nightImg)) {
            info = "n015.mp3";
        } else if ("n011.mp3".equals(aqiFile) || "n012.mp3".equals(aqiFile) || "n013.mp3".equals(aqiFile)) {
            info = "n016.mp3";
        }
        return info;
    }

    private boolean isSnowyCode(String imgIndex) {
        boolean isSnowy = false;
        // Snow:13,14,16,41,42
        try {
            // A null or non-numeric code fails to parse, the exception is swallowed, and the
            // result is false.
            switch (Integer.parseInt(imgIndex)) {
                case 13:
                case 14:
                case 16:
                case 41:
                case 42:
                    isSnowy = true;
                    break;
            }
        } catch (Exception e) {
        }
        return isSnowy;
    }

    private boolean isRainyCode(String imgIndex) {
        // Rainy:10,11,12,37,39,40,60,64
        boolean isRainy = false;
        try {
            // Same parse-or-false rule as isSnowyCode. Only the listed codes count as rain.
            switch (Integer.parseInt(imgIndex)) {
                case 10:
                case 11:
                case 12:
                case 37:
                case 39:
                case 40:
                case 60:
                case 64:
                    isRainy = true;
                    break;
            }
        } catch (Exception e) {
        }
        return isRainy;
    }

    /**
     * @param aqi
     * @return 空气质量对应的语音文件名
     */
    private String getAqiVoiceFile(Aqi aqi) {
        String aqiFile = null;
        try {
            // Parsed as a double, so "75.5" works. A parse failure leaves null, and buildDayFiles
            // skips a null result.
            Double aqivalue = Double.parseDouble(aqi.getAQI());

            // Bands are steps of 50: up to 50 gives n008, up to 100 n009, up to 150 n010, up to
            // 200 n011, up to 300 n012, up to 500 n012_2, and anything higher n013. For example,
            // "175" gives n011.mp3.
            if (aqivalue <= 50) {
                aqiFile = "n008.mp3";
            } else if (aqivalue <= 2 * 50) {
                aqiFile = "n009.mp3";
            } else if (aqivalue <= 3 * 50) {
                aqiFile = "n010.mp3";
            } else if (aqivalue <= 4 * 50) {
                aqiFile = "n011.mp3";
            } else if (aqivalue <= 6 * 50) {
                aqiFile = "n012.mp3";
            } else if (aqivalue <= 10 * 50) {
                aqiFile = "n012_2.mp3";
            } else {
                aqiFile = "n013.mp3";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return aqiFile;
    }

    private String getTemperatureFile(String temp) {
        String tempFile = null;
        // A negative value uses "t0" plus its absolute value: -5 gives "t05.mp3", 5 gives "t5.mp3"
        // and 0 gives "t0.mp3".
        int t = Integer.parseInt(temp);
        if (t >= 0) {
            tempFile = "t" + t + ".mp3";
        } else {
            tempFile = "t0" + (0 - t) + ".mp3";
        }
        return tempFile;
    }

    private String getWeatherImageFile(String img) {
        return "w" + img + ".mp3";
    }

    public String getVoicePrefix(VoiceItem item) {
        // The prefix has the form "name__id/", for example "天气妹__2/". This matches the folder name
        // that isVoiceFileExist looks for under VOICE_PATH.
        String prefix = null;
        String voiceData = item.getName() + "__" + item.getId();
        prefix = voiceData + "/";
        return prefix;
    }

    /**
     * 使用语音合成，开启service播放
     */
    public boolean playSpeechBroadcast(AreaWeatherInfo broadcaster, boolean isLooping) {
        // Any current speech or clip playback is stopped first, so only one output runs.
        stopBroadcast();

        String text = buildBroadcastText(broadcaster);
        // Returning false here makes playWithVoice return -1.
        if (text == null || text.equals("")) {
            return false;
        }
        text += "'...'";

        startVoiceSync();

        // The text, the looping flag and a "sendBroadcast" flag are passed to the SpeechXF service
        // as extras.
        Intent mIntent = new Intent(context, SpeechXF.class);
        mIntent.putExtra("voice", text);
        mIntent.putExtra("isLooper", isLooping);
        mIntent.putExtra("sendBroadcast", true);
        Statistics.onEvent(context, "语音播报_默认微信语音");

        context.startService(mIntent);
        return true;
    }

    public String buildBroadcastText(AreaWeatherInfo info) {
        String text = "";
        HashMap<String, String> valueTdy = null;
        HashMap<String, String> valueNxt = null;
        String formatString = "";
        //获得明天的日期
        if (info == null)
            return text;
        Calendar mCalender = Calendar.getInstance();
        Calendar hCalendar = Calendar.getInstance();
        hCalendar.add(Calendar.DATE, +1);
        int mCurrentMonth = mCalender.get(Calendar.MONTH);
        int mCurrentDay = mCalender.get(Calendar.DAY_OF_MONTH);
        // The city name is run through TextEncoder and wrapped in single quotes before it is
        // placed at the start of the format string.
        text = "'"
                + TextEncoder.encode(info.getCityName())
                + "'";

        // The placeholders are filled in this order: date, today's weather, today's temperature,
        // today's wind, air quality, tomorrow's weather, tomorrow's temperature, tomorrow's wind.
        // The "suggest" value from buildDayInfo is not used here.
        formatString = text + "%s%s，温度%s度，%s，%s。明天天气%s，温度%s度，%s";
        // Calendar.MONTH is zero-based, so 1 is added before the month is converted to Chinese
        // numerals.
        String dateText = WeatherCommon.toChineseNumber(mCurrentMonth + 1) + "月" + WeatherCommon.toChineseNumber(mCurrentDay) + "日";
        // Looks at the first three entries. The entry dated today gives the "today" map, and the
        // entry after it gives "tomorrow". A null, empty or "null" time in any of the three
        // returns "" at once.
        for (int i = 0; i < 3; i++) {
            Calendar dateCalendar = Calendar.getInstance();
            if (info!=null&&info.getDays7()!=null&&info.getDays7().get(i)!= null && info.getDays7().get(i).getTime()!=null&&!info.getDays7().get(i).getTime().equals("")&&!info.getDays7().get(i).getTime().equals("null")) {
                dateCalendar.setTimeInMillis(Long.parseLong(info.getDays7().get(i).getTime()) * 1000);
                int month = dateCalendar.get(Calendar.MONTH);
                int day = dateCalendar.get(Calendar.DAY_OF_MONTH);
                // The previous value is kept when the date does not match, so only a matching
                // entry sets the map.
                valueTdy= mCurrentMonth == month && mCurrentDay == day ? buildDayInfo(
                        i, "today", info) : valueTdy;
                valueNxt = mCurrentMonth == month && mCurrentDay == day ? buildDayInfo(
                        i + 1, "tomorrow", info) : valueNxt;
            } else {
                return "";
            }
        }

        String wholeWeaToday = "";
        String today_temp = "";
        String today_aqi = "";
        String today_wind = "";
        if (null != valueTdy) {
            wholeWeaToday = valueTdy.get("weaW");
            today_temp = valueTdy.get("temp");
            today_aqi = valueTdy.get("aqi");
            today_wind = valueTdy.get("wind");
        }
        String wholeWeaTomorrow = "";
        String tomorrow_temp = "";
        String tomorrow_wind = "";
        if (null != valueNxt) {
            wholeWeaTomorrow = valueNxt.get("weaW");
            tomorrow_temp = valueNxt.get("temp");
            tomorrow_wind = valueNxt.get("wind");
        }
        // Both maps must exist, otherwise the text is empty.
        if (info != null && null != valueTdy && null != valueNxt) {
            text = String.format(formatString,
                    dateText,
                    wholeWeaToday,
                    today_temp, today_wind, today_aqi, wholeWeaTomorrow,
                    tomorrow_temp, tomorrow_wind);
        } else {
            text = "";
        }
        // When isDataExpired reports true, a toast is shown and the text is replaced by the
        // "expired" word.
        if (isDataExpired(info)) {
            Toast.makeText(context, "数据已过期，请连网刷新", Toast.LENGTH_SHORT).show();
            text = "过期";
        }
        // Every "-" is replaced by the word for below zero, so "-3" is read as "零下3".
        text = text.replace("-", "零下");
        return text;
    }

    private boolean isDataExpired(AreaWeatherInfo info) {
        boolean expired = false;
        if (info != null && info.getDays7() != null) {
            Calendar today = Calendar.getInstance();
            Calendar currentTime = Calendar.getInstance();
            Calendar yestoday = Calendar.getInstance();
            yestoday.add(Calendar.DATE, -1);
            String updateTime = info.getDays7().get(0).getTime();
            if (updateTime != null && !"".equals(updateTime)) {
                today.setTimeInMillis(Long.parseLong(updateTime) * 1000);
                if ((today.get(Calendar.YEAR) == currentTime.get(Calendar.YEAR)
                        || today.get(Calendar.YEAR) == yestoday.get(Calendar.YEAR))
                        && today.get(Calendar.DAY_OF_YEAR) != currentTime.get(Calendar.DAY_OF_YEAR)
                        && today.get(Calendar.DATE) == yestoday.get(Calendar.DATE)) {
                }
            }
        }
        return expired;
    }

    /**
     * 生成某一天播报用的文字信息
     *
     * @param index  天气列表中的下标
     * @param status "today" 或 "tomorrow"
     * @param wea    城市天气数据
     * @return 包含 weaW、temp、wind、suggest、aqi 的 HashMap
     */
    private HashMap<String, String> buildDayInfo(int index, String status,
                                                 AreaWeatherInfo wea) {
        // The map stays empty when index is past the end of the list, for example when today is
        // the last entry and index + 1 is asked for as tomorrow.
        HashMap<String, String> map = new HashMap<String, String>();
        String weaW = "";
        if (index < wea.getDays7().size()) {
            OneDayWeather day = wea.getDays7().get(index);
            if (status.equals("today")) {
                weaW = day.getWholeWea();
                //超出widget长度时改用简短天气

                if (weaW == null || weaW.length() > WeatherCommon.getWidgetSize(true, context)) {
                    if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 18 &&
                            Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 6) {
                        //[6, 18)
                        weaW = day.getDayWeaShort();
                    } else {
                        //[18, 24) or [0, 6)
                        weaW = day.getNightWeaShort();
                    }
                }

                day.getWholeTemp();
            } else if (status.equals("tomorrow")) {
                weaW = day.getWholeWea();
                // Tomorrow always falls back to the day short form.
                if (weaW == null || weaW.length() > WeatherCommon.getWidgetSize(false, context)) {
                    weaW = day.getDayWeaShort();
                }
                day.getWholeTemp();
            }
            // A weather text containing "转" (changing to) gets a leading Chinese comma so it is
            // spoken as its own phrase.
            if(weaW!=null &&weaW.contains("转")){
                weaW="，"+weaW;
            }
            //半角和全角波浪号都换成“到”
            String convertTemp1 = day.getWholeTemp().replace("~", "到");
            convertTemp1 = convertTemp1.replace("～", "到");
            //温度
            String[] weathers = convertTemp1.split("到");
            String maxTemp = weathers[1];
            boolean highTemp = false;
            if (maxTemp != null && !maxTemp.equals("")) {
                try {
                    // A high temperature above 38 turns on the heat advice. A non-integer value is
                    // ignored.
                    if (Integer.parseInt(maxTemp) > 38) {
                        highTemp = true;
                    }
                } catch (Exception e) {
                }
            }
            //风力
            String windLevel = day.getDayWindLevel();
            if (windLevel != null) {
                windLevel = windLevel.replace("级", "");
            }
            boolean strongWind = false;
            if (windLevel != null && !"".equals(windLevel)) {
                try {
                    String[] split = windLevel.split("-");
                    if (Integer.parseInt(split[1]) > 6) {
                        strongWind = true;
                    }
                } catch (Exception e) {
                }
            }


            String todayWindDirection = "";
            // Only the first entry uses live wind data, and only when both direction and power are
            // present and not "暂无" (not available).
            if (index == 0) {
                //今天优先使用实况风向，风力
                RealTimeWeather sk = wea.getSk();
                if (null != sk) {
                    String wd = sk.getWindDirection();
                    String windPower = sk.getWindPower();
                    if (!TextUtils.isEmpty(wd) && !wd.equals("暂无") && !TextUtils.isEmpty(windPower) && !windPower.equals("暂无")) {
                        todayWindDirection = wd + windPower;
                    }
                }
            }
            // Otherwise the forecast wind for day or night is used, chosen by
            // WeatherCommon.isDayTime. The level is appended only when the direction exists.
            if (TextUtils.isEmpty(todayWindDirection)) {
                if (WeatherCommon.isDayTime()) {
                    if (!TextUtils.isEmpty(day.getDayWindDirection())) {
                        todayWindDirection = day.getDayWindDirection();
                        if (!TextUtils.isEmpty(day.getDayWindLevel())) {
                            todayWindDirection = todayWindDirection + day.getDayWindLevel();
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(day.getNightWindDirection())) {
                        todayWindDirection = day.getNightWindDirection();
                        if (!TextUtils.isEmpty(day.getNightWindLevel())) {
                            todayWindDirection = todayWindDirection + day.getNightWindLevel();
                        }
                    }
                }
            }
            if (!TextUtils.isEmpty(todayWindDirection)) {
                // For example, "东风3-4级" becomes "东风3到4级", so the range is spoken with "到" (to).
                todayWindDirection = todayWindDirection.replace("-", "到");
            }
            Calendar calendar = Calendar.getInstance();
            if (calendar == null) {
                calendar = Calendar.getInstance();
            }
            String dayWea = "";
            if (status.equals("today")) {
                if (calendar.get(Calendar.HOUR_OF_DAY) < 18 && calendar.get(Calendar.HOUR_OF_DAY) >= 6) {
                    //[6, 18)
                    dayWea = day.getDayWea();
                } else {
                    //[18, 24) or [0, 6)
                    dayWea = day.getNightWea();
                }
            } else if (status.equals("tomorrow")) {
                dayWea = day.getDayWea();
            }
            String hasRain = "";
            // Only the first match gives the advice, in this order: alert title for today (with
            // colour words removed), rain, snow, heavy air pollution for today, heat, strong wind.
            // The "dongjie" placeholder becomes "今天" for today and is removed for tomorrow.
            if(status.equals("today") && (wea.getAlert() != null) && (wea.getAlert().getTitle() != null )){
                hasRain="今天有" + wea.getAlert().getTitle().replace("红色", "").replace("黄色", "").replace("橙色", "").replace("蓝色", "") + "，请多注意！";
            } else if (StringUtils.countOccurrences(dayWea, "雨") > 0) {
                hasRain = "dongjie" + "有雨，请记得带伞。";
                if (status.equals("today")) {
                    hasRain = ("dongjie" + "有雨，请记得带伞。").replace("dongjie", "今天");
                } else if (status.equals("tomorrow")) {
                    hasRain = ("dongjie" + "有雨，请记得带伞。").replace("dongjie", "");
                }
            } else if (StringUtils.countOccurrences(dayWea, "雪") > 0) {
                hasRain = "dongjie" + "有雪，路滑要小心！";
                if (status.equals("today")) {
                    hasRain = ("dongjie" + "有雪，路滑要小心！").replace("dongjie", "今天");
                } else if (status.equals("tomorrow")) {
                    hasRain = ("dongjie" + "有雪，路滑要小心！").replace("dongjie", "");
                }
            } else if (wea.getAqi() != null && wea.getAqi().getAQI() != null && !wea.getAqi().equals("") && isAqiHeavy(wea.getAqi().getAQI())
                    && status.equals("today")) {
                hasRain = ("dongjie" + "空气污染，注意防护！").replace("dongjie", "今天");
            } else if (highTemp) {
                if (status.equals("today")) {
                    hasRain = "今天很热，" + "注意防暑降温！";
                } else if (status.equals("tomorrow")) {
                    hasRain = "天气很热，注意防暑降温！";
                }
            } else if (strongWind) {
                if (status.equals("today")) {
                    hasRain = "今天风大，不宜出门游玩！";
                } else if (status.equals("tomorrow")) {
                    hasRain = "风大，不宜出门游玩！";
                }
            }
            // For example, "10到15" becomes "10度,到15", and the "度" in the format string then
            // completes it as "10度,到15度".
            String temp = convertTemp1.replace("到", "度,到");
            map.put("weaW", weaW);
            map.put("temp", temp);
            map.put("wind", todayWindDirection);
            map.put("suggest", hasRain);

            // The air quality text is filled whenever an AQI exists, whatever the day, but
            // buildBroadcastText reads it only from today's map.
            if (wea.getAqi() != null && wea.getAqi().getAQI() != null) {
                map.put("aqi", "空气质量，" + wea.getAqi().getAqiLevelString());
            } else {
                map.put("aqi", "");
            }

        }
        return map;
    }

    private boolean isAqiHeavy(String aqi) {
        boolean isRain = false;
        try {
            // Integer parsing only, so "250" is heavy and "250.0" fails to parse and counts as not
            // heavy.
            int aqiValue = Integer.parseInt(aqi);
            if (aqiValue > 200) {
                isRain = true;
            }
        } catch (Exception e) {

        }
        return isRain;
    }


    public int playVoiceWithCheck(AreaWeatherInfo cityWeather, boolean isLooper) {
        // Returns 1 when playback was started and -1 otherwise, as decided by playWithVoice. An
        // empty preference is saved as "1" and played with the built-in voice.
        int ret = -1;
        PreferenceHelper pref = PreferenceHelper.getInstance(context);
        String curVoice = pref.getString("broadcase_voice");
        if (TextUtils.isEmpty(curVoice)) {
            pref.putString2("broadcase_voice", "1");
            ret = playWithVoice(cityWeather, isLooper, "1");
            return ret;
        } else if (!"1".equals(curVoice) && !hasVoiceFile("天气妹", "2")) {
            File cityData1 = new File(MyApplication.VOICE_PATH + "city_voice");
            File cityData2 = new File(MyApplication.VOICE_PATH + "天气妹" + "_" + "2");
            // When both unpacked folders exist and the second holds more than 10 entries,
            // VoiceRetryTask is queued on the thread pool. This time speech is used, and the saved
            // preference is kept.
            if (cityData1.exists() && cityData2.exists() && cityData2.list().length > 10) {
                Toast.makeText(context, "语音加载失败，请稍后重试!", Toast.LENGTH_LONG).show();
                ThreadPoolUtil.execute(new VoiceRetryTask(this));
                curVoice = "1";
            } else {
                // Otherwise the preference is removed and speech is used, so later calls follow
                // the empty-preference branch.
                Toast.makeText(context, "个性语音丢失，已切换至官方语音", Toast.LENGTH_LONG).show();
                pref.remove("broadcase_voice");
                curVoice = "1";
                ret = playWithVoice(cityWeather, isLooper, curVoice);
                return ret;
            }
        }
        ret = playWithVoice(cityWeather, isLooper, curVoice);
        return ret;
    }

    public int playWithVoice(AreaWeatherInfo cityWeather, boolean isLooper, String curVoice) {
        int ret = -1;
        if (player == null) {
            player = new VoicePlayer(context);
        }
        // With no weather passed in, the default city's cached JSON is loaded through
        // WeatherDataUtil and parsed. If nothing can be loaded, the method returns -1.
        MenuItemCity selectedCity = MenuItemCityUtil.getDefaultCity(context);
        AreaWeatherInfo cityWeather2 = null;
        if (selectedCity != null) {
            String selectedCityId = selectedCity.getAreaId();
            if (cityWeather == null) {
                if (!TextUtils.isEmpty(selectedCityId)) {
                    String json = WeatherDataUtil.getWeatherData(context, selectedCityId);
                    if (!TextUtils.isEmpty(json)) {
                        cityWeather2 = WeatherCommon.getInstance().parseAreaWeather(json, selectedCityId);
                    }
                }
            }
        }
        if (null == cityWeather) {
            if (null != cityWeather2) {
                cityWeather = cityWeather2;
            } else {
                return ret;
            }
        }

        String cityId = cityWeather.getCityId();
        boolean hasT = false;
        if (!TextUtils.isEmpty(cityId)) {
            hasT = cityId.startsWith("t_");
        }

        // City ids starting with "t_" always use speech, whatever voice is selected.
        if ("1".equals(curVoice) || hasT) {
            if (playSpeechBroadcast(cityWeather, isLooper)) {
                ret = 1;
            }
        } else {
            try {
                // The speech service is stopped before clip playback so the two outputs do not
                // overlap.
                if (SpeechXF.speaking) {
                    context.stopService(new Intent(context, SpeechXF.class));
                }
                // ret becomes 1 whenever playWeatherBroadcast returns without throwing. That
                // includes the cases where it only stopped running clips or switched to speech.
                playWeatherBroadcast(cityWeather, isLooper);
                ret = 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public void forceStop() {
        // Unlike stopBroadcast, this stops the service whether or not its flag is set.
        context.stopService(new Intent(context, SpeechXF.class));
        if (player != null) {
            player.stopPlayback();
        }
    }

    public static boolean isVoiceDataReady(String name, String id) {
        boolean result = false;
        //解压缩后的数据文件名
        String[] voiceNames = {"city_voice", "天气妹_2"};
        // True only when both unpacked folders exist and each holds more than 100 entries. The
        // first folder that fails ends the loop with false.
        for (int i = 0; i < voiceNames.length; i++) {
            String path = MyApplication.VOICE_PATH + voiceNames[i];
            File data = new File(path);
            if (data.exists() && data.list().length >100) {
                result = true;
                continue;
            }else{
                result = false;
                break;
            }
        }
        return result;
    }

    public static boolean hasVoiceFile(String name, String id) {
        // The city data path must exist before the voice's "name__id" folder is checked.
        if(!isCityDataReady()){
            return false;
        }
        return isVoiceFileExist(name, id);
    }

    public static boolean isVoiceFileExist(String name, String id) {
        String filename = MyApplication.VOICE_PATH + name + "__" + id;
        File f = new File(filename);
        if (f != null && f.exists()) {
            return true;
        }
        return false;
    }
    public static boolean isCityDataReady(){
        return new File(MyApplication.CITY_PATH).exists();
    }
    /**
     * Set while preCheck runs, so a second call made during that time returns at once.
     */
    private static boolean isVoiceCopying = false;

    /**
     * 将语音数据目录打包成压缩文件，然后删除数据目录
     *
     * @param context
     */
    public static void preCheck(Context context) {
        long time = System.currentTimeMillis();
        // The flag is tested and then set in two separate steps.
        if (!isVoiceCopying) {
            isVoiceCopying = true;
        } else {
            return;
        }
        //解压缩后的数据文件名
        String[] voiceNames = {"city_voice", "天气妹_2"};
        //压缩后的数据名
        String[] dataNames = {"city.zip", "天气妹__2"};

        //应该有的文件个数
        int[] fileAmountes = {5072, 141};
        // Minimum zip sizes in bytes. A zip smaller than its limit is treated as incomplete and
        // deleted, so city.zip under 20000000 bytes is rebuilt.
        int[] zipLength = {20000000, 1000000};
        for (int i = 0; i < voiceNames.length; i++) {
            String path = MyApplication.VOICE_PATH + voiceNames[i];
            String zipPath = MyApplication.VOICE_PATH + dataNames[i];
            File zip = new File(zipPath);
            if (zip.exists() && zip.length() < zipLength[i]) {
                zip.delete();
            }
            // Creates the zip's parent folder so that ZipUtils can write into it.
            if (zip != null && zip.getParentFile() != null && !zip.getParentFile().exists()) {
                zip.getParentFile().mkdirs();
            }
            File data = new File(path);
            if (!zip.exists() || zip.length() < zipLength[i]) {
                if (data.exists()) {
                    String list[] = data.list();
                    // A folder is zipped only when it holds more than its expected count minus 100
                    // entries. For city_voice that means more than 4972 of 5072.
                    if (list != null && list.length > fileAmountes[i] - 100) {
                        try {
                            ZipUtils.zipFile(path, zipPath);
                        } catch (Exception e) {
                            // A failed zip is deleted and the voice preference is cleared, so
                            // playVoiceWithCheck then falls back to voice "1".
                            zip.delete();
                            PreferenceHelper.getInstance(context).remove("broadcase_voice");
                        }
                    } else {
                        // Too few entries also clears the preference.
                        PreferenceHelper.getInstance(context).remove("broadcase_voice");
                    }
                }
            }
        }
        String data;
        // Both unpacked folders are deleted afterwards, whether or not zipping was needed or
        // succeeded.
        for (int i = 0; i < voiceNames.length; i++) {
            data = MyApplication.VOICE_PATH + voiceNames[i];
            FileUtils.deleteFile(new File(data));
        }
        isVoiceCopying = false;
    }
}
