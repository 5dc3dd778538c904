/*
 * Shows one city's weather page as a pull-to-refresh list: a header with current conditions, air
 * quality, warnings, wind, temperature digits and pressure, followed by adapter rows for the
 * forecast days, a news feed with merged ads and a footer state. onCreateView finds this page's
 * AreaWeatherInfo in the activity's map by cityIndex, builds the header and adapter once, and
 * starts a CacheLoader when no data is in memory. loadData and onResume post tasks to handler16
 * that check the 30-minute freshness rule. Fresh data is drawn by renderWeather, which ends in
 * fillWeatherList. A pull starts a RefreshLoader thread. The weatherInfo field, the
 * "<id>last_update_time" preference and the shared InformationFlowCache paging (pages 1 to 4) tie
 * these paths together. A broadcast receiver switches the voice-button animation for the city
 * being read aloud.
 */
package com.zalrevio.mainpage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvivia.log.Statistics;
import com.zalrevio.R;
import com.zalrevio.activity.NewMainActivity;
import com.zalrevio.activity.WaringActivity;
import com.zalrevio.advertise.news.AdData;
import com.zalrevio.advertise.news.NewsFlowAdFactory;
import com.zalrevio.advertise.news.NewsFlowAdView;
import com.zalrevio.bean.AdInfo;
import com.zalrevio.bean.Advertisement;
import com.zalrevio.bean.Aqi;
import com.zalrevio.bean.AreaWeatherInfo;
import com.zalrevio.bean.BaseArea;
import com.zalrevio.bean.ErrorInfo;
import com.zalrevio.bean.InformationFlowDetail;
import com.zalrevio.bean.MenuItemCity;
import com.zalrevio.bean.OneDayWeather;
import com.zalrevio.bean.RealTimeWeather;
import com.zalrevio.bean.SkWeather;
import com.zalrevio.bean.Waring;
import com.zalrevio.callback.SystemUtils;
import com.zalrevio.callback.WeatherCommon;
import com.zalrevio.data.DomesticCityDbUtil;
import com.zalrevio.data.MenuItemCityUtil;
import com.zalrevio.data.TownUtil;
import com.zalrevio.http.NetStateUtils;
import com.zalrevio.informationflow.InformationFlowCache;
import com.zalrevio.informationflow.InformationFlowHelper;
import com.zalrevio.pulltorefresh.library.PullToRefreshBase;
import com.zalrevio.pulltorefresh.library.PullToRefreshListView;
import com.zalrevio.share.WeatherShareUtils;
import com.zalrevio.tools.DensityUtils;
import com.zalrevio.tools.LogUtil;
import com.zalrevio.tools.NotificationHelper;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.tools.StringUtils;
import com.zalrevio.tools.ThreadPoolUtil;
import com.zalrevio.ui.WeatherListAdapter;
import com.zalrevio.voice.VoiceBroadcaster;
import com.image.cache.ImageCache;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 主页面的一个界面，回调主Fragment
 */
