/*
 * Builds the settings screen: one cached view with switches and summary rows for weather
 * animation, auto location, notification reminders, bad weather, ultraviolet and air-quality
 * alerts, alarm clocks, widget skin, voice type and default city. onCreateView inflates or reuses
 * the view, wires every row to onClick and every switch to onCheckedChanged, and fills in static
 * data; onResume re-reads the stored preferences and redraws every row. Tapping a row usually
 * either opens an activity or flips its switch with setChecked, which reaches onCheckedChanged,
 * where the new value is stored and reminders are rescheduled. The city picker dialog shares
 * cityList and currentArea with the inner CityAdapter.
 */
package com.zalrevio.mainpage;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvivia.log.Statistics;
import com.zalrevio.R;
import com.zalrevio.activity.AQINotificationActivity;
import com.zalrevio.activity.AboutUsActivity;
import com.zalrevio.activity.AlarmClockActivity;
import com.zalrevio.activity.AlertTimeNotificationActivity;
import com.zalrevio.activity.FeedBackActivity;
import com.zalrevio.activity.NewMainActivity;
import com.zalrevio.activity.SearchMainActivity;
import com.zalrevio.activity.ShowVoiceHelpActivity;
import com.zalrevio.activity.UserHelperActivity;
import com.zalrevio.activity.WidgetActivity;
import com.zalrevio.activity.WidgetGuideActivity;
import com.zalrevio.bean.AlarmClock;
import com.zalrevio.bean.AreaWeatherInfo;
import com.zalrevio.bean.BaseArea;
import com.zalrevio.bean.MenuItemCity;
import com.zalrevio.callback.WeatherCommon;
import com.zalrevio.data.AlarmClockDbUtil;
import com.zalrevio.data.MenuItemCityUtil;
import com.zalrevio.data.WeatherDataUtil;
import com.zalrevio.push.WeatherNotifier;
import com.zalrevio.tools.LogUtil;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.tools.StatusBarUtils;
import com.zalrevio.tools.SystemUtils;
import com.zalrevio.tools.pullreminder.PullScheduler;
import com.zalrevio.view.SwitchButton;
import com.zalrevio.view.WeatherDialog;
import com.zalrevio.widget.WidgetHelper;

import java.util.List;
import java.util.Locale;

