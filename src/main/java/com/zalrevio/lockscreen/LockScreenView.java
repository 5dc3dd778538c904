/*
 * Builds the full-screen alarm view shown when an alarm fires: the current time as digit images,
 * the date and default city, today's weather with a matching background, and the alarm's ring, or
 * vibration when the ring volume is zero. The constructor does all the setup. It calls updateTime
 * before updateWeather because the weather code compares forecasts with the calendar that
 * updateTime stores. It then hands the ring lookup to a pool thread, whose RingLoader posts a
 * RingPlayTask back through the handler. A finished slide reaches unlock through UnlockListener
 * and the snooze button goes through ButtonClickListener; both set isStop, hide the window through
 * LockWindowManager and stop ClockService.
 */
package com.zalrevio.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrevio.R;
import com.zalrevio.bean.AlarmClock;
import com.zalrevio.bean.AreaWeatherInfo;
import com.zalrevio.bean.BaseArea;
import com.zalrevio.bean.ClockManager;
import com.zalrevio.bean.OneDayWeather;
import com.zalrevio.callback.WeatherCommon;
import com.zalrevio.data.AlarmClockDbUtil;
import com.zalrevio.data.DomesticCityDbUtil;
import com.zalrevio.data.MenuItemCityUtil;
import com.zalrevio.data.WeatherDataUtil;
import com.zalrevio.services.ClockService;
import com.zalrevio.tools.ThreadPoolUtil;
import com.zalrevio.view.UnlockButton;
import com.zalrevio.voice.VoiceBroadcaster;
import com.zalrevio.voice.VoicePlayer2;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class LockScreenView {
    View lockView = null;
    UnlockButton unlockButton = null;
    View hourTensView = null;
    View hourOnesView = null;
    View minuteOnesView = null;
    View minuteTensView = null;
    Context context = null;
    TextView dateAddressText = null;
    RelativeLayout weatherLayout = null;
    /**
     * Set by updateTime and read later by updateWeather and updateBackground, so the weather is
     * judged against the moment the time was last drawn.
     */
    Calendar calendar = null;
    View weatherImg = null;
    TextView tempText = null;
    TextView weatherText = null;
    ButtonClickListener clickListener = null;
    Button snoozeButton = null;
    AlarmClock alarmClock = null;
    Handler handler = null;
    /**
     * Entry of ringList for the alarm's ring, set by RingLoader only when a title matches;
     * RingPlayTask reads its "ringPath".
     */
    HashMap<String, String> ringInfo = null;
    /**
     * Index into ringList of the alarm's ring; it stays -1 when no loaded title matches, which
     * makes RingPlayTask try the voice broadcast first.
     */
    int ringIndex = -1;
    AreaWeatherInfo areaWeather = null;
    String placeholder = null;
    /**
     * Obtained and started only when the ring stream volume is zero, and null otherwise, hence the
     * null checks before each cancel.
     */
    Vibrator vibrator = null;
    VoicePlayer2 ringPlayer = null;
    /**
     * Set by stopRingAndVibrate; RingPlayTask checks it so that a ring still waiting to be posted
     * does not start after an unlock or snooze.
     */
    boolean isStop = false;
    ArrayList<HashMap<String, String>> ringList = null;
    /**
     * Stays null when there is no default city, and is then passed as it is to the city and
     * weather lookups.
     */
    String areaId;
    RelativeLayout backgroundLayout = null;
    TextView overdueText = null;
    /**
     * True when neither of the first two forecast days is today; updateWeather then shows the
     * overdue text instead of the forecast.
     */
    boolean dateMismatch = false;
    LinearLayout weaLayout = null;

    public LockScreenView(Context context, AlarmClock alarmClock) {
        this.context = context;
        this.alarmClock = alarmClock;
        ringPlayer = new VoicePlayer2(null);
        // Looping keeps the ring repeating until stopRingAndVibrate stops and releases the player.
        ringPlayer.setLooping(true);
        handler = new Handler();
        ringList = new ArrayList<HashMap<String, String>>();
        BaseArea area = MenuItemCityUtil.getDefaultCity(context);
        if (area != null) {
            areaId = area.getAreaId();
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        lockView = inflater.inflate(R.layout.lock_screen_layout, null);
        hourTensView = lockView.findViewById(R.id.clock_screen_hour);
        hourOnesView = lockView.findViewById(R.id.clock_screen_hour2);
        minuteOnesView = lockView.findViewById(R.id.clock_screen_minute2);
        minuteTensView = lockView.findViewById(R.id.clock_screen_minute);
        dateAddressText = (TextView) lockView.findViewById(R.id.clock_time_address_text);
        weatherLayout = (RelativeLayout) lockView.findViewById(R.id.clock_weather_temp_wea_layout);
        weatherImg = lockView.findViewById(R.id.clock_weather_img);
        tempText = (TextView) lockView.findViewById(R.id.clock_weather_temp);
        weatherText = (TextView) lockView.findViewById(R.id.clock_screen_weather);
        snoozeButton = (Button) lockView.findViewById(R.id.clock_five_later_ring_bt);
        backgroundLayout = (RelativeLayout) lockView.findViewById(R.id.lock_screen_bg_layout);
        overdueText = (TextView) lockView.findViewById(R.id.overdue_text);
        weaLayout = (LinearLayout) lockView.findViewById(R.id.clock_weather_wea_Layout);
        clickListener = new ButtonClickListener();

        AudioManager audio = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_RING);
        if (volume == 0) {
            vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
            // Android reads the pattern as alternating off and on times, starting with off: wait
            // 1000 ms, buzz 800, pause 80, buzz 1000. Repeat index 0 loops from the start until
            // cancel is called.
            long[] pattern = {1000, 800, 80, 1000};
            vibrator.vibrate(pattern, 0);
        }

        updateTime();
        updateWeather();

        unlockButton = (UnlockButton) lockView.findViewById(R.id.unlock_bt);
        int widthPixels = getDisplayMetrics2().widthPixels;
        int heightPixels = getDisplayMetrics2().heightPixels;
        String brand = Build.BRAND + Build.MODEL;
        // Only on screens larger than 480 by 800 pixels, and not for one excluded brand-and-model
        // string, the unlock button is lifted by a sixth of the height; 1920 pixels high gives a
        // 320 pixel bottom margin.
        if ((widthPixels > 480) && (heightPixels > 800) && !(brand.equals("MeizuM032"))) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) unlockButton.getLayoutParams();
            layoutParams.bottomMargin = getDisplayMetrics2().heightPixels / 6;
        }
        unlockButton.setOnFinishListener(new UnlockListener(this));
        snoozeButton.setOnClickListener(clickListener);

        // Ring lookup runs off the calling thread; playback starts later from RingPlayTask on the
        // handler.
        ThreadPoolUtil.execute(new RingLoader());
    }


    /**
     * Reached when the slider finishes, through UnlockListener.
     */
    public void unlock() {
        if (vibrator != null) {
            vibrator.cancel();
        }
        stopRingAndVibrate();
        com.zalrevio.tools.UnlockState.getInstance(context).markUnlocked();

        Log.d("zhangsan", "滑动解锁了");

        // A failure to hide the overlay is swallowed so that the alarm cleanup below still runs.
        try {
            LockWindowManager.getInstance(context).hide();
        } catch (Exception e) {
        }
        // Cancels the alarm held under the alarm's id plus 1000 and clears the alarm's
        // five-minute-later record in the database.
        ClockManager.cancelAlarm(alarmClock.getId() + 1000, context);
        AlarmClockDbUtil.clearFiveMinuteLater(context, alarmClock.getId());

        Intent intent = new Intent(context, ClockService.class);
        context.stopService(intent);

        // A one-off alarm is disabled once every repeat day is among its after-ids (the days
        // that have rung, in firing order; '0' is no weekday and keeps the class valid).
        if (!"yes".equals(alarmClock.isRingEveryWeek())) {
            // Example: repeat "135" with after-ids "13" gives the class "[013]", which leaves "5",
            // so the alarm stays enabled; after-ids "135" leaves "" and the alarm is disabled.
            // Alarms marked "yes" for every week skip this check.
            if (alarmClock.getRepeat().replaceAll("[0" + alarmClock.getAfterIds() + "]", "").length() == 0) {
                AlarmClockDbUtil.disableAlarm(context, alarmClock.getId());
                AlarmClockDbUtil.clearAfterIds(context, alarmClock);
                // The list-refresh broadcast goes out one second later through the handler, after
                // the database changes above.
                handler.postDelayed(new RefreshBroadcastTask(this), 1000);
            }
        }

        MobclickAgent.onEvent(context, "clock_unlock");
    }

    /**
     * Reads the metrics from the application context's resources; the constructor calls it anew
     * for each dimension.
     */
    public DisplayMetrics getDisplayMetrics2() {
        DisplayMetrics metrics2 = context.getApplicationContext().getResources().getDisplayMetrics();
        return metrics2;
    }

    /**
     * Splits the hour and minute into two digits each, padding single digits with a zero (7:05
     * gives "0", "7", "0", "5"), and sets each digit view to the drawable named "clock_" plus that
     * digit. The date line joins the padded month and day, the weekday character and the default
     * city name, which is empty when areaId finds no city.
     */
    public void updateTime() {
        calendar = Calendar.getInstance();
        String hour = calendar.get(Calendar.HOUR_OF_DAY) + "";
        String minute = calendar.get(Calendar.MINUTE) + "";
        String hourTen = null;
        String hourOne = null;
        String minuteTen = null;
        String minuteOne = null;
        if (hour.length() <= 1) {
            hourTen = "0";
            hourOne = hour;
        } else {
            hourOne = hour.charAt(1) + "";
            hourTen = hour.charAt(0) + "";
        }

        if (minute.length() <= 1) {
            minuteTen = "0";
            minuteOne = minute;
        } else {
            minuteOne = minute.charAt(1) + "";
            minuteTen = minute.charAt(0) + "";
        }

        hourTensView.setBackgroundResource(WeatherCommon.getInstance().getDrawableId("clock_" + hourTen, context));

        hourOnesView.setBackgroundResource(WeatherCommon.getInstance().getDrawableId("clock_" + hourOne, context));

        minuteTensView.setBackgroundResource(WeatherCommon.getInstance().getDrawableId("clock_" + minuteTen, context));

        minuteOnesView.setBackgroundResource(WeatherCommon.getInstance().getDrawableId("clock_" + minuteOne, context));

        // Calendar.MONTH counts from 0, hence the +1; March gives "03".
        String month = (calendar.get(Calendar.MONTH) + 1) + "";
        month = padTwoDigits(month);
        String date = calendar.get(Calendar.DATE) + "";
        date = padTwoDigits(date);

        String day = WeatherCommon.getInstance().getWeekdayString();

        day = toChineseWeekday(day);
        BaseArea area = DomesticCityDbUtil.getCityByAreaId(context, areaId);
        String city = "";
        if (area != null) {
            city = area.getAreaName();
        }
        String dayMonthAddress = month + "月" + date + "日 " + "星期" + day + " " + city;

        dateAddressText.setText(dayMonthAddress);
    }

    /**
     * Has the same effect as the snoozeButton branch apart from the analytics event, the toast and
     * stopping ClockService. Here the vibrator is cancelled after the snooze is scheduled, not
     * before.
     */
    public void snoozeAlarm() {
        Log.i("lisi-MyLockView", "stopAndAlarmFiveMiniuteLater");
        stopRingAndVibrate();
        ClockManager.startAlarmFiveMinuteLater(alarmClock, context);
        if (vibrator != null) {
            vibrator.cancel();
        }
        try {
            LockWindowManager.getInstance(context).hide();
        } catch (Exception e) {
        }
    }

    /**
     * Stops the sound and the vibration, but does not hide the overlay and does not schedule or
     * cancel any alarm.
     */
    public void stopRinging() {
        stopRingAndVibrate();
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    /**
     * Needs updateTime to have run first, since forecasts are compared with calendar. The cached
     * weather text for areaId is parsed; if the text is missing, blank or "null", or the parse
     * gives no day list, the whole weather block is made invisible.
     */
    private void updateWeather() {
        String content = WeatherDataUtil.getWeatherData(context, areaId);
        if ((content == null) || ("".equals(content.trim())) || ("null".equals(content))) {
            weatherLayout.setVisibility(RelativeLayout.INVISIBLE);
            return;
        }

        AreaWeatherInfo info = WeatherCommon.getInstance().parseAreaWeather(content, areaId);
        ArrayList<OneDayWeather> oneDays = info.getDays7();
        if (oneDays == null) {
            weatherLayout.setVisibility(RelativeLayout.INVISIBLE);
            return;
        }
        OneDayWeather todayWeather = null;
        int index = 0;
        // Only the first two forecast days are tried. Each timestamp is in seconds, so appending
        // "000" turns it into milliseconds; 86400 becomes 86400000.
        for (; index < 2; ++index) {
            long timeStamp = Long.parseLong(oneDays.get(index).getTime() + "000");
            Calendar weaCld = Calendar.getInstance();
            weaCld.setTimeInMillis(timeStamp);
            if (weaCld.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                    && weaCld.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
                    && weaCld.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)) {
                todayWeather = oneDays.get(index);
                break;
            }
        }
        // index reaches 2 only when the loop ran out without a match.
        if (index >= 2) {
            dateMismatch = true;
        }
        if ((todayWeather == null) || dateMismatch) {
            // 4 and 0 are View.INVISIBLE and View.VISIBLE: the forecast row is hidden and the
            // overdue notice is shown, while the rest of the weather block stays visible.
            weaLayout.setVisibility(4);
            overdueText.setVisibility(0);
            return;
        }

        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        // Daytime runs from 6:00 up to 17:59; from 18:00 until 5:59 the night image is used.
        if ((hourOfDay < 18) && (hourOfDay >= 6)) {
            String img = todayWeather.getDayImg();
            if ((img != null) && (!"".equals(img))) {
                // The drawable name is the image code with an "a_" prefix; a result of 0 leaves
                // the view's background unchanged.
                int resId = WeatherCommon.getInstance().getDrawableId("a_" + img, context);
                if (resId != 0) {
                    weatherImg.setBackgroundResource(resId);
                }
            }
        } else {
            String img = todayWeather.getNightImg();
            if ((img != null) && (!"".equals(img))) {
                // Six night codes have their own "b_" drawables; any other night code reuses the
                // "a_" drawable.
                if (img.equals("28") || img.equals("32") || img.equals("39") || img.equals("41") || img.equals("65") || img.equals("20")) {
                    int resId = WeatherCommon.getInstance().getDrawableId("b_" + img, context);
                    if (resId != 0) {
                        weatherImg.setBackgroundResource(resId);
                    }
                } else {
                    int resId = WeatherCommon.getInstance().getDrawableId("a_" + img, context);
                    if (resId != 0) {
                        weatherImg.setBackgroundResource(resId);
                    }
                }
            }
        }
        // The full-width tilde in the temperature range becomes an ASCII "~" before the degree
        // sign is appended.
        String temp = todayWeather.getWholeTemp().replace("～", "~");
        tempText.setText(temp + "℃");
        String whole = todayWeather.getWholeWea();
        if (whole != null) {
            // A whole-day text longer than five characters is replaced by the short day or night
            // text, using the same 6-to-18 window.
            if (whole.length() > 5) {
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                if ((hour < 18) && (hour >= 6)) {
                    weatherText.setText(todayWeather.getDayWeaShort());
                } else {
                    weatherText.setText(todayWeather.getNightWeaShort());
                }
            } else {
                weatherText.setText(whole);
            }
        }
        // Reached only once today's forecast has been found.
        updateBackground(todayWeather);
    }

    /**
     * Only a one-character value gets a leading zero: "5" gives "05" and "12" stays "12".
     */
    private String padTwoDigits(String value) {
        if (value.length() == 1) {
            return "0" + value;
        } else {
            return value;
        }
    }

    /**
     * Maps "1" through "7" to a weekday character; any other string falls back to the character
     * used for "1".
     */
    private String toChineseWeekday(String day) {
        String weekday = "一";
        if (day.equals("1")) {
            weekday = "一";
        } else if (day.equals("2")) {
            weekday = "二";
        } else if (day.equals("3")) {
            weekday = "三";
        } else if (day.equals("4")) {
            weekday = "四";
        } else if (day.equals("5")) {
            weekday = "五";
        } else if (day.equals("6")) {
            weekday = "六";
        } else if (day.equals("7")) {
            weekday = "日";
        }
        return weekday;
    }

    /**
     * isStop is set before any call that can throw, so a RingPlayTask still waiting on the handler
     * returns without playing. Exceptions from stopping or releasing the player, or from the
     * broadcaster's forceStop, are swallowed. The vibrator is not touched here; each caller
     * cancels it itself.
     */
    private void stopRingAndVibrate() {
        isStop = true;
        try {
            if (ringPlayer != null) {
                ringPlayer.stop();
                ringPlayer.release();
            }
            VoiceBroadcaster.getInstance(context).forceStop();
        } catch (Exception e) {
        }
    }

    /**
     * The day or night code is taken from a fresh Calendar, and the five code groups each pick a
     * background drawable. A code in no group leaves the background as it was. Two of the groups
     * check day or night again, this time with the stored calendar.
     */
    private void updateBackground(OneDayWeather weather) {
        Calendar now = Calendar.getInstance();
        String weatherCode = null;
        if ((now.get(Calendar.HOUR_OF_DAY) < 18) && (now.get(Calendar.HOUR_OF_DAY) >= 6)) {
            weatherCode = weather.getDayImg();
        } else {
            weatherCode = weather.getNightImg();
        }
        if (weatherCode != null) {
            if (weatherCode.equals("65") || weatherCode.equals("62") || weatherCode.equals("63") || weatherCode.equals("19") || weatherCode.equals("20")) {
                backgroundLayout.setBackgroundResource(R.drawable.bg_wumai);
            } else if (weatherCode.equals("10") || weatherCode.equals("41") || weatherCode.equals("13") || weatherCode.equals("16") || weatherCode.equals("14") || weatherCode.equals("42")) {
                backgroundLayout.setBackgroundResource(R.drawable.bg_xue);
            } else if (weatherCode.equals("39") || weatherCode.equals("37") || weatherCode.equals("11") || weatherCode.equals("64") || weatherCode.equals("12") || weatherCode.equals("40") || weatherCode.equals("60") || weatherCode.equals("61")) {
                backgroundLayout.setBackgroundResource(R.drawable.bg_yu);
            } else if (weatherCode.equals("32")) {
                if ((calendar.get(Calendar.HOUR_OF_DAY) < 18) && (calendar.get(Calendar.HOUR_OF_DAY) >= 6)) {
                    backgroundLayout.setBackgroundResource(R.drawable.bg_qing);
                } else {
                    backgroundLayout.setBackgroundResource(R.drawable.bg_ye);
                }
            } else if (weatherCode.equals("28") || weatherCode.equals("26")) {
                if ((calendar.get(Calendar.HOUR_OF_DAY) < 18) && (calendar.get(Calendar.HOUR_OF_DAY) >= 6)) {
                    backgroundLayout.setBackgroundResource(R.drawable.bg_duoyun);
                } else {
                    backgroundLayout.setBackgroundResource(R.drawable.bg_ye);
                }
            }
        }
    }

    /**
     * Only snoozeButton uses this listener, so the snooze branch always runs; ClockService is
     * stopped after it in either case.
     */
    class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (vibrator != null) {
                vibrator.cancel();
            }
            if (view == snoozeButton) {
                MobclickAgent.onEvent(context, "clock_delay");
                stopRingAndVibrate();
                ClockManager.startAlarmFiveMinuteLater(alarmClock, context);
                try {
                    LockWindowManager.getInstance(context).hide();
                } catch (Exception e) {
                }
                Toast.makeText(context, "5分钟后再响", Toast.LENGTH_SHORT).show();

            }
            Intent intent = new Intent(context, ClockService.class);
            context.stopService(intent);

        }

    }

    /**
     * Runs on the thread pool. It writes ringList, ringIndex and ringInfo, then posts RingPlayTask
     * to the handler made in the constructor, so playback starts on that handler's thread. Any
     * exception ends it before the post, and then no ring plays.
     */
    class RingLoader implements Runnable {
        /**
         * Exposes the enclosing view to RingPlayTask, which holds only the loader.
         */
        final LockScreenView outer = LockScreenView.this;

        RingLoader() {
        }

        @Override
        public void run() {
            try {
                ringList = WeatherCommon.getInstance().loadRingtoneList(context);
                // The first matching title wins; an empty list leaves ringIndex at -1.
                for (int i = 0; i < ringList.size(); ++i) {
                    // The loaded title is never null; the alarm's ring may be, and then matches none.
                    if (ringList.get(i).get("ringTitle").equals(alarmClock.getRing())) {
                        ringIndex = i;
                        break;
                    }
                }
                if (ringIndex != -1) {
                    ringInfo = ringList.get(ringIndex);
                }
                handler.post(new RingPlayTask(this));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the layout inflated in the constructor, with its time, date and weather views
     * already filled in.
     */
    public View getView() {
        return lockView;
    }

}