public class OneDayFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Header label filled by renderWeather with the pressure line, e.g. "气压\n1013 hPa".
	 */
	private TextView airPressureText;
	/**
	 * Wind block in the header; hidden when there is no forecast day to take wind from.
	 */
	private View windLayout;
	/**
	 * Bound to the wind view in bindHeaderViews, and renderWeather writes the wind direction and
	 * power text into it.
	 */
	private TextView updateTimeText;
	private TextView currentTempText;
	/**
	 * Real-time temperature block; visible only when the first of the seven days is today and a
	 * usable real-time temperature exists.
	 */
	private View tempPosition1;
	/**
	 * Pressure block; renderWeather hides it first and shows it again only when a pressure value
	 * is present.
	 */
	private View tempPosition3;

	private static final String LOG_TAG = "pagedev";
	
	/*
	 * 下拉刷新列表
	 */
	PullToRefreshListView pullRefreshList;
	private ListView listView;
	// 适配器
	private WeatherListAdapter weatherAdapter;
	// 各页面数据
	AreaWeatherInfo weatherInfo;
	/*
	 * 第几页
	 */
	int cityIndex;
	/**
	 * Inflated once by inflateHeader and added to listView as its only header.
	 * setupHeaderAndAdapter uses it being non-null to skip rebuilding the header.
	 */
	View headerView;
	/**
	 * Stays null until showErrorView inflates the ViewStub; after that the inflated view is reused
	 * and only its visibility changes.
	 */
	View errorView;
	private Button retryButton;

	/**
	 * Written only by onPause in this class.
	 */
	boolean isPageResumed;
	/*
	 * 天气 View
	 */
	ImageView weatherIconView = null;
	TextView weatherTextView = null;
	TextView updateTimeView = null;
	TextView warningText = null;
	TextView warningText1 = null;
	TextView warningText2 = null;
	private RelativeLayout todayTomorrowLayout;
	private TextView todayDetailText;
	private TextView tomorrowDetailText;
	TextView aqiText;
	ImageView adImageView = null;
	FrameLayout loadingLayout = null;
	private View temperatureLayout;
	/**
	 * Time of the last click on a warning label, used by onClick to drop repeat taps that come
	 * within 500 ms.
	 */
	private long lastClickTime = System.currentTimeMillis();
	/**
	 * Footer states that setPullState turns into an icon and a message on errorInfo.
	 */
	public static final int STATE_PULL_UP = 1;
	public static final int STATE_RELEASE = 2;
	public static final int STATE_REFRESHING = 3;
	public static final int STATE_NO_DATA = 4;
	/**
	 * listenerA and listenerB are set together by setListener to the same WeatherMainFragment.
	 */
	PullScrollListener listenerA;
	WeatherMainFragment listenerB;

	Handler uiHandler = new Handler();
	// 预警颜色
	String[] warningColors = {"蓝色", "黄色", "橙色", "红色"};
	/**
	 * Area id of this page, taken in onCreateView from the activity's city list at cityIndex. It
	 * is used to cancel notifications and to ask whether this area is already refreshing.
	 */
	String currentAreaId = "";
	/**
	 * Longest weather text shown as is in the title. onCreate replaces the default of 5 with a
	 * value from WeatherCommon.getWidgetSize; longer texts fall back to the short day or night
	 * form.
	 */
	int titleMaxLength = 5;
	/**
	 * Recomputed by updateBackground each time an icon is drawn, and read by the parent through
	 * getBackgroundColor.
	 */
	private int backgroundColor = Color.parseColor("#3097fd");
	/**
	 * Shared singleton that holds the news-feed page number, cached items, ads and refresh flags
	 * for every page.
	 */
	InformationFlowCache infoFlowManager = InformationFlowCache.getInstance();
	/**
	 * Footer row handed to the adapter. It is created lazily by setPullState and cleared when
	 * paging through the feed is off.
	 */
	ErrorInfo errorInfo = null;
	/**
	 * RefreshHandler bound to this fragment; it receives MSG_CHECK_REFRESH and runs the tasks
	 * posted by loadData, onResume and onRefresh.
	 */
	private Handler handler16 = new RefreshHandler(this);
	private TextView listTitleText;
	private ImageView audioButton;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it lives as long as the fragment
	 * does.
	 */
	private AudioStateReceiver audioReceiver;
	private PreferenceHelper prefsHelper;
	private NewsFlowAdFactory newsAdLoader;

	/**
	 * Sent with a 5 s delay by RefreshLoader.start while the same area is already refreshing, and
	 * removed again by onRefresh.
	 */
	private static final int MSG_CHECK_REFRESH = 3333;
	private static final int MSG_UPDATE_VIEWS = 3334;

	private TextView locationText;



	/*
	 * 显示定位地址
	 */
	public void showLocation(String str) {
		// Returns early until bindHeaderViews has found the location label. An empty or null text
		// hides the label instead of leaving old text on screen.
		if(locationText == null)
			return;
		if (!TextUtils.isEmpty(str)) {
			locationText.setText(str);
			locationText.setVisibility(View.VISIBLE);
		} else {
			locationText.setVisibility(View.GONE);
		}
	}

	public AreaWeatherInfo getWeatherInfo() {
		return weatherInfo;
	}

	/*
	 * 设置当前位置
	 */
	public void setCityIndex(int index) {
		// Must be set before onCreateView, because the area id and the cached weather are looked
		// up by this index.
		this.cityIndex = index;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Listens for audio_start, audio_finish and audio_error so the voice button can follow
		// playback started from any page.
		prefsHelper = PreferenceHelper.getInstance(activity);
		audioReceiver = new AudioStateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("audio_error");
		filter.addAction("audio_finish");
		filter.addAction("audio_start");
		activity.registerReceiver(audioReceiver, filter);
		// Fixes the title length limit once per fragment from the widget size.
		titleMaxLength = WeatherCommon.getWidgetSize(true, activity);
	}

	public void setListener(WeatherMainFragment listener) {
		this.listenerB = listener;
		this.listenerA = listener;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// If the index lies outside the city list, weatherInfo keeps its earlier value and
		// currentAreaId stays as it was.
		List<MenuItemCity> list = ((NewMainActivity) activity).getData();
		if (list != null && list.size() > 0 && cityIndex < list.size()) {
			currentAreaId = list.get(cityIndex).getAreaId();// 天气Id
			weatherInfo = (AreaWeatherInfo) ((NewMainActivity) activity).getWeathers().get(
					currentAreaId);
		}
		// The inflated view is kept across view re-creation. When it already exists it is detached
		// from its old parent before being returned, because a view can belong to only one parent.
		if (view == null) {
			view = inflater.inflate(R.layout.one_day_fragment, container, false);
			initPullList();// 下来刷新控件
			setupHeaderAndAdapter();
			// A page made after the ad list arrived shows the chosen ad too.
			if (listenerB != null && listenerB.getAdvertisement() != null)
				showAdvertisement(listenerB.getAdvertisement());
			// With no data in memory, CacheLoader reads it on a background thread. When data
			// exists, only pages other than the current one render here; the current page renders
			// in onResume.
			if( weatherInfo == null){
		    	new CacheLoader().start();
			}else {
				if(callback != null && callback.getCurrentPosition() != cityIndex)
					renderWeather();
			}
		} else {
			ViewGroup vg = (ViewGroup) view.getParent();
			if (vg != null) {
				vg.removeView(view);
			}
		}
		return view;
	}

	
	@Override
	protected void loadData() {
		super.loadData();
		// The actual freshness check is left to DelayedCheckRunnable, posted on handler16 instead
		// of being run inline.
		handler16.post(new DelayedCheckRunnable(this));
	}

	/**
	 * Must run after bindHeaderViews, because every field used here is found in the header.
	 */
	private void bindClickListeners() {
		warningText.setOnClickListener(this);
		warningText1.setOnClickListener(this);
		warningText2.setOnClickListener(this);
		adImageView.setOnClickListener(this);
		todayDetailText.setOnClickListener(this);
		tomorrowDetailText.setOnClickListener(this);
		audioButton.setOnClickListener(this);
	}

	/** 数据是否过期30分钟 */
	final boolean isDataStale() {
		long now = System.currentTimeMillis();
		List<MenuItemCity> list = ((NewMainActivity) activity).getData();
		String id = "";
		if (list != null && list.size() > 0 && cityIndex < list.size()) {
			id = list.get(cityIndex).getAreaId();
		}
		// Key is the menu area id followed by "last_update_time". An out-of-range index gives an
		// empty id, so the key becomes just the suffix.
		String lastUpdateTimeStr = PreferenceHelper.getInstance(activity)
				.getString(id + "last_update_time");
		long lastRefreshTimes = 0;
		// A missing or unparsable value leaves 0, so the elapsed time is huge and the data counts
		// as stale.
		if (!TextUtils.isEmpty(lastUpdateTimeStr)) {
			try {
				lastRefreshTimes = Long.parseLong(lastUpdateTimeStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 30 * 60 * 1000 = 1,800,000 ms.
		return Math.abs(now - lastRefreshTimes) > 30 * 60 * 1000;
	}

	/** 如果超过30分钟执行下拉刷新，如果使用缓存则显示天气详情界面 */
	final void refreshIfNeeded() {
		if (isDataStale()) {
			if (NetStateUtils.isHttpConnected(activity)) {
				if (pullRefreshList != null) {
					uiHandler.postDelayed(new SetRefreshingTask(this), 500);
				}
			} else {
				if (weatherInfo == null) {// 没有网但是有缓存就展示，没有缓存就显示错误类型
					showErrorView();
				}
			}
		} else {// 没过期就显示
			if (weatherInfo != null) {
				renderWeather();
			}
		}
	}

	/*
	 * 加载ListViewHeader
	 */
	private void inflateHeader() {
		// Inflated without a root, so it can be added as a list header afterwards.
		headerView = LayoutInflater.from(activity).inflate(
				R.layout.main_merge_header, null);
	}

	@Override
	public void onPause() {
		// Destroys the native ad view held by the activity each time the page pauses.
		super.onPause();
		refreshNativeAd();
		isPageResumed = true;
	}

	public void refreshNativeAd() {
		NewsFlowAdView  nativeAdView = ((NewMainActivity) activity).getNativeAdView();
				
		if(nativeAdView != null){
			nativeAdView.destroy();
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// The widget flag is consumed here: the list jumps to its first row once and the flag is
		// reset so later resumes do not scroll.
		if (PreferenceHelper.getInstance(activity).getBoolean(
				"resume_come_from_widget", false)) {// 微件跳转
			scrollToTop();// 滚动到第一行
			PreferenceHelper.getInstance(activity).putBoolean(
					"resume_come_from_widget", false);
		}
		// 刷新视图
		if(callback !=  null && cityIndex == callback.getCurrentPosition()){
			if( weatherInfo != null) {
				renderWeather();
			}
			handler16.post(new AutoRefreshTask(this));
		}
		// 取消通知栏各种提示
		try {
			// Notifications for this area under "activity_main" are cleared only when this page is
			// the visible one. Failures are logged and ignored.
			if(callback != null && cityIndex == callback.getCurrentPosition())// 显示当前才取消
				NotificationHelper.getInstance().cancelNotificationsByArea(activity, currentAreaId, "activity_main");
		} catch (Exception e) {
			e.printStackTrace();
		}
		 // News ads are requested on every resume while online; loadNewsAds itself does nothing
		 // unless the feed's needRefresh flag is set.
		 if (NetStateUtils.isHttpConnected(activity)) {
             loadNewsAds();
		}
	}

	/**
	 * Returns -1 when there is no list or the fragment is not resumed, so callers can tell
	 * "unknown" apart from row 0.
	 */
	public int getFirstVisiblePosition() {
		if (listView != null && isResumed()) {
			return listView.getFirstVisiblePosition();
		}
		return -1;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser){
			//展示过了，就取消通知栏消息
			NotificationHelper.getInstance().cancelNotificationsByArea(activity, currentAreaId, "activity_main");
		}
	}
	/**
	 * 完成下拉刷新
	 */
	private void completeRefresh() {
		// Skipped when the list is not built or the fragment is detached, because the refresh
		// thread may finish after the page has gone.
		if (pullRefreshList == null
				|| !isAdded())
			return;
		pullRefreshList.onRefreshComplete();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/*
	 * 初始化下拉刷新控件
	 */
	private void initPullList() {
		// Must run after view is inflated. It connects pull-event, refresh and last-item listeners
		// and keeps the inner ListView for header and adapter setup.
		if (!isAdded()) {
			return;
		}
		pullRefreshList = (PullToRefreshListView) view
				.findViewById(R.id.refreshListView);
		pullRefreshList.setOnPullEventListener(new RefreshStateListener(this));
		pullRefreshList.setOnRefreshListener(new EmptyPullListener(this));
		pullRefreshList.setOnLastItemVisibleListener(new EmptyRefreshListener(this));
		listView = pullRefreshList.getRefreshableView();
		listView.setOnScrollListener(new MainScrollListener(this));
	}
	
	/**
	 * On API 14 and later, an expired news cache is reset to page 1, marked for refresh and its
	 * server flag set. Online, ads are requested before the list. Offline, the pull is finished,
	 * the footer returns to pull-up, a toast is shown and the list is rebuilt from the cache.
	 * Older devices only allow pulling from the top.
	 */
	final void loadInitialData() {
		if (!isAdded()) {
			return;
		}
		if (Build.VERSION.SDK_INT >= 14) {
			if (infoFlowManager.isCacheExpired(activity)) {
				infoFlowManager.setPage(activity, 1);// 刷新第一页
				infoFlowManager.setNeedRefresh(true);
				infoFlowManager.setServerOpen(activity, true);
				if (infoFlowManager.isServerOpen(activity)) {
					if (NetStateUtils.isHttpConnected(activity)) {
						// 先加载广告
						loadNewsAds();
						// 再请求数据
						loadNewsList();
					}else{
						pullRefreshList.onRefreshComplete();
						setPullState(STATE_PULL_UP);
						showToast(getResources().getString(R.string.pull_to_refresh_pull_label_no_network));
						fillWeatherList();
					}
				}
			}
		} else {
			pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}
	/**
	 * Estimates how far the list has scrolled by treating every row as tall as the first visible
	 * one. Example: first visible position 3, child top -20 and height 100 give 20 + 3*100 = 320
	 * px. The header counts as position 0, so the value is approximate.
	 */
	public int getScrollOffset()
    {
        int height = 0;
        View c = listView.getChildAt(0);
        if (c != null)
        {
            int firstPos  = listView.getFirstVisiblePosition();
            int top       = -c.getTop();
            int itemHeight= c.getHeight();
            int rows      = firstPos;
            height = top + rows*itemHeight;
        }
        return height;
    }

	
	/**
	 * Returns 0 for null; otherwise the laid-out height, which is also 0 before layout.
	 */
	private int getViewHeight(View view){
		if(view == null)
			return 0;
		return view.getBottom() - view.getTop();
	}
	
	/**
	 * On the first call it builds the header, binds its views and creates the adapter for the
	 * current area. The header is added before setAdapter, which older ListView versions require.
	 * Blocking descendant focus keeps focusable children from taking row clicks. Later calls only
	 * redraw.
	 */
	private void setupHeaderAndAdapter() {// 数据生成在ListView的头部
		if (headerView != null && weatherAdapter != null)
			renderWeather();
		else {
			inflateHeader();// 加载ListViewHeader
			bindHeaderViews();// 初始化上部的View
			weatherAdapter = new WeatherListAdapter(activity, area);// ListView底部数据
			listView.addHeaderView(headerView);
			listView.setAdapter(weatherAdapter);
			listView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			bindClickListeners();// 给相关View设置监听
		}
	}
	
	/**
	 * Fills every header field used by the render methods and by bindClickListeners; if headerView
	 * is null they all stay null.
	 */
	private void bindHeaderViews() {
		// 初始化header上各View
		if (headerView != null) {
			weatherIconView = (ImageView) headerView.findViewById(R.id.pager_weather_img);
			weatherTextView = (TextView) headerView.findViewById(R.id.pager_weather_text);
			updateTimeView = (TextView) headerView.findViewById(R.id.pager_update_time);
			temperatureLayout = headerView.findViewById(R.id.temperature_layout);
			currentTempText = (TextView) headerView.findViewById(R.id.extra_current_temp);
			updateTimeText = (TextView) headerView.findViewById(R.id.extra_current_wind);
			airPressureText = (TextView) headerView.findViewById(R.id.extra_current_airpressure);
			tempPosition1 = headerView.findViewById(R.id.extra_position_1);
			windLayout = headerView.findViewById(R.id.extra_position_2);
			tempPosition3 = headerView.findViewById(R.id.extra_position_3);
			aqiText = (TextView) headerView.findViewById(R.id.pager_air_aqi_layout);
			warningText = (TextView) headerView.findViewById(R.id.waring_text);
			warningText1 = (TextView) headerView.findViewById(R.id.warning_text_1);
			warningText2 = (TextView) headerView.findViewById(R.id.warning_text_2);
			adImageView = (ImageView) headerView.findViewById(R.id.advertisement);
			locationText = (TextView) headerView.findViewById(R.id.location_text);
			todayTomorrowLayout = (RelativeLayout) headerView.findViewById(R.id.rl_today_tomorrow);
			todayDetailText = (TextView) headerView.findViewById(R.id.tv_main_today_detail);
			tomorrowDetailText = (TextView) headerView.findViewById(R.id.tv_main_tommorow_detail);
			listTitleText = (TextView) headerView.findViewById(R.id.tv_list_title);
			audioButton = (ImageView) headerView.findViewById(R.id.audio_btn);
		}
	}
	
	/*
	 * 展示广告
	 */
	public void showAdvertisement(Advertisement advertisement) {
		try {
			if (adImageView == null)
				return;
			if (advertisement == null) {// 无广告
				adImageView.setVisibility(View.GONE);
			} else {
				long now = System.currentTimeMillis() / 1000;
				if (now > advertisement.startdate
						&& now < advertisement.enddate) {// 广告投放期
					adImageView.setVisibility(View.INVISIBLE);
					// 是否展示万年历广告
					if (!SystemUtils.isWnlStatusOn(advertisement)
							|| Build.VERSION.SDK_INT >= 14
							&& !SystemUtils.isPackageInstalled(getActivity()
									.getApplicationContext(),
									"com.calendar2345")) {
						if (isAdded()) {
							ImageCache.getInstance(
									activity,
									getString(R.string.cache_dir))
									.display(advertisement.picurl, adImageView);
						}
					}
				} else {
					adImageView.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}


	/**
	 * Returns true when the day's time, in epoch seconds, falls on today or yesterday in local
	 * time, matching both year and day of year. A null or empty time gives false; a non-numeric
	 * time throws NumberFormatException.
	 */
	public boolean isRecentDay(OneDayWeather weather) {
		String timeStr = weather.getTime();
		boolean recent = false;

		Calendar today = Calendar.getInstance();
		Calendar current = Calendar.getInstance();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);

		String str = weather.getTime();
		if (str != null && !"".equals(str)) {
			long timeSec = Long.parseLong(str);
			current.setTimeInMillis(timeSec * 1000L);

			if ((current.get(Calendar.DAY_OF_YEAR) == today
					.get(Calendar.DAY_OF_YEAR))
					&& (current.get(Calendar.YEAR) == today.get(Calendar.YEAR))) {
				recent = true;
			} else if ((current.get(Calendar.DAY_OF_YEAR) == yesterday
					.get(Calendar.DAY_OF_YEAR))
					&& (current.get(Calendar.YEAR) == yesterday
							.get(Calendar.YEAR))) {
				recent = true;
			}
		}
		return recent;
	}
	
	/*
	 * 更新背景
	 */
	private void updateBackground(int weatherId) {
		if (currentAreaId != null && activity != null) {
			BaseArea currentArea = ((NewMainActivity)activity).getCurrentArea();
			if (currentArea != null && currentAreaId.equals(currentArea.getAreaId())) {
				if (listenerB != null) {
					listenerB.scheduleRefreshMessage();
				}
			}
		}
		
		if (weatherInfo != null) {
            SkWeather sk_weather = weatherInfo.getSk_weather();
            OneDayWeather today = weatherInfo.getToday();
            // 有实况天气类型时优先使用，雨雪实况但今天为晴时除外
            boolean useRealtime = true;
            // The real-time type replaces the icon id unless the real-time condition has rain or
            // snow while today's forecast text has sunny in it. Example: real-time "小雨" with today
            // "晴转多云" keeps the icon id. With no real-time type, the icon id is always used.
            if (sk_weather != null && !TextUtils.isEmpty(sk_weather.getType())) {
                String sk_condition = sk_weather.getCondition();
                if (!TextUtils.isEmpty(sk_condition)
                        && (sk_condition.contains("雨") || sk_condition.contains("雪"))
                        && today != null) {
                    String today_weather = today.getWholeWea();
                    if (today_weather != null
                            && today_weather.contains("晴")) {
                        useRealtime = false;
                    }
                }
            } else {
                useRealtime = false;
            }
            if (useRealtime) {
                weatherId = Integer.parseInt(sk_weather.getType());
            }
        }
		// Codes are grouped by WeatherCommon.mapWeatherCode. Groups 1 and 5 share colours, and so
		// do 2 and 3; groups 7 and 10 share one colour with no day or night split. Unknown groups
		// use the daytime colour of group 1.
		switch (WeatherCommon.mapWeatherCode(weatherId)) {
		case 1:
			if (WeatherCommon.isDayTime()) {
				backgroundColor = Color.parseColor("#3097fd");
			} else {
				backgroundColor = Color.parseColor("#3b65a4");
			}
			break;
		case 2:
			if (WeatherCommon.isDayTime()) {
				backgroundColor = Color.parseColor("#1875c5");
			} else {
				backgroundColor = Color.parseColor("#375e97");
			}
			break;
		case 3:
			if (WeatherCommon.isDayTime()) {
				backgroundColor = Color.parseColor("#1875c5");
			} else {
				backgroundColor = Color.parseColor("#375e97");
			}
			break;
		case 4:
			backgroundColor = Color.parseColor("#30608d");
			break;
		case 5:
			if (WeatherCommon.isDayTime()) {
				backgroundColor = Color.parseColor("#3097fd");
			} else {
				backgroundColor = Color.parseColor("#3b65a4");
			}
			break;
		case 6:
			backgroundColor = Color.parseColor("#4f7ea3");
			break;
		case 8:
			if (WeatherCommon.isDayTime()) {
				backgroundColor = Color.parseColor("#4393e2");
			} else {
				backgroundColor = Color.parseColor("#5684c5");
			}
			break;
		case 9:
			backgroundColor = Color.parseColor("#3d5d82");
			break;
		case 10:
		case 7:
			backgroundColor = Color.parseColor("#637393");
			break;
		default:
			backgroundColor = Color.parseColor("#3097fd");
			break;
		}
	}
	
	/*
	 * 背景颜色
	 */
	public int getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * Measures the title at 17 dp. Text wider than 100 dp is left-aligned, shorter text is
	 * centred, and empty text keeps the current gravity.
	 */
	private void adjustTitleGravity(){
		if(activity == null || weatherTextView == null || weatherTextView.getVisibility() == View.GONE){
			return;
		}
		String content = weatherTextView.getText().toString();
		if(!TextUtils.isEmpty(content)){
			Rect bounds = new Rect();
			Paint p = new Paint();
			p.setTextSize(DensityUtils.dip2px(activity, 17));
			p.getTextBounds(content, 0, content.length(), bounds);
			if (bounds.width() > DensityUtils.dip2px(activity, 100)) {
				weatherTextView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
			} else {
				weatherTextView.setGravity(Gravity.CENTER);
			}
		}
	}
	
	/** 绘制界面 */
	public void renderWeather() {
		if (callback != null && Math.abs(callback.getCurrentPosition() - cityIndex)> 1)
			return;
		if (!isAdded()) {
			return;
		}
		showContentViews();
		/*
		 * 没有数据显示失败界面
		 */
		if (weatherInfo == null) {
			showErrorView();
			return;
		}
		if (area != null && area.isLocation()){
			if(!TextUtils.isEmpty(area.getRoad()))
				showLocation(area.getRoad());
		}
		renderUpdateTime();
		renderAqi(weatherInfo);
		renderWarnings(weatherInfo);
		// 显示今天或明天的气温
		if (weatherInfo != null && weatherInfo.getDays7() != null && weatherInfo.getDays7().size() > 0) {
			int dateFlag = weatherInfo.getDateFlag();
			boolean is7TodayData = false;// 7日中第一个是否为今天
			boolean is7YestoryData = false;// 7日中第一个是否为昨天
			if (dateFlag == 0)
				is7TodayData = true;
			else if (dateFlag == -1)
				is7YestoryData = true;
			OneDayWeather currentWeather = null;
			if (is7TodayData) {
				currentWeather = weatherInfo.getDays7().get(0);
			} else if (is7YestoryData && weatherInfo.getDays7().size() > 1) {
				currentWeather = weatherInfo.getDays7().get(1);
			} else if (weatherInfo.getDays7().size() > 1) {
				currentWeather = weatherInfo.getDays7().get(0);
			}
			if (currentWeather != null) {
				String text = currentWeather.getWholeWea();
				// International cities build the text from the short forms: equal day and night
				// parts give one word, otherwise "day转night". If that is longer than 5 characters,
				// only the part for the current time of day is kept. Example: "多云转小雨" is 5
				// characters and is kept whole.
				if (area != null && area.isInternational()) {// 国际城市使用短天气描述
					String dayWeather = currentWeather.getDayWeaShort();
					String nightWeather = currentWeather.getNightWeaShort();
					if (!TextUtils.isEmpty(dayWeather) && !TextUtils.isEmpty(nightWeather)) {
						if (dayWeather.equals(nightWeather)) {
							text = dayWeather;
						} else {
							text = dayWeather + "转" + nightWeather;
						}
						if(text.length() > 5){// 天气文字过长，则取短白天或短晚上
							if(WeatherCommon.isDayTime()){
								text = dayWeather;
							}else{
								text = nightWeather;
							} 
						}
					}
				}

					// Text that is empty or longer than titleMaxLength falls back to the short day
					// or night form. In the day branch a null short form leaves the previous title
					// on screen.
					if (WeatherCommon.isDayTime()) {
						if(text == null || text.equals("") || text.length() > titleMaxLength){
							if (currentWeather.getDayWeaShort() != null) {
								String dayWeather = currentWeather.getDayWeaShort();
								weatherTextView.setText(dayWeather);
							}
						}else{
							weatherTextView.setText(text);
						}
						updateWeatherIcon(currentWeather.getDayImg());
					} else {
						if(text == null || text.equals("") || text.length() > titleMaxLength){
							String dayWeather = currentWeather.getNightWeaShort();
							weatherTextView.setText(dayWeather);
						}else{
							weatherTextView.setText(text);
						}
						updateWeatherIcon(currentWeather.getNightImg());
					}
				adjustTitleGravity();
			}
			renderTemperature(currentWeather);// 刷新温度
			// Real-time wind is used only when days7 starts today and both direction and power are
			// present and not "暂无". Otherwise the forecast day is used: night fields from 18:00
			// through 06:59, day fields for the rest of the day.
			RealTimeWeather sk = weatherInfo.getSk();
			if (sk != null && is7TodayData
					&& isValidPair(sk.getWindDirection(), sk.getWindPower())) {// 如果今天有实况数据则按照实况数据，没有则按照一般的
				String windDirection = sk.getWindDirection();
				String windPower = sk.getWindPower();
				String windText;
				if (area != null && area.isInternational()) {
					windText = windDirection + " " + windPower;
				} else {
					windText = windDirection + "\n" + windPower;
				}
				windLayout.setVisibility(View.VISIBLE);
				updateTimeText.setText(windText);
			} else if (currentWeather != null) {
				// International cities join direction and power with a space; others put them on
				// two lines.
				int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
				windLayout.setVisibility(View.VISIBLE);// 显示风力风向
				if (hour >= 18 || hour <= 6) {
					String windDirection = currentWeather.getNightWindDirection();
					String windPower = currentWeather.getNightWindLevel();
					// Direction that is missing, "null" or "暂无" shows the no-steady-direction
					// light-breeze text. Otherwise a usable direction is shown alone, e.g. when
					// power is empty or equals the direction.
					if (TextUtils.isEmpty(windDirection)
							|| TextUtils.isEmpty(windPower)
							|| windDirection.equals(windPower)
							|| "null".equalsIgnoreCase(windDirection)
							|| "暂无".equalsIgnoreCase(windDirection)
							|| "暂无".equalsIgnoreCase(windPower)) {
						if (windDirection == null
								|| "null".equalsIgnoreCase(windDirection)
								|| "暂无".equalsIgnoreCase(windDirection))
							if (area != null && area.isInternational()) {
								updateTimeText.setText("无持续风向 微风");
							} else {
								updateTimeText.setText("无持续风向\n微风");
							}
						else
							updateTimeText.setText(windDirection);
					} else if (area != null && area.isInternational()) {
						updateTimeText.setText(windDirection + " " + windPower);
					} else {
						updateTimeText.setText(windDirection + "\n" + windPower);
					}
				} else {
					String windDirection = currentWeather.getDayWindDirection();
					String windPower = currentWeather.getDayWindLevel();
					if (TextUtils.isEmpty(windDirection)
							|| TextUtils.isEmpty(windPower)
							|| windDirection.equals(windPower)
							|| "null".equalsIgnoreCase(windDirection)
							|| "暂无".equalsIgnoreCase(windDirection)
							|| "暂无".equalsIgnoreCase(windPower)) {
						if (windDirection == null
								|| "null".equalsIgnoreCase(windDirection)
								|| "暂无".equalsIgnoreCase(windDirection))
							if (area != null && area.isInternational()) {
								updateTimeText.setText("无持续风向 微风");
							} else {
								updateTimeText.setText("无持续风向\n微风");
							}
						else
							updateTimeText.setText(windDirection);
					} else if (area != null && area.isInternational()) {
						updateTimeText.setText(windDirection + " " + windPower);
					} else {
						updateTimeText.setText(windDirection + "\n" + windPower);
					}
				}
			} else {
				windLayout.setVisibility(View.GONE);
			}
			// The "当前" line is shown only for today's data, with a usable real-time temperature,
			// passed through WeatherCommon.clampTemperature together with the day's two forecast
			// temperatures. The real-time condition is added on a second line when present.
			if (sk != null && is7TodayData) {
				String temperatureStr = sk.getSk_temp();
				String weatherName = "";
				SkWeather skWeather = weatherInfo.getSk_weather();
				if (skWeather != null) {
					weatherName = skWeather.getCondition();
				}
				if (temperatureStr != null && !temperatureStr.equals("")
						&& !temperatureStr.equalsIgnoreCase("null")
						&& StringUtils.compare(temperatureStr, "暂无") <= 0) {
					if (currentWeather != null) {
						temperatureStr = WeatherCommon.clampTemperature(
								temperatureStr, currentWeather.getDayTemp(),
								currentWeather.getNightTemp());
					}
					String realtimeTemperatureStr;
						realtimeTemperatureStr = "当前: " + temperatureStr + "℃";
						if (!TextUtils.isEmpty(weatherName))
							realtimeTemperatureStr = realtimeTemperatureStr
									+ "\n" + weatherName;
					currentTempText.setText(realtimeTemperatureStr);
					tempPosition1.setVisibility(View.VISIBLE);
				} else {
					tempPosition1.setVisibility(View.GONE);
				}
			} else {
				tempPosition1.setVisibility(View.GONE);
			}
			// Pressure with a decimal point is cut to its integer part and given a unit: "1013.25"
			// becomes "1013 hPa". A value without a point is shown as is, with no unit. An empty
			// value leaves the block hidden.
			RealTimeWeather realTimeWeather = weatherInfo.getSk();
			tempPosition3.setVisibility(View.GONE);
			if (realTimeWeather != null) {
				String atr = realTimeWeather.getSk_ATM();
				String text = "气压\n";
				if (TextUtils.isEmpty(atr)) {
					text = "";
				} else if (atr.contains(".")) {// 去小数点
					atr = atr.substring(0, atr.indexOf("."));
					atr = atr + " hPa";
					text = text + atr;
				} else {
					text = text + atr;
				}
				if (!TextUtils.isEmpty(text)) {
					tempPosition3.setVisibility(View.VISIBLE);
					airPressureText.setText(text);
				}
			}
			// The pull mode and footer state are set before the list is rebuilt, so the footer row
			// shows the new state.
			updatePullMode();
			fillWeatherList();
		}
	}
	
	/**
	 * Tells the adapter whether the parent fragment is visible; showContentViews passes
	 * listenerB.isVisible() through here.
	 */
	public void setAdapterFlag(boolean flag) {
		if (weatherAdapter != null) {
			weatherAdapter.setVisible(flag);
		}
	}

	/**
	 * Joins days7 and days8, sorts them by OneDayWeather's own ordering, and drops the first entry
	 * when it falls on yesterday's day of year. The year is not compared. Then the cached news
	 * items are marked selected, merged with ads when both lists are non-empty, and stored back.
	 * The adapter is refilled in a fixed order: days, area info, an empty ad slot, news items,
	 * footer.
	 */
	public void fillWeatherList() {
		if (weatherInfo != null) {
			AreaWeatherInfo.HourDataDetail realHour = weatherInfo
					.getHourDataDetail();
			ArrayList<OneDayWeather> days7 = weatherInfo.getDays7();
			ArrayList<OneDayWeather> days8 = weatherInfo.getDays8();
			ArrayList<OneDayWeather> list = new ArrayList<OneDayWeather>();
			if (days7 != null && days7.size() != 0) {
				list.addAll(days7);
			}
			if (days8 != null && days8.size() != 0) {
				list.addAll(days8);
			}
			Collections.sort(list);
			if (weatherAdapter != null) {
				// Reads element 0 without checking, so at least one of days7 and days8 must have
				// entries. renderWeather calls this only when days7 is non-empty.
				OneDayWeather weather = list.get(0);
				Calendar today = Calendar.getInstance();
				Calendar startPoint = Calendar.getInstance();
				startPoint.setTimeInMillis(Long.parseLong(weather.getTime()) * 1000L);
				int d7 = startPoint.get(Calendar.DAY_OF_YEAR);
				today.add(Calendar.DAY_OF_YEAR, -1);
				int d8 = today.get(Calendar.DAY_OF_YEAR);
				if (d7 == d8) {// 去掉昨天的数据
					list.remove(0);
				}
				List<InformationFlowDetail> details = infoFlowManager
						.loadCachedDetails(activity);
				HashSet<Integer> selectIds = infoFlowManager
						.loadSelectedIds(activity);
				List<InformationFlowDetail> flowList = InformationFlowHelper
						.markSelected(selectIds, details);
						List<AdData> ads = infoFlowManager.getAds();// 获取信息流广告
				if (ads.size() > 0 && flowList.size() > 0) {
					List<InformationFlowDetail> flowListMerge = InformationFlowHelper
							.mergeAdsIntoList(ads, flowList);
					details = flowListMerge;// 合并广告
				} else {
					details = flowList;
				}
				infoFlowManager.setDetails(details);
				if (list != null && list.size() > 0) {
					// The header title counts the days that remain after yesterday is dropped.
					listTitleText.setText("天气王" + list.size() + "天预报");
				}
				weatherAdapter.clearItems();
				weatherAdapter.addDayList(list, realHour);
				weatherAdapter.addAreaInfo(weatherInfo);
                weatherAdapter.addAd(new AdInfo());
				weatherAdapter.addInformationFlow(infoFlowManager.getDetails());
				weatherAdapter.addError(errorInfo);
				weatherAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * With news paging on (API 14+ and server open), more than 4 loaded pages ends the refresh,
	 * allows only pull from the top and sets the no-data footer. Otherwise both directions are
	 * allowed and the footer asks to pull up. With paging off, the footer row is removed.
	 */
	private void updatePullMode() {
		if (Build.VERSION.SDK_INT >= 14) {
			if (infoFlowManager.isServerOpen(activity)) {
				if (infoFlowManager.getPage(activity) > 4) {// 超过4页
					pullRefreshList.onRefreshComplete();
					pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					setPullState(STATE_NO_DATA);
				} else {
					pullRefreshList
							.setMode(PullToRefreshBase.Mode.BOTH);
					setPullState(STATE_PULL_UP);
				}
			} else {
				errorInfo = null;
				pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		} else {// 不允许上拉加载更多
			errorInfo = null;
			pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	/** 显示最低和最高气温 */
	private void renderTemperature(OneDayWeather currentWeather) {
		try {
			if (currentWeather == null) {
				temperatureLayout.setVisibility(View.GONE);
				return;
			}
			int tempStart = Integer.parseInt(currentWeather.getNightTemp());
			int tempEnd = Integer.parseInt(currentWeather.getDayTemp());
			temperatureLayout.setVisibility(View.VISIBLE);
			ImageView temperatureLeft = (ImageView) temperatureLayout.findViewById(R.id.temperature_one);
			ImageView temperatureLeft1 = (ImageView) temperatureLayout.findViewById(R.id.temperature_two);
			ImageView temperatureLeft2 = (ImageView) temperatureLayout.findViewById(R.id.temperature_three);
			ImageView temperatureMid = (ImageView) temperatureLayout.findViewById(R.id.temperature_split);
			ImageView temperatureRight = (ImageView) temperatureLayout.findViewById(R.id.temperature_four);
			ImageView temperatureRight1 = (ImageView) temperatureLayout.findViewById(R.id.temperature_five);
			ImageView temperatureRight2 = (ImageView) temperatureLayout.findViewById(R.id.temperature_six);
			ImageView temperatureSignal = (ImageView) temperatureLayout.findViewById(R.id.temperature_signal);

			temperatureLeft.setImageResource(R.drawable.temp_minus);
			temperatureLeft.setVisibility(tempStart < 0 ? View.VISIBLE : View.GONE);
			temperatureRight.setImageResource(R.drawable.temp_minus);
			temperatureRight.setVisibility(tempEnd < 0 ? View.VISIBLE : View.GONE);

			temperatureMid.setImageResource(R.drawable.temp_split);
			temperatureMid.setVisibility(View.VISIBLE);
			temperatureSignal.setImageResource(R.drawable.temp_signal);
			temperatureSignal.setVisibility(View.VISIBLE);

			int temp = Math.abs(tempStart % 100);
			int temp60 = Math.abs(tempEnd % 100);

			if (temp == 0) {
				temperatureLeft1.setVisibility(View.GONE);
				temperatureLeft2.setVisibility(View.VISIBLE);
				temperatureLeft2.setImageResource(R.drawable.temp_0);
			} else {
				if (temp / 10 > 0) {
					temperatureLeft1.setVisibility(View.VISIBLE);
					temperatureLeft1.setImageResource(getTempDrawableRes(temp / 10));
				} else {
					temperatureLeft1.setVisibility(View.GONE);
				}
				temperatureLeft2.setVisibility(View.VISIBLE);
				temperatureLeft2.setImageResource(getTempDrawableRes(temp % 10));
			}

			if (temp60 == 0) {
				temperatureRight1.setVisibility(View.GONE);
				temperatureRight2.setVisibility(View.VISIBLE);
				temperatureRight2.setImageResource(R.drawable.temp_0);
			} else {
				if (temp60 / 10 > 0) {
					temperatureRight1.setVisibility(View.VISIBLE);
					temperatureRight1.setImageResource(getTempDrawableRes(temp60 / 10));
				} else {
					temperatureRight1.setVisibility(View.GONE);
				}
				temperatureRight2.setVisibility(View.VISIBLE);
				temperatureRight2.setImageResource(getTempDrawableRes(temp60 % 10));
			}

		} catch (Exception e) {
			temperatureLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Maps 1 to 9 to their digit images; 0 and any other value give the 0 image.
	 */
	private int getTempDrawableRes(int number) {
		int res = R.drawable.temp_0;
		switch (number) {
		case 1:
			res = R.drawable.temp_1;
			break;
		case 2:
			res = R.drawable.temp_2;
			break;
		case 3:
			res = R.drawable.temp_3;
			break;
		case 4:
			res = R.drawable.temp_4;
			break;
		case 5:
			res = R.drawable.temp_5;
			break;
		case 6:
			res = R.drawable.temp_6;
			break;
		case 7:
			res = R.drawable.temp_7;
			break;
		case 8:
			res = R.drawable.temp_8;
			break;
		case 9:
			res = R.drawable.temp_9;
			break;
		default:
			break;
		}
		return res;
	}

	@SuppressWarnings("unused")
	private String getVideoUrl() {
		if (weatherInfo != null && weatherInfo.getVideo()!=null ) {
			return weatherInfo.getVideo().getUrl();
		}
		return null;
	}

	/**
	 * Builds a drawable name from a prefix and the icon id and looks it up. For the six listed ids
	 * the night prefix is "b_". If the name is not found (id 0) the old icon stays. Afterwards the
	 * id is parsed as an int for the background, so a non-numeric id throws NumberFormatException.
	 */
	private void updateWeatherIcon(String imgId) {
		if (!TextUtils.isEmpty(imgId)) {
			String id = WeatherCommon.isDayTime() ? "a_" + imgId : "a_"
					+ imgId;
			// These image ids use the "b_" prefix at night instead of "a_".
			if (imgId.equals("28") || imgId.equals("32") || imgId.equals("39")
				|| imgId.equals("41") || imgId.equals("65")
				|| imgId.equals("20")) {
					id = WeatherCommon.isDayTime() ? "a_" + imgId : "b_" + imgId;
				}
			int iconId = WeatherCommon.getInstance().getDrawableId(id, activity);
			if (iconId != 0) {
				weatherIconView.setImageResource(iconId);
			}
			updateBackground(Integer.parseInt(imgId));
		}
	}

	/**
	 * Both strings must be non-empty and not equal to "暂无".
	 */
	private boolean isValidPair(String str1, String str2) {
		return !TextUtils.isEmpty(str1) && !str1.equals("暂无")
				&& !TextUtils.isEmpty(str2) && !str2.equals("暂无");
	}

	/*
	 * 发送微件更新
	 */
	@SuppressWarnings("unused")
	void sendWidgetRefresh(AreaWeatherInfo weatherInfo2) {
		if (weatherInfo2 == null) {
			return;
		}
		if (!WeatherCommon.getInstance().hasAnyWidget(activity)){
			return;
		}
		String id = weatherInfo2.getCityId();
		String widgetAreaId = PreferenceHelper.getInstance(activity)
				.getString("changed_city", null);
		if (TextUtils.isEmpty(widgetAreaId)) {
			if (MenuItemCityUtil.getDefaultCity(activity) != null) {
				widgetAreaId = MenuItemCityUtil.getDefaultCity(activity)
						.getAreaId();
			}
			PreferenceHelper.getInstance(activity).putString2("changed_city",
					widgetAreaId);
		}

		if (!TextUtils.isEmpty(id) && id.equals(widgetAreaId)) {
			Intent intent = new Intent("action_widget_refresh_local");
			activity.sendBroadcast(intent);
		}
	}

	/**
	 * Styles just the newly appended range with a size in dp and a colour; null builders and empty
	 * text are ignored.
	 */
	private void appendColoredText(SpannableStringBuilder string, String text,
			int fontSizeSp, int colorValue) {
		if (string == null || TextUtils.isEmpty(text)) {
			return;
		}
		int len1 = string.length();
		string.append(text);
		string.setSpan(new AbsoluteSizeSpan(fontSizeSp, true), len1,
				string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		string.setSpan(new ForegroundColorSpan(colorValue), len1,
				string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/** "尾号限行："及限行尾号的颜色样式 */
	private SpannableStringBuilder buildLimitText(String alertLimitedTxt) {
		SpannableStringBuilder string = new SpannableStringBuilder();
		if (TextUtils.isEmpty(alertLimitedTxt)) {
			return string;
		}
		appendColoredText(string, "尾号限行：", 15, Color.parseColor("#333333"));
		try {
			Pattern pattern = Pattern.compile("\\d");
			Matcher matcher = pattern.matcher(alertLimitedTxt);
			List<String> strList = new ArrayList<String>();
			while (matcher.find()) {
				strList.add(matcher.group());
			}
			int size = strList.size();
			if (size > 0) {
				if (size == 1) {
					appendColoredText(string, strList.get(0), 16,
							Color.parseColor("#3097fd"));
				} else if (size == 2) {
					appendColoredText(string, strList.get(0), 16,
							Color.parseColor("#3097fd"));
					appendColoredText(string, " 和 ", 15,
							Color.parseColor("#333333"));
					appendColoredText(string, strList.get(1), 16,
							Color.parseColor("#3097fd"));
				} else {
					appendColoredText(string, strList.get(0), 16,
							Color.parseColor("#3097fd"));
					for (int i = 1; i < size; i++) {
						appendColoredText(string, "、", 15,
								Color.parseColor("#333333"));
						appendColoredText(string, strList.get(i), 16,
								Color.parseColor("#3097fd"));
					}
				}
			} else {
				appendColoredText(string, alertLimitedTxt, 15,
						Color.parseColor("#3097fd"));
			}
		} catch (Exception e) {
			appendColoredText(string, alertLimitedTxt, 15,
					Color.parseColor("#3097fd"));
		}
		return string;
	}

	/**
	 * Hides a visible error view and shows the content parts, so data drawn after an error
	 * replaces the error layout.
	 */
	private void showContentViews() {
		if (errorView != null && errorView.getVisibility() == View.VISIBLE) {
			errorView.setVisibility(View.GONE);
		}
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.VISIBLE);
		}
		if (listenerB != null) {
			setAdapterFlag(listenerB.isVisible());
		}
		if(todayTomorrowLayout != null)
			todayTomorrowLayout.setVisibility(View.VISIBLE);
		if(audioButton != null)
			audioButton.setVisibility(View.VISIBLE);
	}

	/*
	 * 预警
	 */
	private void renderWarnings(AreaWeatherInfo weatherInfo) {
		if (weatherInfo == null) {
			return;
		}

		ArrayList<Waring> waringList = weatherInfo.getAlertMultiterm();
		if (waringList != null) {
			int size = waringList.size();
			if (size > 0) {
				setWarningStyle(waringList.get(0), warningText, warningColors);
				if (size > 1) {
					setWarningStyle(waringList.get(1), warningText1,
							warningColors);
					if (size > 2) {
						setWarningStyle(waringList.get(2), warningText2,
								warningColors);
					}
				}
			}
		}
	}

	/*
	 * 空氣質量
	 */
	private void renderAqi(AreaWeatherInfo weatherInfo) {
		if (weatherInfo != null) {
			Aqi aqi = weatherInfo.getAqi();
			if (aqi != null) {
				String aqiTxt = aqi.getAQI();
				if (!TextUtils.isEmpty(aqiTxt)) {
					aqiText.setVisibility(View.VISIBLE);
					int aqiTxtNumber = DensityUtils.parseIntOrDefault(aqiTxt, 0);
					if (aqiTxtNumber <= 50) {// 优
						setAqiText(
								activity.getResources().getDrawable(
										R.drawable.icon_air_1), "空气优");
					} else if (aqiTxtNumber <= 100) {// 良
						setAqiText(
								activity.getResources().getDrawable(
										R.drawable.icon_air_2), "空气良");
					} else if (aqiTxtNumber <= 150) {// 轻度污染
						setAqiText(
								activity.getResources().getDrawable(
										R.drawable.icon_air_3), "轻度污染");
					} else if (aqiTxtNumber <= 200) {// 中度污染
						setAqiText(
								activity.getResources().getDrawable(
										R.drawable.icon_air_4), "中度污染");
					} else if (aqiTxtNumber <= 300) {// 重度污染
						setAqiText(
								activity.getResources().getDrawable(
										R.drawable.icon_air_5), "重度污染");
					} else if (aqiTxtNumber <= 500) {// 严重污染
						setAqiText(
								activity.getResources().getDrawable(
										R.drawable.icon_air_6), "严重污染");
					} else {// 爆表
						setAqiText(
								activity.getResources().getDrawable(
										R.drawable.icon_air_7), "污染爆表");
					}
                    aqiText.setOnClickListener(new AirQualityClickListener(this));
				} else {
					aqiText.setVisibility(View.GONE);
				}
			} else {
				aqiText.setVisibility(View.GONE);
			}

		}
	}

	/*
	 * 更新时间显示
	 */
	private void renderUpdateTime() {
		if (weatherInfo != null) {
			String lastUpdateTimeStr = PreferenceHelper.getInstance(activity)
					.getString(weatherInfo.getCityId() + "last_update_time");
			if (!TextUtils.isEmpty(lastUpdateTimeStr)) {
				setUpdateTimeText(lastUpdateTimeStr);
			}
		}
	}

	/**
	 * Example: an update 25 minutes ago shows "25分钟前更新". Under a minute shows just updated, and a
	 * future time shows a clock error. After an hour the same day of year shows today's hh:mm. Any
	 * other day shows the expired text, drawn in red unless it was yesterday and it is now before
	 * 09:00. Days are compared without the year.
	 */
	private void setUpdateTimeText(String updateTimeStr) {
		Calendar calendar = Calendar.getInstance();
		long time = Long.parseLong(updateTimeStr);
		long now = System.currentTimeMillis();
		calendar.setTimeInMillis(time);
		int day = calendar.get(Calendar.DAY_OF_YEAR);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		calendar.setTimeInMillis(now);
		int curDay = calendar.get(Calendar.DAY_OF_YEAR);
		int curHour = calendar.get(Calendar.HOUR_OF_DAY);

		updateTimeView.setTextColor(Color.parseColor("#AAFFFFFF"));

		String updateTimeStr2 = "";
		if (now - time < 0) {
			updateTimeStr2 = "时间有误，请检查";
		} else if (now - time < 60 * 1000) {
			updateTimeStr2 = "刚刚更新";
		} else if (now - time < 60 * 60 * 1000) {
			updateTimeStr2 = (now - time) / 1000 / 60 + "分钟前更新";
		} else {
			if (curDay - day == 0) {
				updateTimeStr2 = "今天" + WeatherCommon.getInstance().padTime(hour)
						+ ":" + WeatherCommon.getInstance().padTime(minute)
						+ "发布";
			} else {
				updateTimeStr2 = "数据过期，请刷新";
				if (curDay - day == 1 && curHour < 9) {
				} else {
					updateTimeView.setTextColor(Color.parseColor("#d83f03"));
				}
			}
		}
		updateTimeView.setText(updateTimeStr2);
	}

	/**
	 * Draws the AQI label at 14 dp and, when an index exists, a second line "指数:<n>" at 12 dp. The
	 * icon is set as a square compound drawable on the left.
	 */
	private void setAqiText(Drawable src, String str) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(str);
		try {
			String indexNumber = weatherInfo.getAqi().getAQI();
			if (indexNumber != null && !indexNumber.replace(" ", "").equals("")) {
				builder.setSpan(new AbsoluteSizeSpan(14, true), 0, builder.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.append("\n");
				int start = builder.length();
				builder.append("指数:").append(indexNumber);
				builder.setSpan(new AbsoluteSizeSpan(12, true), start,
						builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		aqiText.setText(builder);
		aqiText.setCompoundDrawablePadding(activity.getResources()
				.getDimensionPixelSize(R.dimen.dp3));
		int imageSize = activity.getResources().getDimensionPixelSize(
				R.dimen.aqi_icon);
		src.setBounds(0, 0, imageSize, imageSize);
		aqiText.setCompoundDrawables(src, null, null, null);
	}

	/** 天气文字是否为空（未绘制过） */
	private boolean isWeatherTextEmpty() {
		boolean unDrawed = false;
		if (weatherTextView == null || weatherTextView.getText() == null
				|| weatherTextView.getText().equals("")) {
			unDrawed = true;
		}
		if (weatherTextView == null) {
			LogUtil.d(LOG_TAG, "unDrawed=" + null);
		} else {
			LogUtil.d(LOG_TAG, "unDrawed=" + unDrawed);
		}
		return unDrawed;
	}

	public void scrollToTop() {
		if (listView != null) {
			listView.setSelection(0);
		}
	}

	/** 显示返回错误时的界面 */
	public void showErrorView() {
		Log.e(LOG_TAG, "initErrorView");
		if (errorView == null && view != null) {
			ViewStub errorViewStub = (ViewStub) view.findViewById(R.id.main_page_error);
			if (errorViewStub == null) {
				return;
			}
			errorViewStub.inflate();
			errorView = view.findViewById(R.id.pager_no_data_suggest);
			errorView.setOnClickListener(this);
			retryButton = (Button) view.findViewById(R.id.have_no_net_retry);
			String errorStr = NetStateUtils.isHttpConnected(activity) ? "网络不稳定，请稍后再试" : "网络未连接，请连网重试";
            ((TextView) view.findViewById(R.id.have_no_net_msg)).setText(errorStr + "");
			retryButton.setOnClickListener(this);
		}
		if (errorView != null && errorView.getVisibility() != View.VISIBLE) {// 显示异常布局
            String errorStr = NetStateUtils.isHttpConnected(activity) ? "网络不稳定，请稍后再试" : "网络未连接，请连网重试";
            ((TextView) view.findViewById(R.id.have_no_net_msg)).setText(errorStr + "");
			errorView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("weatherInfo", weatherInfo);
		if (v == warningText || v == warningText1 || v == warningText2) {
			// A tap less than 500 ms after the previous one is dropped but still resets the timer,
			// so rapid repeated taps keep being ignored.
			if (Math.abs(System.currentTimeMillis() - lastClickTime) < 500) {
				lastClickTime = System.currentTimeMillis();
			} else {
				lastClickTime = System.currentTimeMillis();
				Intent i = new Intent(activity, WaringActivity.class);
				i.putExtras(bundle);
				activity.startActivity(i);
				activity.overridePendingTransition(R.anim.slide_in_bottom,
						R.anim.keep_position);
				Statistics.onEvent(activity, "预警按钮_主界面");
			}
		} else if ((v == errorView || v == retryButton)) {// 错误重试
			// Retrying puts the list into its refreshing state when online; offline it only shows
			// a toast.
			if (NetStateUtils.isHttpConnected(activity)) {
				pullRefreshList.setRefreshing(true);
			} else {
				showToast("请连接网络");
			}
		} else if (v == adImageView) {// 广告
			listenerB.onAdClick(v);
		} else if (v == tomorrowDetailText) {
			// 明天详情按钮
			Statistics.onEvent(activity, "明天详情按钮_主界面");
			((NewMainActivity) activity).changeFragment(3);
		} else if (v == todayDetailText) {
			// 今天详情按钮
			Statistics.onEvent(activity, "今天详情按钮_主界面");
			((NewMainActivity) activity).changeFragment(2);
		} else if (v == audioButton) {
			// 语音播放
			playVoiceBroadcast();
		}
	
	}

	/**
	 * Needs at least two forecast days, and the first or the second must be today; otherwise the
	 * data counts as expired. If something is already playing it is stopped, and playback restarts
	 * only when another city was being read, so a tap during this city's playback just stops it.
	 * The city id saved here is what AudioStateReceiver compares against. Any exception resets the
	 * button.
	 */
	private void playVoiceBroadcast() {
		Statistics.onEvent(activity, "语音播报_主界面");
		try {
			((NewMainActivity)activity).getCurrentPosition();
			AreaWeatherInfo weatherInfo = getWeatherInfo();
			if (weatherInfo == null || weatherInfo.getDays7().size() < 2) {
				showToast("数据过期，请连网刷新");
				return;
			}
			long currentTime = 1000l *  Long.parseLong(weatherInfo.getDays7().get(0).getTime());
			long nextTime = 1000l *  Long.parseLong(weatherInfo.getDays7().get(1).getTime());
			Calendar calendar1 = Calendar.getInstance();
			calendar1.setTimeInMillis(currentTime);
			Calendar calendar2 = Calendar.getInstance();
			calendar2.setTimeInMillis(nextTime);
			if (isSameDay(calendar1) || isSameDay(calendar2)) {
				VoiceBroadcaster voiceHelper = VoiceBroadcaster.getInstance(activity);
				if(voiceHelper.isPlaying()){
					LogUtil.i("voicedev","voiceHelper.isPlaying()" + weatherInfo.getCityName());
					VoiceBroadcaster.getInstance(activity).forceStop();
					// 正在播报其他城市时，改为播报当前城市
					if(!weatherInfo.getCityId().equals(prefsHelper.getString("voice_current_cityid"))){
						LogUtil.i("voicedev","voiceHelper.isPlaying()" + weatherInfo.getCityName() + weatherInfo.getCityId() + ":" +  prefsHelper.getString("voice_current_cityid"));
						voiceHelper.playVoiceWithCheck(weatherInfo, false);
						prefsHelper.putString2("voice_current_cityid", weatherInfo.getCityId());
						((WeatherMainFragment) getParentFragment()).stopAudioAnimations();
					}
				}else{
					LogUtil.i("voicedev","voiceHelper.isnotPlaying()" + weatherInfo.getCityName());
					voiceHelper.playVoiceWithCheck(weatherInfo, false);
					prefsHelper.putString2("voice_current_cityid", weatherInfo.getCityId());
				}
			} else {
				showToast("数据过期，请连网刷新");
			}
		} catch (Exception e) {
			stopAudioAnimation();
		}

	}

	/**
	 * Stops a running frame animation and puts back the static button image.
	 */
	public void stopAudioAnimation() {
		Drawable drawable = audioButton.getDrawable();
		if (drawable != null && drawable instanceof AnimationDrawable) {
			((AnimationDrawable) drawable).stop();
		}
		audioButton.setImageResource(R.drawable.audio03_selector);
	}

	/**
	 * Swaps in the animated drawable; starting it is left to a task posted 10 ms later rather than
	 * done inline.
	 */
	public void startAudioAnimation() {
		audioButton.setImageResource(R.drawable.audio_animition);
		final AnimationDrawable ad = (AnimationDrawable) audioButton
				.getDrawable();
		uiHandler.postDelayed(new StartAnimationTask(this, ad),
				10);
	}

	/**
	 * Compares year and day of year with the current local date; null gives false.
	 */
	private boolean isSameDay(Calendar date) {
		// 现在的日期
		Calendar thisDate = Calendar.getInstance();
		int year = thisDate.get(Calendar.YEAR);
		int day = thisDate.get(Calendar.DAY_OF_YEAR);

		return date != null && date.get(Calendar.YEAR) == year
				&& date.get(Calendar.DAY_OF_YEAR) == day;
	}

	/** 打开AQI界面 */
	final void openAqiPage() {
		NewMainActivity mainActivity = ((NewMainActivity) activity);
		mainActivity.setLastFragmentTypeToAQI(0);
		mainActivity.changeFragment(1);
	}

	/**
	 * The shared area comes from the town table, from the area itself for international cities, or
	 * from the domestic city database. A null area uses a fixed fallback URL. Every error,
	 * including Throwable, is only logged.
	 */
	public void shareWeather(String platformName, String round) {
		try {
			if (area != null) {
				BaseArea baseArea = null;
				if (area.isTown()) {
					baseArea = TownUtil.getTownById(activity, area.getAreaId());
				} else if(area.isInternational()){
					baseArea = area;
				}else {
					baseArea = DomesticCityDbUtil.getCityByAreaId(activity, area.getAreaId());
				}
				String shareContent = WeatherShareUtils.buildShareText(weatherInfo, baseArea, 0, null);
				
				String imageUrl = WeatherShareUtils.getWeatherIconPath(activity, weatherInfo);
				String shareUrl = baseArea == null ? "http://weather.example" : baseArea.getShareAddress(0);
				WeatherShareUtils.shareByPlatform(activity, platformName, shareContent, shareUrl, imageUrl, round);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} 
	}

	/**
	 * The statistics event tells an automatic pull from a manual one using the same 30-minute rule
	 * as isDataStale. Online, the weather thread starts and a lunar-calendar fetch runs on the
	 * thread pool; offline, NoNetworkRunnable is posted. An index beyond the city list only
	 * finishes the pull animation.
	 */
	final void onPullRefresh() {
		if (!isAdded())
			return;
		long now = System.currentTimeMillis();
		List<MenuItemCity> list = ((NewMainActivity) activity).getData();
		if (list != null && list.size() > cityIndex) {
			String id = "";
			if (list != null && list.size() > 0 && cityIndex < list.size()) {
				id = list.get(cityIndex).getAreaId();
			}
			String lastUpdateTimeStr = PreferenceHelper.getInstance(activity)
					.getString(id + "last_update_time");
			long lastRefreshTimes = 0;
			if (!TextUtils.isEmpty(lastUpdateTimeStr)) {
				// Unlike isDataStale, this parse has no catch, so a malformed stored time throws
				// here.
				lastRefreshTimes = Long.parseLong(lastUpdateTimeStr);
			}
			if (Math.abs(now - lastRefreshTimes) > 30 * 60 * 1000) {
				Statistics.onEvent(activity, "下拉刷新_自动_主界面");
			} else {
				Statistics.onEvent(activity, "下拉刷新_手动_主界面");
			}
			if (NetStateUtils.isHttpConnected(activity)) {
				new RefreshLoader().start();
				ThreadPoolUtil.execute(new CityRefreshTask());
			} else {
				uiHandler.post(new NoNetworkRunnable(this));
			}
		} else {
			pullRefreshList.onRefreshComplete();
		}
	}

	/**
	 * Pool task that asks WeatherCommon to fetch lunar calendar data for the activity.
	 */
	class CityRefreshTask implements Runnable {
		@Override
		public void run() {
			WeatherCommon.getInstance().fetchLunarCalendar(activity);
		}
	}
	
	/**
	 * The thread is made with the loader and can be started only once, so each refresh builds a
	 * new RefreshLoader. onLoaded ends the pull and redraws, or shows the error view when there is
	 * no data and no network.
	 */
	class RefreshLoader {
		final OneDayFragment owner = OneDayFragment.this;
		Thread thread = new WeatherLoadThread(this);

		final void postRefresh() {
			uiHandler.post(new HideViewTask(this));
		}

		final void onLoaded() {
			completeRefresh();
			if (weatherInfo != null) {
				LogUtil.i(LOG_TAG, "网络刷新，绘制");
				renderWeather();
			} else if (!NetStateUtils.isHttpConnected(activity)) {
				showErrorView();
			}
		}

		public void start() {
			// 正在刷新时稍后再检查
			if (callback != null 	&& callback.isRefreshing(currentAreaId)) {
				// While the parent reports this area as refreshing, a check message is scheduled 5
				// s later instead of starting a second load.
				handler16.sendEmptyMessageDelayed(MSG_CHECK_REFRESH, 5 * 1000);
			} else {
				thread.start();
			}
		}
	}
	

	/**
	 * Clearing needRefresh before fetching makes repeated calls from onResume and loadInitialData
	 * request ads once per refresh cycle. The ad loader is created once and reused.
	 */
	private void loadNewsAds() {
		if (Build.VERSION.SDK_INT >= 14 && infoFlowManager.isServerOpen(activity)
				&& infoFlowManager.getNeedRefresh()) {
			infoFlowManager.setNeedRefresh(false);
			if (newsAdLoader == null) {
				newsAdLoader = new NewsFlowAdFactory(activity, "position_news_list");
				newsAdLoader.setListener(new NewsLoadCallback(this));
			}
			newsAdLoader.startFetch();
		}
	}

	/**
	 * Fills the footer row's icon and text for the given state. REFRESHING uses icon -1, and an
	 * unknown state keeps the previous values. Detached fragments return before touching
	 * resources.
	 */
	public void setPullState(int state) {
		if (!isAdded()) {
			return;
		}
		if (errorInfo == null) {
			errorInfo = new ErrorInfo();
		}
		switch (state) {
		case STATE_PULL_UP:
			errorInfo.setIconId(R.drawable.ic_pull_up);
			errorInfo.setErrorStr(getResources().getString(R.string.pull_to_refresh_pull_label_down));
			break;
		case STATE_RELEASE:
			errorInfo.setIconId(R.drawable.ic_pull_down);
			errorInfo.setErrorStr(getResources().getString(R.string.pull_to_refresh_release_label_down));
			break;
		case STATE_REFRESHING:
			errorInfo.setIconId(-1);
			errorInfo.setErrorStr(getResources().getString(R.string.pull_to_refresh_refreshing_label_down));
			break;
		case STATE_NO_DATA:
			errorInfo.setIconId(R.drawable.ic_no_data);
			errorInfo.setErrorStr(getResources().getString(R.string.pull_to_refresh_refreshing_label_down_no_data));
			break;
		}
	}
	
	/**
	 * Synchronized so two triggers cannot build two requests at once. Page 1 records the first
	 * load time. Past page 4 paging stops and the list is rebuilt from what is cached. Later pages
	 * send the add time of the last cached item so the server can continue after it; page 1 sends
	 * null.
	 */
	final synchronized void loadNewsList() {
		if (!isAdded())
			return;
		if (infoFlowManager.getPage(activity) == 1) {
			infoFlowManager.setFirstLoadTime(activity, System.currentTimeMillis());
		}
		if (infoFlowManager.getPage(activity) > 4) {// 超过4页
			pullRefreshList.onRefreshComplete();
			pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			setPullState(STATE_NO_DATA);
			fillWeatherList();
		} else {
			// 最后一条数据添加时间,为null则不传参
			List<InformationFlowDetail> details = infoFlowManager
					.loadCachedDetails(activity);
			String addTime = null;
			if (infoFlowManager.getPage(activity) != 1 && details.size() > 0) {
				addTime = details.get(details.size() - 1).getAddtime();
			}
			LogUtil.i("newsdev", "请求的addTime :" + addTime);
			// 统计
			switch (infoFlowManager.getPage(activity)) {
			case 1:
				Statistics.onEvent(activity, "资讯_请求1次总数");
				break;
			case 2:
				Statistics.onEvent(activity, "资讯_请求2次总数");
				break;
			case 3:
				Statistics.onEvent(activity, "资讯_请求3次总数");
				break;
			case 4:
				Statistics.onEvent(activity, "资讯_请求4次总数");
				break;
			default:

			}
			// 分页请求信息流
			infoFlowManager.loadFromServer(new InfoFlowCallback(this, details),
					activity, infoFlowManager.getPage(activity), addTime);
		}
	}

	/**
	 * Implemented by WeatherMainFragment, which setListener stores both as this interface and as
	 * the parent.
	 */
	public interface PullScrollListener {
		void onScroll(float contentHeight, int firstVisibleItem, int visibleItemCount);

		void onScrollEnd();
	}

	@Override
	public void getCreateTableSql() {
		if (weatherInfo != null) {
			renderWeather();
		}
		
	}
	
	@Override
	public void onRefresh() {
		handler16.removeMessages(MSG_CHECK_REFRESH);
		handler16.post(new WeatherRefreshTask(this));
	}

	@Override
	public void onDestroy() {
		try {
			activity.unregisterReceiver(audioReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Runs CachedWeatherLoadThread once. checkCache draws loaded data only if the title is still
	 * empty, and shows the error view when nothing was loaded and there is no network.
	 */
	class CacheLoader{
		final OneDayFragment owner = OneDayFragment.this;
		Thread thread = new CachedWeatherLoadThread(this);
		
		final void checkCache(){
			if(weatherInfo != null){
				if (isWeatherTextEmpty()) {//未绘制过
					renderWeather();
				}
			}else{
				if (!NetStateUtils.isHttpConnected(activity)) {
					showErrorView();
				}
			}
			
		}

		public void start() {
			thread.start();
		}
	}
	
	/**
	 * Every page registers its own receiver, so each one reacts only when its city id matches the
	 * stored voice_current_cityid. Finish and error stop the animation; start begins it.
	 */
	class AudioStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("audio_finish")
					|| intent.getAction().equals("audio_error")) {

				// 结束动画
				if (weatherInfo != null
						&& weatherInfo.getCityId().equals(
								prefsHelper.getString("voice_current_cityid"))) {
					LogUtil.i("voicedev", "onReceive00000"
							+ weatherInfo.getCityName());
					stopAudioAnimation();
				}
			} else if ("audio_start".equals(intent.getAction())) {
				if (weatherInfo != null && weatherInfo.getCityId().equals(prefsHelper.getString("voice_current_cityid"))) {
					LogUtil.i("voicedev", "onReceive11111" + weatherInfo.getCityName());
					startAudioAnimation();
				}
			}
		}
	}
}