public class SettingFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
	
	/**
	 * Badge in the about row, shown by checkNeedUpdate when the stored "needupdate" value is
	 * "yes".
	 */
	private View newVersionView;
	
	private View alarmClockLayout;
	private View aqiChangeLayout;
	private View widgetAccessLayout;
	private View voiceAccessLayout;
	private View notificationSettingLayout;
	private View badWeatherLayout;
	private View ultravioletLayout;
	private View callbackLayout;
	private View helpLayout;
	private View aboutLayout;
	private View autoLocationLayout;
	private View animationLayout;
	SwitchButton autoLocationSwitch;
	View notificationSettingParent;
	private ScrollView scrollView;
	private TextView aqiChangeText;

	private SwitchButton notificationSwitch;
	private SwitchButton badWeatherSwitch;
	private TextView alarmClockSwitchText;
	private TextView notificationCityText;
	private TextView notificationTimeText;
	private SwitchButton ultravioletSwitch;
	private TextView widgetSkinText;
	private TextView voiceTypeText;
	private TextView widgetTitleText;
	private SwitchButton animationSwitch;

	/**
	 * Kept so onPause can cancel the city picker if it is still showing.
	 */
	private WeatherDialog cityDialog;
	
	/**
	 * City list read when the picker opens and read by CityAdapter for every row.
	 */
	List<MenuItemCity> cityList;
	/**
	 * Default city, refreshed by initCityName, updateCityName and showCityDialog; CityAdapter
	 * compares its area id to each row to mark the selected city.
	 */
	BaseArea currentArea;
	Context context;
	
	/**
	 * Preference store set in onCreateView; every method that reads or writes a setting depends on
	 * it being set first.
	 */
	PreferenceHelper settingsStore;
	/**
	 * Weather of the current area, filled by loadWeatherInfo and sent as the "key" extra when the
	 * voice screen opens; it stays null if no source has data.
	 */
	private AreaWeatherInfo weatherInfo;
	/**
	 * Display names in the same order as skinKeys, so index i of one matches index i of the other;
	 * updateSkinText relies on both arrays having equal length.
	 */
	String [] skinNames = new String [] {
			"半透明", "全透明", "纯洁世界", "绿意盎然",
			"猫的下午", "雅黑时钟", "清新草地", "太空漫步"};
	
	/**
	 * Skin identifiers as returned by WidgetHelper.getSkin, matched by position against skinNames.
	 */
	String [] skinKeys = new String [] {
			"widget_tran_half_skin", "widget_tran_skin", "widget_clear_skin",
			"widget_lawn_date_key","widget_cat_skin", "widget_black_clock_skin",
			"widget_grass_key", "widget_sky_key"
	};
	
	/**
	 * Index 0 is shown for stored voice type "1", index 1 for any other value.
	 */
	String [] voiceNames = new String []{ "官方语音", "天气妹" };
	
	/**
	 * Root view inflated once and reused on later onCreateView calls, so the row state is kept
	 * between them.
	 */
	private View settingView;
	/**
	 * Public flag checked in onPause; when set, the scroll view returns to the top and the flag is
	 * cleared, so it acts once per set.
	 */
	public boolean scrollToTop = false;
	/**
	 * Full height of the notification options block, cached under "notify_switch_height" and used
	 * as the end value of the expand animation.
	 */
	int notificationHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Opens the widget guide on first entry; it runs after onCreateView, so context and
	 * settingsStore are already set.
	 */
	@Override
	public void onActivityCreated(@android.support.annotation.Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 判断是否是第一次进入设置
		showWidgetGuideIfFirst();
	}
	
	/**
	 * Inflates the layout only the first time; after that the cached view is detached from its old
	 * parent before being returned, because a view that still has a parent cannot be added to a
	 * new container. The finders and the data loads run on every call, against the same view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (settingView == null) {
			settingView = inflater.inflate(R.layout.setting_layout, container, false);
			StatusBarUtils.setTitleBar(settingView.findViewById(R.id.setting_detail_title));
			settingView.findViewById(R.id.setting_title_layout).setVisibility(View.VISIBLE);
			// Only the main activity has a tab bar; a failure to show it is printed and does not
			// stop view creation.
			if (activity instanceof NewMainActivity) {
				try {
					((NewMainActivity) activity).setTabVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			//防止重复调用onCreateView，移除其中的view
			ViewParent parent = settingView.getParent();
			if (parent != null) {
				((ViewGroup) parent).removeAllViews();
			}
		}

		// The host activity serves as context for every later preference, database and
		// startActivity call; the onClick paths cast it to Activity for the transition animation.
		context = activity;
		settingsStore = PreferenceHelper.getInstance(context);
		
		// Order matters: initViews must bind the widgets before the loaders and checkNeedUpdate
		// write into them.
		initViews();
		loadWeatherInfo();
		initCityName();
		checkNeedUpdate();
		
		return settingView;
	}
	
	/**
	 * Redraws every row from stored values so changes made in the activities opened from here
	 * appear on return; the switches are set without raising onCheckedChanged, so nothing is
	 * written back or rescheduled.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// 刷新动画开关
		updateAnimationSwitch();
		// 刷新恶劣天气开关
		refreshBadWeatherSwitch();
		//刷新紫外线开关
		refreshUltravioletSwitch();
		// 刷新自动定位开关
		refreshAutoLocationSwitch();
		
		updateSkinText();
		updateVoiceType(activity);
		updateAlarmText(activity);
		updateCityName(activity);
		updateNotificationTimeText(activity);
		// 刷新空气变化提醒文字
		refreshAqi();
		refreshNotificationLayout();
	}

	/**
	 * Resets the scroll only when scrollToTop was requested, and closes the city picker so it is
	 * not left open over a paused screen.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (scrollToTop) {
			// 跳转回顶部
			scrollView.scrollTo(0, 0);
			scrollToTop = false;
		}
		if(null != cityDialog && cityDialog.isShowing()){
			cityDialog.cancel();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Binds every row and switch once per onCreateView and registers this fragment as the click
	 * and check listener; rows that toggle a switch and rows that open screens share the same
	 * onClick.
	 */
	private void initViews() {
		scrollView = (ScrollView) settingView.findViewById(R.id.scroll);
		
		widgetAccessLayout = settingView.findViewById(R.id.widget_access);
		widgetAccessLayout.setOnClickListener(this);
		voiceAccessLayout = settingView.findViewById(R.id.voice_access);
		voiceAccessLayout.setOnClickListener(this);
		
		widgetSkinText = (TextView) settingView.findViewById(R.id.widget_access_skin_id);
		voiceTypeText = (TextView) settingView.findViewById(R.id.voice_access_type_id);
		
		widgetTitleText = (TextView) settingView.findViewById(R.id.widget_title);
		// The widget title ends with the text from SystemUtils.deviceCategory().
		widgetTitleText.setText("桌面天气" + SystemUtils.deviceCategory());
		// 天气闹钟
		alarmClockLayout = settingView.findViewById(R.id.function_clock_layout);
		alarmClockLayout.setOnClickListener(this);
		alarmClockLayout.setVisibility(View.VISIBLE);
		settingView.findViewById(R.id.function_clock_layout_line).setVisibility(View.VISIBLE);
		settingView.findViewById(R.id.notification_city_des).setVisibility(View.VISIBLE);
		alarmClockSwitchText = (TextView) settingView.findViewById(R.id.function_clock_switch_text);
		// 天气动画
		animationLayout = settingView.findViewById(R.id.function_animation_layout);
		animationLayout.setOnClickListener(this);
		animationSwitch = (SwitchButton) settingView.findViewById(R.id.function_animation_switch);
		animationSwitch.setOnCheckedChangeListener(this);
		// 自动定位
		autoLocationLayout = settingView.findViewById(R.id.auto_location_layout);
		autoLocationSwitch = (SwitchButton) autoLocationLayout.findViewById(R.id.auto_location_switch);
		autoLocationSwitch.setOnCheckedChangeListener(this);
		autoLocationLayout.setOnClickListener(this);

		notificationSettingParent = settingView.findViewById(R.id.notification_setting_parent_layout);
		notificationSettingLayout = settingView.findViewById(R.id.notification_setting_layout);
		notificationSettingLayout.setOnClickListener(this);
		settingView.findViewById(R.id.notification_city_layout).setOnClickListener(this);
		notificationCityText = (TextView)settingView.findViewById(R.id.notification_city_textview);
		settingView.findViewById(R.id.notification_time_layout).setOnClickListener(this);
		notificationTimeText = (TextView)settingView.findViewById(R.id.notification_time_textview);
		notificationSwitch = (SwitchButton) settingView.findViewById(R.id.notification_switch);
		notificationSwitch.setOnCheckedChangeListener(this);
		
		badWeatherLayout = settingView.findViewById(R.id.notification_bad_weather_layout);
		badWeatherLayout.setOnClickListener(this);
		badWeatherSwitch = (SwitchButton) settingView.findViewById(R.id.notification_bad_weather_switch);
		badWeatherSwitch.setOnCheckedChangeListener(this);
		
		ultravioletLayout = settingView.findViewById(R.id.notification_ultraviolet_layout);
		ultravioletLayout.setOnClickListener(this);
		ultravioletSwitch = (SwitchButton) settingView.findViewById(R.id.notification_ultraviolet_switch);
		ultravioletSwitch.setOnCheckedChangeListener(this);
		
		callbackLayout = settingView.findViewById(R.id.product_callback_layout);
		callbackLayout.setOnClickListener(this);
		helpLayout = settingView.findViewById(R.id.product_help_layout);
		helpLayout.setOnClickListener(this);
		aboutLayout = settingView.findViewById(R.id.product_about_layout);
		aboutLayout.setOnClickListener(this);
		
		helpLayout.setVisibility(View.VISIBLE);
		settingView.findViewById(R.id.product_info_split).setVisibility(View.VISIBLE);
		((TextView)aboutLayout.findViewById(R.id.about_text)).setText(R.string.product_about);
		newVersionView = settingView.findViewById(R.id.about_us_new_version);
		aqiChangeLayout = settingView.findViewById(R.id.notification_aqi_change_layout);
		aqiChangeLayout.setOnClickListener(this);
		aqiChangeText = (TextView) settingView.findViewById(R.id.notification_aqi_change_switch);
	}
	
	/**
	 * Gets the current weather from the host: for the main activity, the in-memory data for the
	 * current area first, then the cached JSON parsed; for the search activity, its own current
	 * data. If the area is null, or the host is neither, weatherInfo keeps its previous value.
	 */
	private void loadWeatherInfo () {
		if (context instanceof NewMainActivity) {
			BaseArea currentArea = ((NewMainActivity) context).getCurrentArea();
			if (currentArea != null) {
				AreaWeatherInfo areaWeatherInfo = ((NewMainActivity) context).getCurrentWeatherInfo(currentArea.getAreaId());
				// The cached JSON is parsed only when no in-memory data exists, and only if the
				// string is not empty; otherwise weatherInfo ends up null.
				if (areaWeatherInfo == null) {
					String weatherJson = WeatherDataUtil.getWeatherData(context, currentArea.getAreaId());
					if (!TextUtils.isEmpty(weatherJson)) {
						areaWeatherInfo = WeatherCommon.getInstance().parseAreaWeather(weatherJson, currentArea.getAreaId());
					}
				}
				weatherInfo = areaWeatherInfo;
			}
		} else if (context instanceof SearchMainActivity ){
			weatherInfo = ((SearchMainActivity) context).getCurrentWeatherInfo();
		}
	}
 
	/**
	 * Stored animation type 0 hides the row and its divider, 2 shows it switched on, 1 shows it
	 * switched off; any other value shows the row without changing the switch. The switch is set
	 * without raising an event, so nothing is written back.
	 */
	private void updateAnimationSwitch() {
		int animationType = settingsStore.getAnimationSwitch(context);
		if (animationType == 0) {
			animationLayout.setVisibility(View.GONE);
			settingView.findViewById(R.id.function_animation_layout_line).setVisibility(View.GONE);
		} else {
			if (animationType == 2) {
				animationSwitch.setCheckedImmediatelyNoEvent(true);
			} else if (animationType == 1) {
				animationSwitch.setCheckedImmediatelyNoEvent(false);
			} 
			settingView.findViewById(R.id.function_animation_layout_line).setVisibility(View.VISIBLE);
			animationLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Auto location defaults to on when the key has never been written.
	 */
	private void refreshAutoLocationSwitch() {
		boolean autoLocationToggle = settingsStore.getBoolean("auto_location_switch", true);
		autoLocationSwitch.setCheckedImmediatelyNoEvent(autoLocationToggle);
	}

	/**
	 * Same logic as the first part of refreshNotificationLayout: the master switch defaults to on,
	 * and the options block is shown only while it is on.
	 */
	private void refreshNotificationMaster() {
		boolean notificationHint = settingsStore.getBoolean("notification_master", true);
		notificationSwitch.setCheckedImmediatelyNoEvent(notificationHint);
		if (notificationHint) {
			notificationSettingParent.setVisibility(View.VISIBLE);
		} else {
			notificationSettingParent.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Leaves the city label as it is when no default city exists.
	 */
	private void initCityName(){
		currentArea = MenuItemCityUtil.getDefaultCity(context);
		if (currentArea == null) {
			return;
		}
		if(null != notificationCityText){
			notificationCityText.setText(currentArea.getAreaName());
		}
	}

	private void refreshBadWeatherSwitch() {
		boolean badWeather = settingsStore.getBoolean("bad_weather_notification", true);
		badWeatherSwitch.setCheckedImmediatelyNoEvent(badWeather);
	}
	
	private void refreshUltravioletSwitch() {
		boolean ultraviolet = settingsStore.getBoolean("ultraviolet_notification", false);
		ultravioletSwitch.setCheckedImmediatelyNoEvent(ultraviolet);
	}
	
	/**
	 * The row reads as switched on if either pollution alerts (default on) or improvement alerts
	 * (default off) are enabled, so with neither key written it reads as on; it reads as off only
	 * when both are false.
	 */
	private void updateAqiText() {
		boolean toggle_on = settingsStore.getBoolean("aqi_pollution_notification", true);
		boolean toggle_all = settingsStore.getBoolean("aqi_getbetter_notification", false);
		if (toggle_on || toggle_all) {
			aqiChangeText.setText(getResources().getString(R.string.switch_on));
		} else {
			aqiChangeText.setText("已关闭");
		}
	}
	
	/**
	 * The badge is shown only for an exact "yes"; a missing key or any other value leaves the
	 * badge as it is.
	 */
	private void checkNeedUpdate() {
		if (settingsStore.getString("needupdate") != null) {
			String need = settingsStore.getString("needupdate");
			if (need.equals("yes")) {
				if (newVersionView != null) {
					newVersionView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	// 上次点击时间，用于防抖动处理
	private long lastClickTime = 0;
	/**
	 * Ignores a click that comes within 500 ms of the previous accepted one; Math.abs also rejects
	 * clicks for 500 ms after the clock is set back a little. Rows that flip a switch call
	 * setChecked, so the value is stored in onCheckedChanged, not here.
	 */
	@Override
	public void onClick(View view) {
		// 防抖动，防止点击事件执行两次
		if (Math.abs(System.currentTimeMillis() - lastClickTime) < 500) {
			return;
		}
		lastClickTime = System.currentTimeMillis();
		switch (view.getId()) {
		case R.id.function_clock_layout:
			Statistics.onEvent(context, "天气闹钟_设置");
			Intent clockIntent = new Intent(context, AlarmClockActivity.class);
			context.startActivity(clockIntent);
			((Activity) context).overridePendingTransition(R.anim.slide_in_bottom, R.anim.keep_position);
			break;
		// Flips the animation switch based on the stored type; for type 0 the row is hidden, and
		// for any type other than 1 or 2 this does nothing.
		case R.id.function_animation_layout:
			int animationType = settingsStore.getAnimationSwitch(context);
			if (animationType == 2) {
				animationSwitch.setChecked(false);
			} else if (animationType == 1) {
				animationSwitch.setChecked(true);
			} 
			break;
		// Requests the opposite of the stored value; turning it off goes through the confirmation
		// path in onCheckedChanged.
		case R.id.auto_location_layout:
			boolean autoLocationToggle = settingsStore.getBoolean("auto_location_switch", true);
			autoLocationSwitch.setChecked(!autoLocationToggle);
			break;
		case R.id.notification_setting_layout:
			resetNotificationSwitch();
			break;
		case R.id.notification_city_layout:
			Statistics.onEvent(context, "默认城市修改_设置");
			showCityDialog();
			break;
		case R.id.notification_time_layout:
			Statistics.onEvent(context, "提醒时间_设置");
			Intent intent = new Intent(context, AlertTimeNotificationActivity.class);
			context.startActivity(intent);
			break;
		// The bad weather switch is flipped first so that, if setChecked reports through
		// onCheckedChanged, the new value is stored before scheduleAlert runs.
		case R.id.notification_bad_weather_layout:
			resetBadWeatherSwitch();
			WeatherNotifier.scheduleAlert(context);
			break;
		case R.id.notification_aqi_change_layout:
			Statistics.onEvent(context, "空气变化提醒_设置");
			openAqiNotification();
			break;
		case R.id.notification_ultraviolet_layout:
			resetUltravioletSwitch();
			break;
		case R.id.product_callback_layout:
			Statistics.onEvent(context, "留言板_设置");
			openFeedback();
			break;
		case R.id.product_help_layout:
			Statistics.onEvent(context, "使用帮助_设置");
			openHelp();
			break;
		case R.id.product_about_layout:
			Statistics.onEvent(context, "关于天气王_设置");
			openAbout();
			break;
		case R.id.widget_access:
			Statistics.onEvent(context, "桌面天气小组件_设置");
			Intent widgetIntent = new Intent(context, WidgetActivity.class);
			context.startActivity(widgetIntent);
			((Activity) context).overridePendingTransition(R.anim.slide_in_bottom, R.anim.keep_position);
			break;
		case R.id.voice_access:
			Statistics.onEvent(context, "个性语音_设置");
			Intent voiceIntent = new Intent(context, ShowVoiceHelpActivity.class);
			voiceIntent.putExtra("key", weatherInfo);
			context.startActivity(voiceIntent);
			((Activity) context).overridePendingTransition(R.anim.slide_in_bottom, R.anim.keep_position);
			break;
		default:
			break;
		}
	}

	/**
	 * Handles every switch; each branch stores the new value and logs an event, and the
	 * notification branch also reschedules reminders and animates the options block. The HONEYCOMB
	 * annotation covers the ValueAnimator use, which is also guarded at runtime.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		// The switch is set again to the value it reports, and the stored type becomes 2 for on or
		// 1 for off, the values updateAnimationSwitch reads.
		case R.id.function_animation_switch:
			if (isChecked) {
				Statistics.onEvent(context, "天气动画点击开启_设置");
				animationSwitch.setChecked(true);
				settingsStore.setAnimationSwitch(2);
			} else {
				Statistics.onEvent(context, "天气动画点击关闭_设置");
				settingsStore.setAnimationSwitch(1);
				animationSwitch.setChecked(false);
			}
			break;
		case R.id.auto_location_switch:
			if (isChecked) {
				Statistics.onEvent(activity, "自动定位_点击打开");
				settingsStore.putBoolean("auto_location_switch", true);
			} else {
				// Turning off is not applied at once: the switch is put back on without an event
				// and the preference is left unchanged, and the choice moves to a confirmation
				// dialog with its own confirm and cancel listeners.
				autoLocationSwitch.setCheckedImmediatelyNoEvent(true);
				Statistics.onEvent(activity, "自动定位_点击关闭");
				WeatherDialog weatherDialog = new WeatherDialog(activity);
				weatherDialog.setContentText("打开自动定位，可根据您的位置提供当地天气。确认关闭定位？")
						.setConfirmButtonText("确认关闭", WeatherDialog.WeatherButtonStyle.WEATHER_BUTTON_STYLE_BLUE)
						.setCancelButtonText("取消")
						.setContentGravity(Gravity.LEFT)
						.setOnConfirmListener(new AutoLocationConfirmListener(this))
						.setOnCancelListener(new AutoLocationCancelListener(this))
						.show();
			}
			break;
		// Turning on stores the master flag, finds the block height, makes the block visible,
		// animates from 0 to that height when it is known, then schedules the morning and night
		// pulls and the alert and refreshes the time summary.
		case R.id.notification_switch:
			if (isChecked) {
				Statistics.onEvent(context, "通知栏提醒总开关开启_设置");
				settingsStore.putBoolean("notification_master", true);
				// The height is taken from preferences; if none is stored, the laid-out height is
				// measured and stored only when not zero, because a block that has not been laid
				// out yet measures 0.
				notificationHeight = settingsStore.getInt("notify_switch_height", 0);
				if (notificationHeight == 0) {
					notificationHeight = notificationSettingParent.getHeight();
					if (notificationHeight != 0) {
						settingsStore.putInt("notify_switch_height", notificationHeight);
					}
				}
				notificationSettingParent.setVisibility(View.VISIBLE);
				
				
				// With no known height the block is shown at once without animation.
				if (notificationHeight != 0) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						ValueAnimator va = ValueAnimator.ofInt(0, notificationHeight).setDuration(300);
						va.addUpdateListener(new HeightAnimatorListener2(this));
						va.start();
					}
				}
				PullScheduler.scheduleMorningPull(context);
				PullScheduler.scheduleNightPull(context);
				WeatherNotifier.scheduleAlert(context);
				updateNotificationTimeText(context);
			} else {
				Statistics.onEvent(context, "通知栏提醒总开关关闭_设置");
				settingsStore.putBoolean("notification_master", false);
				// Same height lookup as the enable branch, so the collapse animation can use the
				// cached full height.
				notificationHeight = settingsStore.getInt("notify_switch_height", 0);
				if (notificationHeight == 0) {
					notificationHeight = notificationSettingParent.getHeight();
					if (notificationHeight != 0) {
						settingsStore.putInt("notify_switch_height", notificationHeight);
						LogUtil.d("ht", "____" + notificationSettingParent.getHeight());
					}
				}
				// On HONEYCOMB and later a 300 ms animator runs from 0 to the cached height, even
				// when that height is 0, and the block's final state depends on
				// HeightAnimatorListener; on older systems the block is hidden at once.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					ValueAnimator va = ValueAnimator.ofInt(0, notificationHeight).setDuration(300);
					va.addUpdateListener(new HeightAnimatorListener(this));
					va.start();
				} else {
					notificationSettingParent.setVisibility(View.GONE);
				}
				// Alerts are rescheduled after the flag is set to false, and every pull reminder
				// is cancelled.
				WeatherNotifier.scheduleAlert(context);
				PullScheduler.cancelAll(context);
			}
			break;
		case R.id.notification_bad_weather_switch:
			if (isChecked) {
				Statistics.onEvent(context, "恶劣天气提醒开启_设置");
				settingsStore.putBoolean("bad_weather_notification", true);
				settingsStore.getBoolean("bad_weather_notification", true);
			} else {
				Statistics.onEvent(context, "恶劣天气提醒关闭_设置");
				settingsStore.putBoolean("bad_weather_notification", false);
				settingsStore.getBoolean("bad_weather_notification", true);
			}
			break;
		case R.id.notification_ultraviolet_switch:
			if (isChecked) {
				Statistics.onEvent(context, "紫外线提醒开启_设置");
				settingsStore.putBoolean("ultraviolet_notification", true);
			} else {
				Statistics.onEvent(context, "紫外线提醒关闭_设置");
				settingsStore.putBoolean("ultraviolet_notification", false);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Looks up the current skin key in skinKeys and shows the name at the same index with a skin
	 * suffix; an empty or unknown key leaves the text unchanged.
	 */
	public void updateSkinText () {
		String skinName = WidgetHelper.getInstance(context.getApplicationContext()).getSkin();
		if (!TextUtils.isEmpty(skinName)) {
			for(int i = 0; i < skinKeys.length; i++) {
				if (skinName.equals(skinKeys[i])) {
					String name = skinNames[i];
					widgetSkinText.setText(name + "皮肤");
					break;
				}
			}
		}
	}
	
	/**
	 * A missing or empty voice type is stored as "1" so later reads see the default; for example
	 * an empty value shows voiceNames[0], and "2" shows voiceNames[1].
	 */
	public void updateVoiceType(Context context) {
		String voiceType = settingsStore.getString("broadcase_voice");
		if (TextUtils.isEmpty(voiceType)) {
			settingsStore.putString2("broadcase_voice", "1");
			voiceType = "1";
		}
		String voice = voiceType.equals("1")? voiceNames[0] : voiceNames[1];
		voiceTypeText.setText(voice);
	}
	
	/**
	 * Restores the master switch and the options block; when a height is cached it is written into
	 * the layout params, so the expanded block matches the height used by the animations. The
	 * default 11 only affects the log line.
	 */
	public void refreshNotificationLayout() {
		boolean notificationHint = settingsStore.getBoolean("notification_master", true);
		notificationSwitch.setCheckedImmediatelyNoEvent(notificationHint);
		if (notificationHint) {
			notificationSettingParent.setVisibility(View.VISIBLE);
			LogUtil.d("ht", notificationSettingParent.getHeight() + "");
			LogUtil.d("ht", "sp:" + settingsStore.getInt("notify_switch_height", 11));
			if (settingsStore.contains("notify_switch_height")) {
				notificationSettingParent.getLayoutParams().height = settingsStore.getInt("notify_switch_height", 0);
				notificationSettingParent.requestLayout();
			}
		} else {
			notificationSettingParent.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds a summary of enabled alarms as "HH:mm" times joined by "/". Returns null for a null
	 * or empty list and a fixed not-enabled label when none is open. For example, open alarms at
	 * 7:05 and 8:30 give "07:05/08:30".
	 */
	private String getAlarmSummary (Context context) {
		List<AlarmClock> alarmlist = AlarmClockDbUtil.getAllAlarmClocks(context);
        if(alarmlist != null && alarmlist.size() > 0){
        	int cnt = 0;
        	StringBuilder sb = new StringBuilder();
        	for (int i = 0; i < alarmlist.size(); i++) {
				AlarmClock alarm = alarmlist.get(i);
				// Only alarms whose open flag is exactly "yes" count.
				if (alarm.getIsOpen() == null || !"yes".equals(alarm.getIsOpen())) {
					continue;
				}
				cnt++;
				// The fourth open alarm raises the count to 4 and stops the loop before it is
				// added, so at most three times are listed and cnt > 3 marks that more exist.
				if (cnt > 3) {
					break;
				}
				int hour = alarm.getHour();
       			int minute = alarm.getMinute();
				String time = String.format(Locale.getDefault(), "%02d:%02d", hour, minute);
				sb.append(time).append("/");
			}
        	if (cnt <= 0) {
        		return "未开启";
        	}
        	
        	String str = sb.toString();
        	
        	// Removes the trailing "/"; sb is never empty here because cnt is at least 1, so the
        	// substring length is not negative.
        	str = str.substring(0, str.length() - 1);
        	if (cnt > 3) {
        		str += "...";
        	}
        	return str; 
        } 
		// Reached for a null or empty list; updateAlarmText turns this null into the switched-off
		// label.
		return null;
	}
	
	/**
	 * An empty or null summary shows the switched-off text; otherwise the alarm times are shown.
	 */
	public void updateAlarmText(Context context) {
		String alarmTime = getAlarmSummary(context);
		if(TextUtils.isEmpty(alarmTime)){
			alarmClockSwitchText.setText(getResources().getString(R.string.switch_off));
		}else{
			alarmClockSwitchText.setText(alarmTime);
		}
	}
	
	/**
	 * Same as initCityName but public and with the context passed in; called from onResume so a
	 * default city changed elsewhere shows up.
	 */
	public void updateCityName(Context context) {
		currentArea = MenuItemCityUtil.getDefaultCity(context);
		if (currentArea == null) {
			return;
		}
		if(null != notificationCityText){
			notificationCityText.setText(currentArea.getAreaName());
		}
	}
	
	/**
	 * Four cases: both reminders off gives the not-enabled label, both on gives "morning/night",
	 * and a single one shows only its time, for example "07:00/19:00" or "19:00".
	 */
	public void updateNotificationTimeText(Context context) {
		boolean morningOpen = PullScheduler.isMorningSwitchOn(context);
		boolean nightOpen = PullScheduler.isNightSwitchOn(context);
		if (!morningOpen && !nightOpen) {
			notificationTimeText.setText("未开启");
		} else { 
			String morningTime = PullScheduler.getMorningTime(context);
			String nightTime = PullScheduler.getNightTime(context);
			
			if (morningOpen && nightOpen) {
				notificationTimeText.setText(morningTime + "/" + nightTime);
			} else if(morningOpen) {
				notificationTimeText.setText(morningTime);
			} else {
				notificationTimeText.setText(nightTime);
			}
		} 
	}
	
	/**
	 * Holds a row's title and icon views so a recycled row is not searched again with
	 * findViewById.
	 */
	class ViewHolder{
		ImageView icon;
		TextView  title;
	}
	
	/**
	 * Rows of the city picker, built from the fragment's cityList and currentArea, so
	 * showCityDialog must set both before the list is attached.
	 */
	class CityAdapter extends BaseAdapter{
		
		private Context context;
		
		public CityAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return null == cityList? 0 : cityList.size();
		}

		@Override
		public Object getItem(int position) {
			if ((null != cityList && position >= 0 && position < cityList.size()) ) {
				return cityList.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * One holder field shared by all getView calls, set fresh from the tag or a new inflate on
		 * each call.
		 */
		private ViewHolder holder;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.pollution_rank_item, null);
				holder = new ViewHolder();
				holder.title = (TextView)convertView.findViewById(R.id.pollution_rank_text);
				holder.icon = (ImageView)convertView.findViewById(R.id.pollution_rank_select);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			holder.title.setMaxLines(2);
			holder.title.setEllipsize(TextUtils.TruncateAt.END);
			// getView does not check position itself; it relies on the ListView asking only for
			// positions below getCount.
			MenuItemCity city = cityList.get(position);
			String areaName = city.getAreaName();
			// The default city gets a suffix label; the other rows get null, which the emptiness
			// check below skips.
			String isDefault = city.isDefault()? "（当前默认）" : null;
			SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
			stringBuilder.append(areaName);

			// 区分城市列表中当前选中项的样式
			if (currentArea != null && currentArea.getAreaId().equals(city.getAreaId())) {
				// The row matching the current area is drawn at 16sp with the selected icon, the
				// others at 15sp with the unselected icon.
				holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				holder.icon.setBackgroundResource(R.drawable.selected);
			} else {
				holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				holder.icon.setBackgroundResource(R.drawable.unselected);
			}

			if (!TextUtils.isEmpty(isDefault)) {
				int start = stringBuilder.length();
				stringBuilder.append(isDefault);
			}
			holder.title.setText(stringBuilder);
			return convertView;
		}
	}
	
	/**
	 * Flips the master switch through setChecked so onCheckedChanged stores the value and
	 * reschedules reminders.
	 */
	private void resetNotificationSwitch() {
		boolean notificationHint = settingsStore.getBoolean("notification_master", true);
		notificationSwitch.setChecked(!notificationHint);
	}

	/**
	 * Toggle driven by the row tap; the new value is saved by the switch branch in
	 * onCheckedChanged.
	 */
	private void resetBadWeatherSwitch() {
		boolean badWeather = settingsStore.getBoolean("bad_weather_notification", true);
		badWeatherSwitch.setChecked(!badWeather);
	}

	/**
	 * Ultraviolet alerts default to off, so the first tap on an unset preference turns them on.
	 */
	private void resetUltravioletSwitch() {
		boolean ultraviolet = settingsStore.getBoolean("ultraviolet_notification", false);
		ultravioletSwitch.setChecked(!ultraviolet);
	}

	/**
	 * Each of these openers starts its screen and uses the same slide-from-bottom transition; they
	 * assume context is an Activity.
	 */
	private void openFeedback() {
		Intent feedIntent = new Intent(context, FeedBackActivity.class);
		context.startActivity(feedIntent);
		((Activity) context).overridePendingTransition(R.anim.slide_in_bottom, R.anim.keep_position);
	}

	private void openHelp() {
		Intent helpIntent = new Intent(context, UserHelperActivity.class);
		context.startActivity(helpIntent);
		((Activity) context).overridePendingTransition(R.anim.slide_in_bottom, R.anim.keep_position);
	}

	private void openAbout() {
		Intent aboutIntent = new Intent(context, AboutUsActivity.class);
		context.startActivity(aboutIntent);
		((Activity) context).overridePendingTransition(R.anim.slide_in_bottom, R.anim.keep_position);
	}
	
	private void openAqiNotification() {
		Intent aqiIntent = new Intent(context, AQINotificationActivity.class);
		context.startActivity(aqiIntent);
		((Activity) context).overridePendingTransition(R.anim.slide_in_bottom, R.anim.keep_position);
	}

	/**
	 * Public entry that redraws the air-quality row; onResume calls it after returning from that
	 * screen.
	 */
	public void refreshAqi() {
		updateAqiText();
	}
	
	/**
	 * Reloads the city list and default city, opens the list dialog, then attaches the adapter;
	 * getContentListView is called after show().
	 */
	private void showCityDialog(){

		cityList = MenuItemCityUtil.getCityList(context, true);
		currentArea = MenuItemCityUtil.getDefaultCity(context);
		// Worked out before the dialog is built, so the list can scroll to the default city after
		// the adapter is set.
		int selectionIndex = getDefaultCityIndex(cityList);
		cityDialog = WeatherDialog.getListDialog(context, "选择城市",null, "确定", "取消", 
				new CityDialogClickListener(this));
		cityDialog.show();
		ListView listview = cityDialog.getContentListView();
		listview.setBackgroundColor(Color.TRANSPARENT);
		CityAdapter adapter = new CityAdapter(context);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AreaItemClickListener(this, adapter));
		// Scrolls the list so the default city is in view without being at the very top.
		listview.setSelection(selectionIndex);
	}
	
	/**
	 * Returns the row to scroll to: 0 unless there are more than 5 cities and the first default
	 * city is at position 5 or later, in which case it is that position minus 3. For example 8
	 * cities with the default at 6 give 3; a default at 4, or none, gives 0.
	 */
	private int getDefaultCityIndex(List<MenuItemCity> cityList){
		int index = 0;
		if(null != cityList){
			if(cityList.size() > 5){
				for (int i = 0; i < cityList.size(); i++) {
					MenuItemCity menuCity = cityList.get(i);
					if(menuCity.isDefault()){
						index = i;
						break;
					}
				}
				// Subtracting 3 leaves a few rows above the default city; any index 5 or more
				// stays at least 2.
				if(index >= 5){
					index = index - 3;
				}else{
					index = 0 ;
				}
			}
		}
		return index;
	}

	/**
	 * Sends the "broadcase_refresh_menuitems" action to any receiver registered for it.
	 */
	final void sendRefreshBroadcast() {
		Intent brodIntent = new Intent("broadcase_refresh_menuitems");
		context.sendBroadcast(brodIntent);
	}

	/**
	 * Opens the widget guide once: the first-entry flag defaults to true and is set to false
	 * before the guide starts, so later entries skip it. It also sets needRefresh on the shared
	 * WeatherCommon.
	 */
	private void showWidgetGuideIfFirst() {
		// 首次进入设置页面时，弹出“桌面小组件使用说明”
		if (settingsStore.getBoolean("is_first_enter_setting", true)) {
			WeatherCommon.getInstance().needRefresh = true;
			Intent guideIntent = new Intent(context, WidgetGuideActivity.class);
			settingsStore.putBoolean("is_first_enter_setting", false);
			context.startActivity(guideIntent);
		}
	}
	
}
