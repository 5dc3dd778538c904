/*
 * Renders one day of weather for the current area inside a pull-to-refresh list. The list's header
 * holds the temperature digits, condition, AQI badge, warnings and an extra-info grid. Its footer
 * holds the hourly strip, AQI panel, life indices, an ad slot and a nearby-city fallback.
 * mPosition selects the day, and together with the data's date flag it picks the entry in the
 * seven-day list. Data arrives through setWeatherInfo, and refreshViews then runs
 * updateWeatherContent, which fills each section in a fixed order. The root view is built once in
 * onCreateView and reattached on later calls; the bind methods set the fields that the update
 * methods later write into.
 */
package com.zalrevio.mainpage;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvivia.log.Statistics;
import com.zalrevio.R;
import com.zalrevio.activity.NewMainActivity;
import com.zalrevio.activity.SearchMainActivity;
import com.zalrevio.activity.WaringActivity;
import com.zalrevio.ui.MenuAdapter;
import com.zalrevio.advertise.news.NewsFlowAdView2;
import com.zalrevio.bean.Aqi;
import com.zalrevio.bean.AqiRecommend;
import com.zalrevio.bean.AqiTomorrow;
import com.zalrevio.bean.AreaWeatherInfo;
import com.zalrevio.bean.BaseArea;
import com.zalrevio.bean.HourData;
import com.zalrevio.bean.OneDayWeather;
import com.zalrevio.bean.RealTimeWeather;
import com.zalrevio.bean.SkWeather;
import com.zalrevio.bean.SunRiseDown;
import com.zalrevio.bean.Waring;
import com.zalrevio.callback.ActivityCallback;
import com.zalrevio.callback.LifeIndexPresenter;
import com.zalrevio.callback.WeatherCommon;
import com.zalrevio.data.DataRepository;
import com.zalrevio.http.NetStateUtils;
import com.zalrevio.pullrefresh.PtrFrameLayout;
import com.zalrevio.pullrefresh.RefreshHeaderView;
import com.zalrevio.tools.CommonUtils;
import com.zalrevio.tools.LogUtil;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.tools.StatusBarUtils;
import com.zalrevio.tools.StringUtils;
import com.zalrevio.tools.SystemUtils;
import com.zalrevio.view.CustomGridView;
import com.zalrevio.view.PanelView;
import com.zalrevio.view.RecyclerViewPlus;
import com.zalrevio.view.ShareDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 主页-天气单页面，包含首页中醒目的天气信息
 */
public class TodayWeatherPager extends BaseFragment implements View.OnClickListener {

    /**
     * Message code for the delayed retry that refreshWeather schedules while the area is already
     * refreshing; onRefresh removes any pending one so a manual refresh does not queue a second
     * load behind it.
     */
    private static final int MSG_REFRESH_RETRY = 2222;

    private CustomGridView mNearbyGridView;
    private View mExtraPosition3;
    private TextView mLocationText;
    /**
     * Created lazily by updateAqiAndLifeIndex; updateDateInfo passes the lunar date to it only
     * once it exists.
     */
    private LifeIndexPresenter mLifeIndexPresenter;
    private View mExtraPosition4;
    private View mExtraPosition5;
    private View mExtraPosition6;
    private View mTemperatureLayout;
    private RecyclerView mHourRecyclerView;
    // 当前的高温气温
    private String mDayTemp;
    // 当前的低温气温
    private String mNightTemp;
    /**
     * Pull-to-refresh container found in bindRefreshLayout; calling autoRefresh on it is how
     * onResume, onCreateView and the retry views start a reload.
     */
    PtrFrameLayout mRefreshLayout;
    private View mErrorView;
    private Button mRetryButton;
    private ViewGroup mNearbyLayout;// 邻近城市列表
    NearbyCityAdapter mNearbyAdapter;
    private View mWeatherBackground;
    private View mNoNearbyLayout;
    private TextView mNoNearbyText;
    private View mExtraPosition2;
    WeatherPagerListener mListener;
    TextView mTitleText;
    View mHeaderView;// header view
    View mFooterView;// footer view
    ListView mListView;
    int mWeatherCode;
    /**
     * Hourly data for both days, re-read from mWeatherInfo in setWeatherInfo,
     * updateHourlyVisibility and updateWeatherContent, and read by HourlyAdapter when it picks
     * firstData or secondData.
     */
    AreaWeatherInfo.HourDataDetail mHourDataDetail;
    TextView mAqiSuggestTip;
    RelativeLayout mWarningLayout;
    View mHeaderDivider;
    RelativeLayout mLiveIndexLayout;
    View mClothingIndex;
    View mHeaderDividerBottom;
    View mAdViewLayout;
    View mAqiDivider;
    View mLifeIndexSplit;
    RelativeLayout mAqiLayout;
    TextView mAqiDetailButton;
    TextView mAqiDetailTitle;
    TextView mAqiTitle;
    TextView mAqiDetailSuggest;
    PanelView mAqiPanel;
    LinearLayout mLifeIndexLayout;
    TextView mLimitInfoText;
    private TextView mExtraUvText;
    private View mExtraDivider2;
    private View mExtraDivider1;
    private View mExtraLine1;
    private View mExtraLine2;
    private LinearLayout mExtraLayout1;
    private LinearLayout mExtraLayout2;
    private LinearLayout mExtraLayout3;
    private TextView mExtraTempText;
    private TextView mExtraWindText;
    private TextView mExtraPressureText;
    private TextView mExtraHumidityText;
    private TextView mExtraSunriseText;
    private View mExtraDivider3;
    private View mExtraDivider4;
    private View mExtraPosition1;
    boolean mContentUpdated;// 是否已刷新过天气内容
    /**
     * Ad views for the today and tomorrow pages, created in initAds; refreshAdViews moves the one
     * matching mPosition into the footer's ad container.
     */
    NewsFlowAdView2 mTomorrowAdView;
    /**
     * Horizontal manager of the hourly strip; a new one is made each time the strip is built, and
     * onDestroy nulls it so setDayPosition skips scrolling afterwards.
     */
    LinearLayoutManager mLayoutManager;
    View mMaskingBackground;
    NewsFlowAdView2 mTodayAdView;
    TextView mHourTitleText;
    public AreaWeatherInfo mWeatherInfo;
    /**
     * Set by refreshViews only after the content, list and ad slot were updated without an
     * exception reaching its catch.
     */
    public boolean mDataShown = false;
    String mCityId = null;

    // 空气质量相关控件
    TextView mAqiText = null;
    TextView mUpdateTimeText = null;
    TextView mWeatherText = null;

    ImageView mWeatherImage = null;
    RelativeLayout mHourLayout = null;

    /**
     * Selected day. 0 gives the today title, AQI, warnings and sun times, and 1 gives the tomorrow
     * ones; several methods treat any value other than 0 through their else branch.
     */
    int mPosition = 0;

    // 预警等级颜色
    String[] mWarningColors = {"蓝色", "黄色", "橙色", "红色"};

    TextView mWarningText0 = null;
    TextView mWarningText1 = null;
    TextView mWarningText2 = null;
    MenuAdapter mMergeAdapter = null;

    /**
     * Kept across view rebuilds; created on the first hourly-strip build and only re-pointed
     * afterwards.
     */
    private HourlyAdapter mHourlyAdapter = null;

    ImageView mShareButton = null;
    /**
     * Longest whole-day condition text shown as is. A longer text falls back to the day or night
     * short text.
     */
    int mMaxWeatherTextLength = 5;
    /**
     * Colour chosen by updateAqiColor; its initial value is the same one that method's default
     * branch picks.
     */
    int mAqiColor = Color.parseColor("#3097fd");
    boolean mShowAqi = true;                                                    // 是否显示aqi

    /** 是否需要回到列表顶部 */
    public boolean mNeedScrollToTop = false;
    /**
     * Switches wind text and extra-info items between a one-line form and a two-line form; set
     * through setAdNeedLoad.
     */
    boolean mSingleLineMode = false;

    private boolean mShouldChangeAdView = true;// 是否需要重新加载广告view

    /**
     * Saved first-visible position and pixel offset of the hourly strip; restored by
     * setDayPosition and when the strip is rebuilt, and zeroed whenever the day changes.
     */
    int mScrollPosition = 0;
    int mScrollOffset = 0;
    /**
     * Set by setDayPosition when the day changes, so the next scroll restore starts the strip from
     * its first hour; cleared where it is consumed.
     */
    private boolean mResetScroll = false;
    boolean adEnabled = true;
    boolean pendingFirstLoad = true;

    /**
     * Starts at construction time, so a warning tap within 500 ms of creating the fragment is also
     * ignored.
     */
    private long mLastWarningClickTime = System.currentTimeMillis();

    ImageView mLiveIndexIcon = null;
    TextView mLiveIndexTitle = null;
    TextView mLiveIndexSuggest = null;
    TextView mLivingMainTitle = null;

    /**
     * Receives MSG_REFRESH_RETRY and runs the tasks posted to it, such as LoadWeatherTask and
     * ListUpdateRunnable.
     */
    Handler mHandler = new WeatherMessageHandler(this);
    /**
     * Screen density, read lazily in updateHourTitle; 0 means it has not been read yet.
     */
    float mDensity = 0.0F;
    /**
     * Registered on the footer's view tree in inflateHeaderAndFooter.
     */
    ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new GlobalLayoutPaddingListener(this);

    /**
     * Cached lazily by getDrawableId so that repeated lookups by resource name reuse the same
     * package name and Resources.
     */
    String mPackageName = null;
    Resources mResources = null;

    /**
     * Routes every click registered with this fragment by view id. The three warning views share
     * one debounced path, and all AQI entries end in openAqiPage.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                callback.changeFragment(0);
                break;
            case R.id.have_no_net_retry:
            case R.id.pager_no_data_suggest:
                mRefreshLayout.autoRefresh();
                break;
            case R.id.layout_aqi:
                Statistics.onEvent(activity, "今天详情_空气质量_模块点击");
                openAqiPage();
                break;
            case R.id.aqi_detail_btn:
                Statistics.onEvent(activity, "今天详情_空气质量_15日空气质量");
                // Unlike a tap on the module, this button also sets the callback's
                // scroll-to-future flag before openAqiPage switches fragments.
                callback.setScrollToAqiFuture(true);
                openAqiPage();
                break;
            case R.id.share:
                if (mPosition == 0) {
                    Statistics.onEvent(activity, "今日天气_分享");
                } else {
                    Statistics.onEvent(activity, "明日天气_分享");
                }
                share();
                break;
            case R.id.waring_text:
            case R.id.warning_text_1:
            case R.id.warning_text_2: {
                // 防止重复点击
                if (Math.abs(System.currentTimeMillis() - mLastWarningClickTime) < 500L) {
                    // A suppressed tap still moves the timestamp forward, so taps kept under 500
                    // ms apart open nothing until the user pauses.
                    mLastWarningClickTime = System.currentTimeMillis();
                    break;
                }
                mLastWarningClickTime = System.currentTimeMillis();
                Bundle bundle = new Bundle();
                // The whole AreaWeatherInfo is passed to WaringActivity as a Serializable extra
                // under "weatherInfo".
                bundle.putSerializable("weatherInfo", mWeatherInfo);
                Intent intent = new Intent(activity, WaringActivity.class);
                intent.putExtras(bundle);
                activity.startActivity(intent);
                break;
            }
            case R.id.pager_air_aqi:
                Statistics.onEvent(activity, "今日详情空气质量指数_点击");
                openAqiPage();
                break;
            case R.id.pager_air_aqi_layout:
                openAqiPage();
                break;
            default:
                break;
        }
    }

    /**
     * Refuses to share, with a toast, when there is no data or the error view is showing.
     * Otherwise WeatherCommon.isDoubleClick filters rapid repeats before a ShareDialog opens, with
     * ShareItemClickListener handling its choices.
     */
    private void share() {
        if (mWeatherInfo == null || (mErrorView != null && mErrorView.getVisibility() == View.VISIBLE)) {
            Toast.makeText(activity, "请刷新后再分享", Toast.LENGTH_SHORT).show();
        } else {
            if (!WeatherCommon.isDoubleClick()) {
                ShareDialog shareDialog = new ShareDialog(activity);
                shareDialog.setOnEventListener(new ShareItemClickListener(this));
                shareDialog.show();
            }
        }
    }

