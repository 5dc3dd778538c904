/*
 * Runs the alarm add-or-edit screen: it reads the mode and the alarm being edited from the
 * WeatherCommon singleton, loads the hour, minute, repeat days and ring into the widgets, and
 * writes the user's choices back into that AlarmClock object. Day toggles change the repeat string
 * of digits 1 to 7. The every-week switch and the ring dialog change the other AlarmClock fields.
 * Saving either inserts or updates the database row, cancels and reschedules it through
 * ClockManager, shows a countdown toast and asks the host callback to switch fragments. initData
 * runs both when the view is first built and on every resume, so the screen is rebuilt from
 * WeatherCommon each time it comes back.
 */
package com.zalrevio.mainpage;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.pelvivia.log.Statistics;
import com.zalrevio.R;
import com.zalrevio.activity.NewMainActivity;
import com.zalrevio.bean.AlarmClock;
import com.zalrevio.bean.ClockManager;
import com.zalrevio.callback.WeatherCommon;
import com.zalrevio.data.AlarmClockDbUtil;
import com.zalrevio.tools.DensityUtils;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.tools.StatusBarUtils;
import com.zalrevio.tools.SystemUtils;
import com.zalrevio.view.WeatherDialog;
import com.zalrevio.voice.VoiceBroadcaster;
import com.zalrevio.voice.VoicePlayer2;
import com.umeng.analytics.MobclickAgent;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

/**
 * 闹钟的编辑页面
 * 
 */
@TargetApi(11)
public class ClockEditFragment extends BaseFragment {

	/**
	 * Scrolled back to the top by getCreateTableSql on every resume.
	 */
	ScrollView editScrollView = null;
	// 用于设置时间的控件
	TimePicker timePicker = null;
	// 时间设置提示箭头
	View timeImgAnimView = null;
	// 闹钟设置的星期一:周日
	ImageView mondayView = null;
	/**
	 * The seven day views map to digits 1 (Monday) through 7 (Sunday) of the repeat string,
	 * matching the switch in updateWeekIcons and the click handlers.
	 */
	ImageView tuesdayView = null;
	ImageView wednesdayView = null;
	ImageView thursdayView = null;
	ImageView fridayView = null;
	ImageView saturdayView = null;
	ImageView sundayView = null;
	// 每周都重复的checkbox
	View everyWeekCheckView = null;
	// 闹钟设置的铃声
	TextView ringTextView = null;
	// 闹铃是否重复按钮
	RelativeLayout everyWeekLayout = null;
	// 闹钟设置的铃声
	RelativeLayout ringLayout = null;
	// 修改闹钟的按钮layout
	LinearLayout editButtonLayout = null;
	// 修改所取消且确认layout
	LinearLayout editConfirmLayout = null;
	// 添加闹钟按钮
	Button addClockButton = null;
	// 删除闹钟按钮
	Button deleteClockButton = null;
	// 更新闹钟按钮
	Button updateClockButton = null;
	// 保存闹钟按钮
	Button saveClockButton = null;
	// 取消闹钟按钮
	Button cancelClockButton = null;
	// 城市
	String defaultCity = "";
	// 日历
	Calendar calendar = null;
	// 闹铃
	AlarmClock alarmClock = null;
	// 父容器
	Activity activity2 = null;
	// sharedPreference工具类
	PreferenceHelper prefs = null;
	// 铃声adapter
	RingListAdapter ringAdapter = null;
	// 铃声列表
	ArrayList<HashMap<String, String>> ringItems = null;
	// 铃声文件列表
	ArrayList<HashMap<String, String>> ringFiles = null;
	// dialog
	Dialog dialog = null;
	// 是否是添加闹钟
	boolean isAddMode;
	// 返回的按钮
	ImageView backButton = null;
	// 选择的铃声的标题
	String selectedRingTitle = "";
	// 闹钟的标题
	TextView titleTextView = null;
	// 用于播放闹钟铃声
	VoicePlayer2 ringPlayer = null;
	// 铃声的索引
	int ringIndex;
	// 当前页面顶部的布局
	ViewGroup titleLayout;

