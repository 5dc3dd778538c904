/*
 * Hosts the alarm screens in one container and switches between a list fragment and an edit
 * fragment. onCreate picks the first screen from the number of stored alarms, going to the editor
 * when there are none, and sets two WeatherCommon flags to match. changeFragment records the
 * current type. onBackPressed then reads that type to go from the editor back to the list, or to
 * finish the activity. Most ActivityCallback methods are empty or return null, 0 or false, since
 * only changeFragment is needed here.
 */
package com.zalrevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zalrevio.R;
import com.zalrevio.bean.AreaWeatherInfo;
import com.zalrevio.bean.BaseArea;
import com.zalrevio.callback.ActivityCallback;
import com.zalrevio.callback.WeatherCommon;
import com.zalrevio.data.AlarmClockDbUtil;
import com.zalrevio.mainpage.AlarmListFragment;
import com.zalrevio.mainpage.BaseFragment;
import com.zalrevio.mainpage.ClockEditFragment;
import com.zalrevio.tools.StatusBarUtils;

public class AlarmClockActivity extends FragmentActivity implements ActivityCallback {
	public static final int TYPE_LIST_ALARM = 1001;
	public static final int TYPE_EDIT_ALARM = 1002;
	
	/**
	 * Holds the last type passed to changeFragment; onBackPressed reads it.
	 */
	private int mCurrentType;
	private FragmentManager mFragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_clock);
		StatusBarUtils.applyStatusBarStyle(this);
		mFragmentManager = getSupportFragmentManager();
		
		// The alarm count is read again on back press, so alarms saved in the editor change where
		// back leads.
		int countAlarms = AlarmClockDbUtil.countAllAlarmClocks(this);
		if (countAlarms > 0) {
			WeatherCommon.getInstance().setWidgetOn(false);
			changeFragment(TYPE_LIST_ALARM);
		} else {
			WeatherCommon.getInstance().setAlarmRemoved(true);
			WeatherCommon.getInstance().setWidgetOn(true);
			changeFragment(TYPE_EDIT_ALARM);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Methods up to changeFragment only satisfy ActivityCallback and return null, 0 or false, or
	 * do nothing.
	 */
	@Override
	public AreaWeatherInfo getCurrentWeatherInfo(String fragmentTag) {
		return null;
	}

	@Override
	public void addWeather(String fragmentTag, AreaWeatherInfo dayWeather) {
	}
	
	@Override
	public int getCurrentPosition() {
		return 0;
	}

	@Override
	public void setCurrentPosition(int currentPage) {

	}

	@Override
	public BaseArea getCurrentArea() {
		return null;
	}

	@Override
	public int getChosedTab() {
		return 0;
	}

	@Override
	public void setLastFragmentTypeToAQI(int lastFragmentTag) {
	}
	
	@Override
	public int getLastFragmentTypeToAQI() {
		return 0;
	}
	
	@Override
	public void setScrollToAqiFuture(boolean isScroll) {
	}
	
	@Override
	public boolean getScrollToAqiFuture() {
		return false;
	}

	@Override
	public void setRefreshing(String cityCode) {
	}
	
	@Override
	public void refreshComplete(String cityCode) {
	}

	@Override
	public void completeRefreshing(boolean success, String message) {
	}

	@Override
	public boolean isRefreshing(String cityCode) {
		return false;
	}
	
	@Override
	public void dealIntent(Intent intent) {
		
	}
	
	@Override
	public void changeFragment(int type) {
		BaseFragment fragment = null;
		switch (type) {
		case TYPE_LIST_ALARM:
			fragment = new AlarmListFragment();
			fragment.setCallback(this);
			break;
		case TYPE_EDIT_ALARM:
			fragment = new ClockEditFragment();
			fragment.setCallback(this);
			break;
		default:
			break;
		}
		
		if (fragment != null) {
			// mCurrentType is set before commit, so it changes even if the transaction then throws
			// and is caught.
			try {
				mCurrentType = type;
				FragmentTransaction transaction = mFragmentManager.beginTransaction();
				transaction.replace(R.id.alarm_clock_content, fragment);
				// Each switch adds a back-stack entry, but onBackPressed does not call super, so
				// the back key never pops these entries.
				transaction.addToBackStack(null);
				transaction.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		int countAlarms = AlarmClockDbUtil.countAllAlarmClocks(this);
		// From the editor with at least one saved alarm, back shows the list; with zero alarms, or
		// from the list, the activity finishes.
		if (mCurrentType == TYPE_EDIT_ALARM && countAlarms > 0) {
			changeFragment(TYPE_LIST_ALARM);
		} else {
			finish();
			this.overridePendingTransition(R.anim.keep_position, R.anim.slide_out_bottom);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