    /**
     * Builds a full-size dialog from the loading layout that cannot be cancelled, and starts the
     * loading animation on its R.id.sun image; showing and dismissing it is left to the caller.
     */
    private Dialog createLoadingDialog() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(R.layout.loading_dialog, null);
        Dialog loadingDialog = new Dialog(activity, R.style.loading_dialog);
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(v, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.sun);
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(activity, R.anim.loading);
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        return loadingDialog;
    }

    /**
     * Pauses both ad views through resumeAds, which calls onAdPause on each one.
     */
    @Override
    public void onPause() {
        super.onPause();
        resumeAds();
    }

    /**
     * Does nothing more while NewMainActivity has no data. Otherwise it applies a pending
     * scroll-to-top, reattaches and resumes the ad for the shown day, and triggers a pull refresh
     * when there is a connection and either no data is loaded or the stored update time is more
     * than 30 minutes (1800000 ms) from now in either direction.
     */
    @Override
    public void onResume() {
        // The fragment must always reach super.onResume(), even when it returns early below.
        super.onResume();
        if (activity instanceof NewMainActivity) {
            if (((NewMainActivity) activity).getData() == null) {
                return;
            }
        }
        if (mNeedScrollToTop) {
            mListView.setSelection(0);
            mNeedScrollToTop = false;
        }

        refreshAdViews();
        updateAdVisibility();

        String areaId = callback.getCurrentArea().getAreaId();
        long currentTime = System.currentTimeMillis();
        long savedTime = 0;

        // The update time is stored per area under areaId + "last_update_time" as a millisecond
        // string. An empty or unparsable value leaves savedTime at 0, which puts it far outside
        // the 30-minute window and forces a refresh. Example: saved 20 minutes ago, no refresh
        // unless mWeatherInfo is null.
        String param = PreferenceHelper.getInstance(activity).getString(areaId + "last_update_time");
        if (!TextUtils.isEmpty(param)) {
            try {
                savedTime = Long.parseLong(param);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //半小时强制刷新一次
        if ((Math.abs(currentTime - savedTime) > 1800000L || mWeatherInfo == null)
                && NetStateUtils.isHttpConnected(activity)) {
            mRefreshLayout.autoRefresh();
        }
    }

    /**
     * Forwards to the hourly adapter; does nothing before the adapter exists.
     */
    private void setHourlyArea(String areaId, int 第几天) {
        if (mHourlyAdapter != null) {
            mHourlyAdapter.setAreaAndDay(areaId, 第几天);
        }
    }

    /**
     * Changing the day marks the ad slot for a swap and resets the hourly strip to its start,
     * while re-selecting the same day keeps the saved scroll. Example: going from 0 to 1 scrolls
     * to (0, 0) and zeroes the saved values; calling with 1 again restores mScrollPosition and
     * mScrollOffset.
     */
    public void setDayPosition(int position) {
        if (mPosition != position) {
            mShouldChangeAdView = true;
            mResetScroll = true;
        } else {
            mResetScroll = false;
        }

        mPosition = position;

        refreshAdViews();
        if (mResetScroll) {
            if (mLayoutManager != null) {
                mLayoutManager.scrollToPositionWithOffset(0, 0);
            }
            mScrollPosition = 0;
            mScrollOffset = 0;
            mResetScroll = false;
        } else {
            if (mLayoutManager != null) {
                mLayoutManager.scrollToPositionWithOffset(mScrollPosition, mScrollOffset);
            }
        }
    }

    /**
     * Returns the selected day index set by setDayPosition.
     */
    public int getWeatherPosition() {
        return mPosition;
    }

    /**
     * Only stores the data and caches the hourly detail and city id; nothing is redrawn until
     * refreshViews. A null argument clears mWeatherInfo but keeps the previously cached
     * mHourDataDetail and mCityId.
     */
    public void setWeatherInfo(AreaWeatherInfo weatherInfo) {
        mWeatherInfo = weatherInfo;
        if (mWeatherInfo != null) {
            mHourDataDetail = mWeatherInfo.getHourDataDetail();
            mCityId = mWeatherInfo.getCityId();
        }
    }

    /**
     * Stores the flag in mSingleLineMode, which getWindText and addExtraItem read to choose a
     * one-line or two-line layout.
     */
    public void setAdNeedLoad(boolean adNeedLoad) {
        mSingleLineMode = adNeedLoad;
    }

    /**
     * Creates the today and tomorrow ad views at most once each, with positions "news_today" and
     * "news_tomorrow". Nothing is created when the callback is SearchMainActivity or the fragment
     * has no context yet.
     */
    private void initAds() {
        if ((callback == null || !(callback instanceof SearchMainActivity))
                && getContext() != null) {
            if (mTodayAdView == null) {
                mTodayAdView = new NewsFlowAdView2(getContext());
                mTodayAdView.setAdPosition("news_today");
            }
            if (mTomorrowAdView == null) {
                mTomorrowAdView = new NewsFlowAdView2(getContext());
                mTomorrowAdView.setAdPosition("news_tomorrow");
            }
        }
    }

    /**
     * Called from onDestroy; both ad views are released but the fields keep their references.
     */
    private void destroyAds() {
        if (mTodayAdView != null) {
            mTodayAdView.onAdDestroy();
        }
        if (mTomorrowAdView != null) {
            mTomorrowAdView.onAdDestroy();
        }
    }

    /**
     * Called from onPause and before an ad swap in refreshAdViews; pauses both ad views whichever
     * one is shown.
     */
    private void resumeAds() {
        if (mTodayAdView != null) {
            mTodayAdView.onAdPause();
        }
        if (mTomorrowAdView != null) {
            mTomorrowAdView.onAdPause();
        }
    }

    /**
     * Resumes only the ad of the shown day; the other stays paused from the last resumeAds.
     */
    private void updateAdVisibility() {
        if (mPosition == 0) {
            if (mTodayAdView != null) {
                mTodayAdView.onAdResume(false);
            }
        } else {
            if (mTomorrowAdView != null) {
                mTomorrowAdView.onAdResume(false);
            }
        }
    }

    /**
     * Inside SearchMainActivity the ad area is hidden and nothing else happens. Otherwise, when a
     * swap is pending and the footer exists, both ads are paused, the container is emptied, and
     * the current day's ad is moved in and resumed. The pending flag clears only after a completed
     * swap, so a missing container or ad leaves it set for a later call.
     */
    private void refreshAdViews() {
        if ((callback != null && callback instanceof SearchMainActivity)) {
            if (mAdViewLayout != null) {
                mAdViewLayout.setVisibility(View.GONE);
            }
            return;
        }
        try {
            LogUtil.d("wiikzz", "refreshAdViews mPosition=" + mPosition + ", shouldChangeAdView=" + mShouldChangeAdView);
            if (mFooterView != null && mShouldChangeAdView) {
                ViewGroup adViewContainer = (ViewGroup) mFooterView.findViewById(R.id.layout_adview);
                NewsFlowAdView2 adView = null;
                if (mPosition == 0) {
                    adView = mTodayAdView;
                } else {
                    adView = mTomorrowAdView;
                }
                if (adViewContainer == null || adView == null) {
                    return;
                }
                resumeAds();
                adViewContainer.removeAllViews();

                // An Android view can have only one parent, so the ad is detached from any earlier
                // container before addView, which would otherwise throw.
                ViewGroup p = (ViewGroup) adView.getParent();
                if (p != null) {
                    p.removeView(adView);
                }
                adViewContainer.addView(adView);
                adView.onAdResume(false);
                mShouldChangeAdView = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ads are created here so they exist before onCreateView and refreshAdViews look for them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAds();
    }

    /**
     * Nulling mLayoutManager makes the null checks in setDayPosition skip scrolling after
     * destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyAds();
        mLayoutManager = null;
    }

    /**
     * The root is inflated once and cached in view. On later calls it is detached from its old
     * parent and refreshed in place: with no data the list is hidden and either a refresh or the
     * error view starts; otherwise the hourly adapter is re-pointed at the current city and day
     * before refreshViews. Any running refresh indicator is stopped before returning.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.today_weather_pager_merge, null);
        } else {
            removeFromParent(view);
            if (mWeatherInfo == null) {
                updateTitle();
                mListView.setVisibility(View.GONE);
                if (NetStateUtils.isHttpConnected(activity)) {
                    mRefreshLayout.autoRefresh();
                } else {
                    showErrorView();
                }
            } else {
                if (mHourlyAdapter != null) {
                    mHourlyAdapter.setAreaAndDay(mWeatherInfo.getCityId(), mPosition);
                }
                refreshViews();
            }
            if (mRefreshLayout != null) {
                mRefreshLayout.refreshComplete();
            }
            return view;
        }

        ViewGroup titlePanel = (ViewGroup) view.findViewById(R.id.title_layout);
        mWeatherBackground = view.findViewById(R.id.weather_background);
        mMaskingBackground = view.findViewById(R.id.masking_background);

        // back button
        titlePanel.findViewById(R.id.back).setOnClickListener(this);
        // The back button is wired to the click handler but hidden on this page.
        titlePanel.findViewById(R.id.back).setVisibility(View.INVISIBLE);

        mShareButton = (ImageView) titlePanel.findViewById(R.id.share);
        mShareButton.setOnClickListener(this);
        mShareButton.setVisibility(View.VISIBLE);
        mTitleText = (TextView) view.findViewById(R.id.title);
        StatusBarUtils.adjustTitleBar(titlePanel);
        // Order matters on first creation. The refresh layout supplies mListView, and the header
        // and footer must exist before binding. bindViews must run before bindAqiViews, because
        // the hourly adapter created there writes mHourLayout.
        bindRefreshLayout();
        // listview的header view和footer view
        inflateHeaderAndFooter();
        // 初始化header view里面的控件
        bindViews(mHeaderView);
        // 初始化livezhishu layout里面的控件
        bindAqiViews(mFooterView);
        setupListView();
        updateTitle();

        if (activity instanceof NewMainActivity) {
            try {
                ((NewMainActivity) activity).setTabVisible(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Same data check as the reuse path: with no data, a connection starts a refresh and
        // offline shows the error view.
        if (mWeatherInfo == null) {
            mListView.setVisibility(View.GONE);
            if (NetStateUtils.isHttpConnected(activity)) {
                mRefreshLayout.autoRefresh();
            } else {
                showErrorView();
            }
        } else {
            refreshViews();
        }
        return view;
    }

    /**
     * The error layout lives in a ViewStub that is inflated on first use; after that only
     * mErrorView is toggled. Both paths recheck the connection to choose between the offline
     * message and the unstable-network message. A call while the error view is already visible
     * changes nothing.
     */
    public void showErrorView() {
        if (mErrorView == null && view != null) {
            ViewStub va = (ViewStub) view.findViewById(R.id.main_page_error);
            if (va != null) {
                // After inflation the stub is replaced in the hierarchy and R.id.main_page_error
                // no longer resolves, so a non-null mErrorView is what marks the inflated state.
                va.inflate();

                mErrorView = view.findViewById(R.id.pager_no_data_suggest);
                mErrorView.setOnClickListener(this);
                mErrorView.setVisibility(View.VISIBLE);

                mRetryButton = (Button) view.findViewById(R.id.have_no_net_retry);
                String s = "";
                if (!NetStateUtils.isHttpConnected(activity)) {
                    s = "网络未连接，请连网重试";
                } else {
                    s = "网络不稳定，请稍后再试";
                }

                TextView title = (TextView) view.findViewById(R.id.have_no_net_msg);
                title.setText("" + s);

                mRetryButton.setOnClickListener(this);
            }
        } else if (mErrorView != null && mErrorView.getVisibility() != View.VISIBLE) {
            String s = "";
            if (!NetStateUtils.isHttpConnected(activity)) {
                s = "网络未连接，请连网重试";
            } else {
                s = "网络不稳定，请稍后再试";
            }

            TextView title = (TextView) view.findViewById(R.id.have_no_net_msg);
            title.setText("" + s);
            mErrorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the title from the current area name plus the today or tomorrow suffix; any
     * exception, for example from a missing callback, is logged and the title stays as it was.
     */
    private void updateTitle() {
        try {
            if (mPosition == 0) {
                mTitleText.setText(callback.getCurrentArea().areaName + "今日天气");
            } else {
                mTitleText.setText(callback.getCurrentArea().areaName + "明日天气");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the footer's AQI, life-index, limit-info and no-nearby views, then builds the hourly
     * strip. It reads some views from parent and others from mFooterView directly, so it expects
     * to be called with mFooterView.
     */
    private void bindAqiViews(View parent) {

        mAqiDivider = parent.findViewById(R.id.aqi_divider);

        mAqiTitle = (TextView) parent.findViewById(R.id.aqi_title);
        mAqiDetailButton = (TextView) parent.findViewById(R.id.aqi_detail_btn);

        mAqiLayout = (RelativeLayout) parent.findViewById(R.id.layout_aqi);

        mAqiDetailTitle = (TextView) parent.findViewById(R.id.aqi_detail_title);
        mAqiDetailSuggest = (TextView) parent.findViewById(R.id.aqi_detail_suggest);
        mAqiPanel = (PanelView) parent.findViewById(R.id.aqi_detail_scale);
        mAqiSuggestTip = (TextView) parent.findViewById(R.id.aqi_suggest_tip);

        mAqiDetailSuggest.setOnClickListener(this);
        mAqiDetailButton.setOnClickListener(this);
        mAqiLayout.setOnClickListener(this);
        mAqiDetailTitle.setOnClickListener(this);

        // 邻近城市
        // 当前定位城市无天气详情时显示
        mNoNearbyLayout = mFooterView.findViewById(R.id.no_near_by_layout);
        mNoNearbyText = (TextView) mFooterView.findViewById(R.id.no_near_by);

        mLifeIndexSplit = parent.findViewById(R.id.life_index_splid);
        mLiveIndexLayout = (RelativeLayout) parent.findViewById(R.id.live_zhishu_rl_layout);
        mLivingMainTitle = (TextView) parent.findViewById(R.id.living_main_title);

        mLifeIndexLayout = (LinearLayout) parent.findViewById(R.id.life_index_layout);

        // 无指数提示
        mLimitInfoText = (TextView) mFooterView.findViewById(R.id.limit_info_text);

        mClothingIndex = mFooterView.findViewById(R.id.clothing_index);
        mLiveIndexIcon = (ImageView) mFooterView.findViewById(R.id.live_zhi_shu_icon_0);

        // 标题
        mLiveIndexTitle = (TextView) mFooterView.findViewById(R.id.w15_live_zhishu_title0);
        // 内容
        mLiveIndexSuggest = (TextView) mFooterView.findViewById(R.id.w15_live_zhishu_suggest);

        mAdViewLayout = mFooterView.findViewById(R.id.layout_adview);
        // 加载逐小时数据
        二十四小时逐小时数据布局((LinearLayout) mFooterView.findViewById(R.id.ll_foot_root));
    }

    /**
     * Inflates the hourly-detail layout and gives its RecyclerView a new horizontal
     * LinearLayoutManager and the hourly adapter. It then restores or resets the strip's scroll
     * and inserts the block into the footer root. When no callback is set yet it falls back to the
     * activity if that implements ActivityCallback.
     */
    public void 二十四小时逐小时数据布局(ViewGroup parent) {
        if (parent != null) {
            View detail_weather_content_root = LayoutInflater.from(activity).inflate(R.layout.detail_weather_content_layout, parent, false);
            mHourRecyclerView = (RecyclerView) detail_weather_content_root.findViewById(R.id.rv_hour_data);
            mLayoutManager = new LinearLayoutManager(activity);
            mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mHourRecyclerView.setLayoutManager(mLayoutManager);
            if (callback == null) {
                if (activity instanceof ActivityCallback) {
                    callback = (ActivityCallback) activity;
                }
            }
            if (mHourlyAdapter == null) {
                // The adapter survives view rebuilds; an existing one is only re-pointed at the
                // current area and day.
                mHourlyAdapter = new HourlyAdapter(callback.getCurrentArea(), mPosition);
            } else {
                mHourlyAdapter.setAreaAndDay(callback.getCurrentArea().getAreaId(), mPosition);
            }
            mHourRecyclerView.setAdapter(mHourlyAdapter);
            // Same reset-or-restore rule as setDayPosition, so a strip rebuilt after a day change
            // starts at its first hour.
            if (mResetScroll) {
                mLayoutManager.scrollToPositionWithOffset(0, 0);
                mResetScroll = false;
                mScrollPosition = 0;
                mScrollOffset = 0;
            } else {
                mLayoutManager.scrollToPositionWithOffset(mScrollPosition, mScrollOffset);
            }
            mHourRecyclerView.addOnScrollListener(new CityScrollListener(this));
            // Index 0 places the hourly block above everything else in the footer root.
            parent.addView(detail_weather_content_root, 0);
        }
    }

    /**
     * The listener hears about rendered data through noticeDataChanged, called from refreshViews.
     */
    public void setWeatherListener(WeatherPagerListener listener) {
        mListener = listener;
    }

    /**
     * 设置listview
     */
    private void setupListView() {
        // The merged adapter is given the header and then the footer, so all page content scrolls
        // in one ListView. Hourly visibility is set between the two additions, and an exception
        // there is logged so the footer is still added.
        mMergeAdapter = new MenuAdapter();
        mMergeAdapter.addView(mHeaderView);
        try {
            updateHourlyVisibility();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mMergeAdapter.addView(mFooterView);

        mListView.setAdapter(mMergeAdapter);
        mListView.setOnScrollListener(new CityListScrollListener(this));
    }

    /**
     * Shows the hourly layout only when the selected day's list has entries. A null hourly detail,
     * or a position other than 0 or 1, leaves the current visibility unchanged.
     */
    private void updateHourlyVisibility() {
        if (mWeatherInfo != null) {
            mHourDataDetail = mWeatherInfo.getHourDataDetail();
        }

        if (mHourDataDetail == null) {
            return;//24小时数据无、错误、过期
        }

        if (mPosition == 0) {
            if (mHourDataDetail.firstData == null || mHourDataDetail.firstData.size() == 0) {
                //hide
                mHourLayout.setVisibility(View.GONE);
            } else {
                //show
                mHourLayout.setVisibility(View.VISIBLE);
            }
        } else if (mPosition == 1) {
            if (mHourDataDetail.secondData == null || mHourDataDetail.secondData.size() == 0) {
                //hide
                mHourLayout.setVisibility(View.GONE);
            } else {
                //show
                mHourLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    // inflate header view&footer view
    private void inflateHeaderAndFooter() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        mHeaderView = inflater.inflate(R.layout.merge_header, null);
        mFooterView = inflater.inflate(R.layout.merge_foot, null);

        TextView copyright = (TextView) mFooterView.findViewById(R.id.copyright);
        copyright.setVisibility(View.VISIBLE);
        mFooterView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
    }

    /**
     * Returns a background drawable id for the page, or -1 without data or a day entry. For today
     * it uses the real-time weather type when present. Otherwise it reads the day entry and uses
     * the night image only when that entry's date is today and the hour is before 6 or from 18 on;
     * at 20:00, for example, getNightImg() is mapped.
     */
    private int getWeatherIconResId() {
        if (mWeatherInfo == null) {
            return -1;
        }

        if (mPosition == 0) {
            SkWeather sk_weather = mWeatherInfo.getSk_weather();
            if (sk_weather != null) {
                String weather_id = sk_weather.getType();
                if (!TextUtils.isEmpty(weather_id)) {
                    // Integer.parseInt throws NumberFormatException on a non-numeric type; when
                    // reached through refreshViews, that exception ends in its catch.
                    int code = Integer.parseInt(weather_id);
                    code = WeatherCommon.mapWeatherCode(code);
                    return WeatherCommon.getInstance().getBackgroundDrawable(code, false);
                }
            }
        }

        OneDayWeather oneDayWeather = null;
        // Date flag -1 shifts the index one day ahead: position 0 reads days7[1] and position 1
        // reads days7[2].
        if (mWeatherInfo.getDateFlag() == -1) {
            oneDayWeather = mWeatherInfo.getDays7().get(mPosition + 1);
        } else {
            oneDayWeather = mWeatherInfo.getDays7().get(mPosition);
        }

        if (oneDayWeather == null) {
            return -1;
        }

        Calendar forecastCal = Calendar.getInstance(Locale.CHINESE);
        // An unparsable time leaves forecastCal at the current moment, so the entry counts as
        // today and the hour rule applies.
        try {
            forecastCal.setTimeInMillis(Long.parseLong(oneDayWeather.getTime()) * 1000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Calendar nowCal = Calendar.getInstance(Locale.CHINESE);

        String weatherCode = oneDayWeather.getDayImg();
        if (nowCal.get(Calendar.YEAR) == forecastCal.get(Calendar.YEAR) && nowCal.get(Calendar.DAY_OF_YEAR) == forecastCal.get(Calendar.DAY_OF_YEAR)) {
            if (nowCal.get(Calendar.HOUR_OF_DAY) < 18 && nowCal.get(Calendar.HOUR_OF_DAY) >= 6) {
                weatherCode = oneDayWeather.getDayImg();
            } else {
                weatherCode = oneDayWeather.getNightImg();
            }
        }
        int code = Integer.parseInt(weatherCode);
        code = WeatherCommon.mapWeatherCode(code);
        return WeatherCommon.getInstance().getBackgroundDrawable(code, false);
    }

    /**
     * Attaches a RefreshHeaderView as both the visible header and the header handler, enables
     * pulling with PullRefreshHandler, and finds the list inside the refresh layout for later use
     * as mListView.
     */
    private void bindRefreshLayout() {
        mRefreshLayout = (PtrFrameLayout) view.findViewById(R.id.refreshLayout);
        RefreshHeaderView header = new RefreshHeaderView(activity);
        mRefreshLayout.setHeaderView(header);
        mRefreshLayout.setEnablePullToRefresh(true);
        mRefreshLayout.setHeaderHandler(header);
        // 支持刷新功能
        mRefreshLayout.setPtrHandler(new PullRefreshHandler(this));
        mListView = (ListView) mRefreshLayout.findViewById(R.id.merge_listview);
        //设置listview的默认背景
        mListView.setSelector(R.drawable.transparent_drawable);
    }

    /**
     * Height from the layout bounds; 0 for null and also for a view that has not been laid out.
     */
    int getViewHeight(View v) {
        return (v == null) ? 0 : (v.getBottom() - v.getTop());
    }

    /** 刷新天气数据 */
    public void refreshWeather() {
        // Asks the callback whether this area is already refreshing. If so it schedules
        // MSG_REFRESH_RETRY in 5000 ms instead of starting a second fetch; otherwise it starts a
        // WeatherFetchThread for the area. Any exception is logged and nothing starts.
        try {
            BaseArea area = callback.getCurrentArea();
            String areaId = area.getAreaId();
            if (callback.isRefreshing(areaId)) {
                // 如果正在刷新，5秒钟后再刷新
                mHandler.sendEmptyMessageDelayed(MSG_REFRESH_RETRY, 5000L);
            } else {
                new WeatherFetchThread(this, areaId, area).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels any pending retry and posts LoadWeatherTask to mHandler rather than running it
     * inline.
     */
    @Override
    public void onRefresh() {
        mHandler.removeMessages(MSG_REFRESH_RETRY);
        mHandler.post(new LoadWeatherTask(this));
    }

    /**
     * Stores the argument in mWeatherCode and picks mAqiColor from a fixed table of codes. Codes
     * not in the table get the same colour as the 28/32 case and the field's initial value.
     */
    private void updateAqiColor(int aqi) {
        mWeatherCode = aqi;

        switch (aqi) {
            case 28 :
            case 32 :
                mAqiColor = Color.parseColor("#3097fd");
                break;
            case 10 :
            case 11 :
            case 12 :
            case 39 :
            case 40 :
            case 60 :
            case 61 :
            case 64 :
                mAqiColor = Color.parseColor("#467dbd");
                break;
            case 13 :
            case 14 :
            case 16 :
            case 41 :
            case 42 :
                mAqiColor = Color.parseColor("#4393e2");
                break;
            case 19 :
            case 20 :
            case 62 :
            case 63 :
            case 65 :
                mAqiColor = Color.parseColor("#637393");
                break;
            case 26 :
                mAqiColor = Color.parseColor("#4f7ea3");
                break;
            case 37 :
                mAqiColor = Color.parseColor("#3d5d82");
                break;
            default:
                mAqiColor = Color.parseColor("#3097fd");
                break;
        }
    }

    /**
     * Returns the colour last chosen by updateAqiColor, or the initial one if that method never
     * ran.
     */
    public int getAqiColor() {
        return mAqiColor;
    }

    /**
     * Detaches a view from its parent if it has one; failures are logged.
     */
    private void removeFromParent(View view) {
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                try {
                    parent.removeView(view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 不含数字时返回“暂无”
    private String checkNumberText(String text) {
        // The pattern "[0-9]+?" used with find() accepts any text that contains at least one ASCII
        // digit. Example: "3级" is kept; null, blank or digit-free text becomes "暂无".
        if (text != null && !text.trim().equals("")) {
            if (!Pattern.compile("[0-9]+?").matcher(text).find()) {
                text = "暂无";
            }
        } else {
            text = "暂无";
        }
        return text;
    }

    // 只接受含数字且以%结尾的湿度
    private String checkHumidity(String text) {
        // Accepts text only when it contains a digit and ends with "%"; anything else gives null,
        // which updateExtraInfo shows as "--". Example: "65%" is kept, while "65" and "%" give
        // null.
        if (text != null && !text.trim().equals("")) {
            if (!Pattern.compile("[0-9]+?").matcher(text).find() || !text.endsWith("%")) {
                text = null;
            }
        } else {
            text = null;
        }
        return text;
    }

    /**
     * Null or whitespace-only text becomes "暂无".
     */
    private String defaultIfEmpty(String text) {
        return text == null || text.trim().equals("") ? "暂无" : text;
    }

    /**
     * Updates the title, then either shows the error view when there is no data or renders the
     * content. For content it scrolls the list to the top, hides the error view and shows the list
     * and ad slot. mDataShown and the listener call come last, so they happen only when every
     * earlier step succeeded; exceptions are logged.
     */
    public void refreshViews() {
        try {
            updateTitle();
            if (mWeatherInfo == null) {
                showErrorView();
            } else {
                updateWeatherContent();
                mListView.setFocusable(true);
                mListView.setSelection(0);
                if (mErrorView != null) {
                    mErrorView.setVisibility(View.GONE);
                }
                mListView.setVisibility(View.VISIBLE);
                mAdViewLayout.setVisibility(View.VISIBLE);
                mDataShown = true;
                if (mListener != null) {
                    mListener.noticeDataChanged(mPosition);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the extra-info grid. Items are chosen from whatever data is present, split between
     * two rows by count, and a lone item moves to the centred third row. Sun times, humidity and
     * UV come from the today, tomorrow or day-after fields according to mPosition and the date
     * flag; pressure is read only for position 0 with flag 0.
     */
    private void updateExtraInfo(AreaWeatherInfo info, OneDayWeather weather) {
        hideExtraPositions();
        if (info != null && info.getDays7() != null && info.getDays7().size() > mPosition) {
            String currentTemp = getCurrentTempText(info);
            String wind = getWindText(weather, info.getSk());
            String sunrise = null;
            String sunset = null;
            String humidity = null;
            String pressure = null;
            String uv = null;
            int dateFlag = info.getDateFlag();
            SunRiseDown sunRiseDown = info.getSunrise();
            if (sunRiseDown != null) {
                sunrise = sunRiseDown.getTodayRise();
                sunset = sunRiseDown.getTodaySet();
                // Default is today's times. Position 0 with flag -1 or -2, and position 1 with
                // flag 0 or -1, move one or two days ahead.
                if (mPosition == 0) {
                    if (dateFlag == -1) {
                        sunrise = sunRiseDown.getTomorrowRise();
                        sunset = sunRiseDown.getTomorrowSet();
                    } else if (dateFlag == -2) {
                        sunrise = sunRiseDown.getRiseAfterTomorrow();
                        sunset = sunRiseDown.getSetAfterTomorrow();
                    }
                } else if (mPosition == 1) {
                    if (dateFlag == 0) {
                        sunrise = sunRiseDown.getTomorrowRise();
                        sunset = sunRiseDown.getTomorrowSet();
                    } else if (dateFlag == -1) {
                        sunrise = sunRiseDown.getRiseAfterTomorrow();
                        sunset = sunRiseDown.getSetAfterTomorrow();
                    }
                }
            }
            RealTimeWeather sk = info.getSk();
            if (sk != null) {
                // Default humidity and UV are today's values; the same day-shift table as the sun
                // times picks the 48-hour or 72-hour humidity and the matching UV text.
                humidity = checkHumidity(sk.getHumidity());
                uv = sk.getUvDescToday();
                if (mPosition == 0) {
                    if (dateFlag == 0) {
                        humidity = checkHumidity(sk.getHumidity());
                        uv = sk.getUvDescToday();
                        pressure = sk.getSk_ATM();
                    } else if (dateFlag == -1) {
                        humidity = checkHumidity(sk.getHumidity_48hours());
                        uv = sk.getUvDescTomorrow();
                    } else if (dateFlag == -2) {
                        humidity = checkHumidity(sk.getHumidity_72hours());
                        uv = sk.getUvDescAfterTomorrow();
                    }
                } else if (mPosition == 1) {
                    if (dateFlag == 0) {
                        humidity = checkHumidity(sk.getHumidity_48hours());
                        uv = sk.getUvDescTomorrow();
                    } else if (dateFlag == -1) {
                        humidity = checkHumidity(sk.getHumidity_72hours());
                        uv = sk.getUvDescAfterTomorrow();
                    }
                }
            }
            boolean hasTemp = !TextUtils.isEmpty(currentTemp);
            boolean hasWind = !TextUtils.isEmpty(wind);
            boolean hasPressure = !TextUtils.isEmpty(pressure);
            // The literal string "null" counts as missing here, as an empty value does.
            boolean hasSunTime = !TextUtils.isEmpty(sunrise) && !"null".equals(sunrise)
                    && !TextUtils.isEmpty(sunset) && !"null".equals(sunset);
            // firstRowCount counts temperature, wind and pressure, from 0 to 3.
            int firstRowCount = 0;
            if (hasTemp) {
                firstRowCount = 1;
            }
            if (hasWind) {
                firstRowCount++;
            }
            if (hasPressure) {
                firstRowCount++;
            }
            int secondRowCount = 1;
            if (hasSunTime) {
                secondRowCount = 2;
            }
            // After this increment secondRowCount is 3 exactly when hasSunTime, so the split below
            // happens when both times exist and the first row holds 0 or 2 items. Example:
            // temperature and wind without pressure give 2, so sunrise and sunset become two
            // separate items.
            secondRowCount++;
            // 日出日落是否分成两项显示
            boolean splitSunTime = hasSunTime
                    && (firstRowCount == 0 && secondRowCount == 3 || firstRowCount == 2 && secondRowCount == 3);
            // Icon indices are 0 temperature, 1 wind, 2 combined sun, 3 humidity, 4 pressure, 5
            // UV, 6 sunrise and 7 sunset. Items are appended in the order temperature, wind,
            // pressure, humidity, UV, sun.
            int[] iconIds = {R.drawable.extra_current_temp, R.drawable.extra_wind, R.drawable.extra_sunrise_sunset,
                    R.drawable.extra_humidity, R.drawable.extra_air_pressure, R.drawable.extra_uv,
                    R.drawable.extra_sunrise, R.drawable.extra_sunset};
            List<String> texts = new ArrayList<>();
            List<Integer> icons = new ArrayList<>();
            if (hasTemp) {
                texts.add(currentTemp);
                icons.add(iconIds[0]);
            }
            if (hasWind) {
                texts.add(wind);
                icons.add(iconIds[1]);
            }
            if (hasPressure) {
                // A pressure with a decimal point is cut to its integer part and given " hPa":
                // "1013.6" becomes "1013 hPa". A value without a point is shown as received, with
                // no unit.
                texts.add("气压\n" + (pressure.contains(".") ? pressure.substring(0, pressure.indexOf(".")) + " hPa" : pressure));
                icons.add(iconIds[4]);
            }
            // Humidity and UV items are added whenever real-time data exists, with "--" for a
            // missing value, so only a null sk removes them.
            if (sk != null) {
                if (!TextUtils.isEmpty(humidity)) {
                    texts.add("湿度\n" + humidity);
                    icons.add(iconIds[3]);
                } else {
                    texts.add("湿度\n--");
                    icons.add(iconIds[3]);
                }
            }
            if (sk != null) {
                if (!TextUtils.isEmpty(uv)) {
                    texts.add("紫外线\n" + uv);
                    icons.add(iconIds[5]);
                } else {
                    texts.add("紫外线\n--");
                    icons.add(iconIds[5]);
                }
            }
            // When the times are not split, one item holds both lines. If sunrise is missing, its
            // line is empty and only the sunset line follows; if sunset is missing, only the
            // sunrise line is used.
            if (!TextUtils.isEmpty(sunrise) || !TextUtils.isEmpty(sunset)) {
                if (splitSunTime) {
                    texts.add("日出\n" + sunrise);
                    icons.add(iconIds[6]);
                    texts.add("日落\n" + sunset);
                    icons.add(iconIds[7]);
                } else {
                    String sunText;
                    if (!TextUtils.isEmpty(sunrise) && !"null".equals(sunrise)) {
                        sunText = "日出: " + sunrise;
                    } else {
                        sunText = "";
                    }
                    texts.add(!TextUtils.isEmpty(sunset) && !"null".equals(sunset) ? sunText + "\n日落: " + sunset : sunText);
                    icons.add(iconIds[2]);
                }
            }
            mExtraLayout1.removeAllViews();
            mExtraLayout2.removeAllViews();
            mExtraLayout3.removeAllViews();
            mExtraLayout1.setVisibility(View.VISIBLE);
            mExtraLayout2.setVisibility(View.VISIBLE);
            mExtraLine1.setVisibility(View.VISIBLE);
            mExtraLine2.setVisibility(View.VISIBLE);
            mExtraLayout3.setVisibility(View.GONE);
            // The first texts.size()/2 items go to row 1 and the rest to row 2. Example: 5 items
            // split 2 and 3, and 4 items split 2 and 2.
            if (mExtraLayout1.getChildCount() == 0 || mExtraLayout2.getChildCount() == 0) {
                int size = texts.size();
                for (int index = 0; index < size; index++) {
                    if (index < texts.size() / 2) {
                        addExtraItem(mExtraLayout1, texts.get(index), icons.get(index));
                    } else {
                        addExtraItem(mExtraLayout2, texts.get(index), icons.get(index));
                    }
                }
                if (mExtraLayout1.getChildCount() > 0) {
                    mExtraLine1.setVisibility(View.VISIBLE);
                } else {
                    mExtraLine1.setVisibility(View.GONE);
                }
                // Row 2's line needs more than one child. The dividers added by addExtraItem count
                // as children, so two items make three children.
                if (mExtraLayout2.getChildCount() > 1) {
                    mExtraLine2.setVisibility(View.VISIBLE);
                } else {
                    mExtraLine2.setVisibility(View.GONE);
                }
                // With one item, size/2 is 0, so the item first lands in row 2. Both rows and
                // lines are then hidden and the same text is also added to the centred third row.
                if (texts.size() == 1) {
                    mExtraLayout1.setVisibility(View.GONE);
                    mExtraLayout2.setVisibility(View.GONE);
                    mExtraLine1.setVisibility(View.GONE);
                    mExtraLine2.setVisibility(View.GONE);
                    mExtraLayout3.setVisibility(View.VISIBLE);
                    addExtraItem(mExtraLayout3, texts.get(0), icons.get(0));
                }
            }
        }
    }

    /**
     * Appends one item to a row. When the row already has children it first adds a 0.5 dp vertical
     * divider with 7 dp top and bottom margins. The white 13 dp text has its icon on the left at
     * extra_drawable_size and sits in a FrameLayout of weight 1, so the items share the row width
     * equally. Single-line mode centres the text; otherwise it gets a 90 dp minimum width and
     * centre-vertical gravity.
     */
    private void addExtraItem(ViewGroup group, String text, int iconRes) {
        if (group != null) {
            if (group.getChildCount() > 0) {
                // 项之间的竖直分割线
                TextView divider = new TextView(activity);
                LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                        CommonUtils.dp2px(activity, 0.5F), LinearLayout.LayoutParams.MATCH_PARENT);
                dividerParams.setMargins(0, CommonUtils.dp2px(activity, 7.0F), 0,
                        CommonUtils.dp2px(activity, 7.0F));
                divider.setBackgroundColor(activity.getResources().getColor(R.color.header_divider_color));
                divider.setLayoutParams(dividerParams);
                group.addView(divider);
            }
            TextView textView = new TextView(activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            textView.setLayoutParams(params);
            textView.setLineSpacing(CommonUtils.dp2px(activity, 2.0F), 1.0F);
            textView.setTextColor(activity.getResources().getColor(R.color.white));
            textView.setText(text);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtils.dp2px(activity, 13.0F));
            Drawable drawable = getResources().getDrawable(iconRes);
            int drawableSize = getResources().getDimensionPixelSize(R.dimen.extra_drawable_size);
            drawable.setBounds(0, 0, drawableSize, drawableSize);
            textView.setCompoundDrawablePadding(CommonUtils.dp2px(activity, 5.0F));
            textView.setCompoundDrawables(drawable, null, null, null);
            if (mSingleLineMode) {
                textView.setGravity(Gravity.CENTER);
            } else {
                textView.setMinWidth(CommonUtils.dp2px(activity, 90.0F));
                textView.setGravity(Gravity.CENTER_VERTICAL);
            }
            FrameLayout container = new FrameLayout(activity);
            container.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F));
            container.addView(textView);
            group.addView(container);
        }
    }

    /**
     * Hides the six fixed extra slots; updateExtraInfo calls this first and then draws into the
     * row layouts instead.
     */
    private void hideExtraPositions() {
        mExtraPosition1.setVisibility(View.GONE);
        mExtraPosition2.setVisibility(View.GONE);
        mExtraPosition3.setVisibility(View.GONE);
        mExtraPosition4.setVisibility(View.GONE);
        mExtraPosition5.setVisibility(View.GONE);
        mExtraPosition6.setVisibility(View.GONE);
    }

    /**
     * Fills fixed slot index + 1 (indices 0 to 5) with text and an icon sized to
     * extra_drawable_size; any other index is ignored.
     */
    private void setExtraPosition(int index, String text, int iconRes) {
        switch (index + 1) {
            case 1: {
                mExtraPosition1.setVisibility(View.VISIBLE);
                mExtraTempText.setText(text);
                Drawable drawable = getResources().getDrawable(iconRes);
                int drawableSize = getResources().getDimensionPixelSize(R.dimen.extra_drawable_size);
                drawable.setBounds(0, 0, drawableSize, drawableSize);
                mExtraTempText.setCompoundDrawables(drawable, null, null, null);
                break;
            }
            case 2: {
                mExtraPosition2.setVisibility(View.VISIBLE);
                mExtraWindText.setText(text);
                Drawable drawable = getResources().getDrawable(iconRes);
                int drawableSize = getResources().getDimensionPixelSize(R.dimen.extra_drawable_size);
                drawable.setBounds(0, 0, drawableSize, drawableSize);
                mExtraWindText.setCompoundDrawables(drawable, null, null, null);
                break;
            }
            case 3: {
                mExtraPosition3.setVisibility(View.VISIBLE);
                mExtraPressureText.setText(text);
                Drawable drawable = getResources().getDrawable(iconRes);
                int drawableSize = getResources().getDimensionPixelSize(R.dimen.extra_drawable_size);
                drawable.setBounds(0, 0, drawableSize, drawableSize);
                mExtraPressureText.setCompoundDrawables(drawable, null, null, null);
                break;
            }
            case 4: {
                mExtraPosition4.setVisibility(View.VISIBLE);
                mExtraHumidityText.setText(text);
                Drawable drawable = getResources().getDrawable(iconRes);
                int drawableSize = getResources().getDimensionPixelSize(R.dimen.extra_drawable_size);
                drawable.setBounds(0, 0, drawableSize, drawableSize);
                mExtraHumidityText.setCompoundDrawables(drawable, null, null, null);
                break;
            }
            case 5: {
                mExtraPosition5.setVisibility(View.VISIBLE);
                mExtraUvText.setText(text);
                Drawable drawable = getResources().getDrawable(iconRes);
                int drawableSize = getResources().getDimensionPixelSize(R.dimen.extra_drawable_size);
                drawable.setBounds(0, 0, drawableSize, drawableSize);
                mExtraUvText.setCompoundDrawables(drawable, null, null, null);
                break;
            }
            case 6: {
                mExtraPosition6.setVisibility(View.VISIBLE);
                mExtraSunriseText.setText(text);
                Drawable drawable = getResources().getDrawable(iconRes);
                int drawableSize = getResources().getDimensionPixelSize(R.dimen.extra_drawable_size);
                drawable.setBounds(0, 0, drawableSize, drawableSize);
                mExtraSunriseText.setCompoundDrawables(drawable, null, null, null);
                break;
            }
            default:
                break;
        }
    }

    private boolean isVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * Sets divider and line visibility for the six fixed slots. Row 1 (temperature, wind,
     * pressure) hides when empty, and its line shows only with two or more items. Divider 1 sits
     * between temperature and wind, and divider 2 shows before pressure when anything precedes it.
     * Row 2 (humidity, UV, sun) uses dividers 3 and 4 the same way, but its line shows for any
     * non-empty row.
     */
    private void updateExtraDividers() {
        boolean tempVisible = isVisible(mExtraPosition1);
        int firstRowCount;
        if (tempVisible) {
            firstRowCount = 1;
        } else {
            firstRowCount = 0;
        }
        boolean windVisible = isVisible(mExtraPosition2);
        if (windVisible) {
            firstRowCount++;
        }
        boolean pressureVisible = isVisible(mExtraPosition3);
        if (pressureVisible) {
            firstRowCount++;
        }
        boolean humidityVisible = isVisible(mExtraPosition4);
        boolean uvVisible = isVisible(mExtraPosition5);
        boolean sunVisible = isVisible(mExtraPosition6);
        if (!tempVisible && !windVisible && !pressureVisible) {
            mExtraLayout1.setVisibility(View.GONE);
            mExtraLine1.setVisibility(View.INVISIBLE);
        } else {
            mExtraLayout1.setVisibility(View.VISIBLE);
            if (firstRowCount == 1) {
                mExtraLine1.setVisibility(View.INVISIBLE);
            } else {
                mExtraLine1.setVisibility(View.VISIBLE);
            }
            if (tempVisible && windVisible) {
                mExtraDivider1.setVisibility(View.VISIBLE);
            } else {
                mExtraDivider1.setVisibility(View.GONE);
            }
            if (pressureVisible && (tempVisible || windVisible)) {
                mExtraDivider2.setVisibility(View.VISIBLE);
            } else {
                mExtraDivider2.setVisibility(View.GONE);
            }
        }
        if (!humidityVisible && !uvVisible && !sunVisible) {
            mExtraLayout2.setVisibility(View.GONE);
            mExtraLine2.setVisibility(View.INVISIBLE);
        } else {
            mExtraLayout2.setVisibility(View.VISIBLE);
            mExtraLine2.setVisibility(View.VISIBLE);
            if (humidityVisible && uvVisible) {
                mExtraDivider3.setVisibility(View.VISIBLE);
            } else {
                mExtraDivider3.setVisibility(View.GONE);
            }
            if (sunVisible && (humidityVisible || uvVisible)) {
                mExtraDivider4.setVisibility(View.VISIBLE);
            } else {
                mExtraDivider4.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns null without a day entry. Today uses the live direction and power when the date flag
     * is 0 and both are valid. Otherwise today switches to the night wind at hour 18 or later, or
     * 6 or earlier. Other positions use the day wind.
     */
    private String getWindText(OneDayWeather weather, RealTimeWeather realTime) {
        String windText;
        if (weather == null) {
            windText = null;
        } else {
            String direction = weather.getDayWindDirection();
            String level = weather.getDayWindLevel();
            if (mPosition == 0) {
                int dateFlag = mWeatherInfo.getDateFlag();
                if (realTime != null && dateFlag == 0 && isWindValid(realTime.getWindDirection(), realTime.getWindPower())) {
                    direction = realTime.getWindDirection();
                    level = realTime.getWindPower();
                } else {
                    int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                    direction = weather.getDayWindDirection();
                    level = weather.getDayWindLevel();
                    if (hour >= 18 || hour <= 6) {
                        direction = weather.getNightWindDirection();
                        level = weather.getNightWindLevel();
                    }
                }
            }
            // Direction and level are joined only when both are present, differ from each other
            // and are not placeholders. A usable direction alone is returned as is, and anything
            // else gives the calm-wind default. Example: an empty direction is not null, so "" is
            // returned and the caller drops the wind item.
            if (!TextUtils.isEmpty(direction) && !TextUtils.isEmpty(level)
                    && !direction.equals(level) && !"null".equalsIgnoreCase(direction)
                    && !"暂无".equalsIgnoreCase(direction)
                    && !"暂无".equalsIgnoreCase(level)) {
                windText = mSingleLineMode ? direction + " " + level : direction + "\n" + level;
            } else if (direction != null && !"null".equalsIgnoreCase(direction)
                    && !"暂无".equalsIgnoreCase(direction)) {
                windText = direction;
            } else {
                windText = mSingleLineMode ? "无持续风向 微风" : "无持续风向\n微风";
            }
        }
        return windText;
    }

    /**
     * Produces "当前: N℃", plus the real-time condition on a second line, only for position 0 when
     * the hourly detail has firstName 0 and secondName 1. Otherwise it returns null, which removes
     * the temperature item. The value is first clamped into the day's range by clampTemp, using
     * mDayTemp and mNightTemp set in updateWeatherContent.
     */
    private String getCurrentTempText(AreaWeatherInfo info) {
        String text;
        if (info != null && info.getSk() != null) {
            if (mPosition == 0 && mHourDataDetail != null && mHourDataDetail.firstName == 0 && mHourDataDetail.secondName == 1) {
                String skTemp = info.getSk().getSk_temp();
                String condition = "";
                SkWeather skWeather = info.getSk_weather();
                if (skWeather != null) {
                    condition = skWeather.getCondition();
                }
                if (!TextUtils.isEmpty(skTemp) && !skTemp.equalsIgnoreCase("null")
                        && StringUtils.compare(skTemp, "暂无") <= 0) {
                    String tempText = "当前: " + clampTemp(skTemp, mDayTemp, mNightTemp) + "℃";
                    text = !TextUtils.isEmpty(condition) ? tempText + "\n" + condition : tempText;
                } else {
                    text = null;
                }
            } else {
                text = null;
            }
        } else {
            text = null;
        }
        return text;
    }

    /**
     * Renders every section for the selected day. It picks the day entry (shifted by one for date
     * flag -1) and stores its high and low for clampTemp. It then updates the title, date, AQI
     * badge, warnings, location, background, condition text and icon, hourly strip, temperature
     * digits, extra grid, AQI advice, AQI panel and life indices, hour title and nearby-city
     * fallback. A null entry or an empty list clears every child of the root.
     */
    public void updateWeatherContent() {
        if (mWeatherInfo != null) {
            int dateFlag = mWeatherInfo.getDateFlag();
            mHourDataDetail = mWeatherInfo.getHourDataDetail();
            ArrayList<OneDayWeather> days7 = mWeatherInfo.getDays7();
            if (days7 != null && days7.size() > 0) {
                OneDayWeather weather;
                if (dateFlag == -1) {
                    weather = days7.get(mPosition + 1);
                } else {
                    weather = days7.get(mPosition);
                }
                if (weather == null) {
                    ((ViewGroup) view).removeAllViews();
                } else {
                    mDayTemp = weather.getDayTemp();
                    mNightTemp = weather.getNightTemp();
                    if (mPosition == 0) {
                        mTitleText.setText(callback.getCurrentArea().areaName + "今日天气");
                        mAqiTitle.setText(R.string.aqi_today_title);
                    } else {
                        mTitleText.setText(callback.getCurrentArea().areaName + "明日天气");
                        mAqiTitle.setText(R.string.aqi_tomorrow_title);
                    }
                    updateDateInfo();
                    String aqiValue = updateAqiView();
                    updateWarnings();
                    // The road line appears only on the today page of a location-based area that
                    // has a road name.
                    if (mPosition == 0 && callback.getCurrentArea().isLocation()
                            && !TextUtils.isEmpty(callback.getCurrentArea().getRoad())) {
                        mLocationText.setVisibility(View.VISIBLE);
                        mLocationText.setText(callback.getCurrentArea().getRoad());
                    } else {
                        mLocationText.setVisibility(View.GONE);
                    }
                    setWarningClickListeners();
                    mWeatherBackground.setBackgroundResource(getWeatherIconResId());
                    Calendar calendar = Calendar.getInstance();
                    if (mPosition == 0) {
                        // Daytime here is 6:00 to 17:59. A whole-day text longer than
                        // mMaxWeatherTextLength (5) is replaced by the short text; a 6-character
                        // text falls back, while a 5-character one is kept.
                        if (calendar.get(Calendar.HOUR_OF_DAY) < 18 && calendar.get(Calendar.HOUR_OF_DAY) >= 6) {
                            String wholeWea = weather.getWholeWea();
                            String weatherText = wholeWea == null || wholeWea.length() > mMaxWeatherTextLength
                                    ? weather.getDayWeaShort() : wholeWea;
                            mWeatherText.setText(weatherText);
                            setWeatherImage(weather.getDayImg());
                        } else {
                            String wholeWea = weather.getWholeWea();
                            String weatherText = wholeWea == null || wholeWea.length() > mMaxWeatherTextLength
                                    ? weather.getNightWeaShort() : wholeWea;
                            mWeatherText.setText(weatherText);
                            setWeatherImage(weather.getNightImg());
                        }
                    } else if (mPosition == 1) {
                        // With firstName 0 and secondName 1, the tomorrow page shows the day text
                        // and the "a_" day image looked up by name, whatever the hour.
                        if (mHourDataDetail != null && mHourDataDetail.firstName == 0 && mHourDataDetail.secondName == 1) {
                            String wholeWea = weather.getWholeWea();
                            String weatherText = wholeWea == null || wholeWea.length() > mMaxWeatherTextLength
                                    ? weather.getDayWeaShort() : wholeWea;
                            mWeatherText.setText(weatherText);
                            int resId = getDrawableId("a_" + weather.getDayImg());
                            mWeatherImage.setImageResource(resId);
                        } else if (calendar.get(Calendar.HOUR_OF_DAY) < 18 && calendar.get(Calendar.HOUR_OF_DAY) >= 6) {
                            String wholeWea = weather.getWholeWea();
                            String weatherText = wholeWea == null || wholeWea.length() > mMaxWeatherTextLength
                                    ? weather.getDayWeaShort() : wholeWea;
                            mWeatherText.setText(weatherText);
                            setWeatherImage(weather.getDayImg());
                        } else {
                            String wholeWea = weather.getWholeWea();
                            // This night branch uses a fixed limit of 4 rather than
                            // mMaxWeatherTextLength, so a 5-character whole-day text falls back to
                            // the night short text.
                            String weatherText = wholeWea == null || wholeWea.length() > 4
                                    ? weather.getNightWeaShort() : wholeWea;
                            mWeatherText.setText(weatherText);
                            setWeatherImage(weather.getNightImg());
                        }
                    }
                    // Re-pointing the adapter also sets mHourLayout's visibility, which
                    // updateHourTitle reads at the end when it decides on the nearby-city
                    // fallback.
                    setHourlyArea(mWeatherInfo.getCityId(), mPosition);
                    updateTemperatureImages(weather);
                    updateExtraInfo(mWeatherInfo, weather);
                    updateAqiRecommend(mWeatherInfo, aqiValue);
                    updateAqiAndLifeIndex(aqiValue);
                    // Called a second time because the life-index presenter may only exist after
                    // updateAqiAndLifeIndex, and the lunar date is handed over only when it is
                    // non-null.
                    updateDateInfo();
                    updateHourTitle();
                    mContentUpdated = true;
                }
            } else {
                ((ViewGroup) view).removeAllViews();
            }
        }
    }

    /**
     * Hands today's or tomorrow's AQI recommendation to SystemUtils for mAqiSuggestTip. Both AQI
     * objects must be present, though only one of them is used.
     */
    private void updateAqiRecommend(AreaWeatherInfo info, String aqiValue) {
        if (info != null) {
            Aqi aqi = info.getAqi();
            AqiTomorrow aqiTomorrow = info.getAqiTomorrow();
            if (aqi != null && aqiTomorrow != null) {
                AqiRecommend recommend = mPosition == 0 ? aqi.getAqiRecommond() : aqiTomorrow.getAqiRecommond();
                SystemUtils.setAqiRecommendTip(activity, recommend, mAqiSuggestTip, aqiValue);
            }
        }
    }

    /**
     * Draws the night and day temperatures as digit images, with a minus image for negatives, the
     * split image between them and the degree sign. Each value uses its last two digits: -12 shows
     * minus, 1, 2; 5 shows only a units digit; 0 shows a single "0". A value that is not an
     * integer hides the whole temperature layout.
     */
    private void updateTemperatureImages(OneDayWeather weather) {
        if (weather == null) {
            mTemperatureLayout.setVisibility(View.GONE);
        } else {
            try {
                int nightTemp = Integer.parseInt(weather.getNightTemp());
                int dayTemp = Integer.parseInt(weather.getDayTemp());
                mTemperatureLayout.setVisibility(View.VISIBLE);
                ImageView nightMinus = (ImageView) mTemperatureLayout.findViewById(R.id.temperature_one);
                ImageView nightTens = (ImageView) mTemperatureLayout.findViewById(R.id.temperature_two);
                ImageView nightUnits = (ImageView) mTemperatureLayout.findViewById(R.id.temperature_three);
                ImageView split = (ImageView) mTemperatureLayout.findViewById(R.id.temperature_split);
                ImageView dayMinus = (ImageView) mTemperatureLayout.findViewById(R.id.temperature_four);
                ImageView dayTens = (ImageView) mTemperatureLayout.findViewById(R.id.temperature_five);
                ImageView dayUnits = (ImageView) mTemperatureLayout.findViewById(R.id.temperature_six);
                ImageView signal = (ImageView) mTemperatureLayout.findViewById(R.id.temperature_signal);
                nightMinus.setImageResource(R.drawable.temp_minus);
                nightMinus.setVisibility(nightTemp < 0 ? View.VISIBLE : View.GONE);
                dayMinus.setImageResource(R.drawable.temp_minus);
                dayMinus.setVisibility(dayTemp < 0 ? View.VISIBLE : View.GONE);
                split.setImageResource(R.drawable.temp_split);
                split.setVisibility(View.VISIBLE);
                signal.setImageResource(R.drawable.temp_signal);
                signal.setVisibility(View.VISIBLE);
                int nightAbs = Math.abs(nightTemp % 100);
                int dayAbs = Math.abs(dayTemp % 100);
                if (nightAbs == 0) {
                    nightTens.setVisibility(View.GONE);
                    nightUnits.setVisibility(View.VISIBLE);
                    nightUnits.setImageResource(R.drawable.temp_0);
                } else {
                    if (nightAbs / 10 > 0) {
                        nightTens.setVisibility(View.VISIBLE);
                        nightTens.setImageResource(getTempDigitResId(nightAbs / 10));
                    } else {
                        nightTens.setVisibility(View.GONE);
                    }
                    nightUnits.setVisibility(View.VISIBLE);
                    nightUnits.setImageResource(getTempDigitResId(nightAbs % 10));
                }
                if (dayAbs == 0) {
                    dayTens.setVisibility(View.GONE);
                    dayUnits.setVisibility(View.VISIBLE);
                    dayUnits.setImageResource(R.drawable.temp_0);
                } else {
                    if (dayAbs / 10 > 0) {
                        dayTens.setVisibility(View.VISIBLE);
                        dayTens.setImageResource(getTempDigitResId(dayAbs / 10));
                    } else {
                        dayTens.setVisibility(View.GONE);
                    }
                    dayUnits.setVisibility(View.VISIBLE);
                    dayUnits.setImageResource(getTempDigitResId(dayAbs % 10));
                }
            } catch (Exception e) {
                mTemperatureLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps 1 to 9 to their digit drawables; 0 and any other value give temp_0.
     */
    private int getTempDigitResId(int digit) {
        int resId = R.drawable.temp_0;
        switch (digit) {
            case 1:
                resId = R.drawable.temp_1;
                break;
            case 2:
                resId = R.drawable.temp_2;
                break;
            case 3:
                resId = R.drawable.temp_3;
                break;
            case 4:
                resId = R.drawable.temp_4;
                break;
            case 5:
                resId = R.drawable.temp_5;
                break;
            case 6:
                resId = R.drawable.temp_6;
                break;
            case 7:
                resId = R.drawable.temp_7;
                break;
            case 8:
                resId = R.drawable.temp_8;
                break;
            case 9:
                resId = R.drawable.temp_9;
                break;
            default:
                break;
        }
        return resId;
    }

    /**
     * Sets the hour title: "未来N小时天气" for today, with N the count of today's entries or 24 when the
     * list is null, or the fixed tomorrow title. When the hourly, AQI and life-index sections are
     * all hidden it falls back to nearby cities; otherwise it hides the nearby list. It reads
     * those visibilities, so it must run after the sections are updated.
     */
    private void updateHourTitle() {
        if (mDensity == 0.0F) {
            mDensity = SystemUtils.getDisplayMetrics(activity).density;
        }
        mNoNearbyLayout.setVisibility(View.GONE);
        if (mHourDataDetail != null) {
            if (mPosition == 0) {
                int count = mHourDataDetail.firstData == null ? 24 : mHourDataDetail.firstData.size();
                mHourTitleText.setText("未来" + count + "小时天气");
            } else {
                mHourTitleText.setText("明天小时天气");
            }
        }
        if (mHourLayout.getVisibility() != View.VISIBLE && mAqiLayout.getVisibility() != View.VISIBLE
                && mLifeIndexLayout.getVisibility() != View.VISIBLE) {
            showNearbyCities();
        } else if (mNearbyLayout != null) {
            mNearbyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the cached nearby-city JSON for this city and parses entries from the keys "id",
     * "name" and "py"; a parse error stops parsing but keeps the entries already read. With no
     * cities, the no-data notice is shown. Otherwise the grid is inflated from its stub on first
     * use, or updated through ListUpdateRunnable posted to mHandler, and gets a click listener
     * bound to the current list.
     */
    private void showNearbyCities() {
        String cityData = DataRepository.getCachedNearbyCities(activity, mWeatherInfo.getCityId());
        List<CityItem> cities = new ArrayList<>();
        try {
            JSONArray jsonCities = new JSONArray(cityData);
            for (int i = 0; i < jsonCities.length(); i++) {
                CityItem city = new CityItem();
                city.id = jsonCities.getJSONObject(i).getString("id");
                city.name = jsonCities.getJSONObject(i).getString("name");
                city.pinyin = jsonCities.getJSONObject(i).getString("py");
                cities.add(city);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (cities.size() == 0) {
            //隐藏邻近城市
            if (mNearbyLayout != null) {
                mNearbyLayout.setVisibility(View.GONE);
            }
            //显示无天气详情
            String location = "气象局没有检测到" + mWeatherInfo.getCityName() + "天气详情数据";
            mNoNearbyText.setText(location);
            mNoNearbyLayout.setVisibility(View.VISIBLE);
        } else {
            if (mNearbyLayout == null) {
                // The nearby grid comes from a ViewStub inflated once, and its adapter is created
                // with the first list.
                mNearbyLayout = (ViewGroup) ((ViewStub) mFooterView.findViewById(R.id.nearby_city)).inflate();
                mNearbyGridView = (CustomGridView) mNearbyLayout.findViewById(R.id.grid);
                mNearbyAdapter = new NearbyCityAdapter(cities);
                mNearbyGridView.setAdapter(mNearbyAdapter);
            } else {
                mNearbyLayout.setVisibility(View.VISIBLE);
                mHandler.post(new ListUpdateRunnable(this, cities));
            }
            ((TextView) mNearbyLayout.findViewById(R.id.nearby_header_text))
                    .setText("气象局没有检测到" + mWeatherInfo.getCityName() + "天气详情数据");
            mNearbyGridView.setOnItemClickListener(new NearbyCityClickListener(this, cities));
        }
    }

    /**
     * During the day it uses "a_" + code. At night the six listed codes use the "b_" variant and
     * all others keep "a_". A lookup that returns 0 leaves the current image, and an empty code
     * does nothing.
     */
    private void setWeatherImage(String code) {
        if (!TextUtils.isEmpty(code)) {
            String name = WeatherCommon.isDayTime() ? "a_" + code
                    : !code.equals("28") && !code.equals("32") && !code.equals("39") && !code.equals("41")
                    && !code.equals("65") && !code.equals("20") ? "a_" + code : "b_" + code;
            int resId = WeatherCommon.getInstance().getDrawableId(name, activity);
            if (resId != 0) {
                mWeatherImage.setImageResource(resId);
            }
        }
    }

    // 把当前温度限制在低温和高温之间
    private String clampTemp(String temp, String high, String low) {
        // Returns max(min(temp, high), low) when all three parse as integers, and temp unchanged
        // otherwise. Example: current 30 with high 25 and low 15 gives 25, current 10 gives 15,
        // and current 20 stays 20.
        if (!TextUtils.isEmpty(temp) && !TextUtils.isEmpty(high) && !TextUtils.isEmpty(low)) {
            try {
                int current = Integer.parseInt(temp);
                int highValue = Integer.parseInt(high);
                int lowValue = Integer.parseInt(low);
                if (current <= highValue) {
                    highValue = current;
                }
                temp = String.valueOf(highValue >= lowValue ? highValue : lowValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return temp;
    }

    /**
     * Both values must be non-empty and not "暂无".
     */
    private boolean isWindValid(String direction, String power) {
        return !TextUtils.isEmpty(direction) && !direction.equals("暂无") && !TextUtils.isEmpty(power)
                && !power.equals("暂无");
    }

    /**
     * Shows the AQI panel and divider only for a positive parsed value; an exception while setting
     * the panel hides them again. The life-index title follows mPosition. The LifeIndexPresenter
     * is built on first use with the footer, data and area, and refreshed on later calls.
     */
    private void updateAqiAndLifeIndex(String aqiValue) {
        boolean isToday = true;
        int aqi;
        if (!TextUtils.isEmpty(aqiValue)) {
            aqi = CommonUtils.parseInt(aqiValue, 0);
        } else {
            aqi = 0;
        }
        if (aqi > 0) {
            try {
                mAqiPanel.setAqiNumText(aqi);
                mAqiDivider.setVisibility(View.VISIBLE);
                mAqiLayout.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
                mAqiDivider.setVisibility(View.GONE);
                mAqiLayout.setVisibility(View.GONE);
            }
        } else {
            mAqiDivider.setVisibility(View.GONE);
            mAqiLayout.setVisibility(View.GONE);
        }
        mWeatherInfo.getZs();
        if (mPosition == 0) {
            mLivingMainTitle.setText(R.string.live_zhishu_today_title);
        } else if (mPosition == 1) {
            mLivingMainTitle.setText(R.string.live_zhishu_tomorrow_title);
            isToday = false;
        }
        if (mLifeIndexPresenter == null) {
            mLifeIndexPresenter = new LifeIndexPresenter(mFooterView, mWeatherInfo, activity, isToday, callback.getCurrentArea());
        } else {
            mLifeIndexPresenter.refresh(mFooterView, activity, callback.getCurrentArea(), mWeatherInfo, isToday);
        }
    }

    /**
     * Sets the update-time line and passes the lunar date for the selected day to the life-index
     * presenter. Offline it offsets now by mPosition days and drops date text starting with
     * "https" or "<html". Online it starts from the stored "check_http_time", falling back to now,
     * without that filter. The lunar date is dropped while the presenter does not exist.
     */
    public void updateDateInfo() {
        if (mWeatherInfo != null) {
            if (!NetStateUtils.isHttpConnected(activity)) {
                Calendar calendar = Calendar.getInstance(Locale.CHINESE);
                calendar.add(Calendar.DAY_OF_MONTH, mPosition);
                long timeInMillis = calendar.getTimeInMillis();
                if (mWeatherInfo != null) {
                    String updateTime = PreferenceHelper.getInstance(activity).getString(mWeatherInfo.getCityId() + "last_update_time");
                    if (!TextUtils.isEmpty(updateTime)) {
                        String updateText = getUpdateTimeText(updateTime);
                        mUpdateTimeText.setText("" + updateText);
                    }
                }
                String dateText = WeatherCommon.getInstance().getLunarDate(activity, timeInMillis);
                if (!TextUtils.isEmpty(dateText) && !dateText.startsWith("https") && !dateText.startsWith("<html")
                        && mLifeIndexPresenter != null) {
                    mLifeIndexPresenter.setLunarLevel(dateText);
                }
            } else {
                String checkTime = PreferenceHelper.getInstance(activity).getString("check_http_time", null);
                long currentTimeMillis = System.currentTimeMillis();
                long baseTime = !TextUtils.isEmpty(checkTime)
                        ? CommonUtils.parseLong(checkTime, System.currentTimeMillis()) : currentTimeMillis;
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(baseTime);
                calendar.add(Calendar.DAY_OF_YEAR, mPosition);
                String dateText = WeatherCommon.getInstance().getLunarDate(activity, calendar.getTimeInMillis());
                if (mWeatherInfo != null) {
                    String updateTime = PreferenceHelper.getInstance(activity).getString(mWeatherInfo.getCityId() + "last_update_time");
                    if (!TextUtils.isEmpty(updateTime)) {
                        String updateText = getUpdateTimeText(updateTime);
                        mUpdateTimeText.setText("" + updateText);
                    }
                }
                if (!TextUtils.isEmpty(dateText) && mLifeIndexPresenter != null) {
                    mLifeIndexPresenter.setLunarLevel(dateText);
                }
            }
        }
    }

    /**
     * Turns the stored update timestamp into a label and colours the line. A future time gives an
     * error label, under 60 s gives "刚刚更新", and under an hour gives minutes (25 minutes becomes
     * "25分钟前更新"). The same day of year gives "今天HH:mm发布", and anything else an expired label. The
     * expired label turns red unless the update was exactly one day of year earlier and it is now
     * before 9:00.
     */
    private String getUpdateTimeText(String time) {
        Calendar calendar = Calendar.getInstance();
        long updateTime = Long.parseLong(time);
        long currentTimeMillis = System.currentTimeMillis();
        calendar.setTimeInMillis(updateTime);
        int updateDay = calendar.get(Calendar.DAY_OF_YEAR);
        int updateHour = calendar.get(Calendar.HOUR_OF_DAY);
        int updateMinute = calendar.get(Calendar.MINUTE);
        calendar.setTimeInMillis(currentTimeMillis);
        int nowDay = calendar.get(Calendar.DAY_OF_YEAR);
        int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
        mUpdateTimeText.setTextColor(Color.parseColor("#AAFFFFFF"));
        String text;
        if (currentTimeMillis - updateTime < 0L) {
            text = "时间有误，请检查";
        } else if (currentTimeMillis - updateTime < 60000L) {
            text = "刚刚更新";
        } else if (currentTimeMillis - updateTime < 3600000L) {
            text = (currentTimeMillis - updateTime) / 1000L / 60L + "分钟前更新";
        } else if (nowDay - updateDay == 0) {
            text = "今天" + WeatherCommon.getInstance().padTime(updateHour) + ":"
                    + WeatherCommon.getInstance().padTime(updateMinute) + "发布";
        } else {
            text = "数据过期，请刷新";
            if (nowDay - updateDay != 1 || nowHour >= 9) {
                mUpdateTimeText.setTextColor(Color.parseColor("#d83f03"));
            }
        }
        return text;
    }

    /**
     * Registers this fragment on each warning view that exists; runs on every content update.
     */
    private void setWarningClickListeners() {
        if (mWarningText0 != null) {
            mWarningText0.setOnClickListener(this);
        }
        if (mWarningText1 != null) {
            mWarningText1.setOnClickListener(this);
        }
        if (mWarningText2 != null) {
            mWarningText2.setOnClickListener(this);
        }
    }

    /**
     * Binds the header's views from the given view, then reads the two dividers from mHeaderView
     * itself. The AQI badge gets a click handler here only on the today page, while updateAqiView
     * adds one whenever it shows the badge. adjustWarningLayout runs once the warning layout is
     * found.
     */
    private void bindViews(View view) {
        mAqiText = (TextView) view.findViewById(R.id.pager_air_aqi_layout);
        if (!mShowAqi) {
            mAqiText.setBackgroundResource(android.R.color.transparent);
        }
        mUpdateTimeText = (TextView) view.findViewById(R.id.pager_update_time);
        mTemperatureLayout = view.findViewById(R.id.temperature_layout);
        mWeatherText = (TextView) view.findViewById(R.id.pager_weather_text);
        mWarningText0 = (TextView) view.findViewById(R.id.waring_text);
        mWarningText1 = (TextView) view.findViewById(R.id.warning_text_1);
        mWarningText2 = (TextView) view.findViewById(R.id.warning_text_2);
        mLocationText = (TextView) view.findViewById(R.id.location_text);
        mWeatherImage = (ImageView) view.findViewById(R.id.pager_weather_img);
        mHourLayout = (RelativeLayout) view.findViewById(R.id.pager_llayout);
        mWarningLayout = (RelativeLayout) view.findViewById(R.id.warning_layout);
        adjustWarningLayout();
        mHourTitleText = (TextView) view.findViewById(R.id.pager_item_24h_text);
        mExtraLine1 = view.findViewById(R.id.extra_line_1);
        mExtraLine2 = view.findViewById(R.id.extra_line_2);
        mExtraLayout1 = (LinearLayout) view.findViewById(R.id.extra_layout_1);
        mExtraLayout2 = (LinearLayout) view.findViewById(R.id.extra_layout_2);
        mExtraLayout3 = (LinearLayout) view.findViewById(R.id.extra_layout_3);
        mExtraTempText = (TextView) view.findViewById(R.id.extra_current_temp);
        mExtraWindText = (TextView) view.findViewById(R.id.extra_current_wind);
        mExtraPressureText = (TextView) view.findViewById(R.id.extra_current_airpressure);
        mExtraHumidityText = (TextView) view.findViewById(R.id.extra_current_humidity);
        mExtraUvText = (TextView) view.findViewById(R.id.extra_current_uv);
        mExtraSunriseText = (TextView) view.findViewById(R.id.extra_current_sunrise);
        mExtraDivider1 = view.findViewById(R.id.extra_divider_1);
        mExtraDivider2 = view.findViewById(R.id.extra_divider_2);
        mExtraDivider3 = view.findViewById(R.id.extra_divider_3);
        mExtraDivider4 = view.findViewById(R.id.extra_divider_4);
        mExtraPosition1 = view.findViewById(R.id.extra_position_1);
        mExtraPosition2 = view.findViewById(R.id.extra_position_2);
        mExtraPosition3 = view.findViewById(R.id.extra_position_3);
        mExtraPosition4 = view.findViewById(R.id.extra_position_4);
        mExtraPosition5 = view.findViewById(R.id.extra_position_5);
        mExtraPosition6 = view.findViewById(R.id.extra_position_6);
        if (mShowAqi && mPosition == 0) {
            mAqiText.setOnClickListener(this);
        }
        mHeaderDivider = mHeaderView.findViewById(R.id.divider);
        mHeaderDividerBottom = mHeaderView.findViewById(R.id.divider_bottom);
    }

    /**
     * Records AQI page type 2 for today, 3 for tomorrow and 0 otherwise on the callback, then
     * switches to fragment 1.
     */
    private void openAqiPage() {
        int type = 0;
        if (mPosition == 0) {
            type = 2;
        } else if (mPosition == 1) {
            type = 3;
        }
        callback.setLastFragmentTypeToAQI(type);
        callback.changeFragment(1);
    }

    /**
     * Builds the badge text as the label at 14 dip, a newline, then "指数:" and the value at 12 dip.
     * Values above 550 display as 550, so 612 shows "指数:550". The icon is bounded to the aqi_icon
     * size with dp3 padding.
     */
    private void setAqiSpan(Drawable drawable, String s, int aqi) {
        SpannableStringBuilder spannableKey = new SpannableStringBuilder();
        spannableKey.append(s);

        int aqi_int = aqi;
        if (aqi_int > 550) {
            aqi_int = 550;
        }
        try {
            spannableKey.setSpan(new AbsoluteSizeSpan(14, true),
                    0, spannableKey.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableKey.append("\n");
            int start = spannableKey.length();
            spannableKey.append("指数:").append(String.valueOf((aqi_int)));
            spannableKey.setSpan(new AbsoluteSizeSpan(12, true),
                    start, spannableKey.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mAqiText.setText(spannableKey);
        mAqiText.setCompoundDrawablePadding(activity.getResources().getDimensionPixelSize(R.dimen.dp3));
        int drawableSize = activity.getResources().getDimensionPixelSize(R.dimen.aqi_icon);
        drawable.setBounds(0, 0, drawableSize, drawableSize);
        mAqiText.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Reads today's AQI, or tomorrow's on other positions; a missing tomorrow object throws, is
     * caught and leaves null. Empty, null or "0" hides the badge. The bands up to 50, 100, 150,
     * 200, 300, 500 and above each get their own icon and label. A non-numeric value is logged and
     * leaves the badge visibility unchanged. The raw string is returned for the advice and the
     * panel.
     */
    private String updateAqiView() {
        String aqiValue = null;
        if (mWeatherInfo != null) {
            try {
                Aqi aqi = mWeatherInfo.getAqi();
                int dateFlag = mWeatherInfo.getDateFlag();
                int dayIndex = mPosition;
                if (dateFlag == -1) {
                    int nextDayIndex = mPosition + 1;
                }
                if (mPosition == 0) {
                    if (aqi != null) {
                        aqiValue = aqi.getAQI();
                    }
                } else {
                    aqiValue = mWeatherInfo.getAqiTomorrow().getAQI();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(aqiValue) && !aqiValue.equals("0")) {
                try {
                    int aqiNum = Integer.parseInt(aqiValue);
                    if (aqiNum <= 50) {
                        setAqiSpan(activity.getResources().getDrawable(R.drawable.icon_air_1), "空气优", aqiNum);
                    } else if (aqiNum <= 100) {
                        setAqiSpan(activity.getResources().getDrawable(R.drawable.icon_air_2), "空气良", aqiNum);
                    } else if (aqiNum <= 150) {
                        setAqiSpan(activity.getResources().getDrawable(R.drawable.icon_air_3), "轻度污染", aqiNum);
                    } else if (aqiNum <= 200) {
                        setAqiSpan(activity.getResources().getDrawable(R.drawable.icon_air_4), "中度污染", aqiNum);
                    } else if (aqiNum <= 300) {
                        setAqiSpan(activity.getResources().getDrawable(R.drawable.icon_air_5), "重度污染", aqiNum);
                    } else if (aqiNum <= 500) {
                        setAqiSpan(activity.getResources().getDrawable(R.drawable.icon_air_6), "严重污染", aqiNum);
                    } else {
                        setAqiSpan(activity.getResources().getDrawable(R.drawable.icon_air_7), "污染爆表", aqiNum);
                    }
                    mAqiText.setVisibility(View.VISIBLE);
                    mAqiText.setOnClickListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                mAqiText.setVisibility(View.GONE);
            }
        }
        return aqiValue;
    }

    /**
     * The tomorrow page hides all three warning lines. Today fills up to three lines from the
     * alert list in order; lines past the list length are not changed here. An empty or null list
     * hides them all.
     */
    private void updateWarnings() {
        if (mPosition == 1) {
            hideWarnings();
        } else {
            ArrayList<Waring> alertMultiterm = mWeatherInfo.getAlertMultiterm();
            if (alertMultiterm != null && alertMultiterm.size() > 0) {
                setWarningStyle(alertMultiterm.get(0), mWarningText0, mWarningColors);
                if (alertMultiterm.size() > 1) {
                    setWarningStyle(alertMultiterm.get(1), mWarningText1, mWarningColors);
                    if (alertMultiterm.size() > 2) {
                        setWarningStyle(alertMultiterm.get(2), mWarningText2, mWarningColors);
                    }
                }
            } else {
                hideWarnings();
            }
        }
    }

    private void hideWarnings() {
        mWarningText0.setVisibility(View.GONE);
        mWarningText1.setVisibility(View.GONE);
        mWarningText2.setVisibility(View.GONE);
    }

    /**
     * Resolves a drawable by name with Resources.getIdentifier, which returns 0 when no such
     * drawable exists.
     */
    private int getDrawableId(String name) {
        if (mPackageName == null) {
            mPackageName = activity.getPackageName();
        }
        if (mResources == null) {
            mResources = activity.getResources();
        }
        return mResources.getIdentifier(name, "drawable", mPackageName);
    }

    /**
     * Invalidates the cached root before returning it, so each call requests a redraw.
     */
    @Override
    public View getView() {
        view.invalidate();
        return view;
    }

    /**
     * Jumps the list back to its header row.
     */
    public void scrollToTop() {
        mListView.setSelection(0);
    }

    /**
     * Sets the warning layout's width from warning_location_width_detail by editing its existing
     * LayoutParams object.
     */
    private void adjustWarningLayout() {
        if (mWarningLayout != null) {
            ((RelativeLayout.LayoutParams) mWarningLayout.getLayoutParams()).width = (int) activity.getResources()
                    .getDimension(R.dimen.warning_location_width_detail);
        }
    }

    /**
     * One nearby city parsed from the cached JSON; pinyin is read from the "py" key.
     */
    public class CityItem implements Serializable {
        public String id;
        public String name;
        public String pinyin;
    }

    /**
     * Grid adapter for nearby cities; a null list counts as empty.
     */
    public class NearbyCityAdapter extends BaseAdapter {
        private List<CityItem> cities;

        public NearbyCityAdapter() {
        }

        public NearbyCityAdapter(List<CityItem> cities) {
            this.cities = cities;
        }

        /**
         * Replaces the list and tells the grid to redraw.
         */
        public void setCities(List<CityItem> cities) {
            this.cities = cities;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return cities == null ? 0 : cities.size();
        }

        @Override
        public Object getItem(int position) {
            return cities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a fresh item for each position and shows the trimmed city name followed by
         * "天气".
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = LayoutInflater.from(TodayWeatherPager.this.activity).inflate(R.layout.nearby_city_item, null);
            TextView cityTV = (TextView) v.findViewById(R.id.city);

            cityTV.setText(cities.get(position).name.trim() + "天气");

            return v;
        }

    }

    /**
     * Callback from this page; refreshViews reports the shown day through noticeDataChanged.
     */
    public interface WeatherPagerListener {
        void noticeDataChanged(int position);

        void noticeScrollChanged(float percent, int firstVisibleItem, int visibleItemCount);
    }

    /**
     * Hourly adapter for the selected day. It shows rows only when the day's list has at least six
     * entries and sets mHourLayout to match, so it needs bindViews to have run. Its calendar uses
     * GMT+8 when comparing the days of neighbouring entries.
     */
    class HourlyAdapter extends RecyclerViewPlus.HeaderFooterItemAdapter {
        private String areaId = null;
        private Calendar calendar = Calendar.getInstance();
        private List<HourData> hourData;
        private int 第几天;

        /**
         * Without an area id or hourly detail the strip is hidden and empty. Day 0 reads
         * firstData, day 1 reads secondData, and other values leave hourData null.
         */
        public HourlyAdapter(BaseArea area, int 第几天) {
            if (area != null && !TextUtils.isEmpty(area.areaId) && mHourDataDetail != null) {
                if (calendar != null) {
                    calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
                }
                areaId = area.areaId;
                this.第几天 = 第几天;
                if (第几天 == 0) {
                    hourData = mHourDataDetail.firstData;
                } else if (第几天 == 1) {
                    hourData = mHourDataDetail.secondData;
                }
                if (hourData != null && hourData.size() >= 6) {
                    mHourLayout.setVisibility(View.VISIBLE);
                } else {
                    mHourLayout.setVisibility(View.GONE);
                }
            } else {
                mHourLayout.setVisibility(View.GONE);
                hourData = null;
            }
        }

        /**
         * Same selection rules as the constructor, followed by a data-change notice. Unlike the
         * constructor, a day other than 0 or 1 keeps the previously selected list.
         */
        public void setAreaAndDay(String loc, int day) {
            if (!TextUtils.isEmpty(loc) && mHourDataDetail != null) {
                if (calendar != null) {
                    calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
                }
                areaId = loc;
                第几天 = day;
                if (day == 0) {
                    hourData = mHourDataDetail.firstData;
                } else if (day == 1) {
                    hourData = mHourDataDetail.secondData;
                }
                if (hourData != null && hourData.size() >= 6) {
                    mHourLayout.setVisibility(View.VISIBLE);
                } else {
                    mHourLayout.setVisibility(View.GONE);
                }
                notifyDataSetChanged();
            } else {
                mHourLayout.setVisibility(View.GONE);
                hourData = null;
                notifyDataSetChanged();
            }
        }

        /**
         * Null or fewer than six entries give 0 rows; otherwise every entry is a row. Example: 5
         * entries give 0 and 24 entries give 24.
         */
        @Override
        public int getContentItemCount() {
            return hourData == null ? 0 : hourData == null || hourData.size() >= 6 ? hourData.size() : 0;
        }

        /**
         * Binds the item content first, then the divider that marks a change of day.
         */
        @Override
        protected void onBindContentViewHolder(ContentViewHolder holder, int position) {
            HourlyViewHolder h = (HourlyViewHolder) holder;
            bindHourItem(h, position, h.itemView);
            bindDividerVisibility(h, position);
        }

        /**
         * Each item is 2/13 of the screen width, so about six and a half fit; on a 1080-pixel
         * screen that is 166 pixels.
         */
        @Override
        public ContentViewHolder onCreateContentView(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(TodayWeatherPager.this.activity).inflate(R.layout.instead_recycleview_item, parent, false);
            LinearLayout ll = (LinearLayout) root.findViewById(R.id.ll_item);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll.getLayoutParams();
            params.width = SystemUtils.getScreenWidth(TodayWeatherPager.this.activity) * 2 / 13;
            ll.setLayoutParams(params);
            return new HourlyViewHolder(root);
        }

        class HourlyViewHolder extends ContentViewHolder {
            public TextView timeText;
            public TextView weatherText;
            public TextView tempText;
            public ImageView iconImage;
            public TextView aqiText;
            public View dividerView;

            public HourlyViewHolder(View itemView) {
                super(itemView);
                timeText = (TextView) itemView.findViewById(R.id.detail_time);
                weatherText = (TextView) itemView.findViewById(R.id.detail_weather);
                tempText = (TextView) itemView.findViewById(R.id.detail_temp);
                iconImage = (ImageView) itemView.findViewById(R.id.detail_ic);
                aqiText = (TextView) itemView.findViewById(R.id.aqi);
                dividerView = itemView.findViewById(R.id.divider);
            }
        }

        /**
         * Hides the item when the hour, icon, condition or temperature is empty, and otherwise
         * makes a recycled hidden item visible again. The hour loses one leading zero and gains
         * "点", so "08" becomes "8点".
         */
        private void bindHourItem(HourlyViewHolder holder, int position, View item) {
            HourData hour = hourData.get(position);
            String 小时时间 = hour.getHour();
            String icon = hour.getIcon();
            String tq = hour.getTq();
            String 小时温度 = hour.getTemp();
            int aqi = hour.getAqi();
            if (TextUtils.isEmpty(小时时间) || TextUtils.isEmpty(icon)
                    || TextUtils.isEmpty(tq) || TextUtils.isEmpty(小时温度)) {
                item.setVisibility(View.GONE);
                return;
            }

            if (item.getVisibility() != View.VISIBLE) {
                item.setVisibility(View.VISIBLE);
            }

            if (小时时间 != null && !小时时间.equals("") && !小时时间.equalsIgnoreCase("null")) {
                if (小时时间.startsWith("0")) {
                    小时时间 = 小时时间.substring(1);
                }
                小时时间 = 小时时间 + "点";
                holder.timeText.setText(小时时间);
            }

            if (tq != null) {
                holder.weatherText.setText(tq);
            }

            // Night hours (18 or later, or before 6) use "d_" for the six listed codes and "c_"
            // for the rest; day hours use "c_". A missing drawable hides the item.
            if (icon != null && !icon.equals("")) {
                int resId = getDrawableId("c_" + icon);
                int weatherRes = Integer.parseInt(hour.getHour());
                // 夜间时段使用夜间图标
                if (weatherRes >= 18 || weatherRes < 6) {
                    String da = icon;
                    if (da != null && !da.equals("")) {
                        if (da.equals("28") || da.equals("32") || da.equals("39")
                                || da.equals("41") || da.equals("65") || da.equals("20")) {
                            resId = WeatherCommon.getInstance()
                                    .getDrawableId("d_" + icon, TodayWeatherPager.this.activity);
                        } else {
                            resId = WeatherCommon.getInstance()
                                    .getDrawableId("c_" + icon, TodayWeatherPager.this.activity);
                        }
                    }
                }
                if (resId > 0) {
                    holder.iconImage.setImageResource(resId);
                } else {
                    item.setVisibility(View.GONE);
                }
            }

            if (小时温度 != null && !小时温度.equals("")) {
                // Full-width and ASCII tildes are both turned into " ~ ", so "20～25" becomes "20 ~
                // 25°".
                holder.tempText.setText(小时温度.replace("～", "~").replace("~", " ~ ") + "°");
            }

            // AQI is hidden when the detail says there is no hourly AQI. Otherwise a positive
            // value gets SystemUtils' level text and background, and zero or less shows the
            // not-available string with no background.
            if (mHourDataDetail != null && !mHourDataDetail.hasAqi) {
                holder.aqiText.setVisibility(View.GONE);
            } else {
                String aqiTextStr;
                if (aqi > 0) {
                    aqiTextStr = SystemUtils.applyAqiLevelBackground(TodayWeatherPager.this.activity, holder.aqiText, String.valueOf(aqi), false);
                } else {
                    aqiTextStr = TodayWeatherPager.this.activity.getResources().getString(R.string.not_available);
                    holder.aqiText.setBackgroundDrawable(null);
                }
                holder.aqiText.setText(aqiTextStr);
                holder.aqiText.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Shows the divider on an item whose day of year is exactly one more than the previous
         * item's; getDay() is read as seconds. Example: 23:00 followed by 00:00 of the next day
         * shows a divider. The first item never has one.
         */
        public void bindDividerVisibility(HourlyViewHolder holder, int position) {
            if (position == 0) {
                holder.dividerView.setVisibility(View.GONE);
                return;
            }
            HourData curr = hourData.get(position);
            HourData pre = hourData.get(position - 1);
            calendar.setTimeInMillis(Long.parseLong(curr.getDay()) * 1000L);
            int currDay = calendar.get(Calendar.DAY_OF_YEAR);
            calendar.setTimeInMillis(Long.parseLong(pre.getDay()) * 1000L);
            int preDay = calendar.get(Calendar.DAY_OF_YEAR);
            if (currDay == preDay + 1) {
                holder.dividerView.setVisibility(View.VISIBLE);
            } else {
                holder.dividerView.setVisibility(View.GONE);
            }
        }
    }

}
