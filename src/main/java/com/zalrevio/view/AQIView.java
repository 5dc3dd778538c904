package com.zalrevio.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelvivia.log.Statistics;
import com.zalrevio.R;
import com.zalrevio.activity.AqiRankActivity;
import com.zalrevio.activity.AqiRankActivity.AqiRankAdapter;
import com.zalrevio.bean.Aqi;
import com.zalrevio.bean.AqiHistory;
import com.zalrevio.bean.AqiRank;
import com.zalrevio.bean.AqiRecommend;
import com.zalrevio.bean.AreaWeatherInfo;
import com.zalrevio.bean.BaseArea;
import com.zalrevio.bean.DomesticCity;
import com.zalrevio.bean.HourData;
import com.zalrevio.bean.LifeGuide;
import com.zalrevio.bean.StationInfo;
import com.zalrevio.callback.ActivityCallback;
import com.zalrevio.callback.AesCipher;
import com.zalrevio.callback.WeatherCommon;
import com.zalrevio.data.DataRepository;
import com.zalrevio.data.DomesticCityDbUtil;
import com.zalrevio.data.TownUtil;
import com.zalrevio.http.HttpUtil;
import com.zalrevio.http.NetStateUtils;
import com.zalrevio.share.WeatherShareUtils;
import com.zalrevio.slidingmenu.ColorDrawable;
import com.zalrevio.tools.DensityUtils;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.tools.ScreenUtils;
import com.zalrevio.tools.StatusBarUtils;
import com.zalrevio.tools.SystemUtils;
import com.zalrevio.tools.ThreadPoolUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click listener for its back button, retry views, share button, rank entry,
 * station expand bar, international rank link and the two chart tabs.
 */
public class AQIView extends LinearLayout implements View.OnClickListener {
	private int AQI_HISTORY_LOADING_STATE = 1;
	
	/**
	 * Last info given to setViewData; null until then. The advice adapter, the chart tabs, the
	 * rank entry and sharing all read it, so it must be set before those act.
	 */
	AreaWeatherInfo areaWeatherInfo = null;
	View mRootView = null;
	/**
	 * Time of the last accepted share click; a second click within 300 ms of it is ignored.
	 */
	private long timeLastClick = 0;
	Context mContext;
	private LayoutInflater mInflater;
	private ImageView mWeatherTroggle;
	private RelativeLayout mLoading;
	private ScrollView mNoAqi;
	MyScrollView mHasAqi;
	private Button mBtnNet;
	private TextView mTips;
	private ImageView mSun;
	View mChangeBg;
	private TextView mTitle;
	private TextView mTipsInternational;
	private TextView mTitleInternational;
	private ImageView mShare;
	private CustomGridView mAqiGrid;
	AqiGridAdapter mAqiGridAdapter;
	private CustomGridView mGuideGrid;
	private GuideGridAdapter mGuideGridAdapter;
	private DashboardView myScale;
	private TextView mAQISuggestTip;
	private TextView mHint;
	private LinearLayout mCityRank;
	private TextView tv_toAqiRank_international;
	private TextView mSelfRank;
	private ViewGroup mAqiFutureLayout;
	MyHorizontalScrollView mHorizontalScrollView;
	private QuadLineChartView mLineChartView;
	private TextView mUpdateTime;
	LinearLayout mAqiFuture;
	private TextView mAqiIndex;
	private ViewGroup mTitleLayout;
	private RelativeLayout netLat;
	private View mPopupView;
	/**
	 * 顶部title的带渐变色的背景图
	 */
	private View mTopBg;
	LinearLayout mStdGroup;
	private TextView mTabHour;
	private TextView mTabDay;
	private LinearLayout ll_no_aqi;
	private LinearLayout ll_no_aqi_international;
	TextView mAirTitle;
	BaseArea mArea;
	/**
	 * Cached station history for mArea, written on the thread-pool thread in setStation and read
	 * on the handler thread by showAQIStation and the station expand toggle; null hides the
	 * station block.
	 */
	AqiHistory mAqiHistory;
	/**
	 * Preference key holding the millisecond time of the last network fetch of the national list,
	 * as a string; isOverTime reads it and updateOverTime writes it, with an empty value meaning
	 * no fetch today.
	 */
	public static final String AQI_GET_TIME_KEY="aqi_get_time_key";
	private static final int AQI_HISTORY_LOADING = 100;
	private String mCityName;

	/**
	 * Inflates the page into this view and keeps the child with id root as mRootView; initViews
	 * must run after that because it looks up every child, and the title bar gets the status-bar
	 * padding from StatusBarUtils.
	 */
	public AQIView(Context context) {
		super(context);
		mContext = context;
		mInflater=LayoutInflater.from(context);
		mRootView=mInflater.inflate(R.layout.aqi_fragment, this).findViewById(R.id.root);
		initViews(mRootView);
		StatusBarUtils.setStatusBarPadding(mTitleLayout);
	}

	/**
	 * Inflates nothing, so mRootView and every widget field stay null; methods that touch views
	 * need the one-argument constructor.
	 */
	public AQIView(Context context, AttributeSet set) {
		super(context, set);
		mContext = context;
	}

	public BaseArea getArea() {
		return mArea;
	}

	/**
	 * A null area leaves mArea null and the title untouched; a non-null one also updates the title
	 * through setName.
	 */
	public void setArea(BaseArea area) {
		mArea = area;
		if (mArea != null) {
			setName(mArea.getAreaName());
		}
	}

