/*
 * Runs the splash screen: onCreate checks for a ready city database and default city, resets the
 * daily ad counter and queues one-time setup jobs, and setupAdView then shows a third-party splash
 * ad, a stored activity image, or nothing. Timed steps go through SplashHandler messages, and the
 * countdown, finish and timeout paths all call proceedToMain, which waits out a one-second minimum
 * display or starts a StartupChecker thread. enterNextScreen opens city selection or hands the
 * launch intent to the activity callback. The paused flag gates the timed steps; onPause drops
 * pending countdown and finish messages and onResume restarts them.
 */
package com.zalrevio.mainpage;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvivia.log.Statistics;
import com.zalrevio.R;
import com.zalrevio.activity.ChooseCityActivity;
import com.zalrevio.activity.WebViewActivity;
import com.zalrevio.advertise.splash.SplashAdProvider;
import com.zalrevio.advertise.splash.SplashAdFactory;
import com.zalrevio.bean.ActiveInfo;
import com.zalrevio.bean.AreaWeatherInfo;
import com.zalrevio.bean.MenuItemCity;
import com.zalrevio.callback.ActivityCallback;
import com.zalrevio.callback.WeatherCommon;
import com.zalrevio.data.DBActiveDataUtil;
import com.zalrevio.data.MenuItemCityUtil;
import com.zalrevio.data.WeatherDataUtil;
import com.zalrevio.data.WeatherDatabaseHelper;
import com.zalrevio.http.NetStateUtils;
import com.zalrevio.tools.ApkFileUtils;
import com.zalrevio.tools.AppStartupHelper;
import com.zalrevio.tools.DownloadExecutor;
import com.zalrevio.tools.FileUtils;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.voice.VoiceBroadcaster;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class SplashFragment extends BaseFragment {
    private static final String TAG = "CoveryFragment";
    private ViewGroup container;
    private Intent nextIntent;
    LinearLayout skipButton;
    TextView countdownText;
    private FrameLayout adContainer;
    private String adUrl;
    private String adTitle;
    /**
     * Seconds left on the skip button; SplashHandler lowers it each tick and onResume restarts the
     * countdown from it, or proceeds when it has reached 0.
     */
    int countdown = 3;
    PreferenceHelper prefs = null;
    private long startTime = 0L;
    /**
     * Set whenever no ad will be shown; onResume then sends MSG_FINISH instead of restarting the
     * countdown, and a late onShown no longer counts a show.
     */
    boolean adFailed = false;
    boolean paused = false;
    /**
     * Set by SplashHandler when the ad timeout fires, after which SplashAdCallback ignores onShown
     * and sends no finish on onFailed.
     */
    boolean timedOut = false;
    private boolean skipped = false;
    SplashAdProvider splashAd;
    private static final int COUNTDOWN_SECONDS = 3;
    /**
     * SplashHandler and SplashAdCallback use the literal values 0, 1 and 2, so these codes must
     * stay in step with them.
     */
    private static final int MSG_COUNTDOWN = 0;
    private static final int MSG_FINISH = 1;
    private static final int MSG_AD_TIMEOUT = 2;
    public static long lastSkipTime = 0;
    private static final long MIN_DISPLAY_MS = 1000L;
    /**
     * Third-party ads shown today, kept in preferences; setupAdView requests another only while it
     * is below 3.
     */
    int adShowCount;
    long adRecordTime;
    boolean isNewUser;
    /**
     * Created without a Looper argument, so it is bound to the thread that constructs the
     * fragment.
     */
    Handler handler = new SplashHandler(this);
    /**
     * True when WeatherDatabaseHelper reports the database ready; proceedToMain then waits out the
     * minimum display instead of starting StartupChecker.
     */
    boolean hasCity = false;
    /**
     * True when the database is not ready or has no default city with an area id; enterNextScreen
     * then opens city selection.
     */
    private boolean needCitySelect = false;
    /**
     * Written by CityWeatherLoadTask with getLastCityWeatherCode's result: a background resource
     * id, or -1.
     */
    int lastCityIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        prefs = PreferenceHelper.getInstance(activity);

        hasCity = WeatherDatabaseHelper.isReady(activity);
        if (hasCity) {
            MenuItemCity defaultCity = MenuItemCityUtil.getDefaultCity(activity);
            String cityId = defaultCity != null ? defaultCity.getAreaId() : null;
            needCitySelect = TextUtils.isEmpty(cityId);
            boolean preloaded = PreferenceHelper.getInstance(activity).getBoolean("add_city_flag", false);
            if (!preloaded) {
                DownloadExecutor.getInstance().execute(new PreloadCityDbTask(this));
            }
        } else {
            needCitySelect = true;
        }

        // Must run in onCreate, because setupAdView, reached from the later onCreateView, reads
        // the isNewUser and adShowCount set here.
        resetDailyAdCount();
        AppStartupHelper.recordAppOpened(activity);
        reportInstallLocation();
        initThirdPartySdk();
        cacheUserAgent();
        preloadTownDb();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == view) {
            view = inflater.inflate(R.layout.activity_cover, null);
        }
        setupAdView();
        MobclickAgent.updateOnlineConfig(activity);
        return view;
    }

    private void resetDailyAdCount() {
        // The first launch reads true and clears the flag, so only that launch counts as new and
        // gets no third-party ad.
        isNewUser = prefs.getBoolean("is_new_user", true);
        if (isNewUser) {
            prefs.putBoolean("is_new_user", false);
        }

        adShowCount = prefs.getInt("current_ad_show_count", 0);
        adRecordTime = prefs.getLong("record_ad_count_time", 0L);
        long now = System.currentTimeMillis();
        // The record time changes only on reset, so it marks the day the counter belongs to; with
        // nothing stored it is 0, so the first check resets, and a record from yesterday 23:50
        // checked today at 08:00 also resets the count to 0.
        if (!isSameDay(adRecordTime, now)) {
            adShowCount = 0;
            prefs.putInt("current_ad_show_count", 0);
            prefs.putLong("record_ad_count_time", now);
        }
    }

    private boolean isSameDay(long time1, long time2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(time1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(time2);
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    private void cacheUserAgent() {
        try {
            String ua = prefs.getString("2345_userAgent");
            // A WebView is built only when no user agent is cached, to read its default user-agent
            // string once; any failure is printed and ignored.
            if (TextUtils.isEmpty(ua)) {
                WebView webView = new WebView(activity);
                WebSettings ws = webView.getSettings();
                String uaString = ws.getUserAgentString();
                if (!TextUtils.isEmpty(uaString)) {
                    prefs.saveString("2345_userAgent", uaString);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void preloadTownDb() {
        if (NetStateUtils.isWifiConnected(activity)) {
            DownloadExecutor.getInstance().execute(new TownDbDownloadTask(this));
        }
    }

    private void setupAdView() {
        adContainer = (FrameLayout) view.findViewById(R.id.ad_container);
        skipButton = (LinearLayout) view.findViewById(R.id.ad_skip);
        countdownText = (TextView) view.findViewById(R.id.ad_count_down);

        int adId = prefs.getInt("active_id", -1);
        ActiveInfo activeInfo = DBActiveDataUtil.queryCurrentActive(activity, adId);

        // A third-party ad needs an HTTP connection that is not 2G, fewer than 3 ads shown today
        // and a returning user; otherwise a stored activity image whose file exists is tried, and
        // failing both the screen is left at once.
        if (NetStateUtils.isHttpConnected(activity) && !NetStateUtils.is2GNetwork(activity)
                && adShowCount < 3 && !isNewUser) {
            skipButton.setOnClickListener(new AdClickListener(true));
            splashAd = SplashAdFactory.create(activity);
            // With no provider the ad counts as failed; while paused no message is sent, and
            // onResume sends MSG_FINISH because adFailed is set.
            if (splashAd == null) {
                adFailed = true;
                if (!paused) {
                    handler.sendEmptyMessage(MSG_FINISH);
                }
            } else {
                splashAd.setCallback(new SplashAdCallback(this));
                splashAd.start(activity, adContainer);
                // Only the provider named "ifly" gets a 3-second timeout; SplashAdCallback removes
                // it on show or failure, otherwise SplashHandler cancels the ad and proceeds.
                if (splashAd.getProviderName().equals("ifly")) {
                    handler.sendEmptyMessageDelayed(MSG_AD_TIMEOUT, 3000L);
                }
            }
        } else if (activeInfo != null && !TextUtils.isEmpty(activeInfo.getPicpath())
                && new File(activeInfo.getPicpath()).exists()) {
            try {
                BitmapDrawable bg = new BitmapDrawable(getResources(), activeInfo.getPicpath());
                if (bg != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        adContainer.setBackground(bg);
                    } else {
                        adContainer.setBackgroundDrawable(bg);
                    }
                }
                if (!TextUtils.isEmpty(activeInfo.getLinkurl())) {
                    adUrl = activeInfo.getLinkurl();
                    adTitle = activeInfo.getTitle();
                    // Both views share an isSkip false listener; AdClickListener picks the action
                    // by the clicked view's id.
                    adContainer.setOnClickListener(new AdClickListener(false));
                    skipButton.setOnClickListener(new AdClickListener(false));
                    skipButton.setVisibility(View.VISIBLE);
                    countdownText.setText("" + countdown);
                    scheduleCountdown(countdown);
                } else {
                    // Without a link the image stays as background, but no countdown runs and the
                    // screen is left at once.
                    adFailed = true;
                    handler.sendEmptyMessage(MSG_FINISH);
                }
            } catch (Throwable t) {
                t.printStackTrace();
                adFailed = true;
                handler.sendEmptyMessage(MSG_FINISH);
            }
        } else {
            adFailed = true;
            // These finish messages are sent even when paused; SplashHandler then drops them and
            // onResume resends MSG_FINISH since adFailed is set.
            handler.sendEmptyMessage(MSG_FINISH);
        }
    }

    void scheduleCountdown(int remaining) {
        Message msg = Message.obtain();
        msg.what = MSG_COUNTDOWN;
        msg.arg1 = remaining;
        // The last tick is shortened: from 3, the ticks fire after 1000, 1000 and 800 ms, so the
        // screen proceeds about 2.8 s after the countdown starts.
        if (remaining == 1) {
            handler.sendMessageDelayed(msg, 800L);
        } else {
            handler.sendMessageDelayed(msg, 1000L);
        }
    }

    void proceedToMain() {
        if (!paused) {
            if (hasCity) {
                checkMinDisplayTime();
            } else {
                // Without a ready database the work goes to a new StartupChecker thread instead of
                // the minimum-display wait.
                loadCityInBackground();
            }
        }
    }

    private void loadLastCityIndex() {
        DownloadExecutor.getInstance().execute(new CityWeatherLoadTask(this));
    }

    int getLastCityWeatherCode() {
        // The default -1 fails the bounds check below, as does a position past the list end, such
        // as position 2 in a list of 2; both return -1.
        int position = prefs.getInt("last_exit_position", -1);
        ArrayList<MenuItemCity> cityList = MenuItemCityUtil.getCityList(activity, false);
        if (cityList != null && cityList.size() > position && position >= 0) {
            String areaId = cityList.get(position).getAreaId();
            AreaWeatherInfo weatherInfo = null;
            String json = WeatherDataUtil.getWeatherData(activity, areaId);
            if (!TextUtils.isEmpty(json)) {
                weatherInfo = WeatherCommon.getInstance().parseAreaWeather(json, areaId);
            }
            // An empty stored weather JSON or a failed parse leaves weatherInfo null and the
            // result -1.
            if (weatherInfo != null) {
                return WeatherCommon.getInstance().getBackgroundRes(weatherInfo);
            }
        }
        return -1;
    }

    private String getActionFromIntent(Intent intent) {
        String pushType = intent.getStringExtra("push_type");
        String redirectCityId = intent.getStringExtra("redirect_city_id");
        boolean fromNotification = intent.getBooleanExtra("isNotification", false);
        boolean fromPush = intent.getBooleanExtra("isPush", false);
        boolean fromClock = intent.getBooleanExtra("jump_to_2345_alarm_clock", false);
        boolean fromLunar = intent.getBooleanExtra("lunarView", false);

        if (fromNotification) {
            Statistics.onEvent(activity, "提醒点击，进入APP");
            MobclickAgent.onEvent(activity, "Notice_pop_enter");
        } else if (fromPush) {
            MobclickAgent.onEvent(activity, "Notice_push_enter");
            Statistics.onEvent(activity, "推送点击，进入APP");
        } else if (fromClock) {
            Statistics.onEvent(activity, "提醒闹钟，进入APP闹钟");
        }

        String action = "";
        // An action is chosen only with a redirect city id, an alarm-clock flag or a lunar flag,
        // lunar taking precedence over clock; isPush with push_type "uv" and a redirect city id
        // gives "action_uv_detail", while an unknown push_type gives "".
        if (!TextUtils.isEmpty(redirectCityId) || fromClock || fromLunar) {
            if (fromLunar) {
                action = "action_lunar_view";
            } else if (fromClock) {
                action = "action_alarm_clock";
            } else if (fromPush || fromNotification || !TextUtils.isEmpty(redirectCityId)) {
                if ("aqi".equals(pushType)) {
                    action = "action_aqi";
                } else if ("weather".equals(pushType)) {
                    action = "action_select_city";
                } else if ("uv".equals(pushType)) {
                    action = "action_uv_detail";
                } else if ("uv_tomorrow".equals(pushType)) {
                    action = "action_uv_tomorrow_detail";
                } else if ("alert".equals(pushType)) {
                    action = "action_alert";
                }
            }
        }
        return action;
    }

    void checkMinDisplayTime() {
        long elapsed = System.currentTimeMillis() - startTime;
        // A skip removes the wait; 400 ms after start the remaining 600 ms is posted as a
        // WeatherTaskRunnable, while at 1200 ms the next screen opens at once.
        long delay = (skipped || elapsed >= MIN_DISPLAY_MS) ? 0 : (MIN_DISPLAY_MS - elapsed);
        if (delay <= 0) {
            enterNextScreen();
        } else {
            handler.postDelayed(new WeatherTaskRunnable(this), delay);
        }
    }

    void enterNextScreen() {
        if (!paused) {
            // City selection opens with auto-location from preferences (default true) and no back
            // button, and the activity is finished so Back does not return to the splash.
            if (needCitySelect) {
                try {
                    boolean autoLocation = PreferenceHelper.getInstance(activity).getBoolean("auto_location_switch", true);
                    nextIntent = new Intent(activity, ChooseCityActivity.class);
                    nextIntent.putExtra("autoLocation", autoLocation);
                    nextIntent.putExtra("hideBackBtn", true);
                    activity.startActivity(nextIntent);
                    activity.overridePendingTransition(R.anim.cover_push_left_in, R.anim.cover_push_left_out);
                    activity.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // The callback is taken from the activity when unset and the activity
                    // implements ActivityCallback; with neither, this branch does nothing.
                    if (callback == null && activity != null && activity instanceof ActivityCallback) {
                        callback = (ActivityCallback) activity;
                    }
                    if (callback != null) {
                        callback.dealIntent(activity.getIntent());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            VoiceBroadcaster.preCheck(activity);
        }
    }

    private void initThirdPartySdk() {
        try {
            FileUtils.ensureDirs(activity);
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Acts only after a pause: a failed ad leaves, a remaining countdown restarts from its
        // value (paused at 2, the next tick comes 1000 ms after resume), and a finished one
        // proceeds.
        if (paused) {
            paused = false;
            if (!adFailed) {
                if (countdown > 0) {
                    countdownText.setText("" + countdown);
                    scheduleCountdown(countdown);
                } else {
                    proceedToMain();
                }
            } else {
                handler.sendEmptyMessage(MSG_FINISH);
            }
        }
        Statistics.onResume(activity);
        MobclickAgent.onPageStart("CoveryActivity");
        MobclickAgent.onResume(activity);
    }

    private void loadCityInBackground() {
        StartupChecker worker = new StartupChecker(this);
        new Thread(worker).start();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        // MSG_AD_TIMEOUT stays queued; if it fires while paused, SplashHandler drops it.
        handler.removeMessages(MSG_COUNTDOWN);
        handler.removeMessages(MSG_FINISH);
        MobclickAgent.onPageEnd("CoveryActivity");
        MobclickAgent.onPause(activity);
        Statistics.onPause(activity);
    }

    private void reportInstallLocation() {
        // The install location is reported once; the getLocation flag set afterwards stops later
        // reports.
        boolean hasReported = PreferenceHelper.getInstance(activity).getBoolean("getLocation", false);
        if (!hasReported) {
            boolean onSdCard = ApkFileUtils.isInstalledOnSdCard(activity, activity.getPackageName());
            if (onSdCard) {
                MobclickAgent.onEvent(activity, "APP_Install_SD");
            } else {
                MobclickAgent.onEvent(activity, "APP_Install_Memory");
            }
            PreferenceHelper.getInstance(activity).putBoolean("getLocation", true);
        }
    }

    /**
     * isSkip only picks which skip event is logged: true for the third-party ad, false for the
     * stored activity image.
     */
    class AdClickListener implements View.OnClickListener {
        private boolean isSkip = false;

        public AdClickListener(boolean isSkip) {
            this.isSkip = isSkip;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ad_container:
                    // Opens the activity image's link in WebViewActivity without leaving the
                    // splash; the pause this causes holds its messages until onResume.
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setClass(activity, WebViewActivity.class);
                    intent.putExtra("URL", adUrl);
                    intent.putExtra("Title", adTitle);
                    intent.putExtra("Data", "");
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.cover_push_left_out, R.anim.cover_push_left_out);
                    if (TextUtils.isEmpty(adTitle)) {
                        Statistics.onEvent(activity, "启动页_页面点击");
                    } else {
                        Statistics.onEvent(activity, "启动页_" + adTitle);
                    }
                    break;
                case R.id.ad_skip:
                    skipped = true;
                    lastSkipTime = System.currentTimeMillis();
                    proceedToMain();
                    if (isSkip) {
                        Statistics.onEvent(activity, "开屏广告_跳过点击");
                        if (splashAd != null && splashAd.getProviderName().equals("ifly")) {
                            Statistics.onEvent(activity, "讯飞开屏点击跳过的次数");
                        }
                    } else {
                        Statistics.onEvent(activity, "启动页_跳过点击");
                    }
                    break;
            }
        }
    }
}
