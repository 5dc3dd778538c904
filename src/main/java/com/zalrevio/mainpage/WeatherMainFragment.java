/*
 * Runs the main weather screen: a pager with one OneDayFragment per saved city, a title strip and
 * dot indicator, an animated weather background behind the pages, and top-bar menus for adding
 * cities, sharing, the calendar and voice playback. loadCityList rebuilds the page and title lists
 * from the activity's city list, and resetPager pushes them into the pager. The current position
 * is stored through callback and read back from NewMainActivity.getCurrentPosition.
 * refreshWeatherBackground picks an animation view for the current area's weather type and day or
 * night phase and keeps such views in animCache. Location results from AutoLocator decide whether
 * to prompt, switch automatically or only update the road, and updateLocatedCity rewrites the list
 * before resetting to page 0. Receivers registered in onCreate and removed in onDestroy refresh
 * pages at fixed times and adjust the animation during pull-to-refresh.
 */
package com.zalrevio.mainpage;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelvivia.log.Statistics;
import com.zalrevio.R;
import com.zalrevio.activity.ChooseCityActivity;
import com.zalrevio.activity.ClockHelpActivity;
import com.zalrevio.activity.NewMainActivity;
import com.zalrevio.activity.WebViewActivity;
import com.zalrevio.background.BaseWeatherView;
import com.zalrevio.background.ViewFactory;
import com.zalrevio.bean.Advertisement;
import com.zalrevio.bean.AreaWeatherInfo;
import com.zalrevio.bean.BaseArea;
import com.zalrevio.bean.DomesticCity;
import com.zalrevio.bean.MenuItemCity;
import com.zalrevio.callback.SystemUtils;
import com.zalrevio.callback.WeatherCommon;
import com.zalrevio.data.DomesticCityDbUtil;
import com.zalrevio.data.MenuItemCityUtil;
import com.zalrevio.http.NetStateUtils;
import com.zalrevio.slidingmenu.ColorDrawable;
import com.zalrevio.tools.ScreenUtils;
import com.zalrevio.tools.DensityUtils;
import com.zalrevio.tools.DownloadExecutor;
import com.zalrevio.tools.LogUtil;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.tools.StatusBarUtils;
import com.zalrevio.tools.location.AutoLocator;
import com.zalrevio.tools.location.LocationCallback;
import com.zalrevio.tools.update.UpdateManager;
import com.zalrevio.view.CirclePageIndicator;
import com.zalrevio.view.ShareDialog;
import com.zalrevio.view.ViewPagerStripTitle;
import com.zalrevio.voice.VoiceBroadcaster;
import com.image.cache.ImageCache;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherMainFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, LocationCallback, OneDayFragment.PullScrollListener {

    private static float SCALE_FACTOR = .9f;
    /**
     * City entries from NewMainActivity.getData; after loadCityList, index i here matches index i
     * in weatherPages and pageTitles.
     */
    List<MenuItemCity> cityList; //城市列表
    private CityPagerAdapter pagerAdapter;
    AutoLocator locationHelper;
    PreferenceHelper prefsHelper;
    Advertisement advertisement;
    PopupWindow menuPopup, calendarPopup;

    /**
     * Page fragments in pager order; loadCityList reuses instances whose area id is still listed,
     * so their loaded state survives a reset.
     */
    List<OneDayFragment> weatherPages = new ArrayList<>();
    /**
     * Filled in the same loop as weatherPages, so getPageTitle(i) names the city of
     * weatherPages.get(i).
     */
    private ArrayList<String> pageTitles = new ArrayList<>();
    private CirclePageIndicator pageIndicator;
    private ViewPager viewPager;

    private ViewPagerStripTitle stripTitle;
    private ImageView menuToggle, addCityButton;
    private View titleLayout;


    /**
     * Animation views keyed by weather type, usually including the one on screen; cacheAnimView,
     * recycleAnimViews and releaseAnimViews release the views they drop.
     */
    private Map<Integer, BaseWeatherView> animCache = new HashMap<>();
    private BaseWeatherView weatherAnimView;
    /**
     * True until the first animation view is added, so only that first view gets applyState(true).
     */
    private boolean firstAnim = true;
    private ViewGroup animationContainer;

    private View maskingView;
    /**
     * Black; setMaskAlpha keeps these RGB values and only varies alpha.
     */
    private int maskColor;

    private TimeTickReceiver timeReceiver;
    private BroadcastReceiver refreshReceiver;

    /**
     * Built once and reused, so removeCallbacks with this same object cancels the pending 15 s
     * timeout.
     */
    private Runnable locateTimeoutTask;


    /**
     * Codes handled by DelayedMessageHandler; MSG_RESUME_ANIM is queued by scheduleRefreshMessage
     * and purged in onPause, MSG_DELAY_CHECK is queued in onCreate.
     */
    private static final int MSG_RESUME_ANIM = 10001, MSG_DELAY_CHECK = 10002;
    /**
     * Created with the fragment; scheduleStartup and closeMenuDelayed recreate a plain Handler
     * only if this became null.
     */
    Handler handler = new DelayedMessageHandler(this);
    private Dialog loadingDialog;

    public static final int STATE_NONE = 1, STATE_DAY = 1, STATE_NIGHT = 2, STATE_SNOW = 3;


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pages reload first, then the indicator reflects the page count, then the pager jumps
        // without animation to the position held by callback.
        refreshAllPages();
        updateIndicatorVisibility();
        if (callback != null) {
            selectPage(callback.getCurrentPosition());
        }
        // The animation is touched only when the animation switch preference equals 2;
        // applyState(false) runs even when surface drawing was not re-enabled.
        if (null != weatherAnimView && PreferenceHelper.getInstance(activity).getAnimationSwitch(activity) == 2) {
            if (isAnimEnabled()) {
                weatherAnimView.setSurfaceDraw(true);
            }
            weatherAnimView.applyState(false);
        }
    }

    /**
     * True only when a view exists, draws its surface, and the current page's first visible
     * position is above 2; getCurrentDayCount returns -1 on any failure, which always yields
     * false.
     */
    public boolean isAnimEnabled() {
        return null != weatherAnimView && weatherAnimView.drawsSurface() && getCurrentDayCount() > 2;
    }

    /**
     * Returns the current page's first visible list position, or -1 when there are no pages, the
     * index is out of range (including -1 while detached) or the lookup throws.
     */
    private int getCurrentDayCount() {
        try {
            if (null != weatherPages && weatherPages.size() > 0) {
                int position = getCurrentPageIndex();
                if (position >= 0 && position < weatherPages.size()) {
                    return weatherPages.get(position).getFirstVisiblePosition();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: pages must exist before loadAdvertisements pushes a cached ad to them.
        // Both receivers are registered on the activity and must be unregistered in onDestroy.
        super.onCreate(savedInstanceState);
        prefsHelper = PreferenceHelper.getInstance(activity);
        //初始化城市列表
        loadCityList();

        //时间变化广播接口
        timeReceiver = new TimeTickReceiver();
        IntentFilter timingFilter = new IntentFilter();
        timingFilter.addAction(Intent.ACTION_DATE_CHANGED);
        timingFilter.addAction(Intent.ACTION_TIME_CHANGED);
        timingFilter.addAction(Intent.ACTION_TIME_TICK);
        // ACTION_TIME_TICK arrives every minute; TimeTickReceiver itself filters for the minutes
        // that trigger a refresh.
        activity.registerReceiver(timeReceiver, timingFilter);

        //下拉刷新广播接口
        refreshReceiver = new WeatherAnimReceiver();
        IntentFilter refreshFilter = new IntentFilter();
        refreshFilter.addAction("2345action_pull_idle");
        refreshFilter.addAction("2345action_pull_to_refresh");
        refreshFilter.addAction("2345action_snow_animation_begin");
        refreshFilter.addAction("2345action_snow_animation_stop");
        activity.registerReceiver(refreshReceiver, refreshFilter);

        //尝试加载并解析广告数据
        loadAdvertisements();

        //尝试自动定位
        startAutoLocate();
        // Removing first keeps a single MSG_DELAY_CHECK pending if onCreate runs again; it fires
        // 2000 ms later.
        handler.removeMessages(MSG_DELAY_CHECK);
        handler.sendEmptyMessageDelayed(MSG_DELAY_CHECK, 2000);
    }

    /**
     * Builds a new popup on each call, filled from advertisement when present; without an ad the
     * layout's own texts and image remain. Taps on the content go to CalendarEntryClickListener.
     */
    public void showCalendarPopup(View view) {
        // 一个自定义的布局，作为显示的内容
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.calender_popupwindow, null, false);
        ImageView calender_logo = (ImageView) contentView.findViewById(R.id.iv_calender_logo);
        TextView calender_descrip = (TextView) contentView.findViewById(R.id.tv_calender_descrip);
        TextView calender_title = (TextView) contentView.findViewById(R.id.tv_calender_title);
        TextView bt_immediate = (TextView) contentView.findViewById(R.id.bt_immediate_test);

        //广告描述
        if (advertisement != null) {
            calender_descrip.setText(advertisement.wnl_intro);
            calender_title.setText(advertisement.wnl_title);
            // getString needs the fragment attached, so the icon is loaded only while isAdded is
            // true.
            if (isAdded())
                ImageCache.getInstance(activity, getString(R.string.cache_dir)).display(advertisement.wnl_icon, calender_logo);
        }

        contentView.setOnClickListener(new CalendarEntryClickListener(this));
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        calendarPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A fully transparent background together with focusable and outside-touchable lets a tap
        // outside the popup dismiss it.
        calendarPopup.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
        calendarPopup.setFocusable(true);
        calendarPopup.setOutsideTouchable(true);

        // Moving 259 dp left and up by the anchor's height puts the popup's top at the anchor's
        // top edge, opening to the anchor's left instead of below it.
        calendarPopup.showAsDropDown(view, -DensityUtils.dp2px(activity, 259f), -view.getHeight());// xoff,yoff基于anchor的左下角进行偏移。

    }

    /**
     * Posts DismissDialogRunnable 400 ms later on the fragment's handler.
     */
    private void scheduleStartup() {
        if (null == handler) {
            handler = new Handler();
        }
        handler.postDelayed(new DismissDialogRunnable(this), 400);
    }

    /**
     * 开启广告页面
     */
    public void onAdClick(View view) {
        // Offline taps only show a toast. Online, an ad with calendar status on opens the calendar
        // popup at the tapped view, otherwise linkurl opens in WebViewActivity; any exception,
        // including one from a null advertisement, is printed and ignored.
        if (NetStateUtils.isHttpConnected(activity)) {
            try {
                Statistics.onEvent(activity, "广告icon_" + advertisement.title);
                if (SystemUtils.isWnlStatusOn(advertisement)) {
                    showCalendarPopup(view);

                } else {
                    Intent advert = new Intent(activity, WebViewActivity.class);
                    advert.putExtra("URL", advertisement.linkurl);
                    advert.putExtra("Title", "活动页面");
                    advert.putExtra("Data", "");
                    advert.putExtra("backMain", true);
                    advert.putExtra("ShowShare", false);
                    startActivity(advert);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showToast("请连接网络");
        }
    }


    /**
     * Stops the audio animation on every page whose city id differs from the stored
     * voice_current_cityid, so only the city being spoken keeps its animation; pages without
     * weather info are skipped.
     */
    public void stopAudioAnimations() {
        for (int i = 0; i < weatherPages.size(); i++) {
            OneDayFragment obj = weatherPages.get(i);
            if (obj != null) {
                if (obj.getWeatherInfo() != null
                        && !obj.getWeatherInfo().getCityId().equals(prefsHelper.getString("voice_current_cityid"))) {
                    LogUtil.d("alice", "MainFrag:closeAudioAnimation" + obj.getWeatherInfo().getCityName());
                    weatherPages.get(i).stopAudioAnimation();
                }
            }
        }
    }


    public Advertisement getAdvertisement() {
        return advertisement;
    }


    private void loadAdvertisements() {
        // Offline, the cached JSON array in the advertisement preference is parsed and, if an ad
        // results, shown on every page; offline always returns without fetching. Online, or when
        // reading the cache throws, AdsFetchTask runs on DownloadExecutor instead.
        try {
            if (!NetStateUtils.isHttpConnected(activity)) {
                String info = PreferenceHelper.getInstance(activity).getString("advertisement", "");
                if (!TextUtils.isEmpty(info)) {
                    JSONArray jsonArr = new JSONArray(info);
                    parseAdvertisements(jsonArr);
                    if (null != advertisement) {
                        for (int i = 0; i < weatherPages.size(); i++) {
                            weatherPages.get(i).showAdvertisement(advertisement);
                        }
                        return;
                    }
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DownloadExecutor.getInstance().execute(new AdsFetchTask(this));
    }

    /**
     * Picks one ad among entries whose startdate..enddate window contains now: the highest
     * updatetime wins, and an entry without updatetime is used only if it is the first active one
     * and no dated entry came before. Example, all active: [A no updatetime, B updatetime 100, C
     * updatetime 50] sets index 0, then 1, then keeps 1, so B is chosen. With no active entry,
     * advertisement is left unchanged.
     */
    void parseAdvertisements(JSONArray jsonArr) throws JSONException {
        boolean creat = false, update = false;
        int index = 0;
        long time = 0;
        for (int i = 0; i < jsonArr.length(); i++) {
            JSONObject jsonObj = jsonArr.getJSONObject(i);
            long start_time = jsonObj.getLong("startdate");
            long end_time = jsonObj.getLong("enddate");
            // Seconds since the epoch, the unit the window bounds are compared in.
            long now = System.currentTimeMillis() / 1000;
            if (now >= start_time && now <= end_time) {
                // getString throws JSONException when updatetime is missing, which propagates to
                // the caller.
                if (!TextUtils.isEmpty(jsonObj.getString("updatetime"))) {
                    update = true;
                    long t = jsonObj.getLong("updatetime");
                    if (t > time) {
                        time = t;
                        index = i;
                    }
                } else {
                    if (!update && !creat) {
                        index = i;
                        creat = true;
                    }
                }
                // Reparsed after every active entry, so the last write reflects the best index
                // found so far.
                advertisement = JSON.parseObject(jsonArr.getString(index), Advertisement.class);
            }
        }
    }

    /**
     * Reads a manifest meta-data value as text; when the key is absent, or any lookup step throws,
     * the exception is swallowed and the empty string is returned.
     */
    final String readMetaData(Context context, String key) {
        String value = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object flag = applicationInfo != null && applicationInfo.metaData != null ? applicationInfo.metaData.get(key) : null;
            value = flag.toString();
        } catch (Exception e) {

        }
        return value;
    }

    @Override
    public void onDestroy() {
        // Unregistering a receiver that is not registered throws; the catch still lets
        // super.onDestroy run.
        try {
            activity.unregisterReceiver(timeReceiver);
            activity.unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Passes the flag to applyState of the shown animation view; nothing happens when none is
     * shown.
     */
    public void setWeatherAnimPaused(boolean hidden) {
        if (weatherAnimView != null) {
            weatherAnimView.applyState(hidden);
        }
    }

    /**
     * Passes the flag to stopPlaying of the shown animation view; nothing happens when none is
     * shown.
     */
    public void setWeatherAnimVisible(boolean paused) {
        if (null != weatherAnimView) {
            weatherAnimView.stopPlaying(paused);
        }
    }

    /**
     * Queues MSG_RESUME_ANIM 500 ms later; onPause drops it if still pending.
     */
    public void scheduleRefreshMessage() {
        handler.sendEmptyMessageDelayed(MSG_RESUME_ANIM, 500);
    }

    /**
     * Matches the background to the current area's weather. With no weather info, or when no view
     * can be made for the type, the shown view is stopped, the container emptied and the static
     * sunny background set. A cached view is reused only if it runs in both phases or in the
     * current day or night phase; otherwise ViewFactory builds a new one.
     */
    final void refreshWeatherBackground() {
        NewMainActivity activity = (NewMainActivity) this.activity;
        BaseArea currentArea = activity.getCurrentArea();
        if (null == currentArea) {
            return;
        }
        AreaWeatherInfo currentWeather = activity.getCurrentWeatherInfo(currentArea.getAreaId());
        if (null == currentWeather) {
            if (null != weatherAnimView) {
                weatherAnimView.stopPlaying(false);
            }
            animationContainer.removeAllViews();
            weatherAnimView = null;
            animationContainer.setBackgroundResource(R.drawable.bg_sunny);
            return;
        }

        int weatherType = WeatherCommon.getWeatherIconType(currentWeather);
        BaseWeatherView animationView = animCache.get(weatherType);

        BaseWeatherView.AnimType animType;
        // The phase decides which cached views are usable and when the shown view must be swapped.
        if (WeatherCommon.isDayTime()) {
            animType = BaseWeatherView.AnimType.DAY_ANIM;
        } else {
            animType = BaseWeatherView.AnimType.NIGHT_ANIM;
        }
        if (null == animationView || animationView.getAnimType() != BaseWeatherView.AnimType.ALL_ANIM && animationView.getAnimType() != animType) {
            animationView = ViewFactory.create(weatherType, this.activity);
        }
        if (null == animationView) {
            if (null != weatherAnimView) {
                weatherAnimView.stopPlaying(true);
            }
            animationContainer.removeAllViews();
            weatherAnimView = null;
            animationContainer.setBackgroundResource(R.drawable.bg_sunny);
            return;
        }
        // First view: shown and cached; only here can applyState receive true, and only once, via
        // firstAnim.
        if (null == weatherAnimView) {
            animationContainer.removeAllViews();
            animationContainer.addView(animationView);
            animationView.applyState(firstAnim);
            firstAnim = false;
            cacheAnimView(weatherType, animationView);
            weatherAnimView = animationView;
        } else if (weatherAnimView.getType() != weatherType || (weatherAnimView.getAnimType() != animType && weatherAnimView.getAnimType() != BaseWeatherView.AnimType.ALL_ANIM)) {
            weatherAnimView.stopPlaying(true);
            animationContainer.removeAllViews();
            animationContainer.addView(animationView);
            animationView.applyState(false);
            if (weatherAnimView.getAnimType() == BaseWeatherView.AnimType.ALL_ANIM || weatherAnimView.getAnimType() == animType) {
                cacheAnimView(weatherType, animationView);
            } else {
                weatherAnimView.removeAllViews();
                recycleAnimViews();
                animCache.put(weatherType, animationView);
            }
            weatherAnimView = animationView;
        }
    }

    /**
     * Releases and removes every cached view whose type is not ALL_ANIM, keeping only views usable
     * by day and night.
     */
    public void recycleAnimViews() {
        try {
            if (animCache != null) {
                Iterator<Map.Entry<Integer, BaseWeatherView>> iterator = animCache.entrySet().iterator();
                while (iterator.hasNext()) {
                    BaseWeatherView baseWeatherView = iterator.next().getValue();
                    if (baseWeatherView.getAnimType() != BaseWeatherView.AnimType.ALL_ANIM) {
                        baseWeatherView.release();
                        iterator.remove();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a view under its weather type after a memory check: when allocated heap exceeds 60%
     * of the maximum, at most one cached view under key 1, 5, 9 or 6 other than the incoming type
     * is released first. Example: maxMemory 256 MB and totalMemory 160 MB gives 160 > 153.6, so
     * one eviction. The put runs even if the check throws.
     */
    public void cacheAnimView(Integer weatherType, BaseWeatherView animationView) {
        try {
            long totalMemory = Runtime.getRuntime().totalMemory(); //获取系统已经分配的内存
            long maxMemory = Runtime.getRuntime().maxMemory(); //获取系统分配的最大内存
            if (totalMemory > 0.6 * maxMemory) {
                Iterator<Map.Entry<Integer, BaseWeatherView>> iterator = animCache.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, BaseWeatherView> next = iterator.next();
                    BaseWeatherView baseWeatherView = next.getValue();
                    Integer key = next.getKey();
                    if (key != weatherType && (key == 1 || key == 5 || key == 9 || key == 6)) {
                        baseWeatherView.release();
                        iterator.remove();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        animCache.put(weatherType, animationView);
    }

    /**
     * Reads the position from NewMainActivity; -1 while detached, which callers must treat as out
     * of range.
     */
    public int getCurrentPageIndex() {
        return null != activity ? ((NewMainActivity) activity).getCurrentPosition() : -1;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls, so initViews runs once; a reused view is
        // detached from its old parent because a view can have only one parent.
        if (view == null) {
            // 1.使用layoutinflater从xml布局文件中获取view(View)
            view = inflater.inflate(R.layout.new_main_frag, container, false);
            //初始化主界面视图
            initViews();
            //调整顶部Padding以适应透明状体栏设备
            StatusBarUtils.adjustTopPadding(titleLayout);

            // -1 means the activity supplies no preset background, so the layout's own is kept.
            int backResource = ((NewMainActivity) getActivity()).getProAniBg();
            if (backResource != -1) {
                try {
                    animationContainer.setBackgroundResource(backResource);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // 2.同时查看该view是否已经关联到父亲，如果是，将view从父亲中剥离
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        //设置Tab页签栏可见
        if (activity instanceof NewMainActivity) {
            try {
                // The side menu can be swiped open only on the first page, the same rule
                // setCurrentTouchArea applies.
                if (callback.getCurrentPosition() == 0) {
                    ((NewMainActivity) activity).setMenuTouchMode(true);
                } else {
                    ((NewMainActivity) activity).setMenuTouchMode(false);
                }
                ((NewMainActivity) activity).setTabVisible(true);
                ((NewMainActivity) activity).setTabLineVisible(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The help screen opens only while the flag is true, and the flag is cleared at once so it
        // opens on one creation only.
        if (PreferenceHelper.getInstance(activity).getBoolean("today_tomorrow_navigation", true)) {
            Intent intent = new Intent(activity, ClockHelpActivity.class);
            startActivity(intent);
            PreferenceHelper.getInstance(activity).putBoolean("today_tomorrow_navigation", false);
        }
        return view;
    }

    /**
     * Checks for a new version only when online and when more than 30 days have passed since the
     * stored time. The threshold 1000L * 60 * 60 * 24 * 30 = 2,592,000,000 ms exceeds the int
     * maximum of 2,147,483,647, so the L suffix keeps it in long. Math.abs also triggers a check
     * when the clock was set back by more than 30 days.
     */
    final void checkAppUpdate() {
        //未联网不检查更新
        if (NetStateUtils.isHttpConnected(activity)) {
            //检查APP是否有新版本
            long lastCheckTime = prefsHelper.getLong("last_check_update_time", 0);
            long now = System.currentTimeMillis();
            // The first call only records now, so the first real check comes at least 30 days
            // later.
            if (lastCheckTime == 0) {
                prefsHelper.putLong("last_check_update_time", now);
                lastCheckTime = now;
            }
            //一个月检查一次是否有最新版本
            if (Math.abs(now - lastCheckTime) > 1000L * 60 * 60 * 24 * 30) {
                UpdateCallback notificationCallback = new UpdateCallback(this);
                UpdateCheckCallback listener = new UpdateCheckCallback(this);
                UpdateManager.getInstance().setListener(notificationCallback);
                UpdateManager.getInstance().setCallback(listener);
                UpdateManager.getInstance().setCanIgnore(true);
                UpdateManager.getInstance().checkUpdate(activity.getApplicationContext());
            }
        }
    }

    /**
     * Rebuilds weatherPages and pageTitles from the activity's list, reusing a fragment when its
     * area id matches. Example: old pages [A, B, C] and list [C, A, D] give C reused at 0, A at 1,
     * a new D at 2, and B dropped. A reused page leaves the pool, so a duplicate area id gets a
     * fresh fragment. A null or empty list leaves no pages and no titles.
     */
    private void loadCityList() {
        // Without an activity both lists are left as they were.
        if (activity == null)
            return;
        cityList = ((NewMainActivity) activity).getData();
        pageTitles.clear();
        if (cityList != null && cityList.size() > 0) {
            List<OneDayFragment> oldPages = new ArrayList<>();
            oldPages.addAll(weatherPages);
            weatherPages.clear();

            for (int i = 0; i < cityList.size(); i++) {
                boolean newPage = true;
                for (int j = 0; j < oldPages.size(); j++) {
                    OneDayFragment page = oldPages.get(j);
                    if (page.getArea().getAreaId().equals(cityList.get(i).getAreaId())) {
                        // Index, callback and listener are set again because the city's position
                        // may have changed.
                        page.setCityIndex(i);
                        page.setCallback(this.callback);
                        page.setListener(this);
                        weatherPages.add(page);
                        oldPages.remove(j);
                        newPage = false;
                        // Concatenation turns a null area name into the text null rather than
                        // failing.
                        pageTitles.add("" + cityList.get(i).getAreaName());
                        break;
                    }
                }
                if (newPage) {
                    OneDayFragment pageView = new OneDayFragment();
                    pageView.setCallback(this.callback);
                    pageView.setCityIndex(i);
                    pageView.setArea(cityList.get(i));
                    pageView.setListener(this);
                    weatherPages.add(pageView);
                    pageTitles.add("" + cityList.get(i).getAreaName());
                }
            }
        } else {
            weatherPages.clear();
        }
    }

    /**
     * Refreshes only the current page; an out-of-range position is caught and printed.
     */
    @Override
    public void onRefresh() {
        try {
            weatherPages.get(callback.getCurrentPosition()).onRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateIndicatorVisibility() {
        if (pageIndicator == null)
            return;
        // Hidden only for exactly one page; with zero pages the indicator is shown.
        if (weatherPages != null && weatherPages.size() == 1) {
            pageIndicator.setVisibility(View.GONE);
        } else {
            pageIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化繁杂的视图
     */
    private void initViews() {
        // Looks up the layout's views and routes the title icons to onClick. The adapter is
        // created once, and setupPager with -1 styles the tab of the pager's current item.
        try {
            //初始化CirclePageIndicator
            pageIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
            updateIndicatorVisibility();
            //初始化Tab样式
            stripTitle = (ViewPagerStripTitle) view.findViewById(R.id.tabs);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        //初始化ViewPage
        try {
            viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        maskingView = view.findViewById(R.id.masking_background);
        maskColor = Color.parseColor("#000000");
        menuToggle = (ImageView) view.findViewById(R.id.weather_troggle);
        addCityButton = (ImageView) view.findViewById(R.id.weather_add_citys);
        view.findViewById(R.id.weather_search_citys).setOnClickListener(this);
        titleLayout = view.findViewById(R.id.title_layout);
        animationContainer = (ViewGroup) view.findViewById(R.id.weather_animation_background);
        menuToggle.setOnClickListener(this);
        addCityButton.setOnClickListener(this);
        // Keeps a single adapter if initViews runs again.
        if (pagerAdapter == null) {
            pagerAdapter = new CityPagerAdapter(getChildFragmentManager());
            if (viewPager != null) {
                viewPager.setAdapter(pagerAdapter);
                setupPager(viewPager, -1);
            }
        }
    }

    /**
     * Calls getCreateTableSql on the page at the position; an out-of-range position is caught and
     * printed.
     */
    public void refreshPage(int position) {
        try {
            OneDayFragment dayFragment = weatherPages.get(position);
            dayFragment.getCreateTableSql();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the current page's adapter flag, then refills its weather list; a position of -1 or
     * past the end throws inside the try and is printed.
     */
    public void refreshCurrentArea() {
        try {
            if (weatherPages == null)
                return;
            int currentPosition = getCurrentPageIndex();
            OneDayFragment dayFragment = weatherPages.get(currentPosition);
            if (dayFragment != null) {
                dayFragment.setAdapterFlag(true);
                dayFragment.fillWeatherList();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the indicator and strip title to the pager and chains listeners: the indicator gets
     * the strip title and the strip title gets this fragment. A position of 0 or more styles that
     * tab, otherwise the pager's current item.
     */
    public void setupPager(ViewPager pager, int position) {
        // 1.装配CircleIndicator
        pageIndicator.setViewPager(pager);

        // 2.装配ViewPagerStripTitle
        if (stripTitle != null) {
            stripTitle.setViewPager(pager);
            pageIndicator.setOnPageChangeListener(stripTitle);
            stripTitle.setOnPageChangeListener(this);
            if (position >= 0) {
                stripTitle.updateSelectTabStyles(position);
            } else {
                stripTitle.updateSelectTabStyles(pager.getCurrentItem());
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int newPosition) {
        // Stored first, because startAutoLocate reads the position back from callback to check for
        // the location page. The title background is then reset to fully transparent and
        // MSG_RESUME_ANIM queued.
        callback.setCurrentPosition(newPosition);
        startAutoLocate();
        updateTitleBackground(0, 0);
        scheduleRefreshMessage();
        refreshPage(newPosition);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Only once the pager has settled are the neighbours of the strip's current page scrolled
        // to the top.
        if (state == ViewPager.SCROLL_STATE_IDLE && stripTitle != null) {
            preloadAdjacentPages(stripTitle.getCurrentPosition());
        }
    }

    @Override
    public void onScroll(float factor, int totalLength, int offset) {
        // Clamps the factor to 0..1, snapping values under 0.02 to 0, then scales by 0.4 so the
        // mask never exceeds alpha 102 of 255. Example: 0.5 becomes 0.2, giving alpha 51.
        if (factor < .02f) {
            factor = 0;
        } else if (factor > 1) {
            factor = 1;
        }
        setMaskAlpha(factor * .4f);
    }

    private void setMaskAlpha(float factor) {
        // The int cast truncates: 0.2 * 255 gives 51, 0.3 * 255 gives 76.
        int alpha = (int) (factor * 255);
        int mask = Color.argb(alpha, Color.red(maskColor), Color.green(maskColor), Color.blue(maskColor));
        maskingView.setBackgroundColor(mask);
    }

    @Override
    public void onScrollEnd() {
        // Reaching the scroll end counts as a voice button press and toggles playback.
        Statistics.onEvent(activity, "语音播报按钮_主界面顶部");
        playVoiceBroadcast();
    }

    private void updateTitleBackground(float alpha, int color) {
        if (titleLayout == null) {
            return;
        }
        // A GONE indicator, as with a single page, stays GONE; otherwise it turns INVISIBLE,
        // keeping its space, whenever the title has any opacity.
        if (pageIndicator != null && pageIndicator.getVisibility() != View.GONE) {
            if (alpha > 0) {
                pageIndicator.setVisibility(View.INVISIBLE);
            } else {
                pageIndicator.setVisibility(View.VISIBLE);
            }
        }
        // alpha runs 0..1 and is scaled to 0..255; onPageSelected passes 0 and 0, making the title
        // fully transparent.
        int argb = Color.argb((int) (alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
        titleLayout.setBackgroundColor(argb);

    }

    /**
     * After one run it sets WeatherCommon's notification-shown flag, which makes later calls
     * return at once; it also returns when auto_location_switch is off. It locates only when no
     * location city is saved or the current page is the location page, recording usage on the
     * reused AutoLocator and queueing the 15 s timeout that onLocationSuccess and onLocationFailed
     * cancel.
     */
    public void startAutoLocate() {
        if (WeatherCommon.getInstance().getNotificationShown() ||
                !PreferenceHelper.getInstance(activity).getBoolean("auto_location_switch", true)) {
            return;
        }
        boolean isLocationPage = false;
        // An out-of-range position throws here and is caught, leaving isLocationPage false.
        try {
            // 获取当前页面对应的城市
            MenuItemCity item = cityList.get(callback.getCurrentPosition());
            isLocationPage = item.isLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (MenuItemCityUtil.getLocationCity(activity) == null || isLocationPage) {
            if (locationHelper == null) {
                locationHelper = new AutoLocator(activity, this);
            }
            locationHelper.recordUsage();
            if (locateTimeoutTask == null) {
                locateTimeoutTask = new AutoLocateFailRunnable(this);
            }
            // 15 * 1000 ms, that is 15 s, before AutoLocateFailRunnable runs.
            handler.postDelayed(locateTimeoutTask, 15 * 1000);
            WeatherCommon.getInstance().setNotificationShown(true);
        }
    }

    /**
     * Cancels the timeout, then picks an action code: 3 asks the user through ConfirmDialogTask to
     * add or switch, 2 switches automatically after 50 ms, and anything else only copies the road
     * onto the current location entry.
     */
    @Override
    public void onLocationSuccess(BaseArea area) {
        Statistics.onEvent(activity, "自动定位_定位成功");
        handler.removeCallbacks(locateTimeoutTask);
        // delete_loc_city_id is consumed once: it is cleared on any success, and when it equals
        // the located area the result is ignored.
        String locId = PreferenceHelper.getInstance(activity).getString("delete_loc_city_id");
        if (!TextUtils.isEmpty(locId)) {
            PreferenceHelper.getInstance(activity).remove("delete_loc_city_id");
        }
        if (!TextUtils.isEmpty(locId) && locId.equals(area.getAreaId())) {
            return;
        }
        // No saved location city gives 3 (add); an international or town entry, or a located area
        // that is not a DomesticCity, gives 1; a domestic pair is compared below.
        int action = 0;
        MenuItemCity locatedCity = MenuItemCityUtil.getLocationCity(activity);
        //定位成功时无定位城市则添加该定位城市
        if (null == locatedCity) {
            action = 3;
        } else if (locatedCity.isInternational()) {
            action = 1;
        } else if (locatedCity.isTown()) {
            action = 1;
        } else {
            DomesticCity city = DomesticCityDbUtil.getCityByAreaId(activity, locatedCity.areaId);
            if (area instanceof DomesticCity) {

                // The same area name keeps 0; a different area in the same city gives 2; a
                // different city gives 3. Example: saved district X of city C and located district
                // Y of city C give 2.
                if (!area.areaName.equals(city.getAreaName())) {
                    if (city.getCityName().equals(((DomesticCity) area).getCityName())) {
                        action = 2;
                    } else {
                        action = 3;
                    }
                }
            } else {
                action = 1;
            }
        }

        if (action == 3) {
            String message = "";
            // A non-empty desc replaces the name in the prompt; a domestic area without desc gets
            // its city name in front. The verb reads add when no location city exists and switch
            // otherwise.
            if (TextUtils.isEmpty(area.getDesc())) {
                if (area instanceof DomesticCity) {
                    DomesticCity domesticCity = (DomesticCity) area;
                    message = "您位于" + domesticCity.getCityName() + area.getAreaName() + ",是否" + (locatedCity == null ? "添加" : "切换") + "？";
                } else {
                    message = "您位于" + area.getAreaName() + ",是否" + (locatedCity == null ? "添加" : "切换") + "？";
                }
            } else {
                message = "您位于" + area.getDesc() + ",是否" + (locatedCity == null ? "添加" : "切换") + "？";
            }
            handler.post(new ConfirmDialogTask(this, message, null == locatedCity, area));
        } else if (action == 2) {
            String message = "";
            if (TextUtils.isEmpty(area.getDesc())) {
                message = "已自动切换到" + area.getAreaName();
            } else {
                message = "已自动切换到" + area.getDesc();
            }
            handler.postDelayed(new AutoLocationSwitchRunnable(this, area, message), 50);
        } else {
            // Covers codes 0 and 1: the list keeps its entry; only the road is set and the page
            // refreshed on the handler.
            int currentLocationIndex = findLocatedCityIndex();
            if (currentLocationIndex != -1) {
                MenuItemCity currentLocationCity = cityList.get(currentLocationIndex);
                currentLocationCity.setRoad(area.getRoad());
                handler.post(new RoadRefreshRunnable(this, currentLocationIndex, area));
            }
        }
    }

    /**
     * Applies a located area to the list and storage, then resets the pager to page 0; nothing
     * happens when no entry carries the location flag. An area already listed moves to the front
     * and becomes the location city; otherwise a new location entry is inserted at the front.
     */
    void updateLocatedCity(BaseArea address) {
        try {
            int index = findLocatedCityIndex();
            if (-1 != index) {
                MenuItemCity iCity = cityList.get(index);
                boolean isInList = false;
                //检查定位到的城市是否已在城市列表中
                int idx = 0;
                for (; idx < cityList.size(); idx++) {
                    MenuItemCity citem = cityList.get(idx);
                    if (citem.getAreaId().equals(address.getAreaId())) {
                        isInList = true;
                        break;
                    }
                }
                if (isInList) {
                    MenuItemCity ecity = cityList.get(idx);
                    cityList.remove(ecity);
                    cityList.add(0, ecity);
                    ecity.setLocation(true);
                    ecity.setRoad(address.getRoad());
                    // An auto-added old location entry is removed and deleted, passing its default
                    // flag on; a user-added one stays but loses the location flag.
                    if (iCity.isAuto()) {
                        cityList.remove(iCity);
                        if (iCity.isDefault()) {
                            ecity.setDefault(true);
                            MenuItemCityUtil.setDefaultCity(activity, address.getAreaId());
                        }
                        MenuItemCityUtil.deleteCity(activity, iCity.areaId);
                    } else {
                        iCity.setLocation(false);
                    }
                    MenuItemCityUtil.setLocationCity(activity, address.getAreaId());
                    resetPager(0);
                } else {
                    // The new entry ends up flagged auto-added and as the location, neither
                    // international nor a town.
                    MenuItemCity locatedCity = new MenuItemCity();
                    locatedCity.setAreaId(address.getAreaId());
                    locatedCity.setAreaName(address.getAreaName());
                    locatedCity.setIsAuto(iCity.isAuto());
                    locatedCity.setRoad(address.getRoad());
                    locatedCity.setLocation(true);
                    locatedCity.setIsAuto(true);
                    locatedCity.setInternational(false);
                    locatedCity.setTown(false);
                    // Replacing an auto-added entry: the new one inherits its default flag, and a
                    // changed_city preference equal to or containing the old id is cleared and a
                    // local widget refresh broadcast.
                    if (iCity.isAuto()) {
                        locatedCity.setDefault(iCity.isDefault());
                        String changedCityId = PreferenceHelper.getInstance(activity).getString("changed_city");
                        if (!TextUtils.isEmpty(changedCityId)) {
                            if (iCity.getAreaId().equals(changedCityId) || changedCityId.contains(iCity.getAreaId())) {
                                PreferenceHelper.getInstance(activity).remove("changed_city");
                                activity.sendBroadcast(new Intent("action_widget_refresh_local"));
                            }
                        }
                        MenuItemCityUtil.insertCity(activity, locatedCity);
                        cityList.remove(index);
                        cityList.add(0, locatedCity);
                        resetPager(0);
                    } else {
                        // Keeping a user-added entry: stored location flags are reset before the
                        // new location entry is inserted.
                        iCity.setLocation(false);
                        MenuItemCityUtil.resetLocationFlag(activity);
                        MenuItemCityUtil.insertCity(activity, locatedCity);
                        cityList.add(0, locatedCity);
                        resetPager(0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Index of the first entry with the location flag, or -1 when none has it.
     */
    private int findLocatedCityIndex() {
        int index = -1;
        for (int i = 0; i < cityList.size(); i++) {
            boolean location = cityList.get(i).isLocation();
            if (location) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Cancels the pending timeout if one was created, then posts ShowMessageRunnable to the
     * handler.
     */
    @Override
    public void onLocationFailed() {
        Statistics.onEvent(activity, "自动定位_定位失败");
        if (locateTimeoutTask != null) {
            handler.removeCallbacks(locateTimeoutTask);
        }
        handler.post(new ShowMessageRunnable(this));

    }

    /**
     * Scrolls the pages beside position back to the top; nothing happens with fewer than two
     * pages. Example: with three pages, position 1 scrolls pages 2 and 0, position 0 scrolls only
     * page 1.
     */
    public void preloadAdjacentPages(int position) {
        if (weatherPages != null && weatherPages.size() > 0 && weatherPages.size() != 1) {
            // 相邻页面滚动到顶部
            if (position == 0) {
                weatherPages.get(1).scrollToTop();
            } else if (position == weatherPages.size() - 1) {
                weatherPages.get(weatherPages.size() - 2).scrollToTop();
            } else {
                weatherPages.get(position + 1).scrollToTop();
                weatherPages.get(position - 1).scrollToTop();
            }
        }
    }


    /**
     * Rebuilds the pages while staying on callback's current position.
     */
    public void reloadCurrentPage() {
        resetPager(callback.getCurrentPosition());
    }


    /**
     * Order matters: the lists are rebuilt before notifyDataSetChanged, and because
     * getItemPosition returns POSITION_NONE every page is rebuilt from them. The pager then moves
     * to position, and the indicator and strip are rebound to pick up the new count and titles.
     */
    public void resetPager(int position) {
        if (activity == null) {
            return;
        }
        loadCityList();
        updateIndicatorVisibility();
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(position);
        setupPager(viewPager, position);
    }

    @Override
    public void onClick(View v) {
        // The two title icons are matched by reference; popup buttons and the search icon by id,
        // since the popup's views are inflated anew each time.
        if (v == menuToggle) {
            Statistics.onEvent(activity, "左侧菜单按钮_主界面顶部");
            // 切换菜单开关
            ((NewMainActivity) activity).changeMenu();
        } else if (v == addCityButton) {
            Statistics.onEvent(activity, "添加按钮_主界面右上角");
            showAddMenu();
        } else if (v.getId() == R.id.add) {
            //【页面菜单】 添加城市
            Statistics.onEvent(activity, "添加城市_主界面下拉菜单");
            startActivity(new Intent(activity, ChooseCityActivity.class));
            closeMenuDelayed();
        } else if (v.getId() == R.id.calender) {
            Statistics.onEvent(activity, "万年历_主界面下拉菜单");
            openCalendar();
        } else if (v.getId() == R.id.share) {
            Statistics.onEvent(activity, "分享天气_主界面下拉菜单");
            //分享天气
            closeMenuDelayed();
            // The menu dismissal is queued at 400 ms and ShowSkipButtonTask at 50 ms.
            handler.postDelayed(new ShowSkipButtonTask(this), 50);
        } else if (v.getId() == R.id.weather_search_citys) {
            Statistics.onEvent(activity, "首页_查询天气点击");
            // Searching needs a connection; the menu is closed either way.
            if (NetStateUtils.isHttpConnected(activity)) {
                LogUtil.d("bob","weather_search_citys－－选择城市调用次数－－－－－－－－－－－－");
                Intent choiceCity = new Intent(activity, ChooseCityActivity.class);
                choiceCity.putExtra("comeFromSearch", true);
                startActivity(choiceCity);
            } else {
                showToast("请连接网络");
            }
            closeMenuDelayed();
        }
    }


    //关闭菜单
    final void closeMenuDelayed() {
        // Posts DismissDialogTask 400 ms later; the handler is recreated only if it is null.
        if (null == handler) {
            handler = new Handler();
        }
        handler.postDelayed(new DismissDialogTask(this), 400);
    }

    /**
     * Returns a full-screen dialog whose sun image is already animating; showing it is left to the
     * caller.
     */
    private Dialog createLoadingDialog(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
        loadingDialog.setCancelable(false);// 不可以用“返回键”取消
        loadingDialog.setContentView(v, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));// 设置布局
        ImageView imgSun = (ImageView) v.findViewById(R.id.sun);


        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(activity, R.anim.loading);

        imgSun.startAnimation(hyperspaceJumpAnimation);
        return loadingDialog;

    }

    /**
     * A rapid second tap is ignored via WeatherCommon.isDoubleClick; each accepted tap creates a
     * fresh ShareDialog.
     */
    final void showShareDialog() {
        if (WeatherCommon.isDoubleClick() == false) {
            final ShareDialog dialog = new ShareDialog(activity);
            dialog.setOnEventListener(new ShareEventListener(this));
            dialog.show();
        }
    }

    /**
     * Builds a new popup on every tap. The calendar item and its divider appear only when
     * calendar_direct_switch is true; add and share always show, and every button routes to
     * onClick.
     */
    private void showAddMenu() {
        // 一个自定义的布局，作为显示的内容
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.popupwindow, null, false);

        Button add = (Button) contentView.findViewById(R.id.add);
        Button share = (Button) contentView.findViewById(R.id.share);
        Button calendar = (Button) contentView.findViewById(R.id.calender);

        View blank1 = contentView.findViewById(R.id.split_above_share);
        View blank2 = contentView.findViewById(R.id.split_above_calendar);
        if (PreferenceHelper.getInstance(activity).getBoolean("calendar_direct_switch", false)) {
            calendar.setVisibility(View.VISIBLE);
            blank2.setVisibility(View.VISIBLE);
        } else {
            calendar.setVisibility(View.GONE);
            blank2.setVisibility(View.GONE);
        }

        share.setVisibility(View.VISIBLE);
        blank1.setVisibility(View.VISIBLE);

        // 设置按钮的点击事件
        add.setOnClickListener(this);
        share.setOnClickListener(this);
        calendar.setOnClickListener(this);


        // 创建一个PopupWindow
        // 参数1：contentView 指定PopupWindow的内容
        // 参数2：width 指定PopupWindow的宽度
        // 参数3：height 指定PopupWindow的高度
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        menuPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        menuPopup.setAnimationStyle(R.style.main_popwin_anim);
        menuPopup.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
        menuPopup.setFocusable(true);
        menuPopup.setOutsideTouchable(true);
        try {
            // Drops from the add button's bottom-left, raised by 10 px; a RuntimeException while
            // showing is printed instead of propagating.
            menuPopup.showAsDropDown(addCityButton, 0, -10);// xoff,yoff基于anchor的左下角进行偏移。
        } catch (RuntimeException runtimeException) {
            runtimeException.printStackTrace();
        }
        updateVoiceState(false, false);
    }

    /**
     * Toggles voice playback for the current page: stops it if playing, otherwise plays. Data
     * counts as current when either of the first two forecast days falls on today, so weather
     * fetched yesterday still plays because its second day is today. Day times are in seconds,
     * hence the multiplication by 1000.
     */
    private void playVoiceBroadcast() {
        Statistics.onEvent(activity, "语音播报_主界面下拉菜单");
        int currentPosition = 0;
        AreaWeatherInfo areaWeatherInfo = null;
        try {
            currentPosition = ((NewMainActivity) activity).getCurrentPosition();
            areaWeatherInfo = weatherPages.get(currentPosition).getWeatherInfo();
            if (areaWeatherInfo != null && areaWeatherInfo.getDays7().size() >= 2) {
                long today = Long.parseLong(areaWeatherInfo.getDays7().get(0).getTime()) * 1000;
                long tomorrow = Long.parseLong(areaWeatherInfo.getDays7().get(1).getTime()) * 1000;
                Calendar currentToday = Calendar.getInstance();
                currentToday.setTimeInMillis(today);
                Calendar currentTomorrow = Calendar.getInstance();
                currentTomorrow.setTimeInMillis(tomorrow);
                if (isToday(currentToday) || isToday(currentTomorrow)) {
                    VoiceBroadcaster voiceBroadcaster = VoiceBroadcaster.getInstance(activity);
                    if (voiceBroadcaster.isPlaying()) {
                        VoiceBroadcaster.getInstance(activity).forceStop();
                    } else {
                        voiceBroadcaster.playVoiceWithCheck(areaWeatherInfo, false);
                    }
                    updateVoiceState(true, true);
                } else {
                    showToast("数据过期，请连网刷新");
                }
            } else {
                showToast("数据过期，请连网刷新");
            }
        } catch (Exception e) {
            // Any failure, such as no page at the position, resets the voice state.
            updateVoiceState(false, false);
        }
    }

    /**
     * Launches the calendar app when its package is installed and closes the menu; otherwise
     * starts a download of its installer, reporting to HostResultListener.
     */
    private void openCalendar() {
        if (SystemUtils.isPackageInstalled(activity, "com.calendar2345")) {
            SystemUtils.launchApp(activity, "com.calendar2345");
            closeMenuDelayed();
        } else {
            //未安装万年历引导下载
            ScreenUtils.downloadFile(activity, "https://downloads.example/calendar.apk", "万年历", new HostResultListener(this));
        }
    }

    @Override
    public void onPause() {
        // Dismisses the menu popup, stops the animation and drops any MSG_RESUME_ANIM still queued
        // by scheduleRefreshMessage.
        super.onPause();
        if ((null != menuPopup) && (menuPopup.isShowing())) {
            menuPopup.dismiss();
        }
        if (null != weatherAnimView) {
            weatherAnimView.stopPlaying(false);
        }
        handler.removeMessages(MSG_RESUME_ANIM);
    }


    private void updateVoiceState(boolean isPlaying, boolean isShowText) {
    }

    /**
     * Calls getCreateTableSql on each page, then refreshes the activity's slide menu; with no
     * pages neither happens.
     */
    private void refreshAllPages() {
        if (weatherPages == null || weatherPages.size() <= 0) {
            return;
        }
        for (int i = 0; i < weatherPages.size(); i++) {
            weatherPages.get(i).getCreateTableSql();
        }
        ((NewMainActivity) activity).refreshSlideMenu();
    }


    /**
     * Same year and day of year in the default time zone; null is never today.
     */
    private boolean isToday(Calendar gc) {
        Calendar current = Calendar.getInstance();
        return gc != null && gc.get(Calendar.YEAR) == current.get(Calendar.YEAR)
                && gc.get(Calendar.DAY_OF_YEAR) == current.get(Calendar.DAY_OF_YEAR);

    }

    /**
     * True only for integers strictly above 200; null or non-numeric text gives false.
     */
    private boolean isNumberOver200(String number) {
        try {
            int num = Integer.parseInt(number);
            if (num > 200) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * On drawer close: shows the page of the current position (a drawer row only sets it) and lets
     * the drawer be swiped open only on the first page.
     */
    public void setCurrentTouchArea() {
        selectPage(callback.getCurrentPosition());
        if (activity instanceof NewMainActivity) {
            ((NewMainActivity) activity).setMenuTouchMode(callback.getCurrentPosition() == 0);
        }
    }

    /**
     * Jumps without smooth scrolling and refreshes the strip; a position not below getCount, or a
     * call before the views exist, is ignored.
     */
    public void selectPage(int position) {
        if (viewPager != null && viewPager.getCurrentItem() == position) {
            return;
        } else if (viewPager != null && pagerAdapter != null && pagerAdapter.getCount() > position) {
            viewPager.setCurrentItem(position, false);
            if (stripTitle != null) {
                stripTitle.refresh();
            }
        }
    }


    /**
     * Stops and destroys the locator, cancels the timeout, then releases every animation view, so
     * the next refreshWeatherBackground starts with an empty cache.
     */
    @Override
    public void onStop() {
        if (locationHelper != null) {
            locationHelper.markStopped();
            locationHelper.destroy();
        }
        handler.removeCallbacks(locateTimeoutTask);
        super.onStop();
        releaseAnimViews();
    }

    /**
     * Unlike recycleAnimViews, releases every cached view including ALL_ANIM ones, then empties
     * the container.
     */
    public void releaseAnimViews() {
        /**
         * 界面退出时清除所有内存
         */
        try {
            if (animCache != null) {
                Iterator<Map.Entry<Integer, BaseWeatherView>> iterator = animCache.entrySet().iterator();
                while (iterator.hasNext()) {
                    BaseWeatherView baseWeatherView = iterator.next().getValue();
                    baseWeatherView.release();
                    iterator.remove();
                }
            }
            weatherAnimView = null;
            animationContainer.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the four registered actions onto the shown animation: pull-to-refresh clears its size,
     * pull idle resizes it, and the snow actions turn surface drawing off at begin and back on at
     * stop. Ignored while no view is shown.
     */
    class WeatherAnimReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WeatherMainFragment.this.weatherAnimView == null) {
                return;
            }
            if ("2345action_pull_to_refresh".equals(intent.getAction())) {
                WeatherMainFragment.this.weatherAnimView.clearSize();
            } else if ("2345action_pull_idle".equals(intent.getAction())) {
                WeatherMainFragment.this.weatherAnimView.resizeAnim();
            } else if ("2345action_snow_animation_stop".equals(intent.getAction())) {
                WeatherMainFragment.this.weatherAnimView.setSurfaceDraw(true);
            } else if ("2345action_snow_animation_begin".equals(intent.getAction())) {
                WeatherMainFragment.this.weatherAnimView.setSurfaceDraw(false);
            }
        }
    }

    class TimeTickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 每天0点和18点刷新所有页面
            Calendar now = Calendar.getInstance();
            // && binds tighter than ||, so this reads 00:00 or 18:00; with a tick every minute the
            // refresh fires once at each of those minutes, and a date or time change refreshes
            // only if it lands on one.
            if (now.get(Calendar.HOUR_OF_DAY) == 0 && now.get(Calendar.MINUTE) == 0 || now.get(Calendar.HOUR_OF_DAY) == 18 && now.get(Calendar.MINUTE) == 0) {
                refreshAllPages();
            }
        }
    }

    /**
     * Serves the fragments already held in weatherPages rather than creating them in getItem, so
     * loadCityList decides which instances appear.
     */
    public class CityPagerAdapter extends FragmentStatePagerAdapter {


        /**
         * Returning null saves no fragment states for later restore.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        public CityPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return weatherPages.get(position);
        }

        @Override
        public int getCount() {
            return weatherPages.size();
        }

        /**
         * POSITION_NONE makes notifyDataSetChanged remove and re-add every page, which resetPager
         * relies on after the list changes.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles.get(position);
        }

        /**
         * Bounds-checked against cityList; positions outside it give false.
         */
        public boolean isLocatedPage(int position) {
            boolean result = false;
            if (cityList != null && position >= 0 && position < cityList.size()) {
                result = cityList.get(position).isLocation();
            }
            return result;
        }
    }
}
