/*
 * Hosts a search result screen for one area. The launch intent, or a later one, names the area by
 * id and kind, setArea resolves it to mArea, and changeFragment swaps among a weather page, an air
 * quality page, a today/tomorrow detail pager and a settings page. Each page is created lazily
 * once, registered with this activity as its ActivityCallback, given mArea, and shown through
 * switchContent, which replaces the root container. The pages call back here to share the weather
 * data held by the weather page, the refresh flag and the tab that air quality returns to. Without
 * a resolved area no page is ever shown.
 */
package com.zalrevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.pelvivia.log.Statistics;
import com.zalrevio.R;
import com.zalrevio.bean.AreaWeatherInfo;
import com.zalrevio.bean.BaseArea;
import com.zalrevio.callback.ActivityCallback;
import com.zalrevio.data.DomesticCityDbUtil;
import com.zalrevio.data.InternationalCityUtil;
import com.zalrevio.data.TownUtil;
import com.zalrevio.mainpage.AqiFragment;
import com.zalrevio.mainpage.BaseFragment;
import com.zalrevio.mainpage.SearchWeatherFragment;
import com.zalrevio.mainpage.SettingFragment;
import com.zalrevio.mainpage.TodayWeatherPager;
import com.zalrevio.tools.StatusBarUtils;

