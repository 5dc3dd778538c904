/*
 * A settings screen for the morning and night weather reminders, each with a switch row and a time
 * row that opens or closes along with its switch. PullScheduler holds the on/off state and the
 * times. The screen reads that state on every resume and writes it back through the switch
 * listener and the time picker. Each toggle goes through onCheckedChanged, which schedules or
 * cancels the matching pull, animates the time row with DaySwitch or NightSwitch, refreshes the
 * description and calls WeatherNotifier.scheduleAlert. Turning off the last enabled reminder asks
 * for confirmation first, then also sets the "notification_master" preference to false.
 */
package com.zalrevio.activity;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelvivia.log.Statistics;
import com.zalrevio.R;
import com.zalrevio.push.WeatherNotifier;
import com.zalrevio.tools.DensityUtils;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.tools.StatusBarUtils;
import com.zalrevio.tools.pullreminder.PullScheduler;
import com.zalrevio.view.AlertTimePicker;
import com.zalrevio.view.SwitchButton;
import com.zalrevio.view.WeatherDialog;

/**
 * Handles both switches itself; onCheckedChanged tells them apart by view id.
 */
public class AlertTimeNotificationActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
	SwitchButton mDaySwitch;
	/**
	 * Time row under the morning switch: shown only while the morning reminder is on, and tapping
	 * it opens the time picker.
	 */
	View mDayPollutionView;
	private TextView mDayTimeTextView;
	SwitchButton mNightSwitch;
	View mNightPollutionView;
	private TextView mNightTimeTextView;
	/**
	 * Preference store used here only to cache the time rows' full heights for the open and close
	 * animations.
	 */
	private PreferenceHelper mSp;
	private TextView mAlertTimeNotificationDesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert_time_notification);
		StatusBarUtils.applyStatusBarPadding(findViewById(R.id.title_layout));
		mSp = PreferenceHelper.getInstance(this);

		initViews(savedInstanceState);
	}

	private void initViews(Bundle savedInstanceState) {
		View v = findViewById(R.id.alert_time_day_layout);
		mDaySwitch = (SwitchButton) findViewById(R.id.alert_time_day_switch);
		mDaySwitch.setOnCheckedChangeListener(this);
		mDayTimeTextView = (TextView) findViewById(R.id.alert_time_day_text);
		mDayPollutionView = findViewById(R.id.alert_time_day_pollution);
		// Tapping anywhere on the row flips the switch against the state stored in PullScheduler,
		// not the switch's drawn state, so the change goes through the switch's listener like a
		// direct tap.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean morningOn = PullScheduler.isMorningSwitchOn(AlertTimeNotificationActivity.this);
				mDaySwitch.setChecked(!morningOn);
			}
		});
		mDayPollutionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimeSelectDialog(true);
			}
		});

		v = findViewById(R.id.alert_time_night_layout);
		mNightSwitch = (SwitchButton) findViewById(R.id.alert_time_night_switch);
		mNightSwitch.setOnCheckedChangeListener(this);
		mNightTimeTextView = (TextView) findViewById(R.id.alert_time_night_text);
		mNightPollutionView = findViewById(R.id.alert_time_night_pollution);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean nightOn = PullScheduler.isNightSwitchOn(AlertTimeNotificationActivity.this);
				mNightSwitch.setChecked(!nightOn);
			}
		});
		mNightPollutionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimeSelectDialog(false);
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.keep_position, R.anim.slide_out_bottom);
			}
		});
		mAlertTimeNotificationDesc = (TextView) findViewById(R.id.alert_time_notification_desc);
	}

	/**
	 * Rebuilds everything from PullScheduler on each resume. The NoEvent setters keep this sync
	 * from reaching onCheckedChanged, so it does not reschedule anything.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initDaySwitch();
		initNightSwitch();
		refreshAlertTimeText();
		refreshAlertTimeDescText();
	}

	/**
	 * With both reminders off it shows advice to turn them on; otherwise it says reminders may
	 * arrive a few minutes early or late because of the network.
	 */
	final void refreshAlertTimeDescText() {
		boolean morningOn = PullScheduler.isMorningSwitchOn(this);
		boolean nightOn = PullScheduler.isNightSwitchOn(this);
		if (!morningOn && !nightOn) {
			mAlertTimeNotificationDesc.setText("建议开启，以免错过最重要的天气提醒。");
		} else {
			mAlertTimeNotificationDesc.setText("由于网络原因，提醒消息有可能在前后几分钟送达。");
		}
	}

	/**
	 * Sets visibility at once with no animation; DaySwitch is the animated counterpart used when
	 * the user toggles.
	 */
	private void initDaySwitch() {
		if (PullScheduler.isMorningSwitchOn(this)) {
			mDayPollutionView.setVisibility(View.VISIBLE);
			mDaySwitch.setCheckedImmediatelyNoEvent(true);
		} else {
			mDayPollutionView.setVisibility(View.GONE);
			mDaySwitch.setCheckedImmediatelyNoEvent(false);
		}
	}

	private void initNightSwitch() {
		if (PullScheduler.isNightSwitchOn(this)) {
			mNightSwitch.setCheckedImmediatelyNoEvent(true);
			mNightPollutionView.setVisibility(View.VISIBLE);
		} else {
			mNightPollutionView.setVisibility(View.GONE);
			mNightSwitch.setCheckedImmediatelyNoEvent(false);
		}
	}

	/**
	 * Full height of the morning time row, shared with the animator listeners, which read it on
	 * every frame.
	 */
	int mAlertTimeNotificationDayHeight = 0;

	/**
	 * Reads the stored switch state, so callers must update PullScheduler before calling it.
	 * Opening animates the layout height from 0 up to the cached height over 300 ms; closing
	 * animates it from the cached height down to 0. On the animated path the row stays VISIBLE
	 * with height 0; only below Honeycomb is it set to GONE.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	final void DaySwitch() {
		if (PullScheduler.isMorningSwitchOn(this)) {

			// The row's full height is cached in preferences on the first non-zero measure. A row
			// first shown while GONE has no laid-out height, so its layout height is used.
			mAlertTimeNotificationDayHeight = mSp.getInt("alert_time_notification_day_height", 0);
			// When the layout height is also 0, nothing is stored and the lookup runs again on the
			// next toggle; in that case the animation runs from 0 to 0.
			if (mAlertTimeNotificationDayHeight == 0) {
				mAlertTimeNotificationDayHeight = mDayPollutionView.getLayoutParams().height;
				if (mAlertTimeNotificationDayHeight != 0) {
					mSp.putInt("alert_time_notification_day_height", mAlertTimeNotificationDayHeight);
				}
			}
			mDayPollutionView.setVisibility(View.VISIBLE);
			// Below Honeycomb the row simply appears at whatever layout height it already has.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

				ValueAnimator animator = ValueAnimator.ofInt(0, mAlertTimeNotificationDayHeight).setDuration(300);
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						int value = (Integer) animation.getAnimatedValue();
						mDayPollutionView.getLayoutParams().height = value;
						mDayPollutionView.requestLayout();
					}
				});
				animator.start();
			}
		} else {

			// When closing, the row is visible and laid out, so its measured height is used
			// instead of the layout parameter.
			mAlertTimeNotificationDayHeight = mSp.getInt("alert_time_notification_day_height", 0);
			if (mAlertTimeNotificationDayHeight == 0) {
				mAlertTimeNotificationDayHeight = mDayPollutionView.getHeight();
				if (mAlertTimeNotificationDayHeight != 0) {
					mSp.putInt("alert_time_notification_day_height", mAlertTimeNotificationDayHeight);
				}
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				ValueAnimator animator = ValueAnimator.ofInt(0, mAlertTimeNotificationDayHeight).setDuration(300);
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						int value = (Integer) animation.getAnimatedValue();
						// Counts down from the full height: with a cached height of 120 and an
						// animated value of 30, the row is drawn 90 pixels tall.
						mDayPollutionView.getLayoutParams().height = mAlertTimeNotificationDayHeight - value;
						mDayPollutionView.requestLayout();
					}
				});
				animator.start();
			} else {
				mDayPollutionView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Full height of the night time row, used the same way as the morning height.
	 */
	int mAlertTimeNotificationNightHeight = 0;

	/**
	 * Same as DaySwitch, but for the night row, its own preference key and isNightSwitchOn.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	final void NightSwitch() {
		if (PullScheduler.isNightSwitchOn(this)) {

			mAlertTimeNotificationNightHeight = mSp.getInt(
					"alert_time_notification_night_height", 0);
			if (mAlertTimeNotificationNightHeight == 0) {
				mAlertTimeNotificationNightHeight = mNightPollutionView.getLayoutParams().height;
				if (mAlertTimeNotificationNightHeight != 0) {
					mSp.putInt("alert_time_notification_night_height",
							mAlertTimeNotificationNightHeight);
				}
			}
			mNightPollutionView.setVisibility(View.VISIBLE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				ValueAnimator animator = ValueAnimator.ofInt(0, mAlertTimeNotificationNightHeight)
						.setDuration(300);
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						int value = (Integer) animation.getAnimatedValue();
						mNightPollutionView.getLayoutParams().height = value;
						mNightPollutionView.requestLayout();
					}
				});
				animator.start();
			}
		} else {

			mAlertTimeNotificationNightHeight = mSp.getInt(
					"alert_time_notification_night_height", 0);
			if (mAlertTimeNotificationNightHeight == 0) {
				mAlertTimeNotificationNightHeight = mNightPollutionView.getHeight();
				if (mAlertTimeNotificationNightHeight != 0) {
					mSp.putInt("alert_time_notification_night_height",
							mAlertTimeNotificationNightHeight);
				}
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				ValueAnimator animator = ValueAnimator.ofInt(0, mAlertTimeNotificationNightHeight).setDuration(300);
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						int value = (Integer) animation.getAnimatedValue();
						mNightPollutionView.getLayoutParams().height = mAlertTimeNotificationNightHeight - value;
						mNightPollutionView.requestLayout();
					}
				});
				animator.start();
			} else {
				mNightPollutionView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A time missing from PullScheduler shows as "N/A" rather than an empty label.
	 */
	final void refreshAlertTimeText() {
		String strMorningTime = PullScheduler.getMorningTime(this);
		String strNightTime = PullScheduler.getNightTime(this);
		if (!TextUtils.isEmpty(strMorningTime)) {
			mDayTimeTextView.setText(strMorningTime);
		} else {
			mDayTimeTextView.setText("N/A");
		}
		if (!TextUtils.isEmpty(strNightTime)) {
			mNightTimeTextView.setText(strNightTime);
		} else {
			mNightTimeTextView.setText("N/A");
		}
	}

	/**
	 * Opens the picker only when the stored time is non-empty and splits on ':' into exactly two
	 * parts; otherwise a tap does nothing. Morning hours run from 6 to 17 and night hours from 18
	 * to 21. If a part cannot be parsed, the fallback is 7:30 for morning and 20:00 for night; a
	 * stored "08:15" starts the morning picker at 8 and 15.
	 */
	final void showTimeSelectDialog(final boolean isMorning) {
		String time = PullScheduler.getMorningTime(this);
		if (!isMorning) {
			time = PullScheduler.getNightTime(this);
		}
		if (!TextUtils.isEmpty(time)) {
			String[] hm = time.split(":");
			if (hm != null && hm.length == 2) {
				if (isMorning) {
					Statistics.onEvent(this, "早间提醒时间修改_设置");
				} else {
					Statistics.onEvent(this, "晚间提醒时间修改_设置");
				}
				AlertTimePicker picker = new AlertTimePicker(this);
				picker.setTitleText("选择提醒时间");
				picker.setConfirmButtonText("确认");
				picker.setCancelButtonText("取消");
				int defaultHour = 7;
				if (isMorning) {
					picker.setHourRange(6, 17);
				} else {
					defaultHour = 20;
					picker.setHourRange(18, 21);
				}
				int defaultMinute = 30;
				picker.setMinuteRange(0, 10);
				try {
					if (isMorning) {
						defaultHour = DensityUtils.parseIntOrDefault(hm[0], defaultHour);
						defaultMinute = DensityUtils.parseIntOrDefault(hm[1], defaultMinute);
					} else {
						defaultHour = DensityUtils.parseIntOrDefault(hm[0], defaultHour);
						defaultMinute = DensityUtils.parseIntOrDefault(hm[1], 0);
					}
					// Any exception while parsing or setting the start time is only printed, and
					// the picker still opens with its default selection.
					picker.setCurrentTime(defaultHour, defaultMinute);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// On confirm, stores the chosen time, reschedules the alerts so the new time takes
				// effect, and updates the time label; no other row state changes.
				picker.setOnConfirmListener(new AlertTimePicker.OnDialogClickListener() {

					@Override
					public void onClick(AlertTimePicker dialog, int hour, int minute) {
						try {
							if (isMorning) {
								PullScheduler.setMorningTime(AlertTimeNotificationActivity.this,
										hour, minute);
							} else {
								PullScheduler.setNightTime(AlertTimeNotificationActivity.this,
										hour, minute);
							}
							WeatherNotifier.scheduleAlert(AlertTimeNotificationActivity.this);
							refreshAlertTimeText();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				picker.show();
			}
		}
	}

	/**
	 * Reads both stored states before acting on the toggle. Turning a reminder on always schedules
	 * it and sets notification_master to true. Turning one off cancels it at once when the other
	 * reminder is still on, or when this one is already stored as off. Only when it is the last
	 * reminder on does a confirmation dialog appear.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		boolean morningOn = PullScheduler.isMorningSwitchOn(this);
		boolean nightOn = PullScheduler.isNightSwitchOn(this);
		switch (buttonView.getId()) {
			case R.id.alert_time_day_switch:
				if (!isChecked) {
					if (nightOn || !morningOn) {
						Statistics.onEvent(this, "早间提醒关闭_设置");
						PullScheduler.cancelMorningPull(this);
						DaySwitch();
						refreshAlertTimeDescText();
						WeatherNotifier.scheduleAlert(this);
						return;
					} else {
						// Puts the switch back on while the dialog is open, so nothing changes
						// unless the user confirms.
						mDaySwitch.setCheckedImmediately(true);
						WeatherDialog.getNormalDialog(this, "提示信息", "关闭后将收不到任何提醒，确认关闭吗？", "继续", "取消",
								new WeatherDialog.OnDialogClickListener() {

									@Override
									public void onClick(WeatherDialog dialog) {
										Statistics.onEvent(AlertTimeNotificationActivity.this,
												"早间提醒关闭_设置");
										Statistics.onEvent(AlertTimeNotificationActivity.this,
												"早晚关闭确认按钮_设置");
										PullScheduler.cancelMorningPull(AlertTimeNotificationActivity.this);
										DaySwitch();
										refreshAlertTimeDescText();
										// After the pull is cancelled and the row is closed, the
										// switch is turned off and the master flag is cleared,
										// leaving no reminder enabled.
										mDaySwitch.setChecked(false);
										PreferenceHelper
												.getInstance(AlertTimeNotificationActivity.this)
												.putBoolean(
														"notification_master",
														false);
										WeatherNotifier.scheduleAlert(AlertTimeNotificationActivity.this);
									}
								}, new WeatherDialog.OnDialogClickListener() {
									// Cancelling leaves the switch on and the stored state as it
									// was.
									@Override
									public void onClick(WeatherDialog dialog) {
									}
								}).show();
					}
				} else {
					// Schedules the pull before calling DaySwitch, because DaySwitch decides
					// between opening and closing from the stored state.
					Statistics.onEvent(this, "早间提醒开启_设置");
					PullScheduler.scheduleMorningPull(this);
					PreferenceHelper.getInstance(this).putBoolean(
							"notification_master", true);
					WeatherNotifier.scheduleAlert(this);
					DaySwitch();
					refreshAlertTimeDescText();
				}
				break;
			case R.id.alert_time_night_switch:
				if (!isChecked) {
					if (morningOn || !nightOn) {
						Statistics.onEvent(this, "晚间提醒关闭_设置");
						PullScheduler.cancelNightPull(this);
						NightSwitch();
						refreshAlertTimeDescText();
						WeatherNotifier.scheduleAlert(this);
						return;
					} else {
						// Same confirmation flow as the morning switch, for the night reminder.
						mNightSwitch.setCheckedImmediately(true);
						WeatherDialog.getNormalDialog(this, "提示信息", "关闭后将收不到任何提醒，确认关闭吗？",
								"继续", "取消", new WeatherDialog.OnDialogClickListener() {
									@Override
									public void onClick(WeatherDialog dialog) {
										Statistics.onEvent(AlertTimeNotificationActivity.this,
												"晚间提醒关闭_设置");
										Statistics.onEvent(AlertTimeNotificationActivity.this,
												"早晚关闭确认按钮_设置");
										PullScheduler
												.cancelNightPull(AlertTimeNotificationActivity.this);
										NightSwitch();
										refreshAlertTimeDescText();
										mNightSwitch.setChecked(false);
										PreferenceHelper
												.getInstance(AlertTimeNotificationActivity.this)
												.putBoolean(
														"notification_master",
														false);
										WeatherNotifier.scheduleAlert(AlertTimeNotificationActivity.this);
									}
								}, new WeatherDialog.OnDialogClickListener() {

									@Override
									public void onClick(WeatherDialog dialog) {
									}
								}).show();
					}
				} else {
					Statistics.onEvent(this, "晚间提醒开启_设置");
					// Night counterpart of enabling: schedules the pull, sets the master flag,
					// reschedules the alerts, then opens the night row.
					PullScheduler.scheduleNightPull(this);
					PreferenceHelper.getInstance(this).putBoolean(
							"notification_master", true);
					WeatherNotifier.scheduleAlert(this);
					NightSwitch();
					refreshAlertTimeDescText();
				}
				break;
			default:
				break;
		}
	}
}