	/**
	 * Keeps one inflated view for the fragment's lifetime, so widgets bound in bindViews stay
	 * valid across recreations of the view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated and bound only once. bindViews must run before initData, which
		// writes into every bound widget.
		if (view == null) {
			// 插入布局
			view = inflater.inflate(R.layout.clock_edit_layout, container, false);
			bindViews();
			initData();
			StatusBarUtils.setStatusBarPadding(titleLayout);
		} else {
			// On a reused view, it is detached from its previous container first, because a view
			// that still has a parent cannot be added to the new container.
			ViewParent parent = view.getParent();
			if (parent != null) {
				ViewGroup p = (ViewGroup) parent;
				p.removeAllViews();
			}
		}
		return view;
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		// With parent saving turned off, a hierarchy state restore does not overwrite the hour and
		// minute that initData sets below, while the picker can still save itself.
		if (Build.VERSION.SDK_INT >= 11) {
			timePicker.setSaveFromParentEnabled(false);
			timePicker.setSaveEnabled(true);
		}

		// activity comes from the base class and activity2 is set in onAttach; both are used
		// interchangeably for the host.
		prefs = PreferenceHelper.getInstance(activity);
		// 获取播放闹铃的播放器
		ringPlayer = new VoicePlayer2(null);
		// Looping stays on so a previewed ring keeps playing until stopPlayer is called.
		ringPlayer.setLooping(true);

		// 当前时间
		calendar = Calendar.getInstance();
		// 将闹钟时间设置为24小时进制
		timePicker.setIs24HourView(true);

		// 初始化是否是添加闹钟
		isAddMode = WeatherCommon.getInstance().isAlarmRemoved();

		// 初始化当前闹铃的信息
		alarmClock = WeatherCommon.getInstance().getAlarmClock();

		// 进行按钮显示的初始化
		if (isAddMode) { // 添加模式
			// 将标题设置为添加闹钟
			titleTextView.setText("添加闹钟");

			// 根据小窗口状态决定按钮和时间提示箭头的显示
			if (WeatherCommon.getInstance().isWidgetOn()) {
				// In add mode opened from the widget, only the single add button and the hint
				// arrow are shown. Otherwise the save/cancel pair is shown instead.
				addClockButton.setVisibility(View.VISIBLE);
				editConfirmLayout.setVisibility(View.GONE);
				timeImgAnimView.setVisibility(View.VISIBLE);
			} else {
				addClockButton.setVisibility(View.GONE);
				editConfirmLayout.setVisibility(View.VISIBLE);
				timeImgAnimView.setVisibility(View.GONE);
			}

			// 添加闹钟模式下不显示编辑界面下的按钮
			editButtonLayout.setVisibility(View.GONE);
		} else {// 修改闹钟的模式
			// 设置标题为修改闹钟
			titleTextView.setText("修改闹钟");
			// 添加闹钟按钮不显示
			addClockButton.setVisibility(View.GONE);
			// 显示编辑界面下的按钮
			editButtonLayout.setVisibility(View.VISIBLE);

			// Edit mode uses the delete/update pair, so the save/cancel layout and the arrow are
			// hidden.
			editConfirmLayout.setVisibility(View.GONE);
			// 修改模式下不显示动画的箭头
			timeImgAnimView.setVisibility(View.GONE);
		}

		// 根据当前模式调整时间选择器的边距
		updateTimePickerMargins(isAddMode && WeatherCommon.getInstance().isWidgetOn() ? true : false);

		// 如果是添加闹铃
		if (alarmClock == null) {
			// With no alarm handed over, a fresh object is filled with defaults: the current time,
			// repeat "12345" (Monday to Friday), weekly repeat on and the weather broadcast as its
			// ring.
			alarmClock = new AlarmClock();
			// 获取系统当前时间（时间+分钟）
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			// 初始化新闹铃的时间
			timePicker.setCurrentHour(hour);
			timePicker.setCurrentMinute(minute);
			alarmClock.setRepeat("12345");
			alarmClock.setRingEveryWeek("yes");
			alarmClock.setRing("天气语音播报");
			ringTextView.setText("天气语音播报");
			selectedRingTitle = "天气语音播报";
			// Must run after setRepeat and setRingEveryWeek, because it draws the icons from those
			// fields.
			updateWeekIcons();
		} else { // 如果是修改闹钟
			// An existing alarm's stored time, days and ring title are copied into the widgets
			// unchanged.
			timePicker.setCurrentHour(alarmClock.getHour());
			timePicker.setCurrentMinute(alarmClock.getMinute());
			updateWeekIcons();
			ringTextView.setText(alarmClock.getRing());
			selectedRingTitle = alarmClock.getRing();
		}

		// 判断是否第一次进入App
		if (prefs.getString("title_img_anim") == null) {
			// The flag is written before the mode check, so the hint animation can appear at most
			// once per install, and never at all if the first visit is not a widget add.
			prefs.putString2("title_img_anim", "yes");
			// 显示用于提示新手的时间设置动画
			if (isAddMode && WeatherCommon.getInstance().isWidgetOn() && Build.VERSION.SDK_INT > 10) {
				// 设置方向键的动画效果
				TranslateAnimation lTranslateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f,
						Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
						0.0f);
				// 设置动画执行的时间
				lTranslateAnimation.setDuration(1000);
				// 设置动画执行完后是否停留在执行完的状态
				lTranslateAnimation.setFillAfter(true);
				// 设置回弹效果的插值器
				if (Build.VERSION.SDK_INT > 10) {
					// The arrow slides in from one parent width to the left, over 1000 ms,
					// overshooting before it settles. fillAfter keeps it at its end position.
					lTranslateAnimation.setInterpolator(activity2, android.R.interpolator.overshoot);
				}
				timeImgAnimView.setAnimation(lTranslateAnimation);
				lTranslateAnimation.start();
			}
		}

		defaultCity = prefs.getString("default_city");

	}

	/**
	 * 更新闹钟下的星期图标
	 */
	private void updateWeekIcons() {
		// 更新闹钟下的星期图标
		String repeat = alarmClock.getRepeat();
		// Every icon is reset to its unselected image first, so a day removed from the repeat
		// string does not stay highlighted.
		try {
			mondayView.setImageResource(R.drawable.monday);
			tuesdayView.setImageResource(R.drawable.tuesday);
			wednesdayView.setImageResource(R.drawable.wednesday);
			thursdayView.setImageResource(R.drawable.sursday);
			fridayView.setImageResource(R.drawable.friday);
			saturdayView.setImageResource(R.drawable.saturday);
			sundayView.setImageResource(R.drawable.sunday);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (!TextUtils.isEmpty(repeat)) {
				for (int i = 0; i < repeat.length(); i++) {
					// Each character is read as a digit. For example, "135" selects Monday,
					// Wednesday and Friday, and digits outside 1 to 7 are ignored.
					switch (repeat.charAt(i) - '0') {
					case 1:
						mondayView.setImageResource(R.drawable.monday_select);
						break;
					case 2:
						tuesdayView.setImageResource(R.drawable.tuesday_select);
						break;
					case 3:
						wednesdayView.setImageResource(R.drawable.wednesday_select);
						break;
					case 4:
						thursdayView.setImageResource(R.drawable.sursday_select);
						break;
					case 5:
						fridayView.setImageResource(R.drawable.friday_select);
						break;
					case 6:
						saturdayView.setImageResource(R.drawable.saturday_select);
						break;
					case 7:
						sundayView.setImageResource(R.drawable.sunday_select);
						break;
					}
				}
				// The weekly-repeat checkbox is redrawn only inside this non-empty branch. Only
				// the string "yes" counts as checked.
				String isRingEveryWeek = alarmClock.isRingEveryWeek();
				if (isRingEveryWeek != null && isRingEveryWeek.equals("yes")) {
					everyWeekCheckView.setBackgroundResource(R.drawable.every_week_check);
				} else {
					everyWeekCheckView.setBackgroundResource(R.drawable.every_week_uncheck);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 绑定控件
	 */
	private void bindViews() {
		// The day views, buttons and rows share one ClickListener, which tells them apart by
		// identity, so every view registered here needs a matching branch there.
		titleLayout = (ViewGroup) view.findViewById(R.id.title_layout);
		editScrollView = (ScrollView) view.findViewById(R.id.clock_edit_scroll_view);
		timeImgAnimView = view.findViewById(R.id.clock_set_time_img_anim);
		mondayView = (ImageView) view.findViewById(R.id.week_one);
		tuesdayView = (ImageView) view.findViewById(R.id.week_two);
		wednesdayView = (ImageView) view.findViewById(R.id.week_three);
		thursdayView = (ImageView) view.findViewById(R.id.week_four);
		fridayView = (ImageView) view.findViewById(R.id.week_five);
		saturdayView = (ImageView) view.findViewById(R.id.week_six);
		sundayView = (ImageView) view.findViewById(R.id.week_seven);
		everyWeekCheckView = view.findViewById(R.id.clock_is_every_week);
		everyWeekLayout = (RelativeLayout) view.findViewById(R.id.every_week_repeate_layout);
		ringLayout = (RelativeLayout) view.findViewById(R.id.clock_ring_layout);
		ringTextView = (TextView) view.findViewById(R.id.clock_ring_text);
		addClockButton = (Button) view.findViewById(R.id.add_clock_bt);
		deleteClockButton = (Button) view.findViewById(R.id.delete_clock_bt);
		updateClockButton = (Button) view.findViewById(R.id.update_clock_bt);
		editButtonLayout = (LinearLayout) view.findViewById(R.id.edit_button_layout);
		editConfirmLayout = (LinearLayout) view.findViewById(R.id.edit_cancle_confirm_button_layout);
		saveClockButton = (Button) view.findViewById(R.id.save_clock_bt);
		cancelClockButton = (Button) view.findViewById(R.id.cancel_clock_bt);
		backButton = (ImageView) view.findViewById(R.id.clock_edit_back);
		titleTextView = (TextView) view.findViewById(R.id.clock_title_text);
		timePicker = (TimePicker) view.findViewById(R.id.time_picker);

		// A single listener instance, so its lastClickTime debounce applies across all clicks on
		// this screen.
		ClickListener clickListener = new ClickListener();

		everyWeekLayout.setOnClickListener(clickListener);
		ringLayout.setOnClickListener(clickListener);
		deleteClockButton.setOnClickListener(clickListener);
		updateClockButton.setOnClickListener(clickListener);
		addClockButton.setOnClickListener(clickListener);
		mondayView.setOnClickListener(clickListener);
		tuesdayView.setOnClickListener(clickListener);
		wednesdayView.setOnClickListener(clickListener);
		thursdayView.setOnClickListener(clickListener);
		fridayView.setOnClickListener(clickListener);
		saturdayView.setOnClickListener(clickListener);
		sundayView.setOnClickListener(clickListener);
		saveClockButton.setOnClickListener(clickListener);
		cancelClockButton.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
	}

	/**
	 * 计算TextView中text的实际高度
	 * 
	 * @return 文字的高度
	 */
	public int measureTextHeight(float fontsize) {

		// A fresh Paint with only the size set, so the result reflects the default typeface, not
		// the one any TextView actually uses.
		Paint p = new Paint();
		p.setTextSize(fontsize);
		Paint.FontMetrics fm = p.getFontMetrics();
		// Measures from the top line to the descent line, rounds up and adds 2 px of padding. For
		// example, 39.2 becomes 40 + 2 = 42.
		return (int) Math.ceil(fm.descent - fm.top) + 2;

	}

	/**
	 * 更新timePicker的位置
	 * 
	 * @param isAddFromWidget
	 */
	private void updateTimePickerMargins(boolean isAddFromWidget) {
		if (timePicker != null) {
			// Reserves height for one line of 17dp text plus a 20dp gap, all in pixels.
			int textHeight = DensityUtils.dpToPx(activity, 20) + measureTextHeight(DensityUtils.dpToPx(activity, 17));

			int timePickerMarginNavBarTop = activity.getResources().getDimensionPixelSize(
					R.dimen.time_picker_margin_top);
			int timePickerMarginNavBarBottom = activity.getResources().getDimensionPixelSize(
					R.dimen.time_picker_margin_bottom);
			// 获取屏幕的宽度和高度
			DisplayMetrics dm = SystemUtils.getDisplayMetrics(activity);
			// 屏幕的宽度
			int width = dm.widthPixels;
			// 屏幕的高度
			int high = dm.heightPixels;
			// 获取sdk版本
			int apiVersion = android.os.Build.VERSION.SDK_INT;
			// 对小屏且API版本小于等于11的手机作特殊处理
			if (width == 480 && (high == 800 || high == 854) && (apiVersion <= 11)) {
				// 设置timePicker的Margin
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) timePicker.getLayoutParams();
				// Only 480-pixel-wide screens of height 800 or 854 running API 11 or lower swap
				// both base margins for the dp12 dimension.
				timePickerMarginNavBarTop = activity2.getResources().getDimensionPixelSize(R.dimen.dp12);
				timePickerMarginNavBarBottom = activity2.getResources().getDimensionPixelSize(R.dimen.dp12);
			}
			// Changes the existing layout params object in place. The new margins take effect at
			// the picker's next layout pass.
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) timePicker.getLayoutParams();
			// 有导航栏时，边距减去导航栏高度的三分之一
			int navbar_height = SystemUtils.hasNavigationBar(activity) ? -SystemUtils
					.getNavigationBarHeight(activity) / 3 : 0;
			// 小屏手机不计算文字高度
			if (width == 480 && (high == 800 || high == 854)) {
				// Those small screens drop the text allowance entirely, on any API level.
				textHeight = 0;
			}
			// Example outside widget-add mode: with textHeight 100, a top dimension of 30 and a
			// 144 px navigation bar (giving -48), each margin is 50 + 30 - 48 = 32. A result can
			// go negative when the navigation bar is tall.
			if (!isAddFromWidget) {
				lp.topMargin = textHeight / 2 + timePickerMarginNavBarTop + navbar_height;
				lp.bottomMargin = textHeight / 2 + timePickerMarginNavBarTop + navbar_height;
			} else {
				// In widget-add mode the text allowance is left out and the separate bottom
				// dimension is used.
				lp.topMargin = timePickerMarginNavBarTop + navbar_height;
				lp.bottomMargin = timePickerMarginNavBarBottom + navbar_height;
			}
		}
	}

	/**
	 * 返回上一页闹钟列表
	 */
	public void goBack() {
		// 获取闹钟个数
		int clockSize = AlarmClockDbUtil.countAllAlarmClocks(activity);
		// 有闹钟则跳转到闹钟列表，没有闹钟则关闭页面
		if (clockSize > 0) {
			// 原来有闹钟
			callback.changeFragment(1001);
		} else {
			// 原来没有闹钟
			activity.finish();
			// With no alarms left there is no list to return to, so the host activity closes with
			// a slide-down exit. The transition call has to follow finish() to apply to that exit.
			activity.overridePendingTransition(R.anim.keep_position, R.anim.slide_out_bottom);
		}

	}

	/**
	 * 初始化铃声列表的数据
	 * 
	 * @param ringList
	 */
	private void initRingList(ListView ringList) {
		// Row 0 is always the weather broadcast entry. Ring files follow from row 1, so file i
		// sits at row i + 1, which is the index playRing and the adapter use.
		ringItems = new ArrayList<HashMap<String, String>>();
		// 获取铃声列表
		ringFiles = WeatherCommon.getInstance().loadRingtoneList(activity2);
		// 当前选择的铃声的索引
		int index = 0;
		// 选择的铃声
		String selectedRing = alarmClock.getRing();
		// 第一项：天气语音播报
		HashMap<String, String> firstItem = new HashMap<String, String>();
		// Row 0 has no "ringTone" key. playRing treats index 0 separately, so it never reads that
		// key.
		firstItem.put("ringTitle", "天气语音播报");
		firstItem.put("isChecked", "no");
		ringItems.add(firstItem);
		if (selectedRing != null && selectedRing.equals("天气语音播报")) {
			// 如果原来是选择天气语音播报为铃声
		}
		// Copies each file's "ringPath" into "ringTone" and starts every row unchecked.
		for (int i = 0; i < ringFiles.size(); i++) {
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("ringTitle", ringFiles.get(i).get("ringTitle"));
			item.put("ringTone", ringFiles.get(i).get("ringPath"));
			item.put("isChecked", "no");
			ringItems.add(item);
			// If two files share the selected title, the later one wins. If nothing matches, index
			// stays 0, so a missing ring falls back to the weather broadcast.
			if (ringFiles.get(i).get("ringTitle").equals(selectedRing) && selectedRing != null
					&& !selectedRing.equals("天气语音播报")) {
				index = i + 1;
			}
		}
		// 标记当前选中的项为已选中
		ringItems.get(index).put("isChecked", "yes");
		// selectedRingTitle is reset to the row actually marked, which may differ from the stored
		// ring when that file no longer exists.
		selectedRingTitle = ringItems.get(index).get("ringTitle");
		// 铃声列表Adapter
		ringAdapter = new RingListAdapter();
		// The adapter reads the ringItems field directly, so the list must be fully built before
		// it is attached.
		ringList.setAdapter(ringAdapter);
		// 试听当前铃声
		playRing(index);
		// 处理对铃声项的点击事件
		ringList.setOnItemClickListener(new RingItemClickListener(this));
	}

	/**
	 * 播放当前选择的铃声
	 * 
	 * @param index 播放的铃声的索引
	 */
	void playRing(int index) {
		// 停止天气播报的语音播报
		VoiceBroadcaster.getInstance(activity2).forceStop();
		// 播放铃声
		if (index == 0) {
			// 播放天气语音播报，返回值小于0时播放默认铃声
			int voiceProcess = VoiceBroadcaster.getInstance(activity2).playVoiceWithCheck(null, true);
			// A negative return from the broadcaster means no weather voice was played. In that
			// case a bundled asset ogg is played through ringPlayer.
			if (voiceProcess < 0) {
				try {
					AssetFileDescriptor mp3mFileDescriptor = null;
					// openFd gives a slice of the packaged file, so the start offset and length
					// must be passed along with the descriptor.
					mp3mFileDescriptor = activity2.getAssets().openFd("Lisa_Ono.ogg");
					FileDescriptor fileDescriptor = mp3mFileDescriptor.getFileDescriptor();
					ringPlayer.setLooping(true);
					ringPlayer.playDescriptor(fileDescriptor, mp3mFileDescriptor.getStartOffset(),
							mp3mFileDescriptor.getLength());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// Other rows play the file path stored under "ringTone".
			ringPlayer.playFile(ringItems.get(index).get("ringTone"));
		}
	}

	/**
	 * 弹出铃声选择对话框
	 */
	private void showRingDialog() {
		// The list is filled and the current ring starts previewing before show, so the dialog
		// opens with a row already checked.
		WeatherDialog ringDialog = new WeatherDialog(activity2).setTitleText("选择铃声").setConfirmButtonText("确定")
				.setCancelButtonText("取消").setShowCloseButton(false)
				.setContentType(WeatherDialog.WeatherDialogType.WEATHER_DIALOG_TYPE_LISTV)
				.setOnConfirmListener(new RingConfirmListener(this))
				.setOnCancelListener(new EmptyDialogListener(this))
				.setOnDismissListener(new RingCancelListener(this));
		initRingList(ringDialog.getContentListView());
		ringDialog.show();
	}

	/**
	 * 停止播放闹钟，系统闹铃及天气预报两种情况都要停止
	 */
	final void stopPlayer() {
		// Stops both sources, since a preview may come either from ringPlayer or from the weather
		// broadcaster. Failures are ignored.
		try {
			ringPlayer.stop();
			VoiceBroadcaster.getInstance(activity2).forceStop();
		} catch (Exception e) {
		}
	}

	/**
	 * 保存修改的闹钟进数据库并重启闹钟服务
	 */
	private void saveAlarmEdit() {
		// 做出相应判断，使闹铃在每周只响一次
		String repeat = alarmClock.getRepeat();
		// 获取现在是现在是星期几
		int weekday = Integer.parseInt(WeatherCommon.getInstance().getWeekdayString());
		// Only a one-day repeat gets a concrete next date. Multi-day repeats keep whatever date
		// fields the alarm already has.
		if (repeat != null && !repeat.trim().equals("") && repeat.length() == 1) {
			// 获取系统时间
			Calendar systemTime = Calendar.getInstance();
			// Same weekday as today: the date stays today unless the chosen time has already
			// passed. For example, at 08:30 (510 min) an 08:00 alarm (480 min) moves to 7 days
			// later.
			if (repeat.equals(weekday + "")) {
				// 闹钟获得的时间
				int alarmHour = timePicker.getCurrentHour();
				int alarmMinute = timePicker.getCurrentMinute();
				// 闹钟的时间
				int alarmTimeAllMi = alarmHour * 60 + alarmMinute;
				// 当前系统的时间
				int curTimeAllMi = systemTime.get(Calendar.HOUR_OF_DAY) * 60 + systemTime.get(Calendar.MINUTE);
				// 当前系统时间大于设置的闹钟时间
				if (curTimeAllMi >= alarmTimeAllMi) {
					// 将日历调整到7天后一周后
					systemTime.add(Calendar.DAY_OF_YEAR, 7);
				}
				alarmClock.setYear(systemTime.get(Calendar.YEAR));
				alarmClock.setMonth(systemTime.get(Calendar.MONTH) + 1);
				alarmClock.setDay(systemTime.get(Calendar.DATE));
				// Calendar numbers Sunday as 1, so subtracting 1 stores Sunday as 0 and Saturday
				// as 6.
				alarmClock.setWeek(systemTime.get(Calendar.DAY_OF_WEEK) - 1);
			} else {
				// Days ahead modulo 7. For example, repeat "1" with weekday 5 gives -4, which
				// becomes 3.
				int dayAfter = Integer.parseInt(repeat) - weekday;
				if (dayAfter < 0) {
					dayAfter += 7;
				}
				// Moves by whole 24-hour spans of milliseconds, so the clock time of day is kept.
				// The long literal keeps the product from overflowing int.
				systemTime.setTimeInMillis(System.currentTimeMillis() + dayAfter * 86400000L);
				alarmClock.setYear(systemTime.get(Calendar.YEAR));
				alarmClock.setMonth(systemTime.get(Calendar.MONTH) + 1);
				alarmClock.setDay(systemTime.get(Calendar.DATE));
				alarmClock.setWeek(systemTime.get(Calendar.DAY_OF_WEEK) - 1);
				// 闹铃修改时间
				alarmClock.setTimeMillis(String.valueOf(System.currentTimeMillis() + dayAfter * 86400000L));
			}
		}
		// Clearing focus commits any text still being typed into the picker before its values are
		// read.
		timePicker.clearFocus();
		// 保存闹钟时间
		alarmClock.setHour(timePicker.getCurrentHour());
		// Both the old alarm id and id + 1000 are cancelled before rescheduling, and afterIds is
		// emptied, so no earlier follow-up alarm survives the edit.
		alarmClock.setMinute(timePicker.getCurrentMinute());
		// 取消闹钟
		ClockManager.cancelAlarm(alarmClock.getId(), activity2);
		// 防止漏掉老的闹钟
		ClockManager.cancelAlarm(alarmClock.getId() + 1000, activity2);
		// 清空后续闹钟的id
		alarmClock.setAfterIds("");
		// 闹钟处于开启状态
		alarmClock.setIsOpen("yes");
		// 更新数据库中的闹钟
		AlarmClockDbUtil.updateAlarmClock(activity2, alarmClock);
		// 开始闹铃
		ClockManager.startAlarm(alarmClock, activity2);

		// 计算闹铃的小提示
		showCountdownToast();
		// 闹钟小窗口已关闭
		WeatherCommon.getInstance().setWidgetOn(false);
		// 跳转到闹钟列表页面
		callback.changeFragment(1001);
	}

	/**
	 * 新添加一个闹钟，并开始闹铃服务
	 */
	private void addAlarm() {
		// 做出相应判断，使闹铃在每周只响一次及闹铃开始时间
		String repeat = alarmClock.getRepeat();
		// 获取现在是星期几
		int weekday = Integer.parseInt(WeatherCommon.getInstance().getWeekdayString());
		// Works out the first ring date in the same way as saveAlarmEdit; see the traces there.
		if (repeat != null && !repeat.trim().equals("") && repeat.length() == 1) {
			// 获取系统时间
			Calendar systemTime = Calendar.getInstance();
			if (repeat.equals(weekday + "")) {
				// 闹钟获得的时间
				int alarmHour = timePicker.getCurrentHour();
				int alarmMinute = timePicker.getCurrentMinute();
				// 闹钟的时间
				int alarmTimeAllMi = alarmHour * 60 + alarmMinute;
				// 当前系统的时间
				int curTimeAllMi = systemTime.get(Calendar.HOUR_OF_DAY) * 60 + systemTime.get(Calendar.MINUTE);
				// 当前系统时间大于设置的闹钟时间
				if (curTimeAllMi >= alarmTimeAllMi) {
					// 将日历调整到7天后一周后
					systemTime.add(Calendar.DAY_OF_YEAR, 7);
				}
				alarmClock.setYear(systemTime.get(Calendar.YEAR));
				alarmClock.setMonth(systemTime.get(Calendar.MONTH) + 1);
				alarmClock.setDay(systemTime.get(Calendar.DATE));
				alarmClock.setWeek(systemTime.get(Calendar.DAY_OF_WEEK) - 1);
			} else {
				int dayAfter = Integer.parseInt(repeat) - weekday;
				if (dayAfter < 0) {
					dayAfter += 7;
				}
				// dayAfter is 0 to 6 here, so the int product 86400000 * dayAfter stays below
				// Integer.MAX_VALUE.
				systemTime.setTimeInMillis(System.currentTimeMillis() + 86400000 * dayAfter);
				alarmClock.setYear(systemTime.get(Calendar.YEAR));
				alarmClock.setMonth(systemTime.get(Calendar.MONTH) + 1);
				alarmClock.setDay(systemTime.get(Calendar.DATE));
				alarmClock.setWeek(systemTime.get(Calendar.DAY_OF_WEEK) - 1);
				// 闹铃修改时间
				alarmClock.setTimeMillis(String.valueOf(System.currentTimeMillis() + dayAfter * 86400000));
			}
		}
		// Clearing focus commits any typed value before the hour and minute are read.
		timePicker.clearFocus();
		// 保存闹钟时间
		alarmClock.setHour(timePicker.getCurrentHour());
		alarmClock.setMinute(timePicker.getCurrentMinute());
		// 闹钟处于开启状态
		alarmClock.setIsOpen("yes");
		// 闹钟没有响过
		alarmClock.setHasRang("no");
		// 是否设置过五分钟闹铃
		alarmClock.setHasFiveMinuteClock("no");
		// A new alarm starts as open, never rung and with no five-minute follow-up.
		alarmClock.setFiveMinuteTime("0");

		// The row id returned by the insert is narrowed to int and stored on the object before
		// scheduling, so ClockManager uses the database id.
		int alarmId = (int) AlarmClockDbUtil.insertAlarmClock(activity2, alarmClock);
		// Unlike saveAlarmEdit, this switches fragment before showing the toast. The toast uses
		// activity2, so it does not depend on this fragment staying visible.
		alarmClock.setId(alarmId);

		// 开始闹铃
		ClockManager.startAlarm(alarmClock, activity2);
		// 将小窗口的标记设为false
		WeatherCommon.getInstance().setWidgetOn(false);
		// 跳转到闹钟列表界面
		callback.changeFragment(1001);
		// 计算闹铃的小提示
		showCountdownToast();

	}

	/**
	 * 计算距离闹钟还有多少时间，并显示
	 */
	private void showCountdownToast() {
		// The delay comes from WeatherCommon after startAlarm has run, and any failure silently
		// skips the toast.
		try {
			float delayMillis = WeatherCommon.getInstance().getAlarmDelayMillis();
			String msg = delayMillis / 1000f / 60f + "";
			// Rounds up to whole minutes by checking the digits after the decimal point. For
			// example, 90,000 ms gives "1.5", the remainder 5 is above 0, and the delay becomes
			// 150,000 ms, which reads as 2 minutes. An exact 120,000 ms gives "2.0" and is left
			// alone.
			long remainder = Long.parseLong(msg.substring(msg.indexOf(".") + 1));
			if (remainder > 0) {
				delayMillis += 60 * 1000;
			}
			// Splits the delay into days, then hours, then minutes, subtracting each larger unit
			// before dividing.
			int day = (int) (delayMillis / 1000f / 60f / 60f / 24f);
			int hour = (int) ((delayMillis - (day * 24 * 60 * 60 * 1000)) / 1000f / 60f / 60f);
			int minute = (int) ((delayMillis - (day * 24 * 60 * 60 * 1000) - (hour * 60 * 60 * 1000)) / 1000f / 60f);
			String text = "";
			// The branches are tried in order, so only nonzero parts are shown. For example, 1
			// day, 2 hours and 0 minutes matches the second branch, and a total of zero falls into
			// the minutes-only branch.
			if (day != 0 && hour != 0 && minute != 0) {
				text = day + "天" + hour + "小时" + minute + "分钟后响铃";
			} else if (day != 0 && hour != 0) {
				text = day + "天" + hour + "小时后响铃";
			} else if (day != 0 && minute != 0) {
				text = day + "天" + minute + "分钟后响铃";
			} else if (hour != 0 && minute != 0) {
				text = hour + "小时" + minute + "分钟后响铃";
			} else if (day == 0 && hour == 0) {
				text = minute + "分钟后响铃";
			} else if (day == 0 && minute == 0) {
				text = hour + "小时后响铃";
			} else if (hour == 0 && minute == 0) {
				// Reached only when days are nonzero and both hours and minutes are zero.
				text = day + "天后响铃";
			}
			Toast.makeText(activity2, text, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
		}
	}

	/**
	 * 将一周中是闹钟重复的星期进行排序
	 * 
	 * @param days 新增的重复星期
	 * 
	 * @return 排序完之后的重复星期
	 */
	private String sortRepeat(String days) {
		// Callers pass only a day that is not already present, so the merge does not create
		// duplicates on that path.
		String tempBuffer = "";
		// 之前保存的有闹铃
		if (alarmClock.getRepeat() != null && !"".equals(alarmClock.getRepeat())) {
			tempBuffer += alarmClock.getRepeat();
		}
		// 将老闹铃和新设置的闹铃合并
		tempBuffer += days;
		// 将合并后的每个星期放入集合当中
		ArrayList<String> mAllCity = new ArrayList<String>();

		// Each character is kept as its own entry. Sorting one-digit strings sorts them by number,
		// so "135" plus "2" gives "1235".
		for (int i = 0; i < tempBuffer.length(); i++) {
			mAllCity.add(tempBuffer.charAt(i) + "");
		}
		// 将所有闹铃重复的日期进行排序
		Collections.sort(mAllCity);
		// 保存重复日期
		StringBuffer stringBuffer = new StringBuffer("");
		for (int i = 0; i < mAllCity.size(); i++) {
			stringBuffer.append(mAllCity.get(i));
		}
		return stringBuffer.toString();
	}

	/**
	 * 判断是否已经创建了快捷方式
	 */
	public boolean hasShortcut() {
		// Looks for a launcher favorite with this title. Any query exception counts as no
		// shortcut.
		boolean isInstallShortcut = false;
		final String AUTHORITY_1 = "com.android.launcher.settings";
		final String AUTHORITY_2 = "com.android.launcher2.settings";
		final Uri CONTENT_URI_1 = Uri.parse("content://" + AUTHORITY_1 + "/favorites?notify=true");
		final Uri CONTENT_URI_2 = Uri.parse("content://" + AUTHORITY_2 + "/favorites?notify=true");

		String title = "天气闹钟";
		try {
			final ContentResolver cr = activity2.getContentResolver();
			Cursor cursor = null;
			// Below API 8 the first launcher authority is queried, otherwise the second one.
			if (Build.VERSION.SDK_INT < 8) {
				cursor = cr.query(CONTENT_URI_1, null, "title=?", new String[] { title }, null);
			} else {
				cursor = cr.query(CONTENT_URI_2, null, "title=?", new String[] { title }, null);
			}
			// Any matching row at all counts as installed.
			if (cursor != null && cursor.getCount() > 0) {
				isInstallShortcut = true;
			}
		} catch (Exception e) {
			isInstallShortcut = false;
			e.printStackTrace();
		}
		return isInstallShortcut;
	}

	/**
	 * 创建天气闹钟的桌面快捷方式
	 */
	private void createShortcut() {
		// Only broadcasts when hasShortcut finds nothing, and the "duplicate" extra is false as
		// well.
		if (!hasShortcut()) {
			Intent shortcutIntent = new Intent(activity2, NewMainActivity.class);
			shortcutIntent.setAction(Intent.ACTION_MAIN);
			shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			shortcutIntent.putExtra("is_from_shortcut", "yes");
			shortcutIntent.putExtra("jump_to_2345_alarm_clock", true);
			// The launcher receives the name, the icon resource and the intent that the shortcut
			// will start.
			Intent addShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			// 是否允许重复创建快捷方式
			addShortcutIntent.putExtra("duplicate", false);
			// 快捷方式的标题
			addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "天气闹钟");
			// 快捷方式的图标
			Parcelable icon = Intent.ShortcutIconResource.fromContext(activity2, R.drawable.clock_icon);
			addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
			addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			// The broadcast gets no reply, so this method cannot tell whether a launcher added the
			// shortcut.
			activity2.sendBroadcast(addShortcutIntent);
		}
	}

	/**
	 * 闹钟adapter
	 */
	class RingListAdapter extends BaseAdapter {
		/** 页面布局控件 */
		LayoutInflater inflater = null;
		/** ViewHolder */
		RingViewHolder holder = null;

		/**
		 * Reads the fragment's ringItems on every call, so rows reflect any later changes to the
		 * "isChecked" flags after notifyDataSetChanged.
		 */
		public RingListAdapter() {
			inflater = LayoutInflater.from(activity2);
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			if (ringItems == null || ringItems.size() == 0) {
				return 0;
			}
			return ringItems.size();
		}

		@Override
		public Object getItem(int position) {
			return ringItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse the holder stored in their tag, so findViewById runs once per
			// row view.
			if (convertView == null) {
				holder = new RingViewHolder();
				convertView = inflater.inflate(R.layout.alarm_dialog_list_item, null);
				holder.nameText = (TextView) convertView.findViewById(R.id.alarm_item_name_text);
				holder.selectImage = convertView.findViewById(R.id.alarm_item_select_img);
				convertView.setTag(holder);
			} else {
				holder = (RingViewHolder) convertView.getTag();
			}
			// 设置闹铃标题
			holder.nameText.setText(ringItems.get(position).get("ringTitle"));
			// Only the exact string "yes" draws the checked image.
			if (ringItems.get(position).get("isChecked").equals("yes")) {
				// 如果是选择中的铃声，将图标改为已选中
				holder.selectImage.setBackgroundResource(R.drawable.alarm_check);
			} else {
				holder.selectImage.setBackgroundResource(R.drawable.alarm_uncheck);
			}
			return convertView;
		}

		/**
		 * ViewHolder
		 */
		class RingViewHolder {
			/** 闹钟标题 */
			TextView nameText = null;
			/** 闹钟选中图标 */
			View selectImage = null;
		}
	}

	/**
	 * 内部的点击事件类
	 * 
	 */
	class ClickListener implements View.OnClickListener {
		/** 点击控件时间 */
		private long lastClickTime = 0;

		/**
		 * Branches compare the clicked view by identity against the fields set in bindViews.
		 */
		@Override
		public void onClick(View v) {
			// 判断是哪个控件被点击了
			if (v == everyWeekLayout) {
				// Flips the weekly-repeat flag. Anything other than "yes", null included, becomes
				// "yes".
				if ("yes".equals(alarmClock.isRingEveryWeek())) {
					// 将图片设为未选中
					everyWeekCheckView.setBackgroundResource(R.drawable.every_week_uncheck);
					alarmClock.setRingEveryWeek("no");
				} else {
					// 将图片设为已选中
					everyWeekCheckView.setBackgroundResource(R.drawable.every_week_check);
					alarmClock.setRingEveryWeek("yes");
				}
			} else if (v == ringLayout) {
				// Ignores a second tap within 800 ms, so a double tap does not stack two ring
				// dialogs.
				if (System.currentTimeMillis() - lastClickTime > 800) {
					lastClickTime = System.currentTimeMillis();
					// 获取闹钟的铃声
					Statistics.onEvent(activity2, "添加闹钟_闹钟铃声");
					showRingDialog();
				}
			} else if (v == deleteClockButton) {
				// 删除闹钟,取消响铃，重新获取响铃列表，并跳转到alarmListFragment
				MobclickAgent.onEvent(activity2, "clock_delete");
				// The row is deleted before the count below, so the count already leaves this
				// alarm out.
				AlarmClockDbUtil.deleteAlarmClock(activity2, alarmClock.getId());
				// 取消闹钟及五分钟闹铃
				ClockManager.cancelAlarm(alarmClock.getId(), activity2);
				// 防止漏掉老的闹铃
				ClockManager.cancelAlarm(alarmClock.getId() + 1000, activity2);
				// With alarms left, goBack counts again and returns to the list. With none left,
				// the flags are set so the next initData treats the screen as a widget-style add.
				if (AlarmClockDbUtil.countAllAlarmClocks(activity2) > 0) {
					// 删除闹钟后，跳转到闹钟列表页面
					goBack();
				} else {
					WeatherCommon.getInstance().setAlarmRemoved(true);
					WeatherCommon.getInstance().setWidgetOn(true);
					// 跳转到添加闹钟界面
					callback.changeFragment(1002);
				}
			} else if (v == updateClockButton) {
				MobclickAgent.onEvent(activity2, "clock_edit");
				// 如果当前闹铃是重复的并且没有选择日期
				if (alarmClock.getRepeat() == null || "".equals(alarmClock.getRepeat())) {
					// Add, update and save all refuse an empty repeat string, so no alarm is
					// stored without at least one day.
					Toast.makeText(activity2, "请选择日期", Toast.LENGTH_SHORT).show();
				} else {
					// 保存闹钟更改并重启闹钟服务跳转到闹钟列表页面
					saveAlarmEdit();
				}
			} else if (v == addClockButton) {
				MobclickAgent.onEvent(activity2, "clock_add");
				// 如果当前闹铃是重复的并且没有选择日期
				if (alarmClock.getRepeat() == null || "".equals(alarmClock.getRepeat())) {
					Toast.makeText(activity2, "请选择日期", Toast.LENGTH_SHORT).show();
				} else {
					// 增加一个闹铃并重启闹钟服务跳转到闹钟列表页面
					addAlarm();
				}
			} else if (v == mondayView) {
				// Each day button toggles its digit: present means remove with replace, absent
				// means insert through sortRepeat. For example, "12345" becomes "2345" when Monday
				// is tapped.
				String repeat = alarmClock.getRepeat();
				// 当闹铃已经包括这个日期时
				if (repeat != null && repeat.contains("1")) {
					// Each branch updates the icon directly instead of calling updateWeekIcons.
					mondayView.setImageResource(R.drawable.monday);
					// 修改闹铃时间
					alarmClock.setRepeat(repeat.replace("1", ""));
				} else {
					// 当还没有设置该时间时
					mondayView.setImageResource(R.drawable.monday_select);
					// 修改闹铃时间
					alarmClock.setRepeat(sortRepeat("1"));
				}
			} else if (v == tuesdayView) {
				// 当闹铃已经包括这个日期时
				String repeat = alarmClock.getRepeat();
				// 当闹铃已经包括这个日期时
				if (repeat != null && repeat.contains("2")) {
					tuesdayView.setImageResource(R.drawable.tuesday);
					// 修改闹铃时间
					alarmClock.setRepeat(repeat.replace("2", ""));
				} else {
					// 当还没有设置该时间时
					tuesdayView.setImageResource(R.drawable.tuesday_select);
					// 修改闹铃时间
					alarmClock.setRepeat(sortRepeat("2"));
				}
			} else if (v == wednesdayView) {
				// 当闹铃已经包括这个日期时
				String repeat = alarmClock.getRepeat();
				// 当闹铃已经包括这个日期时
				if (repeat != null && repeat.contains("3")) {
					wednesdayView.setImageResource(R.drawable.wednesday);
					// 修改闹铃时间
					alarmClock.setRepeat(repeat.replace("3", ""));
				} else {
					// 当还没有设置该时间时
					wednesdayView.setImageResource(R.drawable.wednesday_select);
					// 修改闹铃时间
					alarmClock.setRepeat(sortRepeat("3"));
				}
			} else if (v == thursdayView) {
				// 当闹铃已经包括这个日期时
				String repeat = alarmClock.getRepeat();
				// 当闹铃已经包括这个日期时
				if (repeat != null && repeat.contains("4")) {
					thursdayView.setImageResource(R.drawable.sursday);
					// 修改闹铃时间
					alarmClock.setRepeat(repeat.replace("4", ""));
				} else {
					// 当还没有设置该时间时
					thursdayView.setImageResource(R.drawable.sursday_select);
					// 修改闹铃时间
					alarmClock.setRepeat(sortRepeat("4"));
				}
			} else if (v == fridayView) {
				// 当闹铃已经包括这个日期时
				String repeat = alarmClock.getRepeat();
				// 当闹铃已经包括这个日期时
				if (repeat != null && repeat.contains("5")) {
					fridayView.setImageResource(R.drawable.friday);
					// 修改闹铃时间
					alarmClock.setRepeat(repeat.replace("5", ""));
				} else {
					// 当还没有设置该时间时
					fridayView.setImageResource(R.drawable.friday_select);
					// 修改闹铃时间
					alarmClock.setRepeat(sortRepeat("5"));
				}
			} else if (v == saturdayView) {
				// 当闹铃已经包括这个日期时
				String repeat = alarmClock.getRepeat();
				// 当闹铃已经包括这个日期时
				if (repeat != null && repeat.contains("6")) {
					saturdayView.setImageResource(R.drawable.saturday);
					// 修改闹铃时间
					alarmClock.setRepeat(repeat.replace("6", ""));
				} else {
					// 当还没有设置该时间时
					saturdayView.setImageResource(R.drawable.saturday_select);
					// 修改闹铃时间
					alarmClock.setRepeat(sortRepeat("6"));
				}
			} else if (v == sundayView) {
				// 当闹铃已经包括这个日期时
				String repeat = alarmClock.getRepeat();
				// 当闹铃已经包括这个日期时
				if (repeat != null && repeat.contains("7")) {
					sundayView.setImageResource(R.drawable.sunday);
					// 修改闹铃时间
					alarmClock.setRepeat(repeat.replace("7", ""));
				} else {
					// 当还没有设置该时间时
					sundayView.setImageResource(R.drawable.sunday_select);
					// 修改闹铃时间
					alarmClock.setRepeat(sortRepeat("7"));
				}
			} else if (v == cancelClockButton) {
				// 跳转到闹钟列表页面
				goBack();
			} else if (v == saveClockButton) {
				// 如果当前闹铃是重复的并且没有选择日期
				if (alarmClock.getRepeat() == null || "".equals(alarmClock.getRepeat())) {
					// Same check as the add and update buttons. The save button then picks insert
					// or update from isAddMode.
					Toast.makeText(activity2, "请选择日期", Toast.LENGTH_SHORT).show();
				} else {
					if (isAddMode) {
						addAlarm();
					} else {
						// 保存闹钟更改并重启闹钟服务跳转到闹钟列表页面
						saveAlarmEdit();
					}
				}
			} else if (v == backButton) {
				// 获取闹钟个数
				int clockSize = AlarmClockDbUtil.countAlarmClocks(activity);
				// 有闹钟则跳转到闹钟列表，没有闹钟则关闭页面
				if (clockSize > 0) {
					// 原来有闹钟
					callback.changeFragment(1001);
				} else {
					// 原来没有闹钟
					activity.finish();
					// Decides with countAlarmClocks, unlike goBack, which uses
					// countAllAlarmClocks. Otherwise it mirrors goBack.
					activity.overridePendingTransition(R.anim.keep_position, R.anim.slide_out_bottom);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// Dismisses the dialog only while the activity is still alive. Any exception is printed
		// and destruction carries on.
		try {
			if (dialog != null && dialog.isShowing()) {
				if (activity != null && !activity.isFinishing()) {
					dialog.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The fragment lifecycle calls onAttach before onCreateView, so activity2 is set before
		// initData or a click can use it.
		activity2 = activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(activity2);
		// Runs initData again on every resume, including right after the first onCreateView. The
		// first-run pref ensures the hint animation does not replay.
		getCreateTableSql();
	}

	@Override
	public void getCreateTableSql() {
		try {
			// Rebuilding from WeatherCommon discards unsaved changes made before the fragment was
			// paused. Exceptions are swallowed so a resume cannot crash the screen.
			initData();
			if (editScrollView != null) {
				// Always shows the top of the form again, on every resume.
				editScrollView.scrollTo(0, 0);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the onResume call so the analytics library records this screen's session.
		MobclickAgent.onPause(activity2);
	}

}