public class SearchMainActivity extends FragmentActivity implements
		View.OnClickListener, ActivityCallback {

	/**
	 * Tab codes passed to changeFragment. They are not contiguous: settings is 8, and 6 closes the
	 * activity instead of showing a page.
	 */
	public static final int TAB_TYPE_MAIN_FRAGMENT = 0;
	public static final int TAB_TYPE_AQI_FRAGMENT = 1;
	public static final int TAB_TYPE_TODAY_FRAGMENT = 2;
	public static final int TAB_TYPE_TOMORROW_FRAGMENT = 3;
	public static final int TAB_TYPE_SETTING_FRAGMENT = 8;
	public static final int TAB_TYPE_EXIT_ACTIVITY = 6;

	private View mTabGroup;
	private ImageView tabMain;
	private ImageView tabAqi;
	private ImageView tabSetting;
	private ImageView tabToday;
	private ImageView tabTomorrow;
	private View mLine;

	private BaseFragment mCurrentFragment;
	private SearchWeatherFragment mainFrag;
	private AqiFragment aqiFrag;
	private TodayWeatherPager mDetailFragment;
	private SettingFragment settingFrag;
	private FragmentManager mFragmentManager;

	private String mSearchCityAreaId;
	private boolean mSearchInternational;
	private boolean mSearchIsLocation;
	private boolean mSearchIsTown;
	private boolean mSearchIsNearby;
	/**
	 * One flag for the whole screen; the area id passed to the refresh callbacks is ignored.
	 */
	private boolean isRefreshing;
	private BaseArea mArea;
	/**
	 * Last type given to changeFragment, or -1 before the first call; it is used to detect a
	 * switch between today and tomorrow on the shared pager.
	 */
	private int mTabType = -1;
	/**
	 * Tab that back from the air quality page returns to; the tab bar sets it to the weather tab.
	 */
	private int lastFragmentTypeToAQI;
	private boolean scrollToAqiFuture = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newmainact);
		StatusBarUtils.setTransparentStatusBar(this);

		initViewData();
		changeFragment(TAB_TYPE_MAIN_FRAGMENT);
	}
	
	/**
	 * True only when the latest intent that changed the area carried isNearby; the reset sets it
	 * back to false until another such intent arrives.
	 */
	public boolean getSearchIsNearby()
	{
		return mSearchIsNearby;
	}
	public void resetSearchIsNearby()
	{
		mSearchIsNearby = false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// isLocation is read from every new intent. The id, international, town and nearby flags
		// change only when a non-empty id different from the current one arrives, and only then is
		// mArea resolved again.
		mSearchIsLocation = intent.getBooleanExtra("isLocation", false);
		String cityAreaId = intent.getStringExtra("areaid");
		if (!TextUtils.isEmpty(cityAreaId) && !cityAreaId.equals(mSearchCityAreaId)) {
			mSearchCityAreaId = cityAreaId;
			mSearchInternational = intent.getBooleanExtra("isInternational", false);
			mSearchIsTown = intent.getBooleanExtra("isTown", false);
			mSearchIsNearby = intent.getBooleanExtra("isNearby", false);
			setArea();
		}
		//保证每次都刷新页面
		if (mCurrentFragment instanceof SearchWeatherFragment) {
			// Clearing both references makes changeFragment build a new weather page, and it lets
			// switchContent pass its identity check because mCurrentFragment no longer matches.
			mCurrentFragment = null;
			mainFrag = null;
			changeFragment(TAB_TYPE_MAIN_FRAGMENT);
		}else{
			changeFragment(TAB_TYPE_MAIN_FRAGMENT);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mainFrag = null;
		aqiFrag = null;
		settingFrag = null;
		mCurrentFragment = null;
	}

	@Override
	public void onBackPressed() {
		// Back steps within the screen without calling super, so the fragment back stack is not
		// popped. From air quality it goes to the recorded tab, from other pages to the weather
		// page, and from the weather page out of the activity.
		if (mCurrentFragment != mainFrag) {
			if (mCurrentFragment == aqiFrag) {
				Statistics.onEvent(SearchMainActivity.this, "空气质量_物理返回");
				setScrollToAqiFuture(false);
				changeFragment(getLastFragmentTypeToAQI());
			} else {
				changeFragment(TAB_TYPE_MAIN_FRAGMENT);
			}
		} else {
			goToMainActivity();
		}
	}

	private void initViewData() {
		mFragmentManager = getSupportFragmentManager();
		Intent intent = getIntent();
		// The launch intent is not read for isNearby, so mSearchIsNearby stays false until
		// onNewIntent sets it.
		mSearchInternational = intent.getBooleanExtra("isInternational", false);
		mSearchCityAreaId = intent.getStringExtra("areaid");
		mSearchIsLocation = intent.getBooleanExtra("isLocation", false);
		mSearchIsTown = intent.getBooleanExtra("isTown", false);
		// Must run before the first changeFragment, which does nothing while mArea is null.
		setArea();
		mTabGroup = findViewById(R.id.radio_group);
		mTabGroup.setVisibility(View.VISIBLE);
		mLine = findViewById(R.id.line);
		mLine.setVisibility(View.VISIBLE);
		tabMain = (ImageView) findViewById(R.id.rd_main);
		tabAqi = (ImageView) findViewById(R.id.rd_aqi);
		tabSetting = (ImageView) findViewById(R.id.rd_setting);
		tabToday = (ImageView) findViewById(R.id.rd_today);
		tabTomorrow = (ImageView) findViewById(R.id.rd_tomorrow);

		tabMain.setOnClickListener(this);
		tabAqi.setOnClickListener(this);
		tabSetting.setOnClickListener(this);
		tabToday.setOnClickListener(this);
		tabTomorrow.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rd_main:
			setScrollToAqiFuture(false);
			changeFragment(TAB_TYPE_MAIN_FRAGMENT);
			Statistics.onEvent(SearchMainActivity.this, "查询页_天气tab");
			break;
		case R.id.rd_today:
			setScrollToAqiFuture(false);
			Statistics.onEvent(SearchMainActivity.this, "查询页_今日详情tab");
			changeFragment(TAB_TYPE_TODAY_FRAGMENT);
			break;
		case R.id.rd_tomorrow:
			setScrollToAqiFuture(false);
			Statistics.onEvent(SearchMainActivity.this, "查询页_明日详情tab");
			changeFragment(TAB_TYPE_TOMORROW_FRAGMENT);
			break;
		case R.id.rd_aqi:
			setScrollToAqiFuture(false);
			changeFragment(TAB_TYPE_AQI_FRAGMENT);
			// Air quality opened from the tab bar, so back from it goes to the weather page.
			setLastFragmentTypeToAQI(TAB_TYPE_MAIN_FRAGMENT);
			Statistics.onEvent(SearchMainActivity.this, "查询页_空气质量tab");
			break;
		case R.id.rd_setting:
			setScrollToAqiFuture(false);
			changeFragment(TAB_TYPE_SETTING_FRAGMENT);
			Statistics.onEvent(SearchMainActivity.this, "查询页_设置tab");
			break;
		default:
			break;
		}
	}

	@Override
	public void changeFragment(int changeType) {
		// A null mArea, such as from an id that setArea could not resolve, makes every change a
		// no-op, including exit.
		if (mArea != null) {
			if (changeType == TAB_TYPE_EXIT_ACTIVITY) {
				goToMainActivity();
				return;
			}
			BaseFragment mFrag = null;
			switch (changeType) {
			case TAB_TYPE_MAIN_FRAGMENT:
				if (mainFrag == null) {
					mainFrag = new SearchWeatherFragment();
					mainFrag.setCallback(this);
				}
				mFrag = mainFrag;
				break;
			case TAB_TYPE_AQI_FRAGMENT:
				if (aqiFrag == null) {
					aqiFrag = new AqiFragment();
					aqiFrag.setCallback(this);
				}
				mFrag = aqiFrag;
				break;
			case TAB_TYPE_TODAY_FRAGMENT:
				if (mDetailFragment == null) {
					mDetailFragment = new TodayWeatherPager();
					mDetailFragment.setCallback(this);
				}
				// Today and tomorrow share one pager, which is told the day by index: 0 here, 1
				// for tomorrow. Its weather data is read from the weather page, so it is null if
				// that page has not been created.
				mDetailFragment.setDayPosition(TAB_TYPE_MAIN_FRAGMENT);
				mDetailFragment.setWeatherInfo(getCurrentWeatherInfo(mArea.getAreaId()));
				mDetailFragment.setAdNeedLoad(mArea.isInternational());
				// Moving between today and tomorrow keeps the same fragment current, so
				// switchContent does no transaction and the pager must redraw itself for the new
				// day.
				if (mTabType == TAB_TYPE_TOMORROW_FRAGMENT) {
					mDetailFragment.refreshViews();
				}
				mFrag = mDetailFragment;
				break;
			case TAB_TYPE_TOMORROW_FRAGMENT:
				if (mDetailFragment == null) {
					mDetailFragment = new TodayWeatherPager();
					mDetailFragment.setCallback(this);
				}
				mDetailFragment.setDayPosition(1);
				mDetailFragment.setWeatherInfo(getCurrentWeatherInfo(mArea.getAreaId()));
				mDetailFragment.setAdNeedLoad(mArea.isInternational());
				if (mTabType == TAB_TYPE_TODAY_FRAGMENT) {
					mDetailFragment.refreshViews();
				}
				mFrag = mDetailFragment;
				break;
			case TAB_TYPE_SETTING_FRAGMENT:
				if (settingFrag == null) {
					settingFrag = new SettingFragment();
					settingFrag.setCallback(this);
				}
				mFrag = settingFrag;
				break;

			default:
				break;
			}
			// Recorded even for an unknown type, which then shows nothing and leaves the tab icons
			// unchanged.
			mTabType = changeType;
			if (mFrag != null) {
				mFrag.setArea(mArea);
				refreshTabViewState(changeType);
				switchContent(mFrag);
			}
		} 
	}

	/**
	 * Does nothing when the target is already shown. mCurrentFragment is set before the
	 * transaction, so if commit throws, for example after state was saved, the field names a page
	 * that was not displayed.
	 */
	public synchronized void switchContent(BaseFragment to) {
		try {
			if (to != null && mCurrentFragment != to) {
				mCurrentFragment = to;
				FragmentTransaction transaction = mFragmentManager.beginTransaction();
				transaction.replace(R.id.root, to);
				transaction.addToBackStack(null);
				transaction.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lights the icon for changeType and resets the other four; unknown types return with the
	 * icons unchanged.
	 */
	private void refreshTabViewState(int changeType) {
		boolean isMain = false;
		boolean isAqi = false;
		boolean isSetting = false;
		boolean isToday = false;
		boolean isTomorrow = false;

		switch (changeType) {
		case TAB_TYPE_MAIN_FRAGMENT:
			isMain = true;
			break;
		case TAB_TYPE_AQI_FRAGMENT:
			isAqi = true;
			break;
		case TAB_TYPE_TODAY_FRAGMENT:
			isToday = true;
			break;
		case TAB_TYPE_TOMORROW_FRAGMENT:
			isTomorrow = true;
			break;
		case TAB_TYPE_SETTING_FRAGMENT:
			isSetting = true;
			break;
		default:
			return;
		}
		try {
			tabMain.setImageResource(isMain ? R.drawable.nav_weather : R.drawable.nav_weather_default);
			tabAqi.setImageResource(isAqi ? R.drawable.nav_aqi : R.drawable.nav_aqi_default);
			tabSetting.setImageResource(isSetting ? R.drawable.nav_setting : R.drawable.nav_setting_default);
			tabToday.setImageResource(isToday ? R.drawable.nav_today : R.drawable.nav_today_default);
			tabTomorrow.setImageResource(isTomorrow ? R.drawable.nav_tomorrow : R.drawable.nav_tomorrow_default);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void goToMainActivity() {
		// finish comes first, then the closing animation is replaced by a slide out to the bottom.
		finish();
		overridePendingTransition(R.anim.keep_position, R.anim.slide_out_bottom);
	}

	public void setArea() {
		// International takes precedence over town; otherwise the id is looked up as a domestic
		// city.
		if (mSearchInternational) {
			mArea = InternationalCityUtil.getCityById(this, mSearchCityAreaId);
		} else if (mSearchIsTown) {
			mArea = TownUtil.getTownById(this, mSearchCityAreaId);
		} else {
			mArea = DomesticCityDbUtil.getCityByAreaId(this, mSearchCityAreaId);
		}
	}

	@Override
	public int getChosedTab() {
		// The weather page, the detail pager and no page all report TAB_TYPE_MAIN_FRAGMENT. Air
		// quality reports 1 and settings the literal 3.
		int tabType = TAB_TYPE_MAIN_FRAGMENT;
		if (mCurrentFragment != null && mCurrentFragment != mainFrag) {
			if (mCurrentFragment == aqiFrag) {
				tabType = TAB_TYPE_AQI_FRAGMENT;
			} else if (mCurrentFragment == settingFrag) {
				tabType = 3;
			}
		}
		return tabType;
	}

	@Override
	public AreaWeatherInfo getCurrentWeatherInfo(String areaId) {
		// areaId is ignored: the data always comes from the weather page and is null until that
		// page exists.
		if (mainFrag != null) {
			return mainFrag.getWeatherInfo();
		}
		return null;
	}

	@Override
	public void addWeather(String areaId, AreaWeatherInfo weatherInfo) {
		// Dropped when no weather page exists.
		if (mainFrag != null) {
			mainFrag.setWeatherInfo(weatherInfo);
		}
	}

	@Override
	public void setCurrentPosition(int position) {
	}

	@Override
	public int getCurrentPosition() {
		// The screen keeps no position: the setter ignores its argument and this always returns 0.
		return 0;
	}

	@Override
	public BaseArea getCurrentArea() {
		return mArea;
	}

	@Override
	public void dealIntent(Intent intent) {
	}

	@Override
	public void setLastFragmentTypeToAQI(int typeFragement) {
		lastFragmentTypeToAQI = typeFragement;

	}

	@Override
	public int getLastFragmentTypeToAQI() {
		return lastFragmentTypeToAQI;
	}

	@Override
	public void setScrollToAqiFuture(boolean isScrollToAqi) {
		scrollToAqiFuture = isScrollToAqi;
	}

	@Override
	public boolean getScrollToAqiFuture() {
		return scrollToAqiFuture;
	}
	
	@Override
	public void setRefreshing(String areaId) {
		isRefreshing = true;
	}
	/**
	 * Gives the same result as the one-argument version: the weather page's data, or null.
	 */
	public AreaWeatherInfo getCurrentWeatherInfo() {
		if (mainFrag != null) {
			AreaWeatherInfo info = mainFrag.getWeatherInfo();
			if (info != null) {
				return info;
			}
		}
		return null;
	}

	@Override
	public void refreshComplete(String areaId) {
		isRefreshing = false;
		// Only the weather page and the detail pager are told to reload after a refresh; air
		// quality and settings are left as they are.
		if (mCurrentFragment != null && (mCurrentFragment == mainFrag || mCurrentFragment == mDetailFragment)) {
			mCurrentFragment.onRefresh();
		}
	}

	@Override
	public void completeRefreshing(boolean success, String message) {
		// The page has shown its result itself, so it is not told to refresh again.
		isRefreshing = false;
	}

	@Override
	public boolean isRefreshing(String areaId) {
		return isRefreshing;
	}

}