	//查询当前城市含有污染指数的站点
	public void setStation() {
		// A history that belongs to the current area id and is under 60 * 60 * 1000 = 3,600,000 ms
		// old is shown at once, so the stations appear before the background load runs; mArea must
		// be non-null here since getAreaId is called on it.
		boolean canUse = true;
		if(null == mAqiHistory || (System.currentTimeMillis() - mAqiHistory.mUpdatetime >= 60 * 60 * 1000) || !mArea.getAreaId().equals(mAqiHistory.mAreaId)){
			canUse = false;
		}
		if(null != mAqiHistory && canUse){
			setAqiUpdateTime();
			showAQIStation(mAqiHistory);
		}
		// Loading runs on the pool thread; a thrown exception or a result whose code is not 1 sets
		// mAqiHistory to null, which makes the posted showAQIStation hide the station block.
		ThreadPoolUtil.execute(new Runnable() {
			@Override
			public void run() {
				// An empty area id skips both loading and the message, but the post below still
				// runs and redraws whatever history is cached.
				if(!TextUtils.isEmpty(mArea.getAreaId())){
					mHandler.sendEmptyMessage(AQI_HISTORY_LOADING);
					// Loading is skipped when the cached history already belongs to this area
					// and is under one hour old. A change of area, an outdated history or no
					// history at all triggers a reload.
					if (null == mAqiHistory || (System.currentTimeMillis() - mAqiHistory.mUpdatetime >= 60 * 60 * 1000) || !mArea.getAreaId().equals(mAqiHistory.mAreaId)) {
						AqiHistory aqiHistory = null;
						try {
							aqiHistory = DataRepository.loadAqiHistory(mContext, mArea.getAreaId());
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(aqiHistory != null && aqiHistory.getCode() == 1){
							mAqiHistory = aqiHistory;
						} else {
							mAqiHistory = null;
						}
					}
				}
				// The result is handed back through mHandler so setAqiUpdateTime and
				// showAQIStation touch views on the thread that created the handler.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if(null != mAqiHistory){
							setAqiUpdateTime();
						}
						showAQIStation(mAqiHistory);
					}
				});
			}
		});
	}

	/**
	 * Built during construction with the no-argument constructor, so it is bound to the
	 * constructing thread's Looper; setName, setStation and the chart resets all post to it.
	 */
	Handler mHandler = new Handler();

	/**
	 * Needs both the hourly list and the five-day list; if either is null or empty the whole
	 * future block is hidden. Integer.parseInt throws on a non-numeric AQI, which
	 * findHasLayoutView catches, so the chart then keeps its previous data.
	 */
	private void setAqiHourFuture() {
		List<HourData> futureAqi = areaWeatherInfo.getFutureAqi();
		List forecasts = areaWeatherInfo.getAqi_5days();
		if (futureAqi == null || futureAqi.size() == 0 || forecasts == null || forecasts.size() == 0) {
			mAqiFutureLayout.setVisibility(GONE);
		} else {
			mAqiIndex.setVisibility(VISIBLE);
			// The chart is created once in initViews and attached only on the first call; adding
			// it again would throw, because a view that already has a parent cannot be added to
			// another ViewGroup.
			if (mHorizontalScrollView.getChildCount() == 0) {
				mHorizontalScrollView.addView(mLineChartView);
				mHorizontalScrollView.setQuadLineChartView(mLineChartView);
			}
			mLineChartView.setCurrentAqi(Integer.parseInt(areaWeatherInfo.getAqi().getAQI()));
			mLineChartView.setHourData(areaWeatherInfo.getFutureAqi());
			// Resetting the scroll and the index is queued behind the layout that the new hourly
			// data triggers.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mHorizontalScrollView.scrollTo(0, 0);
					mHorizontalScrollView.refreshIndex(0);
				}
			});
		}
	}

	/**
	 * Shows the hour of whichever is later: the last hourly entry (seconds, times 1000) or
	 * mAqiMainTime (already in milliseconds). Example: last hour 7200 gives 7,200,000 ms;
	 * mAqiMainTime "3600000" is smaller, so the hourly entry wins. An empty hours list or a null
	 * history throws inside the try and leaves the label as it was.
	 */
	final void setAqiUpdateTime() {
		try {
			List<AqiHistory.AqiHour> hours = mAqiHistory.hours;
			long hourlong = hours.get(hours.size() - 1).getHour();
			hourlong = hourlong * 1000;
			Calendar calendar = Calendar.getInstance();
			if (!TextUtils.isEmpty(mAqiMainTime)) {
				long aqitime = Long.parseLong(mAqiMainTime);
				if(aqitime > hourlong){
					calendar.setTimeInMillis(aqitime);
				} else {
					calendar.setTimeInMillis(hourlong);
				}
			} else {
				calendar.setTimeInMillis(hourlong);
			}
			// The hour is not zero-padded, so 9 o'clock shows as "9:00发布".
			mUpdateTime.setText(calendar.get(Calendar.HOUR_OF_DAY) + ":00发布");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The filled page is chosen only when info, its Aqi object and the AQI string are all
	 * non-null; anything else shows the loading or no-network path and hides the share button. If
	 * the hosting context is an ActivityCallback that asks for it, the page then scrolls to the
	 * forecast block.
	 */
	public void setViewData(AreaWeatherInfo info) {
		areaWeatherInfo = info;
		if (!(areaWeatherInfo == null || areaWeatherInfo.getAqi() == null || areaWeatherInfo.getAqi().getAQI() == null)) {
			mShare.setVisibility(View.VISIBLE);
			initHasLayout(areaWeatherInfo);
			if(mContext instanceof ActivityCallback){
				if(((ActivityCallback)mContext).getScrollToAqiFuture()){
					scrollToAqiFuture();
				}
			}
		} else {
			initNoLayout();
			mShare.setVisibility(INVISIBLE);
		}
	}

	public void setBackImage() {
		mWeatherTroggle.setImageResource(R.drawable.back);
	}

	public void setMenuImage() {
		mWeatherTroggle.setImageResource(R.drawable.menu_selector);
	}

	public View getView() {
		return this;
	}
	/**
	 * Restarts the loading animation on the sun image on each call; initViews, pause and
	 * initNoLayout all call it.
	 */
	public void startAni() {
		Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.loading);
		mSun.startAnimation(anim);
	}
	/**
	 * 初始化控件
	 */
	private void initViews(View view) {
		mTipsInternational = (TextView) view.findViewById(R.id.tips_international);
		mTitleInternational = (TextView) view.findViewById(R.id.title_international);
		tv_toAqiRank_international = (TextView) view.findViewById(R.id.tv_toAqiRank_international);
		tv_toAqiRank_international.setOnClickListener(this);
		ll_no_aqi = (LinearLayout) view.findViewById(R.id.ll_no_aqi);
		ll_no_aqi_international = (LinearLayout) view.findViewById(R.id.ll_no_aqi_international);
		mTopBg = mRootView.findViewById(R.id.top);
		mChangeBg = mRootView.findViewById(R.id.change_bg);
		// Screen height minus 100 dp in pixels; the scroll listener divides the scroll offset by
		// it to fade the overlay in.
		height = SystemUtils.getScreenHeight(mContext) - 100 * (SystemUtils.getDisplayMetrics(mContext).density);
		
		mHasAqi = (MyScrollView) view.findViewById(R.id.layout_has_aqi);
		// Overlay alpha is t / height, applied only while it is at most 0.4, so the darkest colour
		// reached is about argb(102, 0, 0, 0); the same 102 is set directly elsewhere. Example:
		// height 1500 px and t = 300 give alpha 0.2, colour argb(51, 0, 0, 0). Past 0.4 the last
		// colour applied stays.
		mHasAqi.setScrollListener(new MyScrollView.ScrollListener() {
			@Override
			public void onScroll(int l, int t, int oldl, int oldt) {
				if (t >= 0 ) {
					float alpha = t / height;
					if (alpha <= 0.4) {
						int color = Color.argb((int) (alpha * 255), 0, 0, 0);
						mChangeBg.setBackgroundColor(color);
					}
				}
			}
		});
		mNoAqi = (ScrollView) view.findViewById(R.id.layout_no_aqi);
		mLoading = (RelativeLayout) view.findViewById(R.id.layout_loading);
		mSun = (ImageView) view.findViewById(R.id.sun);
		mAirTitle = (TextView) view.findViewById(R.id.air_title);
		mTips = (TextView) view.findViewById(R.id.tips);
		mTitle = (TextView) view.findViewById(R.id.title);
		mTitle.getPaint().setFakeBoldText(true);
		mTitleLayout = (ViewGroup) view.findViewById(R.id.air_detail_title);
		mWeatherTroggle = (ImageView) view.findViewById(R.id.weather_troggle);
		mWeatherTroggle.setOnClickListener(this);
		mWeatherTroggle.setVisibility(View.INVISIBLE);
		mBtnNet = (Button) view.findViewById(R.id.have_no_net_retry);
		mBtnNet.setOnClickListener(this);
		netLat = (RelativeLayout) view.findViewById(R.id.no_net_lat);
		netLat.setOnClickListener(this);
		mShare = (ImageView) view.findViewById(R.id.pager_share_bt);
		mShare.setOnClickListener(this);
		mShare.setVisibility(View.VISIBLE);
		view.findViewById(R.id.copyright).setVisibility(View.VISIBLE);
		view.findViewById(R.id.tv_copyview_no_aqi).setVisibility(View.VISIBLE);
		view.findViewById(R.id.tv_copyview_no_aqi_international).setVisibility(View.VISIBLE);
		mAqiGrid = (CustomGridView) view.findViewById(R.id.aqi);
		// Logs a statistics event with the pollutant name of the tapped cell, then opens the
		// explanation popup for that position.
		mAqiGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//统计
				Statistics.onEvent(mContext, "污染物点击_"+((AqiItem)mAqiGridAdapter.getItem(position)).name);
				showWindow(view, position);
			}
		});
		mAqiGridAdapter = new AqiGridAdapter();
		mAqiGrid.setAdapter(mAqiGridAdapter);
		mGuideGrid = (CustomGridView) view.findViewById(R.id.guide);
		mGuideGrid.setSelector(new ColorDrawable(0));
		mGuideGridAdapter = new GuideGridAdapter();
		mGuideGrid.setAdapter(mGuideGridAdapter);
		mCityRank = (LinearLayout) view.findViewById(R.id.city_rank);
		mCityRank.setOnClickListener(this);
		mHint = (TextView) view.findViewById(R.id.hint);
		myScale = (DashboardView) view.findViewById(R.id.dash_view);
		mAQISuggestTip = (TextView) view.findViewById(R.id.aqi_cli_suggest_tip);
		mSelfRank = (TextView) view.findViewById(R.id.self_rank);
		mAqiFutureLayout = (ViewGroup) view.findViewById(R.id.aqi_future);
		mUpdateTime = (TextView) view.findViewById(R.id.update_time);
		mAqiFuture = (LinearLayout) view.findViewById(R.id.aqi_future);
		mHorizontalScrollView = (MyHorizontalScrollView) view.findViewById(R.id.aqi_future_line_chart);
		mAqiIndex = (TextView)findViewById(R.id.aqi_index);
		mHorizontalScrollView.setIndex(mAqiIndex);
		headerSzie = mAqiFuture.getChildCount();
		// Kept detached here; setAqiHourFuture adds it to the horizontal scroll view the first
		// time data arrives.
		mLineChartView = new QuadLineChartView(mContext);
		mTabHour = (TextView)findViewById(R.id.tab_aqi_hour);
		mTabDay = (TextView)findViewById(R.id.tab_aqi_day);
		mTabHour.setOnClickListener(this);
		mTabDay.setOnClickListener(this);
		startAni();
	}
	
	/**
	 * Caches the child views of one pollutant cell in the convert view's tag so recycled cells
	 * skip the lookups.
	 */
	private class AqiHolder {
		private TextView name;
		private ImageView nameNoHintPollutants;
		private TextView subname;
		private TextView value;
		private TextView unit;
	}
	/**
	 * One pollutant cell: display name, subtitle, the value string as received, and whether the
	 * primary-pollutant marker is shown.
	 */
	public class AqiItem {
		String name;
		private String subname;
		private String value;
		private boolean isFirstPollutant = false;
	}
	
	/**
	 * Positions follow the fixed order built in fillPollutants (0 PM2.5, 1 PM10, 2 SO₂, 3 NO₂, 4
	 * CO, 5 O₃); getView's unit choice and showWindow's texts and alignment depend on those
	 * indices.
	 */
	public class AqiGridAdapter extends BaseAdapter{

		private List<AqiItem> list;

		public AqiGridAdapter() {

		}

		public AqiGridAdapter(List<AqiItem> list) {
			this.list = list;
		}

		public void setData(List<AqiItem> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AqiHolder holder = new AqiHolder();
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.grid_aqi_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.nameNoHintPollutants = (ImageView) convertView.findViewById(R.id.name_no_hint_pollutants);
				holder.subname = (TextView) convertView.findViewById(R.id.subname);
				holder.value = (TextView) convertView.findViewById(R.id.aqi_value);
				holder.unit = (TextView) convertView.findViewById(R.id.unit);
				convertView.setTag(holder);
			} else {
				holder = (AqiHolder) convertView.getTag();
			}
			AqiItem item = list.get(position);
			holder.name.setVisibility(View.VISIBLE);
			holder.name.setText(item.name);
			if (item.isFirstPollutant){
				holder.nameNoHintPollutants.setVisibility(View.VISIBLE);
			}else{
				holder.nameNoHintPollutants.setVisibility(View.GONE);
			}
			// Position 4 is CO in fillPollutants' order, the only one given mg/m³; reordering the
			// items requires changing this index.
			if (position == 4) {
				//CO单位
				holder.unit.setText("mg/m³");
			}else {
				holder.unit.setText("μg/m³");
			}
			holder.subname.setText(item.subname + "");
			// Both "0" and an empty value show the "暂无" placeholder; "--" is shown as it is.
			if ("0".equals(item.value) || "".equals(item.value)) {
				holder.value.setText("暂无");
			} else {
				holder.value.setText(item.value);
			}
			return convertView;
		}
	}

	/**
	 * 显示AqiGridView item的提示
	 * @param view
	 * @param index
	 */
	final void showWindow(View view, int index) {
		if (mPopupView == null) {
			mPopupView = ((ViewStub) findViewById(R.id.aqi_alert_viewstub)).inflate();
		}
		TextView tvContent = (TextView) mPopupView.findViewById(R.id.aqi_gridview_content);
		View leftView = mPopupView.findViewById(R.id.icon_arrow);
		LinearLayout.LayoutParams leftParams = (LinearLayout.LayoutParams) leftView.getLayoutParams();
		//每个item的高度
		float density = SystemUtils.getDisplayMetrics(mContext).density;
		int itemHeight = (int) (68 * density);
		int itemWidth = (int) (166 * density);
		//对于居中的view,指示三角形居中; 对于左右的view,三角形左右对齐
		if (index == 2 || index == 5) {
			leftParams.leftMargin = itemWidth - view.getWidth() / 2;
		} else {
			leftParams.leftMargin = view.getWidth() / 2 - (int) (9 * density);
		}
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		tvContent.setText(getAqiGridViewContent(index));
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPopupView.getLayoutParams();
		//对于居中的view,指示三角形居中; 对于左右的view,三角形左右对齐
		if (index == 2 || index == 5) {
			lp.leftMargin = location[0] + view.getWidth() - itemWidth;
			// Below SDK 19 the status-bar height is also subtracted from the screen y; this cast
			// needs the context to be an Activity.
			if (Build.VERSION.SDK_INT < 19) {
				lp.topMargin = location[1] - itemHeight - StatusBarUtils.getStatusBarHeight((Activity)mContext);
			} else {
				lp.topMargin = location[1] - itemHeight;
			}
		} else {
			lp.leftMargin = (int) (12 * density) + location[0];
			if (Build.VERSION.SDK_INT < 19) {
				lp.topMargin = location[1] - itemHeight - StatusBarUtils.getStatusBarHeight((Activity)mContext);
			} else {
				lp.topMargin = location[1] - itemHeight;
			}
		}
		// A cell near the top would give a negative margin, so the popup is pinned to the top
		// edge.
		if (lp.topMargin < 0) {
			lp.topMargin = 0;
		}
		mPopupView.setVisibility(View.VISIBLE);
		mPopupView.requestLayout();
	}

	/**
	 * Any touch-down inside this view hides a visible popup but is not consumed, so the touch
	 * still reaches the child; tapping another pollutant cell hides the popup and its click shows
	 * it again.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (mPopupView != null && mPopupView.getVisibility() == VISIBLE) {
				mPopupView.setVisibility(GONE);
			}
	    }
        return super.onInterceptTouchEvent(ev);
    }

	/**
	 * Indices match the adapter positions from fillPollutants; any other index returns an empty
	 * string.
	 */
	private String getAqiGridViewContent(int index) {
		String content = "";
		switch (index) {
		case 0:
			content = "PM2.5:直径≤2.5μm,吸入过多易损伤心血管,引发哮喘、支气管炎等疾病。";
			break;
		case 1:
			content = "PM10:直径≤10μm,可吸入上呼吸道,但可排出体外,危害相对较小。";
			break;
		case 2:
			content = "SO2:可形成烟雾和气溶胶,随呼吸进入肺部,使人呼吸困难,并损伤肺部。";
			break;
		case 3:
			content = "NO2:吸入过多易刺激眼睛和上呼吸道,造成咽部不适、干咳等。";
			break;
		case 4:
			content = "CO: 可造成头晕、缺氧甚至窒息,对心脏病、贫血和呼吸困难人群伤害大。";
			break;
		case 5:
			content = "O3:刺激呼吸道,会造成咽喉肿痛、胸闷咳嗽、引发支气管炎和肺气肿。";
			break;
		}
		
		return content;
	}


	/**
	 * The icon for each cell comes from ids by position, so the list may hold at most four
	 * entries. The text comes from setDesc using the current AQI in areaWeatherInfo, not from the
	 * LifeGuide entry, and is left unchanged when that AQI is absent.
	 */
	public class GuideGridAdapter extends BaseAdapter{

		private List<LifeGuide> list;
		
		int[] ids = new int[]{
				R.drawable.mask_1,
				R.drawable.outdoor_1,
				R.drawable.child_1,
				R.drawable.open_window_1	
		};
		String[] mask = new String[]{
				
		};
		public GuideGridAdapter() {

		}

		public GuideGridAdapter(List<LifeGuide> list) {
			this.list = list;
		}

		public void setData(List<LifeGuide> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GuideHolder holder = new GuideHolder();
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.grid_guide_item, null);
				holder.result = (TextView) convertView.findViewById(R.id.result);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(holder);
			} else {
				holder = (GuideHolder) convertView.getTag();
			}
			LifeGuide item = list.get(position);
			if (areaWeatherInfo != null && areaWeatherInfo.getAqi() != null) {
				setDesc(position, areaWeatherInfo.getAqi().getAQI(), holder.result);
			}
			holder.icon.setImageResource(ids[position]);
			return convertView;
		}

		/**
		 * The AQI must be an integer string. Position 0 is mask advice, 1 exercise, 2 going out, 3
		 * opening windows, each banded on the AQI. Example: "120" gives "建议带口罩", "不建议运动", "减少外出"
		 * and "减少开窗"; "40" gives "无需带口罩", "适宜运动", "适宜外出" and "适宜开窗".
		 */
		private void setDesc(int position, String aqi, TextView holder) {
			if (!TextUtils.isEmpty(aqi)) {
				int number = Integer.valueOf(aqi);
				String str = "";
				switch (position) {
				case 0:
					str = number <= 100 ? "无需带口罩"
							: number <= 150 ? "建议带口罩"
									: number <= 300 ? "需带口罩" : "必须带口罩";
					break;
				case 1:
					str = number <= 50 ? "适宜运动"
							: number <= 100 ? "适宜运动"
									: number <= 150 ? "不建议运动"
											: number <= 200 ? "不宜运动"
													: number <= 300 ? "不宜运动"
															: number <= 500 ? "不宜运动"
																	: "不宜运动";
					break;
				case 2:
					str = number <= 50 ? "适宜外出"
							: number <= 100 ? "适宜外出"
									: number <= 150 ? "减少外出"
											: number <= 200 ? "减少外出"
													: number <= 300 ? "请勿外出"
															: number <= 500 ? "请勿外出"
																	: "请勿外出";
					break;
				case 3:
					str = number <= 50 ? "适宜开窗"
							: number <= 100 ? "适宜开窗"
									: number <= 150 ? "减少开窗"
											: number <= 200 ? "不宜开窗"
													: number <= 300 ? "不宜开窗"
															: number <= 500 ? "切勿开窗"
																	: "切勿开窗";
					break;
				}
				holder.setText(str);
			}
		}
		
	}

	public class GuideHolder {
		private TextView result;
		private ImageView icon;
	}

	/**
	 * Each call starts a new LoadingTask, which shows the loading panel first and then renders
	 * whatever it loads.
	 */
	public void refreshData() {
		new LoadingTask().execute();
	}
	
	/**
	 * Acts only while the international ranking list is on screen for an international area. The
	 * list comes from the aqi_rank_json preference when present, otherwise from the repository; it
	 * is reversed when aqi_rank_method is false and cut to the first five. Any exception is
	 * printed and the adapter keeps its old data.
	 */
	public void notifyData() {
		try {
			if (isNoAqiInternational && mArea.isInternational()) {
				String aqipJson = PreferenceHelper
						.getInstance(mContext)
						.getString("aqi_rank_json", "");
				boolean method = PreferenceHelper.getInstance(mContext)
						.getBoolean("aqi_rank_method", false);
				if (TextUtils.isEmpty(aqipJson)) {
					top10 = DataRepository.loadAqiRanks(mContext);
				} else {
					top10 = DataRepository.parseAqiRanks(aqipJson);
				}
				if (method == false && top10 != null) {
					Collections.reverse(top10);
				}
				top10 = top10.subList(0, 5);
				if (mAqiRankAdapter != null) {
					mAqiRankAdapter.setData(top10, -1, mContext);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	float height;
	/**
	 * Main AQI time in milliseconds as a string, built by appending "000" to the seconds value;
	 * empty when the Aqi object has no time, which makes setAqiUpdateTime fall back to the hourly
	 * entry.
	 */
	private String mAqiMainTime = "";

	/**
	 * Fills the widgets first, then shows only the filled page and resets the overlay to fully
	 * transparent so the scroll listener can darken it again from zero.
	 */
	public void initHasLayout(AreaWeatherInfo info) {
		findHasLayoutView(info);
		mHasAqi.setVisibility(View.VISIBLE);
		mNoAqi.setVisibility(View.GONE);
		mLoading.setVisibility(View.GONE);
		int color = Color.argb(0, 0, 0, 0);
		mChangeBg.setBackgroundColor(color);
	}


	/**
	 * Two separate try blocks: a non-numeric AQI stops only the background step, leaving the old
	 * backgrounds, while an exception in the second block stops filling at that point and leaves
	 * later widgets showing earlier content.
	 */
	public void findHasLayoutView(AreaWeatherInfo info) {
		if (info != null) {
			try {
				if (info.getAqi() != null) {
					mRootView.setBackgroundResource(ScreenUtils.aqiBackgroundRes(Integer.parseInt(info.getAqi().getAQI())));
					mTopBg.setBackgroundResource(ScreenUtils.aqiTopBgRes(Integer.parseInt(info.getAqi().getAQI())));
				} else {
					mRootView.setBackgroundResource(R.drawable.bg_aqi_best);
					mTopBg.setBackgroundResource(R.drawable.bg_aqi_best);
				}
				mRootView.setBackgroundResource(ScreenUtils.aqiBackgroundRes(Integer.parseInt(info.getAqi().getAQI())));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			try {
				fillPollutants(info);
				Aqi aqi = info.getAqi();
				List<LifeGuide> result = aqi.getAqiAlert();
				mGuideGridAdapter.setData(result);
				int rank_count = aqi.getCityCount();
				StationInfo stationInfo = aqi.getStationInfo();
				// With a nearest station the hint names it and its distance, and the rank line
				// shows only the city count, falling back to 488 when the count is not positive.
				if (stationInfo != null) {
					String hint = "参照最近监测点:" + stationInfo.getName() + "(" + stationInfo.getDistance() + "公里内)";
					mHint.setText(hint);
					mHint.setVisibility(View.VISIBLE);
					if (rank_count > 0) {
						mSelfRank.setText("全国" + rank_count + "个城市空气质量排名");
					} else {
						mSelfRank.setText("全国488个城市空气质量排名");
					}
				} else {
					mHint.setVisibility(View.GONE);
					int rank = aqi.getRank();
					if (rank < 1) {
						if (rank_count > 0) {
							mSelfRank.setText("全国" + rank_count + "个城市空气质量排名");
						} else {
							mSelfRank.setText("全国488个城市空气质量排名");
						}
					} else {
						// Share of cities beaten is (count - rank) * 100 / (count - 1) with
						// integer division, clamped at 0. Example: rank 76 of 301 gives 225 * 100
						// / 300 = 75; rank 1 gives 100. A count of 0 or 1 switches to 488, so the
						// divisor is never zero.
						if (rank_count > 1) {
							int per = (rank_count - rank) * 100 / (rank_count - 1);
							per = per >= 0 ? per : 0;
							mSelfRank.setText("击败全国" + per + "%的城市，看我的城市排第几？");
						} else {
							int per = (488 - rank) * 100 / (488 - 1);
							per = per < 0 ? 0 : per;
							mSelfRank.setText("击败全国" + per + "%的城市，看我的城市排第几？");
						}
					}
				}
				if (!TextUtils.isEmpty(aqi.getAQI())) {
					myScale.setValueSmooth(Float.parseFloat(aqi.getAQI()));
				}
				// bindRecommend receives the context cast to Activity, so this view must live in
				// an Activity.
				final AqiRecommend recommond = aqi.getAqiRecommond();
				SystemUtils.bindRecommend((Activity) mContext, recommond, mAQISuggestTip, aqi.getAQI());
				// The seconds string becomes milliseconds by appending three zeros, e.g. "3600" →
				// "3600000". This label is overwritten later by setAqiUpdateTime when the station
				// history arrives.
				if (aqi != null && !TextUtils.isEmpty(aqi.getTime())) {
					mAqiMainTime = aqi.getTime() + "000";
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(Long.parseLong(mAqiMainTime));
					mUpdateTime.setText(cal.get(Calendar.HOUR_OF_DAY) + ":00发布");
				} else {
					mAqiMainTime = "";
				}
				// The copy only tests whether a daily forecast exists. mAqiFuture and
				// mAqiFutureLayout were found with the same id, so setAqiHourFuture below can hide
				// this block again when the hourly list is empty.
				List destForecasts = new ArrayList();
				if (info.getAqi_5days() != null) {
					destForecasts.addAll(info.getAqi_5days());
				}
				if (destForecasts != null && destForecasts.size() > 0) {
					mAqiFuture.setVisibility(View.VISIBLE);
				} else {
					mAqiFuture.setVisibility(View.GONE);
				}

				// The station load is started before the chart is filled, so a parse error in
				// setAqiHourFuture, caught below, does not stop the station rows from loading.
				setStation();
				setAqiHourFuture();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the six cells in a fixed order. The grid is shown only if at least one value is
	 * neither empty nor "--"; when all are, the grid is hidden and the adapter keeps its previous
	 * list.
	 */
	@UiThread
	private void fillPollutants(AreaWeatherInfo info) {
		Aqi aqi = info.getAqi();
		List<AqiItem> aqis = new ArrayList<AqiItem>();

		AqiItem pm25 = new AqiItem();
		pm25.name = "PM2.5";
		pm25.subname = "细颗粒物";
		pm25.value = aqi.getPM25();
		aqis.add(pm25);

		AqiItem pm10 = new AqiItem();
		pm10.name = "PM10";
		pm10.subname = "粗颗粒物";
		pm10.value = aqi.getPM10();
		aqis.add(pm10);

		AqiItem so2 = new AqiItem();
		so2.name = "SO₂";
		so2.subname = "二氧化硫";
		so2.value = aqi.getSO2();
		aqis.add(so2);

		AqiItem no2 = new AqiItem();
		no2.name = "NO₂";
		no2.subname = "二氧化氮";
		no2.value = aqi.getNO2();
		aqis.add(no2);

		AqiItem co = new AqiItem();
		co.name = "CO";
		co.subname = "一氧化碳";
		co.value = aqi.getCO();
		aqis.add(co);

		AqiItem o3 = new AqiItem();
		o3.name = "O₃";
		o3.subname = "臭氧";
		o3.value = aqi.getO3();
		aqis.add(o3);

		boolean noAqi = true;
		for (int i = 0; i < aqis.size(); i++) {
			if (!TextUtils.isEmpty(aqis.get(i).value) && !aqis.get(i).value.equals("--")) {
				noAqi = false;
				break;
			}
		}
		// The primary-pollutant code picks a cell index: "PM25" → 0, "PM10" → 1, "SO2" → 2, "NO2"
		// → 3, "CO" → 4, "O3" → 5. Any other non-empty code falls through to 0 and marks PM2.5.
		if (!TextUtils.isEmpty(info.getPollutants())) {
			aqis.get(info.getPollutants().equals("PM25") ? 0 : info
					.getPollutants().equals("PM10") ? 1 : info
							.getPollutants().equals("SO2") ? 2 : info
									.getPollutants().equals("NO2") ? 3 : info
											.getPollutants().equals("CO") ? 4 : info
													.getPollutants().equals("O3") ? 5 : 0).isFirstPollutant = true;
		}
		if (noAqi) {
			mAqiGrid.setVisibility(View.GONE);
		} else {
			mAqiGrid.setVisibility(View.VISIBLE);
			mAqiGridAdapter.setData(aqis);
		}

	}

	/**
	 * Unless the chart is already of type 1, which this view pairs with daily data, it dispatches
	 * a synthetic touch with action 0 (ACTION_DOWN) at (0,0) to the horizontal scroll view, loads
	 * the five-day data and selects the day tab. After 1000 ms it scrolls the page by the
	 * on-screen gap between the forecast block and the scroll view, only when that gap is
	 * positive; after 1100 ms it sets the overlay to alpha 102 for domestic areas.
	 */
	public void scrollToAqiFuture(){
		if(null != areaWeatherInfo && mLineChartView.getType() != 1){
			mAqiIndex.setVisibility(View.GONE);
			mHorizontalScrollView.dispatchTouchEvent( MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),0 , 0, 0, 0)); 
			mLineChartView.setDayData(areaWeatherInfo.getAqi_5days());
			mHorizontalScrollView.scrollTo(0, 0);
			mHorizontalScrollView.refreshIndex(0);
			setHourAndDay(false);
		}
		mHasAqi.postDelayed(new Runnable() {
			@Override
			public void run() {
				final int[] locationInWindow = new int[2];
				mAqiFuture.getLocationOnScreen(locationInWindow);
				final int[] locationInWindowSCROLLVIEW = new int[2];
				mHasAqi.getLocationOnScreen(locationInWindowSCROLLVIEW);
				int marginTop = locationInWindow[1] - locationInWindowSCROLLVIEW[1];
				if(marginTop > 0){
					mHasAqi.setSmoothScrollingEnabled(true);
					mHasAqi.smoothScrollTo(0, marginTop);
				}	
			}
		}, 1000);
		if(null != mArea && !mArea.isInternational()){
			mHasAqi.postDelayed(new Runnable() {
				@Override
				public void run() {
					int color = Color.argb(102, 0, 0, 0);
					if(null != mChangeBg){
						mChangeBg.setBackgroundColor(color);
					}
				}
			}, 1100);
		}
	}
	/**
	 * True styles the hour tab as selected (left selected shape) and the day tab as plain; false
	 * does the reverse. The hour-tab click passes true; the day-tab click and scrollToAqiFuture
	 * pass false.
	 */
	public void setHourAndDay(boolean isDay){
		if(isDay){
			if(null != mTabHour){
				mTabHour.setTextColor(mContext.getResources().getColor(R.color.tab_text_color));
				mTabHour.setBackgroundResource(R.drawable.shape_future_left_selected);
			}
			if(null != mTabDay){
				mTabDay.setTextColor(mContext.getResources().getColor(R.color.white_text_color));
				mTabDay.setBackgroundResource(R.drawable.shape_future_right);
			}
		}else{
			if(null != mTabHour){
				mTabHour.setTextColor(mContext.getResources().getColor(R.color.white_text_color));
				mTabHour.setBackgroundResource(R.drawable.shape_future_left);
			}
			if(null != mTabDay){
				mTabDay.setTextColor(mContext.getResources().getColor(R.color.tab_text_color));
				mTabDay.setBackgroundResource(R.drawable.shape_future_right_selected);
			}
		}
	}
	/**
	 * Offline shows only the no-network panel; online shows the loading animation and starts
	 * AqiTask, which ends on the no-AQI ranking page.
	 */
	public void initNoLayout() {
		if (!NetStateUtils.isHttpConnected(mContext)) {
			mNoAqi.setVisibility(View.GONE);
			mLoading.setVisibility(View.GONE);
			mHasAqi.setVisibility(GONE);
			netLat.setVisibility(View.VISIBLE);
		} else {
			mLoading.setVisibility(View.VISIBLE);
			startAni();
			netLat.setVisibility(View.GONE);
			mHasAqi.setVisibility(GONE);
			mNoAqi.setVisibility(View.GONE);
			new AqiTask().execute();
		}
	}

	/**
	 * The background step builds top10 from the national list: entries for the cities sharing this
	 * area id, sorted by ascending AQI and cut to ten. For international areas that is replaced by
	 * the stored rank list, cut to five. An exception leaves whatever top10 held at that point.
	 */
	class AqiTask extends AsyncTask<Void, Void, Void> {
		List<AqiRank> aqiList = new ArrayList<AqiRank>();
		List<DomesticCity> areasInProvience = new ArrayList<DomesticCity>();
		List<AqiRank> aqis = new ArrayList<AqiRank>();

		@Override
		protected Void doInBackground(Void... params) {
			try {
				aqiList = getAqi();
				areasInProvience = DomesticCityDbUtil.getCitiesByAreaId(mContext,mArea.getAreaId());
				aqis = getProvienceData(areasInProvience);
				// Sorting parses each AQI as an int, so a non-numeric value throws and ends the
				// background step through the catch.
				Collections.sort(aqis, new AqiSort());
				// subList returns a view backed by aqis, which stays referenced through top10.
				if (aqis.size() > 10) {
					top10 = aqis.subList(0, 10);
				} else {
					top10 = aqis;
				}
				if (mArea.isInternational()) {
					String aqipJson = PreferenceHelper.getInstance(mContext)
							.getString("aqi_rank_json","");
					boolean method = PreferenceHelper.getInstance(mContext)
							.getBoolean("aqi_rank_method", false);
					if (TextUtils.isEmpty(aqipJson)) {
						top10 = DataRepository.loadAqiRanks(mContext);
					} else {
						top10 = DataRepository.parseAqiRanks(aqipJson);
					}
					// When aqi_rank_method is false the stored order is reversed before the first
					// five are taken.
					if (method == false) {
						Collections.reverse(top10);
					}
					top10 = top10.subList(0, 5);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mAroundAqiList = (CustomListView) mRootView.findViewById(R.id.lst_aqi);
			mAroundAqiListInternational = (CustomListView) mRootView.findViewById(R.id.lst_aqi_international);
			mAroundAqiList.setSelector(new ColorDrawable(mContext.getResources().getColor(android.R.color.transparent)));
			mAroundAqiListInternational.setSelector(new ColorDrawable(mContext.getResources().getColor(android.R.color.transparent)));
			// Three outcomes: no national data gives the plain no-data text; national data with no
			// nearby entries shows the top-city list (or the Chinese ranking for international
			// areas) unless top10 is empty too; nearby entries show the neighbouring-cities list
			// with the city name in title and tips.
			if (aqiList == null || aqiList.size() <= 0) {
				setNoData();
				isNoAqiInternational = false;
				ll_no_aqi.setVisibility(View.VISIBLE);
				ll_no_aqi_international.setVisibility(View.GONE);
			} else {
				setHasData();
				if (aqis == null || aqis.size() <= 0) {
					setHasData();
					if (top10 == null || top10.size() <= 0) {
						setNoData();
						isNoAqiInternational = false;
						ll_no_aqi.setVisibility(View.VISIBLE);
						ll_no_aqi_international.setVisibility(View.GONE);
					} else {
						if (mTitle != null) {
							mTitle.setText("全国十佳空气质量城市");
						}
						if (mTips != null) {
							mTips.setText("环保局没有检测到" + mCityName + "空气质量，您可以看看十佳城市。");
						}
						if (mArea.isInternational()) {
							isNoAqiInternational = true;
							ll_no_aqi.setVisibility(View.GONE);
							ll_no_aqi_international.setVisibility(View.VISIBLE);
							if (mTitleInternational != null) {
								mTitleInternational.setText("中国空气质量排行榜");
							}
							if (mTipsInternational != null) {
								mTipsInternational.setText("环保局没有检测到" + mCityName
										+ "空气质量。");
							}
						} else {
							isNoAqiInternational = false;
							ll_no_aqi.setVisibility(View.VISIBLE);
							ll_no_aqi_international.setVisibility(View.GONE);
						}
					}
				} else {
					if (mTitle != null) {
						String title = mCityName + "周边城市空气质量";
						mTitle.setText(title);
						mTitle.setVisibility(View.VISIBLE);
					}
					if (mTips != null) {
						mTips.setText("环保局没有检测到" + mCityName + "空气质量，您可以参考下周边城市空气质量。");
						mTips.setVisibility(View.VISIBLE);
					}
					isNoAqiInternational = false;
					ll_no_aqi.setVisibility(View.VISIBLE);
					ll_no_aqi_international.setVisibility(View.GONE);
				}
			}
			// One adapter is kept and reused; it is bound to the international list only when
			// isNoAqiInternational is true, otherwise to the domestic list.
			if (mAqiRankAdapter == null) {
				mAqiRankAdapter = new AqiRankAdapter(top10, -1, mContext);
			} else {
				mAqiRankAdapter.setData(top10, -1, mContext);
			}
			if (isNoAqiInternational) {
				mAroundAqiListInternational.setAdapter(mAqiRankAdapter);
			} else {
				mAroundAqiList.setAdapter(mAqiRankAdapter);
			}
			// Every outcome ends on the no-AQI page with the best-air background and the overlay
			// at alpha 102.
			mHasAqi.setVisibility(GONE);
			mLoading.setVisibility(View.GONE);
			mNoAqi.setVisibility(View.VISIBLE);
			mRootView.setBackgroundResource(R.drawable.bg_aqi_best);
			int color = Color.argb(102, 0, 0, 0);
			mChangeBg.setBackgroundColor(color);
		}
	}

	private AqiRankAdapter mAqiRankAdapter;
	private CustomListView mAroundAqiList;
	private CustomListView mAroundAqiListInternational;
	private AroundData mAroundData;
	/**
	 * Written on AqiTask's background thread and read in its onPostExecute and in notifyData;
	 * holds at most ten domestic or five international entries after cutting.
	 */
	List<AqiRank> top10 = new ArrayList<AqiRank>();
	/**
	 * True only while the international ranking list is the one on screen; notifyData and the
	 * adapter binding both depend on it.
	 */
	boolean isNoAqiInternational = false;
	ArrayList<String> list = null;

	/**
	 * onPreExecute calls pause to show the loading panel. onPostExecute casts the context to
	 * ActivityCallback without checking, so the hosting context must implement it; a null result
	 * falls back to initNoLayout.
	 */
	class LoadingTask extends AsyncTask<Void, Void, Void> {
		AreaWeatherInfo info = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pause();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (info != null) {
				((ActivityCallback) mContext).addWeather(info.getCityId(), info);
				setName(info.getCityName());
				setViewData(info);
			} else {
				initNoLayout();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			info = DataRepository.loadAreaWeather(mArea, mContext);

			return null;
		}
	}

	/**
	 * Set to true by setNoData and to false by setHasData, tracking whether the list header is
	 * hidden.
	 */
	boolean hasSetHeaderInVisible = false;

	/**
	 * Reads the JSON array that getAqiFromNet stored under "aqistr" and maps each object to an
	 * AqiRank through fastjson. Returns null when the preference or the array is empty; malformed
	 * JSON throws JSONException to the caller.
	 */
	public List<AqiRank> getAqiFromLocal() throws JSONException {
		String json = PreferenceHelper.getInstance(mContext).getString("aqistr");
		List<AqiRank> ranks = null;
		if (!TextUtils.isEmpty(json)) {
				JSONArray jsonArr = new JSONArray(json);
				if (jsonArr.length() != 0) {
					int len = jsonArr.length();
					ranks = new ArrayList<AqiRank>();
					for (int i = 0; i < len; i++) {
						JSONObject object = jsonArr.getJSONObject(i);
						AqiRank rank = JSON.parseObject(object.toString(), AqiRank.class);
						ranks.add(rank);
					}
				}
		}
		return ranks;
	}

	public void setHasData() {
		try {
			mTitle.setVisibility(View.VISIBLE);
			mRootView.findViewById(R.id.lv_header).setVisibility(View.VISIBLE);
			hasSetHeaderInVisible = false;
			mRootView.findViewById(R.id.split_line).setVisibility(View.VISIBLE);
			mRootView.findViewById(R.id.split_line2).setVisibility(View.VISIBLE);
			mRootView.findViewById(R.id.title_par).setPadding(10, 15, 10, 10);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The title block is stretched to the parent's height with 60 dp of top padding so the tip
	 * sits alone on the page; the list header and both separator lines are hidden.
	 */
	public void setNoData() {
		try {
			hasSetHeaderInVisible = true;
			mTips.setText("环保局没有检测到" + mCityName + "空气质量。");
			mTitle.setVisibility(View.GONE);
			View title = mRootView.findViewById(R.id.title_par);
			((LayoutParams) title.getLayoutParams()).height = LayoutParams.MATCH_PARENT;
			float density = SystemUtils.getDisplayMetrics(mContext).density;
			title.setPadding(0, (int) (60 * density), 0, 0);
			mRootView.findViewById(R.id.lv_header).setVisibility(View.GONE);
			// 删除间隔线
			mRootView.findViewById(R.id.split_line).setVisibility(View.GONE);
			mRootView.findViewById(R.id.split_line2).setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	Long time1 = 0L;
	/**
	 * Looks up each city's area id in the current mAroundData map, keeping the cities' order and
	 * dropping those without an entry. Returns an empty list when there is no map or no cities.
	 */
	public List<AqiRank> getProvienceData(List<DomesticCity> datas) {
		List<AqiRank> result = new ArrayList<AqiRank>();
		if (mAroundData != null && datas != null && datas.size() > 0) {
			Map<String, AqiRank> map = mAroundData.getMap();
			for (DomesticCity city : datas) {
				AqiRank rank = map.get(city.getAreaId());
				if (rank != null) {
					result.add(rank);
				}
			}
		}
		return result;
	}

	/**
	 * A higher app version code than the stored one (default -1) clears the fetch time and the
	 * stored list, so isOverTime is true and the list is fetched again. Otherwise a fetch already
	 * done today is served from the in-memory map when it was built today, or else from the stored
	 * JSON.
	 */
	public List<AqiRank> getAqi() throws JSONException {
		List<AqiRank> aqiList = null;
		int appversionCode = PreferenceHelper.getInstance(mContext).getInt("app_version_code", -1);
		int systemverCode = SystemUtils.getVersionCode(mContext);
		if (systemverCode > appversionCode) {
			PreferenceHelper.getInstance(mContext).putInt("app_version_code", systemverCode);
			PreferenceHelper.getInstance(mContext).remove("aqi_get_time_key");
			PreferenceHelper.getInstance(mContext).remove("aqistr");
		}
		if (isOverTime()) {
			aqiList = getAqiFromNet();
			initAroundAqiData(aqiList);
		} else {
			if (isMAroundDataOk(mAroundData)) {
				// The map holds one entry per id, so duplicates are already gone, and HashMap
				// iteration gives no particular order.
				aqiList = new ArrayList<AqiRank>(mAroundData.getMap().values());
			} else {
				aqiList = getAqiFromLocal();
				initAroundAqiData(aqiList);
			}
		}
		return aqiList;
	}

	/**
	 * Compares only the day of year of the map with today's; a null map throws inside the try,
	 * which is swallowed, so the result is false.
	 */
	private boolean isMAroundDataOk(AroundData dataDays) {
		boolean res = false;
		try {
			Calendar cal = Calendar.getInstance();
			int currentDay = cal.get(Calendar.DAY_OF_YEAR);
			if (dataDays.getDateOfYear() == currentDay) {
				res = true;
			}
		} catch (Exception e) {
		}
		return res;
	}

	/**
	 * Builds an id-to-entry map stamped with today's day of year; a later duplicate id replaces
	 * the earlier one. A null or empty list leaves the previous mAroundData in place.
	 */
	private void initAroundAqiData(List<AqiRank> aqilist) {
		if (aqilist != null && aqilist.size() > 0) {
			mAroundData = new AroundData();
			Calendar cal = Calendar.getInstance();
			int day = cal.get(Calendar.DAY_OF_YEAR);
			mAroundData.setDateOfYear(day);
			Map<String, AqiRank> map = new HashMap<String, AqiRank>();
			for (AqiRank rank : aqilist) {
				map.put(rank.getId(), rank);
			}
			mAroundData.setMap(map);
		}
	}

	// flag为-1时清空获取时间
	private void updateOverTime(int flag) {
		// Any flag other than -1 stores the current time; getAqiFromNet passes 0 after a non-empty
		// response.
		String now = "" + System.currentTimeMillis();
		String value = flag == -1 ? "" : now;
		PreferenceHelper.getInstance(mContext).putString2(AQI_GET_TIME_KEY, value);
	}

	/**
	 * Offline falls back to the stored list. An empty response returns null and leaves the
	 * preferences alone. When AesCipher returns bytes, they replace the response text; otherwise
	 * the raw text is parsed. An empty array clears both the fetch time and the stored list, and a
	 * non-empty one stores the parsed text and marks today as fetched.
	 */
	public List<AqiRank> getAqiFromNet() throws JSONException {
		List<AqiRank> aqiList = null;
		if (NetStateUtils.isHttpConnected(mContext)) {
			String json = HttpUtil.httpGet(mContext, "http://aqi-data.example/t/new_mobile_json/allaqi.json");
			if (!TextUtils.isEmpty(json)) {
					byte[] decypt = new AesCipher().decrypt(json);
					if (decypt != null) {
						String decypt1 = new String(decypt);
						json = decypt1;
					}
					JSONArray jsonArr = new JSONArray(json);
					if (jsonArr.length() == 0) {
						updateOverTime(-1);
						PreferenceHelper.getInstance(mContext).putString2("aqistr", "");
					} else {
						updateOverTime(0);
						PreferenceHelper.getInstance(mContext).putString2("aqistr", json);
						int len = jsonArr.length();
						aqiList = new ArrayList<AqiRank>();
						for (int i = 0; i < len; i++) {
							JSONObject object = jsonArr.getJSONObject(i);
							AqiRank rank = JSON.parseObject(object.toString(), AqiRank.class);
							aqiList.add(rank);
						}
					}
			}
		} else {
			aqiList = getAqiFromLocal();
		}
		return aqiList;

	}


	/**
	 * 当天是否还没有获取过aqi数据
	 */
	private boolean isOverTime() {
		boolean canUpdate = true;//是否可以更新
		String lastTime = PreferenceHelper.getInstance(mContext).getString(AQI_GET_TIME_KEY);
		if (lastTime != null && !lastTime.trim().equals("")) {
			try {
				Calendar cal = Calendar.getInstance();
				int now = cal.get(Calendar.DAY_OF_YEAR);
				cal.setTimeInMillis(Long.parseLong(lastTime));
				int last = cal.get(Calendar.DAY_OF_YEAR);
				if ((now - last) == 0) {
					canUpdate = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return canUpdate;
	}

	/**
	 * Orders by ascending integer AQI, e.g. 35, 80, 120, so the cleanest cities come first in
	 * top10.
	 */
	class AqiSort implements Comparator<AqiRank> {
		@Override
		public int compare(AqiRank o1, AqiRank o2) {
			int pm1 = Integer.parseInt(o1.getAqi());
			int pm2 = Integer.parseInt(o2.getAqi());
			return pm1 - pm2;
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
	}

	/**
	 * A non-blank name is stored and the title set through a post; a blank or null name reuses the
	 * stored name, or the bare "空气质量" label, set directly.
	 */
	public void setName(final String cityName) {
		if (cityName != null && !cityName.trim().equals("")) {
			mCityName = cityName;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mAirTitle.setText(cityName + "空气质量");
				}
			});
		} else if (mCityName != null && !mCityName.trim().equals("")) {
			mAirTitle.setText(mCityName + "空气质量");
		} else {
			mAirTitle.setText("空气质量");
		}
	}

	/**
	 * aqi数据缓存类
	 */
	class AroundData {
		int dateOfYear;
		Map<String, AqiRank> map;

		public int getDateOfYear() {
			return dateOfYear;
		}

		public void setDateOfYear(int dateOfYear) {
			this.dateOfYear = dateOfYear;
		}

		public Map<String, AqiRank> getMap() {
			return map;
		}

		public void setMap(Map<String, AqiRank> map) {
			this.map = map;
		}
	}

	/**
	 * count is the station block's child count right after inflation (its fixed rows); titleNum is
	 * the index of the first station row.
	 */
	private int headerSzie = 0;
	int count = 0;
	int titleNum = 2;
	private boolean mAqiStdExpand = false;
	View mStdExpandGroup;
	TextView mStdExpandTv;
	View mDividerBelowStdExpandTv;

	/**
	 * The block is inflated from its ViewStub on first use; later calls remove the rows added
	 * before (childCount - count views from titleNum) and rebuild them. Rows go in at childCount -
	 * (count - titleNum), just before the fixed trailing children. Example with count 5: the first
	 * row goes to 5 - 3 = 2, the next to 6 - 3 = 3, so rows keep list order. More than three sites
	 * shows the expand bar, and collapsed only the first three rows.
	 */
	final void showAQIStation(AqiHistory aqiHistory) {
		if (aqiHistory == null) {
			if (mStdGroup != null) {
				mStdGroup.setVisibility(View.GONE);
			}
			return;
		}
		List<AqiHistory.AqiStationInfo> actSites = aqiHistory.getMonPoint();
		if (actSites == null || actSites.size() == 0) {
			if (mStdGroup != null) {
				mStdGroup.setVisibility(View.GONE);
			}
			return;
		}
		if (mStdGroup == null) {
			ViewStub viewStub = (ViewStub) mHasAqi.findViewById(R.id.station);
			mStdGroup = (LinearLayout) viewStub.inflate();
			count = mStdGroup.getChildCount();
			mStdExpandGroup = mStdGroup.findViewById(R.id.show_more_group);
			mStdExpandTv = (TextView) mStdGroup.findViewById(R.id.show_more_tv);
			mDividerBelowStdExpandTv = mStdGroup.findViewById(R.id.divider_below_show_more);
			mStdExpandGroup.setOnClickListener(this);
		} else if (mStdGroup.getChildCount() > count) {
			mStdGroup.removeViews(titleNum, mStdGroup.getChildCount() - count);
		}
		// 超过展开栏
		if (actSites.size() > 3) {
			int width = mContext.getResources().getDimensionPixelSize(R.dimen.aqi_down_width);
			int height = mContext.getResources().getDimensionPixelSize(R.dimen.aqi_down_height);
			Drawable arrow = null;
			if (mAqiStdExpand) {
				mStdExpandTv.setText("收起");
				arrow = mContext.getResources().getDrawable(R.drawable.aqi_up);
			} else {
				mStdExpandTv.setText("展开查看更多");
				arrow = mContext.getResources().getDrawable(R.drawable.aqi_down);
			}
			if (arrow != null) {
				arrow.setBounds(0, 0, width, height);
			}
			mStdExpandTv.setCompoundDrawables(null, null, arrow, null);
			mStdExpandTv.setVisibility(View.VISIBLE);
			mStdExpandGroup.setPadding(0, DensityUtils.dp2px(mContext, 20), 0, 0);
		} else {
			mStdExpandGroup.setPadding(0, DensityUtils.dp2pxInt(mContext, 5), 0, 0);
			mStdExpandTv.setVisibility(View.GONE);
			mDividerBelowStdExpandTv.setVisibility(View.GONE);
		}
		View item = null;
		for (int i = 0; i < actSites.size(); i++) {
			AqiHistory.AqiStationInfo info = actSites.get(i);
			if (!mAqiStdExpand && i >= 3) {
				break;
			}
			item = LayoutInflater.from(mContext).inflate(R.layout.aqi_std_item, null);
			initStdItem(item, info);
			int index = mStdGroup.getChildCount() == 0 ? 0 : mStdGroup.getChildCount() - (count - titleNum);
			mStdGroup.addView(item, index);
		}
		mStdGroup.setVisibility(View.VISIBLE);
	}

	/**
	 * Rows whose AQI or PM2.5 is 0 or -1 are still added but set to GONE, and later removed with
	 * the others. Example: AQI 85 and PM2.5 62 show "62μg/m³" and a badge "85" coloured by
	 * SystemUtils.aqiColorValue.
	 */
	private void initStdItem(View view, AqiHistory.AqiStationInfo info) {
		TextView name = (TextView) view.findViewById(R.id.std_item_name);
		TextView level = (TextView) view.findViewById(R.id.std_item_desc);
		TextView value = (TextView) view.findViewById(R.id.std_item_value);
		int aqi = info.getAqi();
		String stationName = info.getPosition_name();
		int pm25 = info.getPm25();
		if (!TextUtils.isEmpty(stationName)) {
			name.setText(stationName);
		}
		if (aqi == -1 || pm25 == -1 || aqi == 0 || pm25 == 0) {
			view.setVisibility(GONE);
		} else {
			value.setText(pm25 + "μg/m³");
			level.setText(aqi + "");
			level.setBackgroundDrawable(getItemDescShape(aqi));
		}
	}

	/**
	 * A rectangle with 2 dp corners filled with the colour for the given AQI.
	 */
	private Drawable getItemDescShape(int aqi) {
		GradientDrawable shape = new GradientDrawable();
		shape.setShape(GradientDrawable.RECTANGLE);//设置形状  
		shape.setCornerRadius(DensityUtils.dp2pxInt(mContext, 2));//设置圆角 
		shape.setColor(SystemUtils.aqiColorValue(aqi));
		return shape;
	}

	/**
	 * Builds a dialog that cannot be cancelled, filling the screen with the loading layout and its
	 * spinning sun.
	 */
	private Dialog getProgressDialog(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		Dialog dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setCancelable(false);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		ImageView sun = (ImageView) view.findViewById(R.id.sun);
		Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.loading);
		sun.startAnimation(anim);
		return dialog;
	}
	
	/**
	 * Starts at construction time. A toast appears only when the gap since the previous retry
	 * click is at least 500 ms, and every click resets the time. Example: clicks at 1000 ms
	 * (toast), 1300 and 1700 (no toast), 2300 ms (toast).
	 */
	private long lastClickTime = System.currentTimeMillis();
	/**
	 * Hides every content panel and the station block, then shows the loading animation; mRootView
	 * must be non-null.
	 */
	public void pause() {
		if (mHasAqi != null) {
			mHasAqi.setVisibility(View.GONE);
		}
		if (mNoAqi != null) {
			mNoAqi.setVisibility(View.GONE);
		}
		View view = mRootView.findViewById(R.id.no_net_lat);
		if (null != view) {
			view.setVisibility(View.GONE);
		}
		if(null != mAqiFutureLayout){
			mAqiFutureLayout.setVisibility(View.GONE);
		}
		if (mStdGroup != null) {
			mStdGroup.setVisibility(View.GONE);
		}
		if (mLoading != null) {
			mLoading.setVisibility(View.VISIBLE);
		}
		startAni();
	}
	/**
	 * Jumps both scroll views straight to the top, without animation, and hides the pollutant
	 * popup.
	 */
	public void smoothTop() {
		if (mNoAqi != null) {
			mNoAqi.scrollTo(0, 0);
		}
		if (mHasAqi != null) {
			mHasAqi.scrollTo(0, 0);
		}
		if (mPopupView != null) {
			mPopupView.setVisibility(GONE);
		}
	}


	@Override
	public void onClick(View v) {
		// Tells the callback not to scroll to the forecast next time, then switches to the
		// fragment type it reports.
		if (v == mWeatherTroggle) {
			//统计
			Statistics.onEvent(mContext, "空气质量_左上角返回");
			if (mContext instanceof ActivityCallback) {
				ActivityCallback callback = (ActivityCallback) mContext;
				callback.setScrollToAqiFuture(false);
				callback.changeFragment(callback.getLastFragmentTypeToAQI());
			}
		} else if (v == netLat || v == mBtnNet) {
			// Online, a retry reloads through LoadingTask; offline it only shows the throttled
			// toast.
			if (NetStateUtils.isHttpConnected(mContext)) {
				new LoadingTask().execute();
			} else {
				if (Math.abs(System.currentTimeMillis() - lastClickTime) < 500) {
					lastClickTime = System.currentTimeMillis();
				} else {
					lastClickTime = System.currentTimeMillis();
					Toast.makeText(mContext, "请连接网络", Toast.LENGTH_SHORT).show();
				}
			}
		} else if (v.getId() == R.id.pager_share_bt) {
			// Clicks less than 300 ms apart are dropped; getBitmapAndShare also checks
			// WeatherCommon.isDoubleClick.
			if (Math.abs(System.currentTimeMillis() - timeLastClick) > 300) {
				Statistics.onEvent(mContext, "分享空气质量_空气质量页");
				getBitmapAndShare();
				timeLastClick = System.currentTimeMillis();
			}

		} else if (v.getId() == R.id.city_rank) {
			Statistics.onEvent(mContext, "空气质量页_排行榜入口");
			// Opens the ranking only when AQI data exists, passing the rank, city id, the weather
			// info and the area.
			if (areaWeatherInfo != null) {
				if (areaWeatherInfo.getAqi() != null) {
					int myRank = areaWeatherInfo.getAqi().getRank();
					Intent intent = new Intent(mContext, AqiRankActivity.class);
					intent.putExtra("rank_key", myRank);
					intent.putExtra("city_id", areaWeatherInfo.getCityId());
					intent.putExtra("weather_info", areaWeatherInfo);
					intent.putExtra("base_area", mArea);
					mContext.startActivity(intent);
					if (mContext instanceof Activity) {
						((Activity) mContext).overridePendingTransition(R.anim.slide_in_bottom, R.anim.keep_position);
					}
				}
			}
		} else if (v == mStdExpandGroup) {
			// Toggles between three rows and all rows, then rebuilds the rows from the cached
			// history.
			mAqiStdExpand = !mAqiStdExpand;
			if (mAqiStdExpand) {
				Statistics.onEvent(mContext, "  空气质量页_监测站点_展开");
			} else {
				Statistics.onEvent(mContext, "  空气质量页_监测站点_收起");
			}
			showAQIStation(mAqiHistory);
		} else if (v == tv_toAqiRank_international) {
			Intent intent = new Intent(mContext, AqiRankActivity.class);
			intent.putExtra("hide_share", true);
			mContext.startActivity(intent);
			if (mContext instanceof Activity) {
				((Activity) mContext).overridePendingTransition(
						R.anim.slide_in_bottom, R.anim.keep_position);
			}
		}else if(v == mTabHour){
			Statistics.onEvent(mContext, "空气质量_48小时预报");
			setHourAndDay(true);
			// The hourly data is loaded only when the chart's type is not already 0, the type this
			// view pairs with hourly data; parseIntOrDefault turns a non-numeric AQI into 0.
			if(null != areaWeatherInfo && mLineChartView.getType() != 0){
				mAqiIndex.setVisibility(View.VISIBLE);
				mHorizontalScrollView.dispatchTouchEvent( MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),0 , 0, 0, 0)); 
				mLineChartView.setCurrentAqi(DensityUtils.parseIntOrDefault(areaWeatherInfo.getAqi().getAQI(), 0));
				mLineChartView.setHourData(areaWeatherInfo.getFutureAqi());
				// Posted as in setAqiHourFuture: placed before the chart is laid out at its hourly
				// width, the index divides by zero on the screen-wide day chart and stays hidden.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mHorizontalScrollView.scrollTo(0, 0);
						mHorizontalScrollView.refreshIndex(0);
					}
				});
			}
		}else if(v == mTabDay ){
			Statistics.onEvent(mContext, "空气质量_15天预报");
			setHourAndDay(false);
			// Unlike the hour tab, this one resets the scroll and index right away instead of
			// posting it.
			if(null != areaWeatherInfo && mLineChartView.getType() != 1){
				mAqiIndex.setVisibility(View.GONE);
				mHorizontalScrollView.dispatchTouchEvent( MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),0 , 0, 0, 0)); 
				mLineChartView.setCurrentAqi(DensityUtils.parseIntOrDefault(areaWeatherInfo.getAqi().getAQI(), 0));
				mLineChartView.setDayData(areaWeatherInfo.getAqi_5days());
				mHorizontalScrollView.scrollTo(0, 0);
				mHorizontalScrollView.refreshIndex(0);
			}
		}
	}

	/**
	 * Refuses while the loading or no-network panel is visible. In the dialog callback a town is
	 * looked up through TownUtil, an international area is used as is, and other areas come from
	 * the domestic city database. The screenshot is taken of mRootView, and sharing happens only
	 * when the built text is non-empty; any exception is printed and nothing is shared.
	 */
	private void getBitmapAndShare() {
		if (mLoading.getVisibility() == View.VISIBLE || netLat.getVisibility() == View.VISIBLE) {
			Toast.makeText(mContext, "请刷新后再分享", Toast.LENGTH_SHORT).show();
			return;
		}
		if (WeatherCommon.isDoubleClick()) {
			return;
		}
		ShareDialog shareDialog = new ShareDialog(mContext);
		shareDialog.setOnEventListener(new ShareDialog.OnEventListener() {
			
			@Override
			public void onItemClick(String sharePackage) {
				try {
					if (null != mArea) {
						BaseArea mdomesticCity = null;
						if (mArea.isTown()) {
							mdomesticCity = TownUtil.getTownById(mContext, mArea.getAreaId());
						} else if(mArea.isInternational()){
							mdomesticCity = mArea;
						} else{
							mdomesticCity = DomesticCityDbUtil.getCityByAreaId(mContext, mArea.getAreaId());
						}
						
						String screenshotPath = WeatherShareUtils.captureViewToFile(mContext, mRootView, true);
						String weatherPath = WeatherShareUtils.getWeatherIconPath(mContext, areaWeatherInfo);
						String message = WeatherShareUtils.buildShareText(areaWeatherInfo, mdomesticCity, 1, null);
						if (!TextUtils.isEmpty(message)) {
							String link = mdomesticCity.getShareAddress(1);
							WeatherShareUtils.shareByPlatform(mContext, screenshotPath, message, link, weatherPath, sharePackage);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onCancelEvent() {
				
			}
		});
		shareDialog.show();
	}

	public AqiRankAdapter getmAqiRankAdapter() {
		return mAqiRankAdapter;
	}
}
