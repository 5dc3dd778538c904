/*
 * Shows the weather for one searched area inside a pull-to-refresh list, with current conditions,
 * warnings, temperature digits and wind in a header, a row per forecast day, and air quality and
 * life-index banners in a footer. Each refresh begins a LoadWeatherTask, which loads the area's
 * data on a background thread, stores it in weatherInfo and records the update time in
 * preferences, then on the UI thread calls updateWeatherViews or showNoNetwork. updateWeatherViews
 * reads weatherInfo into the header and footer views and hands the merged, sorted day list to
 * WeatherDayAdapter. All view references are found once, in bind and findHeaderFooterViews, and
 * rootView is kept across view recreations, so those lookups must happen before any update. Clicks
 * on header, footer and error views all go to onClick, which opens other activities or switches
 * the host activity's fragment.
 */
package com.zalrevio.mainpage;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvivia.log.Statistics;
import com.zalrevio.R;
import com.zalrevio.activity.ChooseCityActivity;
import com.zalrevio.activity.NewMainActivity;
import com.zalrevio.activity.SearchMainActivity;
import com.zalrevio.activity.WaringActivity;
import com.zalrevio.bean.Aqi;
import com.zalrevio.bean.AqiRecommend;
import com.zalrevio.bean.AreaWeatherInfo;
import com.zalrevio.bean.BaseArea;
import com.zalrevio.bean.OneDayWeather;
import com.zalrevio.bean.RealTimeWeather;
import com.zalrevio.bean.SkWeather;
import com.zalrevio.bean.Waring;
import com.zalrevio.callback.LifeIndexPresenter;
import com.zalrevio.callback.WeatherCommon;
import com.zalrevio.callback.WeatherLoader;
import com.zalrevio.data.DataRepository;
import com.zalrevio.http.NetStateUtils;
import com.zalrevio.pullrefresh.PtrFrameLayout;
import com.zalrevio.pullrefresh.RefreshHeaderHandler;
import com.zalrevio.pullrefresh.RefreshHeaderView;
import com.zalrevio.tools.SystemUtils;
import com.zalrevio.tools.DensityUtils;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.tools.StatusBarUtils;
import com.zalrevio.tools.StringUtils;
import com.zalrevio.view.PanelView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import static java.util.Calendar.DAY_OF_MONTH;
import static java.util.Calendar.DAY_OF_WEEK;
import static java.util.Calendar.DAY_OF_YEAR;
import static java.util.Calendar.MONTH;
import static java.util.Calendar.YEAR;

public class SearchWeatherFragment extends BaseFragment implements View.OnClickListener {
    /**
     * What code for refreshHandler messages; onRefresh removes any pending message with this code
     * before posting its own refresh, so a queued message and the new post don't both start a
     * refresh.
     */
    private static final int MSG_REFRESH_WEATHER = 6666;

    /**
     * Caches the child views of one forecast row so getView can rebind a recycled row through its
     * tag without repeating findViewById; itemView is the row itself, kept so its background and
     * click listener can be changed.
     */
    class DayViewHolder {
        View itemView = null;
        TextView timeView = null;
        TextView weatherView = null;
        TextView tempView = null;
        ImageView iconView = null;
        RelativeLayout arrowLayout = null;
    }

    /**
     * Fetches weather for the fragment's current area off the UI thread. onPreExecute hides the
     * error layout, doInBackground writes weatherInfo and lastUpdateMillis on the worker thread,
     * and onPostExecute, back on the UI thread, ends the pull animation and redraws. errorMessage
     * is the only value passed from the background step to the UI steps; it stays null on success
     * and when an exception is caught.
     */
    class LoadWeatherTask extends AsyncTask<Void, Void, Void> {
        final SearchWeatherFragment owner = SearchWeatherFragment.this;
        boolean cancelled = false;
        String errorMessage = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // getVisibility() == 0 means View.VISIBLE. The error layout is hidden before loading
            // so it doesn't cover the list while new data arrives; noNetLayout stays null until
            // showNoNetwork first inflates its stub.
            if (SearchWeatherFragment.this.noNetLayout != null && SearchWeatherFragment.this.noNetLayout.getVisibility() == 0) {
                SearchWeatherFragment.this.noNetLayout.setVisibility(View.GONE);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Starts empty so that, if getArea or getAreaId throws before an id is read, the check
            // after the try block skips the completeRefreshing callback.
            String areaId = "";
            try {
                BaseArea info = SearchWeatherFragment.this.getArea();
                areaId = info.getAreaId();
                // Marks this area id as loading in the host callback; the completeRefreshing post
                // below closes that state for the same id, with the failure message or null.
                SearchWeatherFragment.this.callback.setRefreshing(areaId);
                AreaWeatherInfo newInfo;
                // International areas load through WeatherLoader, all others through
                // DataRepository; a null result from either path is handled the same way below.
                if (info.isInternational()) {
                    newInfo = WeatherLoader.fetchWeather(areaId, SearchWeatherFragment.this.activity);
                } else {
                    newInfo = DataRepository.loadAreaWeather(info, SearchWeatherFragment.this.activity);
                }
                // A null result keeps the previous weatherInfo, so a failed refresh still leaves
                // earlier data on screen and only the failure message is set for the toast.
                if (newInfo != null) {
                    SearchWeatherFragment.this.weatherInfo = newInfo;
                    // The key is the city id followed by a fixed suffix and the value is the
                    // current epoch milliseconds as a string; updateWeatherViews reads the same
                    // key and passes the value to showUpdateTime. Example: city id 101 gives the
                    // key 101last_update_time.
                    PreferenceHelper.getInstance(SearchWeatherFragment.this.activity).putString(SearchWeatherFragment.this.weatherInfo.getCityId() + "last_update_time", "" + System.currentTimeMillis());
                } else {
                    this.errorMessage = "\u5237\u65b0\u5931\u8d25";
                }
                // Set after both branches, so it moves forward even when the load returned null.
                SearchWeatherFragment.this.lastUpdateMillis = System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The completion callback is posted through handler rather than called from this
            // worker thread, and always reports true with the message, which is null on success.
            if (!TextUtils.isEmpty(areaId)) {
                SearchWeatherFragment.this.handler.post(new Runnable() {
                    public void run() {
                        SearchWeatherFragment.this.callback.completeRefreshing(true, LoadWeatherTask.this.errorMessage);
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Ended before the liveness check, so the pull header is reset whatever state the
            // activity is in.
            SearchWeatherFragment.this.refreshLayout.refreshComplete();
            if (SearchWeatherFragment.this.isActivityAlive()) {
                // weatherInfo can still hold earlier data after a failed load, in which case that
                // data is redrawn; the error layout appears only when no data is present at all.
                if (SearchWeatherFragment.this.weatherInfo != null) {
                    SearchWeatherFragment.this.updateWeatherViews();
                    SearchWeatherFragment.this.stopRefreshing();
                } else {
                    SearchWeatherFragment.this.showNoNetwork();
                }
                // The toast appears only for a non-empty message, which doInBackground sets only
                // when the loader returned null.
                if (this.errorMessage != null && !this.errorMessage.equals("")) {
                    SearchWeatherFragment.this.showToast(this.errorMessage);
                }
            }
        }
    }

    /**
     * Feeds the daily forecast rows to the list. days is the adapter's own list, filled by
     * setData; hourDataDetail decides whether the first two rows are clickable; currentHolder only
     * points at the holder of the row most recently returned by getView.
     */
    class WeatherDayAdapter extends BaseAdapter {
        final SearchWeatherFragment owner = SearchWeatherFragment.this;
        AreaWeatherInfo.HourDataDetail hourDataDetail;
        DayViewHolder currentHolder;
        ArrayList<OneDayWeather> days = new ArrayList<>();
        boolean showDetail;
        boolean expanded;

        @Override
        public int getCount() {
            return this.days.size();
        }

        @Override
        public Object getItem(int position) {
            return this.days.get(position);
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        /**
         * Inflates a row only when no recycled view is given and stores its holder in the tag. A
         * recycled row is fully rebound, click state included, because it may have shown another
         * position. A null day entry hides the row with GONE (8) instead of removing it from the
         * count; VISIBLE is 0.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                this.currentHolder = new DayViewHolder();
                convertView = LayoutInflater.from(SearchWeatherFragment.this.activity).inflate(R.layout.w15item, parent, false);
                this.currentHolder.itemView = convertView;
                this.currentHolder.timeView = (TextView) convertView.findViewById(R.id.w15d_time1);
                this.currentHolder.weatherView = (TextView) convertView.findViewById(R.id.w15d_weather1);
                this.currentHolder.tempView = (TextView) convertView.findViewById(R.id.w15d_temp1);
                this.currentHolder.iconView = (ImageView) convertView.findViewById(R.id.w15_img_array_today);
                this.currentHolder.arrowLayout = (RelativeLayout) convertView.findViewById(R.id.w15_right_array1);
                convertView.setTag(this.currentHolder);
            } else {
                this.currentHolder = (DayViewHolder) convertView.getTag();
            }
            // Click state is set on every bind because a recycled row keeps the listener and
            // background from its previous position.
            bindItemClick(position, this.currentHolder);
            OneDayWeather info = (OneDayWeather) this.days.get(position);
            if (info != null) {
                SearchWeatherFragment.this.bindDayItem(this.currentHolder, info, position);
                convertView.setVisibility(0);
            } else {
                convertView.setVisibility(8);
            }
            return convertView;
        }

        /**
         * Only rows 0 and 1 become clickable, and only when hourDataDetail is not null; they show
         * the arrow and icon and ask the host to switch to fragment 2 for row 0 or 3 for row 1.
         * Every other row, and every row when there is no hourly detail, gets hidden arrow and
         * icon, no listener and the plain background. Example: with hourly detail, position 1 maps
         * to changeFragment(3) and position 5 gets no listener.
         */
        private void bindItemClick(final int position, DayViewHolder holder) {
            if (this.hourDataDetail == null || !(position == 0 || position == 1)) {
                holder.iconView.setVisibility(8);
                holder.arrowLayout.setVisibility(8);
                holder.itemView.setOnClickListener(null);
                // API 11 and later use the main_item_normal drawable; older versions get color 0,
                // which is fully transparent.
                if (Build.VERSION.SDK_INT >= 11) {
                    holder.itemView.setBackgroundResource(R.drawable.main_item_normal);
                    return;
                } else {
                    holder.itemView.setBackgroundColor(0);
                    return;
                }
            }
            holder.iconView.setVisibility(0);
            holder.arrowLayout.setVisibility(0);
            holder.itemView.setBackgroundResource(R.drawable.item_selector);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The switch happens only when the host is a SearchMainActivity; in any other
                    // host the click does nothing.
                    if (SearchWeatherFragment.this.activity instanceof SearchMainActivity) {
                        ((SearchMainActivity) SearchWeatherFragment.this.activity).changeFragment(position == 0 ? 2 : 3);
                    }
                }
            });
        }

        /**
         * Replaces, never appends, the rows; the given list's elements are copied into days, so
         * later changes to that list don't reach the adapter. The list passed in must not be null,
         * since addAll throws on null.
         */
        public void setData(ArrayList<OneDayWeather> days, AreaWeatherInfo.HourDataDetail hourDataDetail) {
            this.hourDataDetail = hourDataDetail;
            this.days.clear();
            this.days.addAll(days);
            notifyDataSetChanged();
        }
    }

    private TextView aqiSuggestView;
    private TextView airPressureView;
    View footerView;
    private View headerView;
    private WeatherDayAdapter adapter;
    private RelativeLayout todayTomorrowLayout;
    private ListView listView;
    private View rootView;
    private View backgroundView;
    private View emptyView;
    private View copyrightView;
    private PanelView aqiScalePanel;
    private View aqiLayout;
    private View aqiDetailButton;
    private View aqiSplitView;
    private View currentTempLayout;
    private View windLayout;
    private View pressureLayout;
    private View temperatureLayout;
    private TextView listTitleView;
    private TextView currentTempView;
    private TextView currentWindView;
    private TextView cityNameView;
    private View addCityButton;
    private TextView todayDetailView;
    private TextView tomorrowDetailView;
    /**
     * Set by updateWeatherViews once data is drawn; stopRefreshing clears it only when isResumed
     * is also true.
     */
    private boolean weatherShown = false;
    private boolean isResumed = false;
    /**
     * Time of the last accepted or dropped warning click, used by onClick to drop warning clicks
     * less than 500 ms apart. It starts at creation time, so a warning click within the first
     * half-second is dropped too.
     */
    private long lastClickTime = System.currentTimeMillis();
    ImageView weatherImage = null;
    TextView weatherTextView = null;
    TextView updateTimeView = null;
    TextView aqiView = null;
    TextView warningTextView = null;
    TextView warningText1 = null;
    TextView warningText2 = null;
    /**
     * Passed with each warning to setWarningStyle; the four entries are kept in this order.
     */
    String[] colorNames = new String[]{"\u84dd\u8272", "\u9ec4\u8272", "\u6a59\u8272", "\u7ea2\u8272"};
    /**
     * Written by LoadWeatherTask after every load attempt, whether it succeeded or not.
     */
    private long lastUpdateMillis = 0;
    /**
     * Longest full-day weather text the header shows; longer texts fall back to the day or night
     * short text. The default 5 is replaced in onCreate by WeatherCommon.getWidgetSize.
     */
    private int maxWeatherTextLength = 5;
    /**
     * Set in onStart and consumed in onCreateView, which on a restart with no data either shows
     * the error layout or schedules an automatic refresh.
     */
    private boolean restarted = false;
    /**
     * Bound to the looper of the thread that creates the fragment. Any message it receives starts
     * autoRefresh when the refresh layout exists, whatever the message code.
     */
    Handler refreshHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (SearchWeatherFragment.this.refreshLayout != null) {
                SearchWeatherFragment.this.refreshLayout.autoRefresh();
            }
        }
    };
    private View noNetLayout;
    private Button retryButton;
    /**
     * Current data for the screen, written on LoadWeatherTask's worker thread and read on the UI
     * thread; null means nothing has loaded yet, and loadData clears it before a new load.
     */
    AreaWeatherInfo weatherInfo;
    PtrFrameLayout refreshLayout;
    private LifeIndexPresenter bannerManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once per creation; updateWeatherViews compares full-day weather text lengths
        // against this limit.
        this.maxWeatherTextLength = WeatherCommon.getWidgetSize(true, this.activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is inflated and wired only on the first call; later calls return the same view
        // so loaded data and view references survive. It must first be detached from its old
        // parent, because a view that already has a parent can't be added to another container.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.search_weather, container, false);
            StatusBarUtils.applyStatusBarPadding(this.rootView.findViewById(R.id.title_layout));
            prepare();
        } else {
            ViewParent parent = this.rootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeAllViews();
            }
            // When the host flags a nearby search, the banner is refreshed 200 ms later; the
            // runnable removes itself instead of running if the activity is finishing by then.
            if ((this.activity instanceof SearchMainActivity) && ((SearchMainActivity) this.activity).getSearchIsNearby()) {
                this.handler.postDelayed(new Runnable() {
                    public void run() {
                        if (SearchWeatherFragment.this.activity.isFinishing()) {
                            SearchWeatherFragment.this.handler.removeCallbacks(this);
                        } else {
                            SearchWeatherFragment.this.updateBanner();
                        }
                    }
                }, 200);
            }
        }
        // After onStart, a leftover pull animation is ended. With no data, the error layout is
        // shown if there is no connection; otherwise a refresh starts 200 ms later, skipped if the
        // activity is finishing.
        if (this.restarted && this.refreshLayout != null) {
            this.restarted = false;
            this.refreshLayout.refreshComplete();
            if (this.weatherInfo == null && !NetStateUtils.isHttpConnected(this.activity)) {
                showNoNetwork();
            } else if (this.weatherInfo == null) {
                this.handler.postDelayed(new Runnable() {
                    public void run() {
                        if (SearchWeatherFragment.this.activity.isFinishing()) {
                            SearchWeatherFragment.this.handler.removeCallbacks(this);
                        } else {
                            SearchWeatherFragment.this.refreshLayout.autoRefresh();
                        }
                    }
                }, 200);
            }
        }
        return this.rootView;
    }

    /**
     * Order matters: bind finds refreshLayout and listView, which initListView and the delayed
     * autoRefresh both use. With a connection the first load is posted 200 ms later rather than
     * started here; without one, the error layout and a toast are shown and no load starts.
     */
    private void prepare() {
        bind();
        initListView();
        if (NetStateUtils.isHttpConnected(this.activity)) {
            this.handler.postDelayed(new Runnable() {
                public void run() {
                    if (SearchWeatherFragment.this.activity.isFinishing()) {
                        SearchWeatherFragment.this.handler.removeCallbacks(this);
                    } else {
                        SearchWeatherFragment.this.refreshLayout.autoRefresh();
                    }
                }
            }, 200);
        } else {
            showNoNetwork();
            showToast("\u8bf7\u8fde\u63a5\u7f51\u7edc");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from existing data on every resume. When the host flags a nearby search, the
        // flag is reset and the list is scrolled back to its first position, the header.
        if (this.weatherInfo != null) {
            updateWeatherViews();
        }
        if (this.activity instanceof SearchMainActivity) {
            if (((SearchMainActivity) this.activity).getSearchIsNearby()) {
                ((SearchMainActivity) this.activity).resetSearchIsNearby();
                this.listView.setSelection(0);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void loadData() {
        // Cleared first so that a failed load leads onPostExecute to show the error layout instead
        // of redrawing earlier data.
        this.weatherInfo = null;
        if (NetStateUtils.isHttpConnected(this.activity)) {
            this.refreshLayout.autoRefresh();
        } else {
            showNoNetwork();
            showToast("\u8bf7\u8fde\u63a5\u7f51\u7edc");
        }
    }

    /**
     * Finds the root views and wires pull-to-refresh: one RefreshHeaderView object serves as both
     * header view and header handler, and onRefreshBegin starts a new LoadWeatherTask each time a
     * refresh begins. It also wires the back and add-city buttons.
     */
    private void bind() {
        this.backgroundView = this.rootView.findViewById(R.id.search_weather_background);
        this.refreshLayout = (PtrFrameLayout) rootView.findViewById(R.id.refreshLayout);
        RefreshHeaderView header = new RefreshHeaderView(activity);
        refreshLayout.setHeaderView((View) header);
        refreshLayout.setHeaderHandler((RefreshHeaderHandler) header);
        this.listView = (ListView) this.rootView.findViewById(R.id.refreshListView);
        // 393216 is ViewGroup.FOCUS_BLOCK_DESCENDANTS, so rows, header and footer children can't
        // take focus away from the list.
        this.listView.setDescendantFocusability(393216);
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        this.refreshLayout.setPullRefreshListener(new PtrFrameLayout.PtrUIHandlerHandler() {

            @Override
            public void onUiReset(PtrFrameLayout frame) {

            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                new LoadWeatherTask().execute();
            }

            @Override
            public void onRefreshComplete(PtrFrameLayout frame) {

            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // only pull to refresh while the list is scrolled to its top
                return SearchWeatherFragment.this.listView.getFirstVisiblePosition() == 0
                        && (SearchWeatherFragment.this.listView.getChildCount() == 0
                        || SearchWeatherFragment.this.listView.getChildAt(0).getTop() >= 0);
            }
        });
        // Both listeners are separate classes given this fragment; the add-city button is forced
        // visible here.
        this.rootView.findViewById(R.id.btn_back).setOnClickListener(new ChangeFragmentClickListener(this));
        this.addCityButton = this.rootView.findViewById(R.id.btn_add_in_menu);
        this.addCityButton.setVisibility(View.VISIBLE);
        this.addCityButton.setOnClickListener(new AddAreaClickListener(this));
    }

    /**
     * Starts NewMainActivity for the given area and finishes the host. Flag 67108864 is
     * Intent.FLAG_ACTIVITY_CLEAR_TOP, so an existing instance of that activity in the task is
     * brought forward with the activities above it closed. The toast extras are added only for a
     * non-empty message. The first transition call applies to the opening, the second, made after
     * finish, to the closing.
     */
    public void openMainPage(String areaId, String toastMessage) {
        Intent intent = new Intent(this.activity, NewMainActivity.class);
        intent.setAction("action_alarm_city_menu");
        intent.addFlags(67108864);
        intent.putExtra("areaid", areaId);
        if (!TextUtils.isEmpty(toastMessage)) {
            intent.putExtra("toast", true);
            intent.putExtra("toastMessage", toastMessage);
        }
        startActivity(intent);
        this.activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.keep_position);
        this.activity.finish();
        this.activity.overridePendingTransition(R.anim.keep_position, R.anim.slide_out_bottom);
    }

    /**
     * The error layout lives in a ViewStub and is inflated on first use only; later calls reuse
     * noNetLayout. Both branches choose the message again on every call, one text when a
     * connection exists but loading failed and another when there is none. The layout and its
     * retry button both route clicks to onClick, which retries.
     */
    public void showNoNetwork() {
        String errorMessage;
        if (this.noNetLayout == null) {
            ((ViewStub) this.rootView.findViewById(R.id.main_page_error)).inflate();
            this.noNetLayout = this.rootView.findViewById(R.id.pager_no_data_suggest);
            this.noNetLayout.setOnClickListener(this);
            this.retryButton = (Button) this.rootView.findViewById(R.id.have_no_net_retry);
            this.retryButton.setOnClickListener(this);
            if (NetStateUtils.isHttpConnected(this.activity)) {
                errorMessage = "\u7f51\u7edc\u4e0d\u7a33\u5b9a\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
            } else {
                errorMessage = "\u7f51\u7edc\u672a\u8fde\u63a5\uff0c\u8bf7\u8fde\u7f51\u91cd\u8bd5";
            }
            ((TextView) this.rootView.findViewById(R.id.have_no_net_msg)).setText("" + errorMessage);
        } else {
            if (NetStateUtils.isHttpConnected(this.activity)) {
                errorMessage = "\u7f51\u7edc\u4e0d\u7a33\u5b9a\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
            } else {
                errorMessage = "\u7f51\u7edc\u672a\u8fde\u63a5\uff0c\u8bf7\u8fde\u7f51\u91cd\u8bd5";
            }
            ((TextView) this.rootView.findViewById(R.id.have_no_net_msg)).setText("" + errorMessage);
        }
        this.noNetLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Ends the pull animation if it is still running, which onPostExecute has normally done
     * already; weatherShown is reset only when isResumed is also true.
     */
    private void stopRefreshing() {
        if (this.weatherShown && this.isResumed) {
            this.weatherShown = false;
        }
        if (this.refreshLayout.isRefreshing()) {
            this.refreshLayout.refreshComplete();
        }
    }

    /**
     * Fills one forecast row from an item whose time is epoch seconds as a string. The icon and
     * the weather text share one Calendar for the current time, so day or night is judged once per
     * row.
     */
    private void bindDayItem(DayViewHolder holder, OneDayWeather item, int index) {
        String timeString = item.getTime();
        String dayWeatherCode = item.getDayImg();
        String nightWeatherCode = item.getNightImg();
        String dayWeatherShort = item.getDayWeaShort();
        String nightWeatherShort = item.getNightWeaShort();
        String temperatureString = item.getWholeTemp();
        setDateText(holder.timeView, timeString, index);
        setTemperatureText(holder.tempView, temperatureString);
        Calendar calendar = Calendar.getInstance();
        setWeatherIcon(holder.weatherView, dayWeatherCode, nightWeatherCode, timeString, calendar);
        setDayWeatherText(holder.weatherView, item, calendar);
    }

    /**
     * Prefers the full-day text. Otherwise, from 18:00 to 05:59 the night short text is shown, but
     * only for the row dated today; other rows show the day short text. From 06:00 to 17:59 the
     * day short text is used. Empty short texts become null, which clears the view. Example: at
     * 20:00 the row for today shows its night text and the row for tomorrow its day text.
     */
    private void setDayWeatherText(TextView view, OneDayWeather item, Calendar calendar) {
        if (item != null) {
            String weatherText = item.getWholeWea();
            if (!TextUtils.isEmpty(weatherText)) {
                //假如有整天天气
            } else {
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                if (hour >= 18 || hour < 6) {
                    String dayWeatherShort = item.getDayWeaShort();
                    weatherText = item.getNightWeaShort();
                    if (weatherText != null && !weatherText.equals("")) {
                        Calendar todayCalendar = Calendar.getInstance();
                        int year = todayCalendar.get(YEAR);
                        int day = todayCalendar.get(DAY_OF_YEAR);
                        // getTime must hold numeric epoch seconds, since parseLong throws
                        // otherwise and nothing in this method catches it.
                        todayCalendar.setTimeInMillis(Long.parseLong(item.getTime()) * 1000);
                        int itemDay = todayCalendar.get(DAY_OF_YEAR);
                        int itemYear = todayCalendar.get(YEAR);
                        if (day != itemDay || year != itemYear) {
                            weatherText = dayWeatherShort;
                        }
                    } else {
                        weatherText = null;
                    }
                } else {
                    weatherText = item.getDayWeaShort();
                    if (weatherText == null || weatherText.equals("")) {
                        weatherText = null;
                    }
                }
            }
            view.setText(weatherText);
        }
    }

    /**
     * Joins the range into one compact string: the full-width tilde becomes ~, spaces are removed
     * and the degrees Celsius sign is appended; null clears the view. Example: "3 ～ 12" becomes
     * "3~12℃".
     */
    private void setTemperatureText(TextView view, String temperature) {
        if (temperature != null) {
            temperature = temperature.replace("\uff5e", "~").replace(" ", "");
            temperature = temperature + "\u2103";
            view.setText(temperature);
            return;
        }
        view.setText("");
    }

    /**
     * Builds the row label from epoch seconds: a weekday word followed by the month/day date in a
     * separate color. Sunday and Saturday use w15_word_color_yellow and their own date color;
     * other days use white_text_color. For rows 0 and 1 in the current year, the weekday word is
     * replaced by a today word, a tomorrow word (row 1 only) or a yesterday word (row 0 only).
     * Null, blank or "null" input clears the text.
     */
    private void setDateText(TextView view, String seconds, int index) {
        Calendar weatherDayCalendar = Calendar.getInstance();
        Calendar nowCalendar = Calendar.getInstance();
        Calendar yesterdayCalendar = Calendar.getInstance();
        yesterdayCalendar.add(DAY_OF_MONTH, -1);
        Calendar tomorrowCalendar = Calendar.getInstance();
        tomorrowCalendar.add(DAY_OF_MONTH, 1);
        if (seconds == null || seconds.trim().equals("") || seconds.equalsIgnoreCase("null")) {
            view.setText("");
            return;
        }
        weatherDayCalendar.setTimeInMillis(Long.parseLong(seconds) * 1000);
        int weatherDay = weatherDayCalendar.get(DAY_OF_YEAR);
        int yesterday = yesterdayCalendar.get(DAY_OF_YEAR);
        int today = nowCalendar.get(DAY_OF_YEAR);
        int tomorrow = tomorrowCalendar.get(DAY_OF_YEAR);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives 0 to 6 with
        // Sunday as 0, which the chain below matches as strings.
        String weekdayText = weatherDayCalendar.get(DAY_OF_WEEK) - 1 + "";
        int color = Color.parseColor("#a6ffffff");
        if (weekdayText.equals("0")) {
            weekdayText = "\u5468\u65e5";
            view.setTextColor(this.activity.getResources().getColor(R.color.w15_word_color_yellow));
            color = Color.parseColor("#a6ffd11a");
        } else if (weekdayText.equals("1")) {
            weekdayText = "\u5468\u4e00";
            view.setTextColor(this.activity.getResources().getColor(R.color.white_text_color));
        } else if (weekdayText.equals("2")) {
            weekdayText = "\u5468\u4e8c";
            view.setTextColor(this.activity.getResources().getColor(R.color.white_text_color));
        } else if (weekdayText.equals("3")) {
            weekdayText = "\u5468\u4e09";
            view.setTextColor(this.activity.getResources().getColor(R.color.white_text_color));
        } else if (weekdayText.equals("4")) {
            weekdayText = "\u5468\u56db";
            view.setTextColor(this.activity.getResources().getColor(R.color.white_text_color));
        } else if (weekdayText.equals("5")) {
            weekdayText = "\u5468\u4e94";
            view.setTextColor(this.activity.getResources().getColor(R.color.white_text_color));
        } else if (weekdayText.equals("6")) {
            weekdayText = "\u5468\u516d";
            view.setTextColor(this.activity.getResources().getColor(R.color.w15_word_color_yellow));
            color = Color.parseColor("#a6ffd11a");
        }
        // Calendar months are zero-based, hence the + 1, and the day is zero-padded. Example: 5
        // March gives 3/05.
        String dateString = (weatherDayCalendar.get(MONTH) + 1) + "/" + padTwoDigits(weatherDayCalendar.get(DAY_OF_MONTH));
        // The day-of-year numbers are compared only when the item's year equals the current year.
        if (weatherDayCalendar.get(YEAR) == nowCalendar.get(YEAR) && (index == 0 || index == 1)) {
            if (today == weatherDay) {
                weekdayText = "\u4eca\u5929";
            } else if (tomorrow == weatherDay && index == 1) {
                weekdayText = "\u660e\u5929";
            } else if (yesterday == weatherDay && index == 0) {
                weekdayText = "\u6628\u5929";
            }
        }
        // A date of four characters or fewer, such as 3/05, gets a trailing tab; a longer one,
        // such as 12/25, doesn't.
        if (!TextUtils.isEmpty(dateString) && dateString.length() <= 4) {
            dateString = dateString + "\t";
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(weekdayText);
        int aft = spannableStringBuilder.length();
        spannableStringBuilder.append(dateString);
        int end = spannableStringBuilder.length();
        // The color span covers only the date, from the end of the weekday word to the end; 33 is
        // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(color), aft, end, 33);
        view.setText(spannableStringBuilder);
    }

    /**
     * Left-pads one-digit values with a zero: 7 gives 07 and 12 stays 12.
     */
    private String padTwoDigits(int value) {
        String asString;
        String result = value + "";
        if (result.length() <= 1) {
            asString = "0" + result;
        } else {
            asString = result;
        }
        return asString;
    }

    /**
     * Picks the row's left icon. The current hour decides day or night only for the row dated
     * today; rows for other dates are treated as noon and so take the day icon. When the seconds
     * are missing, the current hour is used as is. At night the six listed codes use a d_ drawable
     * and others a c_ drawable; by day every code uses c_. A lookup of 0 leaves the view as it
     * was, and any exception, such as non-numeric seconds, is swallowed.
     */
    private void setWeatherIcon(TextView view, String dayWeatherCode, String nightWeatherCode, String seconds, Calendar calendar) {
        try {
            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            int currentDayOfYear = calendar.get(DAY_OF_YEAR);
            if (!(seconds == null || seconds.trim().equals("") || seconds.equalsIgnoreCase("null"))) {
                Calendar weatherCalendar = Calendar.getInstance();
                weatherCalendar.setTimeInMillis(Long.parseLong(seconds) * 1000);
                int weatherDayOfYear = weatherCalendar.get(DAY_OF_YEAR);
                int weatherYear = weatherCalendar.get(YEAR);
                if (!(weatherYear == calendar.get(YEAR) && currentDayOfYear == weatherDayOfYear)) {
                    currentHour = 12;
                }
            }
            if (currentHour >= 18 || currentHour < 6) {
                if (nightWeatherCode != null && !nightWeatherCode.equals("")) {
                    if (nightWeatherCode.equals("28") || nightWeatherCode.equals("32") || nightWeatherCode.equals("39") || nightWeatherCode.equals("41") || nightWeatherCode.equals("65") || nightWeatherCode.equals("20")) {
                        int id = WeatherCommon.getInstance().getDrawableId("d_" + nightWeatherCode, this.activity);
                        if (id != 0) {
                            setCompoundIcon(view, id);
                        }
                        return;
                    }
                    int nightId = WeatherCommon.getInstance().getDrawableId("c_" + nightWeatherCode, this.activity);
                    if (nightId != 0) {
                        setCompoundIcon(view, nightId);
                        return;
                    }
                    return;
                }
                return;
            }
            if (dayWeatherCode != null && !dayWeatherCode.equals("")) {
                int id = WeatherCommon.getInstance().getDrawableId("c_" + dayWeatherCode, this.activity);
                if (id != 0) {
                    setCompoundIcon(view, id);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Inflated without a parent; initListView attaches them to the list as header and footer.
     */
    private void initHeaderFooter() {
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        this.headerView = inflater.inflate(R.layout.search_merge_header, null);
        this.footerView = inflater.inflate(R.layout.search_merge_footer, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        this.restarted = true;
    }

    /**
     * Does its work only once, while header or footer is missing. findHeaderFooterViews must run
     * before bindClickListeners, which uses the views it finds. The header and footer are added
     * before setAdapter, which older Android versions require.
     */
    private void initListView() {
        if (this.headerView == null || this.footerView == null) {
            initHeaderFooter();
            findHeaderFooterViews();
            this.adapter = new WeatherDayAdapter();
            this.listView.addHeaderView(this.headerView);
            this.listView.addFooterView(this.footerView);
            this.listView.setAdapter(this.adapter);
            bindClickListeners();
        }
    }

    /**
     * All eight views route to this fragment's onClick, which tells them apart by identity or, for
     * the city name, by id.
     */
    private void bindClickListeners() {
        this.warningTextView.setOnClickListener(this);
        this.warningText1.setOnClickListener(this);
        this.warningText2.setOnClickListener(this);
        this.cityNameView.setOnClickListener(this);
        this.aqiDetailButton.setOnClickListener(this);
        this.aqiLayout.setOnClickListener(this);
        this.todayDetailView.setOnClickListener(this);
        this.tomorrowDetailView.setOnClickListener(this);
    }

    private void findHeaderFooterViews() {
        if (this.headerView != null && this.footerView != null) {
            this.cityNameView = (TextView) this.headerView.findViewById(R.id.city);
            this.weatherImage = (ImageView) this.headerView.findViewById(R.id.pager_weather_img);
            this.updateTimeView = (TextView) this.headerView.findViewById(R.id.pager_update_time);
            this.weatherTextView = (TextView) this.headerView.findViewById(R.id.pager_weather_text);
            this.temperatureLayout = this.headerView.findViewById(R.id.temperature_layout);
            this.aqiView = (TextView) this.headerView.findViewById(R.id.pager_air_aqi);
            this.warningTextView = (TextView) this.headerView.findViewById(R.id.waring_text);
            this.warningText1 = (TextView) this.headerView.findViewById(R.id.warning_text_1);
            this.warningText2 = (TextView) this.headerView.findViewById(R.id.warning_text_2);
            this.currentTempView = (TextView) this.headerView.findViewById(R.id.extra_current_temp);
            this.currentWindView = (TextView) this.headerView.findViewById(R.id.extra_current_wind);
            this.airPressureView = (TextView) this.headerView.findViewById(R.id.extra_current_airpressure);
            this.currentTempLayout = this.headerView.findViewById(R.id.extra_position_1);
            this.windLayout = this.headerView.findViewById(R.id.extra_position_2);
            this.pressureLayout = this.headerView.findViewById(R.id.extra_position_3);
            this.emptyView = this.footerView.findViewById(R.id.empty_view);
            this.copyrightView = this.footerView.findViewById(R.id.copyright);
            this.aqiLayout = this.footerView.findViewById(R.id.layout_aqi);
            this.aqiSplitView = this.footerView.findViewById(R.id.splid_aqi);
            this.aqiDetailButton = this.footerView.findViewById(R.id.aqi_detail_btn);
            this.aqiScalePanel = (PanelView) this.footerView.findViewById(R.id.aqi_detail_scale);
            this.aqiSuggestView = (TextView) this.footerView.findViewById(R.id.aqi_suggest_tip);
            this.listTitleView = (TextView) this.headerView.findViewById(R.id.tv_list_title);
            this.todayTomorrowLayout = (RelativeLayout) this.headerView.findViewById(R.id.rl_today_tomorrow);
            this.todayDetailView = (TextView) this.headerView.findViewById(R.id.tv_main_today_detail);
            this.tomorrowDetailView = (TextView) this.headerView.findViewById(R.id.tv_main_tommorow_detail);
        }
    }

    /**
     * setCompoundDrawables, unlike the intrinsic-size variant, needs bounds set on the drawable
     * first; the icon becomes a square of w15_icon_wh pixels left of the text.
     */
    private void setCompoundIcon(TextView view, int id) {
        Drawable icon = this.activity.getResources().getDrawable(id);
        int width = this.activity.getResources().getDimensionPixelSize(R.dimen.w15_icon_wh);
        icon.setBounds(0, 0, width, width);
        view.setCompoundDrawablePadding(this.activity.getResources().getDimensionPixelSize(R.dimen.w15_icon_right_margin));
        view.setCompoundDrawables(icon, null, null, null);
    }

    /**
     * Each branch matches by view identity except the city name, matched by its id. The bundle
     * with weatherInfo is built for every click but only the warning branch uses it.
     */
    @Override
    public void onClick(View view) {

        Bundle bundle = new Bundle();
        bundle.putSerializable("weatherInfo", weatherInfo);
        if (view == this.warningTextView || view == this.warningText1 || view == this.warningText2) {
            // Warning clicks less than 500 ms after the previous one are dropped, and the
            // timestamp still moves, so a rapid series keeps being dropped until a pause. Math.abs
            // also covers a clock set backward.
            if (Math.abs(System.currentTimeMillis() - this.lastClickTime) < 500) {
                this.lastClickTime = System.currentTimeMillis();
                return;
            }
            this.lastClickTime = System.currentTimeMillis();

            Intent intent = new Intent(activity, WaringActivity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.keep_position);
            MobclickAgent.onEvent(activity, "Main_AlarmBtn");

        } else if (view == this.noNetLayout || view == this.retryButton) {
            // Retry starts a new refresh only when connected; otherwise it only shows a toast and
            // the error layout stays.
            if (NetStateUtils.isHttpConnected(this.activity)) {
                this.refreshLayout.autoRefresh();
            } else {
                showToast("\u8bf7\u8fde\u63a5\u7f51\u7edc");
            }
        } else if (view.getId() == R.id.city) {
            Intent intent = new Intent(activity, ChooseCityActivity.class);
            intent.putExtra("comeFromSearch", true);
            startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.keep_position);
        } else if (view == this.aqiDetailButton) {
            // The detail button sets setScrollToAqiFuture before changeFragment(1); a tap on the
            // AQI block switches to fragment 1 without that flag. Both record a statistics event
            // first.
            if (this.activity instanceof SearchMainActivity) {
                Statistics.onEvent(this.activity, "\u67e5\u8be2\u9875_\u7a7a\u6c14\u8d28\u91cf_\u8be6\u60c5");
                this.callback.setScrollToAqiFuture(true);
                this.callback.changeFragment(1);
            }
        } else if (view == this.aqiLayout) {
            if (this.activity instanceof SearchMainActivity) {
                Statistics.onEvent(this.activity, "\u67e5\u8be2\u9875_\u7a7a\u6c14\u8d28\u91cf_\u6a21\u5757\u70b9\u51fb");
                this.callback.changeFragment(1);
            }
        } else if (view == this.tomorrowDetailView) {
            ((SearchMainActivity) this.activity).changeFragment(3);
        } else if (view == this.todayDetailView) {
            ((SearchMainActivity) this.activity).changeFragment(2);
        }
    }

    /**
     * Does nothing when there is no weather or no AQI object; otherwise the recommendation and the
     * raw AQI text go to SystemUtils.bindRecommend to fill aqiSuggestView.
     */
    private void showAqiSuggest(AreaWeatherInfo weatherInfo, String aqi) {
        if (weatherInfo != null) {
            Aqi aqiObject = weatherInfo.getAqi();
            if (aqiObject != null) {
                AqiRecommend recommend = aqiObject.getAqiRecommond();
                SystemUtils.bindRecommend(this.activity, recommend, this.aqiSuggestView, aqi);
            }
        }
    }

    /**
     * Redraws everything from weatherInfo after each load and on each resume. It does nothing
     * while the fragment isn't added, and with no data it shows the error layout. It fills the
     * city label, update time, AQI block and up to three warnings, then, only if days7 has
     * entries, the header weather, temperature digits, wind, current temperature, pressure,
     * forecast list and life-index presenter; updateBanner runs last either way.
     */
    public void updateWeatherViews() {
        if (isAdded()) {
            if (this.weatherInfo == null) {
                showNoNetwork();
                return;
            }
            int backgroundResource = WeatherCommon.getInstance().getBackgroundRes(this.weatherInfo);
            AreaWeatherInfo.HourDataDetail hourDataDetail = this.weatherInfo.getHourDataDetail();
            // -1 from getBackgroundRes keeps the current background.
            if (backgroundResource != -1) {
                this.backgroundView.setBackgroundResource(backgroundResource);
            }
            this.cityNameView.setText("");
            String cityName;
            if (TextUtils.isEmpty(this.weatherInfo.getCityName())) {
                cityName = "";
            } else {
                cityName = this.weatherInfo.getCityName();
                if (cityName != null) {
                    // Names longer than 8 characters are cut to their first 7 plus an ellipsis.
                    // Example: a 10-character name shows 7 characters and "...", while an
                    // 8-character name is kept whole.
                    int cityNameMaxLength = 8;
                    if (cityName.length() > cityNameMaxLength) {
                        cityName = cityName.substring(0, 7) + "...";
                    }
                }
            }
            // The label is the name at textdp16 followed by a bracketed marker at textdp14 in
            // translucent white. The view was cleared above because both parts are appended.
            SpannableString cityString = new SpannableString(cityName);
            SpannableString changeString = new SpannableString("  [ \u5207\u6362 ]");
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(this.getResources().getDimensionPixelSize(R.dimen.textdp16));
            AbsoluteSizeSpan sizeSpan2 = new AbsoluteSizeSpan(this.getResources().getDimensionPixelSize(R.dimen.textdp14));
            cityString.setSpan(sizeSpan, 0, cityString.length(), 33);
            changeString.setSpan(sizeSpan2, 0, changeString.length(), 33);
            ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(Color.parseColor("#d9ffffff"));
            changeString.setSpan(foregroundColorSpan2, 0, changeString.length(), 33);
            this.cityNameView.append(cityString);
            this.cityNameView.append(changeString);
            showContentLayout();
            this.weatherShown = true;
            // Uses the key LoadWeatherTask writes; when it is missing, the update-time view keeps
            // its previous text.
            String updateTime = PreferenceHelper.getInstance(this.activity).getString(this.weatherInfo.getCityId() + "last_update_time");
            if (!TextUtils.isEmpty(updateTime)) {
                showUpdateTime(updateTime);
            }
            Aqi aqi = weatherInfo.getAqi();

            // A non-empty AQI value shows the header label and the footer block; the integer value
            // then picks one of seven icon and label pairs with upper bounds 50, 100, 150, 200,
            // 300 and 500, anything above 500 taking the last. Example: 120 falls in the third
            // band, 101 to 150.
            if (aqi != null) {
                String aqiValue = aqi.getAQI();
                if (aqiValue != null && !aqiValue.equals("")) {
                    this.aqiSplitView.setVisibility(View.VISIBLE);
                    this.aqiLayout.setVisibility(View.VISIBLE);
                    // A non-numeric AQI counts as 0, for the panel and for the label below.
                    this.aqiScalePanel.setAqiNumText(DensityUtils.parseValue(aqiValue, 0));
                    showAqiSuggest(weatherInfo, aqiValue);
                    this.aqiView.setVisibility(View.VISIBLE);
                    int aqi2 = DensityUtils.parseIntOrDefault(aqiValue, 0);
                    if (aqi2 <= 50) {
                        setAqiText(this.activity.getResources().getDrawable(R.drawable.icon_air_1), "\u7a7a\u6c14\u4f18");
                    } else if (aqi2 <= 100) {
                        setAqiText(this.activity.getResources().getDrawable(R.drawable.icon_air_2), "\u7a7a\u6c14\u826f");
                    } else if (aqi2 <= 150) {
                        setAqiText(this.activity.getResources().getDrawable(R.drawable.icon_air_3), "\u8f7b\u5ea6\u6c61\u67d3");
                    } else if (aqi2 <= 200) {
                        setAqiText(this.activity.getResources().getDrawable(R.drawable.icon_air_4), "\u4e2d\u5ea6\u6c61\u67d3");
                    } else if (aqi2 <= 300) {
                        setAqiText(this.activity.getResources().getDrawable(R.drawable.icon_air_5), "\u91cd\u5ea6\u6c61\u67d3");
                    } else if (aqi2 <= 500) {
                        setAqiText(this.activity.getResources().getDrawable(R.drawable.icon_air_6), "\u4e25\u91cd\u6c61\u67d3");
                    } else {
                        setAqiText(this.activity.getResources().getDrawable(R.drawable.icon_air_7), "\u6c61\u67d3\u7206\u8868");
                    }
                    // The click listener is set again on every update while an AQI value exists.
                    this.aqiView.setOnClickListener(new SearchAirQualityClickListener(this));
                } else {
                    // Without an AQI value the header label, the footer block and its split line
                    // are all hidden.
                    this.aqiView.setVisibility(View.GONE);
                    this.aqiSplitView.setVisibility(View.GONE);
                    this.aqiLayout.setVisibility(View.GONE);
                }
            } else {
                this.aqiView.setVisibility(View.GONE);
                this.aqiSplitView.setVisibility(View.GONE);
                this.aqiLayout.setVisibility(View.GONE);
            }
            // Up to three warnings fill warningTextView, warningText1 and warningText2 in list
            // order; further entries are ignored, and views without an entry are left as they are.
            ArrayList<Waring> multiterm = this.weatherInfo.getAlertMultiterm();
            if (multiterm != null && multiterm.size() > 0) {
                setWarningStyle(multiterm.get(0), this.warningTextView, this.colorNames);
                if (multiterm.size() > 1) {
                    setWarningStyle(multiterm.get(1), this.warningText1, this.colorNames);
                    if (multiterm.size() > 2) {
                        setWarningStyle(multiterm.get(2), this.warningText2, this.colorNames);
                    }
                }
            }
            if (!(weatherInfo == null || weatherInfo.getDays7() == null || weatherInfo.getDays7().size() <= 0)) {
                // dateFlag 0: the list starts with today, -1: it starts with yesterday
                int dateFlag = weatherInfo.getDateFlag();
                // Used as flags. Today's entry is index 1 when the list starts with yesterday and
                // index 0 otherwise, including any dateFlag other than 0 or -1.
                int startsYesterday = 0;
                int startsToday = 0;
                if (dateFlag == 0) {
                    startsToday = 1;
                } else if (dateFlag == -1) {
                    startsYesterday = 1;
                }
                OneDayWeather today;
                if (startsToday != 0) {
                    today = (OneDayWeather) weatherInfo.getDays7().get(0);
                } else if (startsYesterday != 0) {
                    // With dateFlag -1, days7 must hold at least two entries for this index to
                    // exist.
                    today = (OneDayWeather) weatherInfo.getDays7().get(1);
                } else {
                    today = (OneDayWeather) weatherInfo.getDays7().get(0);
                }


                if (today != null) {
                    String wholeWeather = today.getWholeWea();
                    Calendar calendar2 = Calendar.getInstance();
                    // From 18:00 to 05:59 the night text and image are used, otherwise the day
                    // ones. The full-day text is shown only when it is non-empty and no longer
                    // than maxWeatherTextLength. Example: with a limit of 5, a 7-character
                    // full-day text falls back to the short text.
                    if (calendar2.get(Calendar.HOUR_OF_DAY) >= 18 || calendar2.get(Calendar.HOUR_OF_DAY) < 6) {
                        if (wholeWeather == null || wholeWeather.equals("") || wholeWeather.length() > this.maxWeatherTextLength) {
                            String nightWeatherShort = today.getNightWeaShort();
                            this.weatherTextView.setText(nightWeatherShort);
                        } else {
                            this.weatherTextView.setText(wholeWeather);
                        }
                        setWeatherImage(today.getNightImg());
                    } else {
                        if (wholeWeather == null || wholeWeather.equals("") || wholeWeather.length() > this.maxWeatherTextLength) {
                            if (today.getDayWeaShort() != null) {
                                String dayWeatherShort = today.getDayWeaShort();
                                this.weatherTextView.setText(dayWeatherShort);
                            }
                        } else {
                            this.weatherTextView.setText(wholeWeather);
                        }
                        setWeatherImage(today.getDayImg());
                    }
                }

                // Called even when today is null; setTemperatureDigits then hides the digits.
                setTemperatureDigits(today);

                RealTimeWeather skData = weatherInfo.getSk();
                // Live wind from sk is used only when the list starts with today and hasWindInfo
                // accepts direction and power; otherwise today's forecast wind for night or day is
                // used. International areas join direction and level with a space, others with a
                // line break.
                if (skData != null && startsToday != 0 && hasWindInfo(skData.getWindDirection(), skData.getWindPower())) {
                    String windDirection = skData.getWindDirection();
                    String windPower = skData.getWindPower();
                    String windText = this.area.isInternational() ? windDirection + " " + windPower : windDirection + "\n" + windPower;
                    this.windLayout.setVisibility(View.VISIBLE);
                    this.currentWindView.setText(windText);
                } else if (today != null) {
                    int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                    this.windLayout.setVisibility(View.VISIBLE);
                    // Hours 18 to 23 and 0 to 6 take the night wind fields, the rest the day
                    // fields.
                    if (currentHour >= 18 || currentHour <= 6) {
                        String nightWindDirection = today.getNightWindDirection();
                        String nightWindLevel = today.getNightWindLevel();
                        // Direction and level are both shown only when both are non-empty, differ
                        // from each other and match neither "null" nor the fixed string
                        // hasWindInfo also rejects. A missing or rejected direction shows a fixed
                        // fallback text, and a usable direction without a usable level shows the
                        // direction alone.
                        if (!TextUtils.isEmpty(nightWindDirection) && !TextUtils.isEmpty(nightWindLevel) && !nightWindDirection.equals(nightWindLevel) && !"null".equalsIgnoreCase(nightWindDirection) && !"\u6682\u65e0".equalsIgnoreCase(nightWindDirection) && !"\u6682\u65e0".equalsIgnoreCase(nightWindLevel)) {
                            String windText = this.area.isInternational() ? nightWindDirection + " " + nightWindLevel : nightWindDirection + "\n" + nightWindLevel;
                            this.currentWindView.setText(windText);
                        } else if (nightWindDirection == null || "null".equalsIgnoreCase(nightWindDirection) || "\u6682\u65e0".equalsIgnoreCase(nightWindDirection)) {
                            this.currentWindView.setText(this.area.isInternational() ? "\u65e0\u6301\u7eed\u98ce\u5411 \u5fae\u98ce" : "\u65e0\u6301\u7eed\u98ce\u5411\n\u5fae\u98ce");
                        } else {
                            this.currentWindView.setText(nightWindDirection);
                        }

                    } else {
                        String dayWindDirection = today.getDayWindDirection();
                        String dayWindLevel = today.getDayWindLevel();
                        // Same rules as the night branch, applied to the day wind fields.
                        if (!TextUtils.isEmpty(dayWindDirection) && !TextUtils.isEmpty(dayWindLevel) && !dayWindDirection.equals(dayWindLevel) && !"null".equalsIgnoreCase(dayWindDirection) && !"\u6682\u65e0".equalsIgnoreCase(dayWindDirection) && !"\u6682\u65e0".equalsIgnoreCase(dayWindLevel)) {
                            String windText = this.area.isInternational() ? dayWindDirection + " " + dayWindLevel : dayWindDirection + "\n" + dayWindLevel;
                            this.currentWindView.setText(windText);
                        } else if (dayWindDirection == null || "null".equalsIgnoreCase(dayWindDirection) || "\u6682\u65e0".equalsIgnoreCase(dayWindDirection)) {
                            this.currentWindView.setText(this.area.isInternational() ? "\u65e0\u6301\u7eed\u98ce\u5411 \u5fae\u98ce" : "\u65e0\u6301\u7eed\u98ce\u5411\n\u5fae\u98ce");
                        } else {
                            this.currentWindView.setText(dayWindDirection);
                        }
                    }


                } else {
                    // Reached only when there is no usable live wind and no entry for today.
                    this.windLayout.setVisibility(View.GONE);
                }
                // The current temperature needs live data and a list that starts with today.
                // skTemp must be non-empty, not "null", and compare at or below a fixed string
                // through StringUtils.compareValues. With a today entry the value goes through
                // WeatherCommon.clampTemperature with today's day and night temperatures; the live
                // condition text, if any, goes on a second line.
                if (skData != null && startsToday != 0) {
                    String skTemp = skData.getSk_temp();
                    String skWeatherText = "";
                    SkWeather skWeather = this.weatherInfo.getSk_weather();
                    if (skWeather != null) {
                        skWeatherText = skWeather.getCondition();
                    }
                    if (skTemp != null && !skTemp.equals("") && !skTemp.equalsIgnoreCase("null") && StringUtils.compareValues(skTemp, "\u6682\u65e0") <= 0) {
                        if (today != null) {
                            skTemp = "\u5f53\u524d: " + WeatherCommon.clampTemperature(skTemp, today.getDayTemp(), today.getNightTemp()) + "\u2103";
                        } else {
                            skTemp = "\u5f53\u524d: " + skTemp + "\u2103";
                        }
                        if (!TextUtils.isEmpty(skWeatherText)) {
                            skTemp = skTemp + "\n" + skWeatherText;
                        }
                        this.currentTempView.setText(skTemp);
                        this.currentTempLayout.setVisibility(View.VISIBLE);
                    } else {
                        this.currentTempLayout.setVisibility(View.GONE);
                    }
                } else {
                    this.currentTempLayout.setVisibility(View.GONE);
                }
                RealTimeWeather skData2 = weatherInfo.getSk();
                // Hidden first and shown whenever live data exists. A value with a decimal point
                // is cut there and given the hPa unit, so 1013.6 becomes 1013 hPa; a value without
                // a point is shown as it is.
                this.pressureLayout.setVisibility(View.GONE);
                if (skData2 != null) {
                    String skPressure = skData2.getSk_ATM();
                    String pressureDesc = "\u6c14\u538b\n";
                    if (!TextUtils.isEmpty(skPressure) && skPressure.contains(".")) {
                        skPressure = skPressure.substring(0, skPressure.indexOf(".")) + " hPa";
                    }
                    pressureDesc = pressureDesc + skPressure;
                    if (!TextUtils.isEmpty(pressureDesc)) {
                        this.pressureLayout.setVisibility(View.VISIBLE);
                        this.airPressureView.setText(pressureDesc);
                    }
                }
                // days7 and days8 are merged and sorted with OneDayWeather's compareTo, and a
                // first entry whose day of year equals yesterday's is dropped; only the day of
                // year is compared. The title then counts the remaining rows.
                ArrayList<OneDayWeather> days7 = weatherInfo.getDays7();
                ArrayList<OneDayWeather> days8 = weatherInfo.getDays8();
                ArrayList<OneDayWeather> weatherItems = new ArrayList<>();
                if (!(days7 == null || days7.size() == 0)) {
                    weatherItems.addAll(days7);
                }
                if (!(days8 == null || days8.size() == 0)) {
                    weatherItems.addAll(days8);
                }
                Collections.sort(weatherItems);
                OneDayWeather dayWeatherItem = (OneDayWeather) weatherItems.get(0);
                Calendar cal = Calendar.getInstance();
                // weatherItems holds at least the days7 entries checked above, so get(0) has an
                // element; its time must be numeric seconds for parseLong.
                cal.setTimeInMillis(Long.parseLong(dayWeatherItem.getTime()) * 1000);
                int fdy = cal.get(DAY_OF_YEAR);
                Calendar dbefore = Calendar.getInstance();
                dbefore.add(DAY_OF_YEAR, -1);
                int db = dbefore.get(DAY_OF_YEAR);
                if (fdy == db) {
                    weatherItems.remove(0);
                }
                if (weatherItems != null && weatherItems.size() > 0) {
                    this.listTitleView.setText("\u5929\u6c14\u738b" + weatherItems.size() + "\u5929\u9884\u62a5");
                }
                // setData replaces the rows and hourly detail, then notifies the list.
                if (this.adapter != null) {
                    this.adapter.setData(weatherItems, hourDataDetail);
                } else {
                    this.adapter = new WeatherDayAdapter();
                    this.adapter.setData(weatherItems, hourDataDetail);
                }
                // The LifeIndexPresenter is built on the footer at the first update with days and
                // refreshed with new data afterward, so one presenter serves all later updates.
                if (this.bannerManager == null) {
                    this.bannerManager = new LifeIndexPresenter(this.footerView, weatherInfo, this.activity, true, this.callback.getCurrentArea());
                } else {
                    this.bannerManager.refresh(this.footerView, this.activity, this.callback.getCurrentArea(), weatherInfo, true);
                }
            }
            // Runs even without day data, but updateBanner only reaches the presenter once it
            // exists.
            updateBanner();
        }
    }

    /**
     * Draws today's range as image digits: an optional minus and up to two digits for the night
     * temperature, a split, the same for the day temperature, then an end sign. A zero value shows
     * a single 0. Example: night -3 and day 12 draw minus, 3, split, 1, 2. If either value isn't
     * an integer, the whole layout is hidden.
     */
    private void setTemperatureDigits(OneDayWeather item) {
        if (item == null) {
            this.temperatureLayout.setVisibility(View.GONE);
            return;
        }
        try {
            int nightInt = Integer.parseInt(item.getNightTemp());
            int dayInt = Integer.parseInt(item.getDayTemp());
            this.temperatureLayout.setVisibility(View.VISIBLE);
            ImageView signalOne = (ImageView) this.temperatureLayout.findViewById(R.id.temperature_one);
            ImageView numOne = (ImageView) this.temperatureLayout.findViewById(R.id.temperature_two);
            ImageView numTwo = (ImageView) this.temperatureLayout.findViewById(R.id.temperature_three);
            ImageView split = (ImageView) this.temperatureLayout.findViewById(R.id.temperature_split);
            ImageView signalTwo = (ImageView) this.temperatureLayout.findViewById(R.id.temperature_four);
            ImageView numThree = (ImageView) this.temperatureLayout.findViewById(R.id.temperature_five);
            ImageView numFour = (ImageView) this.temperatureLayout.findViewById(R.id.temperature_six);
            ImageView endSignal = (ImageView) this.temperatureLayout.findViewById(R.id.temperature_signal);
            signalOne.setImageResource(R.drawable.temp_minus);
            signalOne.setVisibility(nightInt < 0 ? View.VISIBLE : View.GONE);
            signalTwo.setImageResource(R.drawable.temp_minus);
            signalTwo.setVisibility(dayInt < 0 ? View.VISIBLE : View.GONE);
            split.setImageResource(R.drawable.temp_split);
            split.setVisibility(View.VISIBLE);
            endSignal.setImageResource(R.drawable.temp_signal);
            endSignal.setVisibility(View.VISIBLE);
            // Only the last two digits are drawn, without sign: -3 gives 3 and 105 gives 5. The
            // minus images were set from the signed values above.
            int nightInt2 = Math.abs(nightInt % 100);
            int dayInt2 = Math.abs(dayInt % 100);
            if (nightInt2 == 0) {
                numOne.setVisibility(View.GONE);
                numTwo.setVisibility(View.VISIBLE);
                numTwo.setImageResource(R.drawable.temp_0);
            } else {
                // A tens digit of 0 hides the first image, so 7 draws one digit and 17 draws two.
                if (nightInt2 / 10 > 0) {
                    numOne.setVisibility(View.VISIBLE);
                    numOne.setImageResource(getDigitDrawable(nightInt2 / 10));
                } else {
                    numOne.setVisibility(View.GONE);
                }
                numTwo.setVisibility(View.VISIBLE);
                numTwo.setImageResource(getDigitDrawable(nightInt2 % 10));
            }
            // A zero day value shows only the final 0 and returns early.
            if (dayInt2 == 0) {
                numThree.setVisibility(View.GONE);
                numFour.setVisibility(View.VISIBLE);
                numFour.setImageResource(R.drawable.temp_0);
                return;
            }
            if (dayInt2 / 10 > 0) {
                numThree.setVisibility(View.VISIBLE);
                numThree.setImageResource(getDigitDrawable(dayInt2 / 10));
            } else {
                numThree.setVisibility(View.GONE);
            }
            numFour.setVisibility(View.VISIBLE);
            numFour.setImageResource(getDigitDrawable(dayInt2 % 10));
        } catch (Exception e) {
            this.temperatureLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Maps 0 to 9 to their digit drawables; any other value falls back to temp_0.
     */
    private int getDigitDrawable(int digit) {
        switch (digit) {
            case 0:
                return R.drawable.temp_0;
            case 1:
                return R.drawable.temp_1;
            case 2:
                return R.drawable.temp_2;
            case 3:
                return R.drawable.temp_3;
            case 4:
                return R.drawable.temp_4;
            case 5:
                return R.drawable.temp_5;
            case 6:
                return R.drawable.temp_6;
            case 7:
                return R.drawable.temp_7;
            case 8:
                return R.drawable.temp_8;
            case 9:
                return R.drawable.temp_9;
            default:
                return R.drawable.temp_0;
        }
    }

    /**
     * An empty code leaves the header image as it is.
     */
    private void setWeatherImage(String weatherCode) {
        String resourceName;
        if (!TextUtils.isEmpty(weatherCode)) {
            // In the daytime, the "a_" prefix is always used. At night, the six listed codes use
            // "b_" and the rest use "a_". A resource id of 0 means no drawable exists, and the
            // image is left as it was.
            if (WeatherCommon.isDayTime()) {
                resourceName = "a_" + weatherCode;
            } else if (weatherCode.equals("28") || weatherCode.equals("32") || weatherCode.equals("39") || weatherCode.equals("41") || weatherCode.equals("65") || weatherCode.equals("20")) {
                resourceName = "b_" + weatherCode;
            } else {
                resourceName = "a_" + weatherCode;
            }
            int id = WeatherCommon.getInstance().getDrawableId(resourceName, this.activity);
            if (id != 0) {
                this.weatherImage.setImageResource(id);
            }
        }
    }

    private String pickMaxTemperature(String skTemp, String day24hTemp, String halfTemp) {
        String temp = skTemp;
        if (!TextUtils.isEmpty(skTemp) && !TextUtils.isEmpty(day24hTemp) && !TextUtils.isEmpty(halfTemp)) {
            try {
                int skTempValue = Integer.parseInt(skTemp);
                int day24HourTempValue = Integer.parseInt(day24hTemp);
                int halfTempValue = Integer.parseInt(halfTemp);
                if (skTempValue > day24HourTempValue) {
                    skTempValue = day24HourTempValue;
                }
                if (skTempValue < halfTempValue) {
                    skTempValue = halfTempValue;
                }
                temp = skTempValue + "";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return temp;
    }

    private void showContentLayout() {
        if (this.emptyView != null) {
            this.emptyView.setVisibility(View.GONE);
        }
        if (this.copyrightView != null) {
            this.copyrightView.setVisibility(View.VISIBLE);
        }
        if (this.todayTomorrowLayout != null) {
            this.todayTomorrowLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True only when both strings are non-empty and neither equals the fixed string the forecast
     * wind checks also reject.
     */
    private boolean hasWindInfo(String windDirection, String windPower) {
        return (TextUtils.isEmpty(windDirection) || windDirection.equals("\u6682\u65e0")) ? false : !TextUtils.isEmpty(windPower) && !windPower.equals("\u6682\u65e0");
    }

    /**
     * Takes epoch milliseconds as a string, as LoadWeatherTask stores them; parseLong throws on
     * anything else. Under one minute gives a fixed text, under one hour a count of whole minutes,
     * the same day of year the update's hour and minute through padTime, and anything older
     * another fixed text. Example: 125 000 ms ago gives 2 minutes. The day test compares day of
     * year only.
     */
    private void showUpdateTime(String updateSecondTime) {
        Calendar calendar = Calendar.getInstance();
        long lastUpdateMillis = Long.parseLong(updateSecondTime);
        long currentMillis = System.currentTimeMillis();
        calendar.setTimeInMillis(lastUpdateMillis);
        int days = calendar.get(DAY_OF_YEAR);
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        calendar.setTimeInMillis(currentMillis);
        int currentDays = calendar.get(DAY_OF_YEAR);
        String updateText;
        if (currentMillis - lastUpdateMillis < 60000L) {
            updateText = "\u521a\u521a\u66f4\u65b0";
        } else if (currentMillis - lastUpdateMillis < 3600000) {
            updateText = ((currentMillis - lastUpdateMillis) / 1000 / 60) + "\u5206\u949f\u524d\u66f4\u65b0";
        } else if (currentDays - days == 0) {
            updateText = "\u4eca\u5929" + WeatherCommon.getInstance().padTime(hours) + ":" + WeatherCommon.getInstance().padTime(minutes) + "\u53d1\u5e03";
        } else {
            updateText = "\u6570\u636e\u8fc7\u671f\uff0c\u8bf7\u8fde\u7f51\u5237\u65b0";
        }
        this.updateTimeView.setText(updateText);
    }

    /**
     * The label comes first. When the AQI value isn't blank, the label is sized 14 dip and a
     * second line with a fixed prefix and the value is sized 12 dip; the true argument makes
     * AbsoluteSizeSpan use dip. Any exception while reading the AQI leaves the label alone. The
     * drawable is sized to aqi_icon pixels and placed left of the text.
     */
    private void setAqiText(Drawable drawable, String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(text);
        try {
            String aqiIndex = this.weatherInfo.getAqi().getAQI();
            if (aqiIndex != null && !aqiIndex.replace(" ", "").equals("")) {
                int size1 = 14;
                builder.setSpan(new AbsoluteSizeSpan(size1, true), 0, builder.length(), 33);

                builder.append("\n");
                int size2 = 12;
                int start = builder.length();
                builder.append("\u6307\u6570:").append(aqiIndex);
                builder.setSpan(new AbsoluteSizeSpan(size2, true), start, builder.length(), 33);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        this.aqiView.setText(builder);
        this.aqiView.setCompoundDrawablePadding(this.activity.getResources().getDimensionPixelSize(R.dimen.dp3));
        int divider = this.activity.getResources().getDimensionPixelSize(R.dimen.aqi_icon);
        drawable.setBounds(0, 0, divider, divider);
        this.aqiView.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Gets a date text from WeatherCommon.getLunarDate and passes it to the presenter, if one
     * exists. Online, the time comes from the check_http_time preference when set, parsed with the
     * current time as fallback; offline, the current time is used. Results that are empty or start
     * with https or <html are dropped.
     */
    public void updateBanner() {
        String lunarText;
        if (NetStateUtils.isHttpConnected(this.activity)) {
            String localTime = PreferenceHelper.getInstance(this.activity).getString("check_http_time", null);
            Long now = Long.valueOf(System.currentTimeMillis());
            Long timeMillis = TextUtils.isEmpty(localTime) ? now : Long.valueOf(DensityUtils.parseValue(localTime, System.currentTimeMillis()));
            lunarText = WeatherCommon.getInstance().getLunarDate(activity, timeMillis.longValue());
            if (!(TextUtils.isEmpty(lunarText) || lunarText.startsWith("https") || lunarText.startsWith("<html"))) {
                if (this.bannerManager != null) {
                    this.bannerManager.setLunarLevel(lunarText);
                }
            }

        } else {
            lunarText = WeatherCommon.getInstance().getLunarDate(activity, System.currentTimeMillis());
            if (!(TextUtils.isEmpty(lunarText) || lunarText.startsWith("https") || lunarText.startsWith("<html"))) {
                if (this.bannerManager != null) {
                    this.bannerManager.setLunarLevel(lunarText);
                }
            }

        }


    }

    /**
     * Removes pending refresh messages, then posts one autoRefresh on refreshHandler's looper; the
     * runnable removes itself instead of refreshing if the activity is finishing.
     */
    @Override
    public void onRefresh() {
        this.refreshHandler.removeMessages(MSG_REFRESH_WEATHER);
        this.refreshHandler.post(new Runnable() {
            public void run() {
                if (SearchWeatherFragment.this.activity.isFinishing()) {
                    SearchWeatherFragment.this.refreshHandler.removeCallbacks(this);
                } else if (SearchWeatherFragment.this.refreshLayout != null) {
                    SearchWeatherFragment.this.refreshLayout.autoRefresh();
                }
            }
        });
    }

    /**
     * Only stores the data; views change at the next updateWeatherViews call, such as in onResume.
     */
    public void setWeatherInfo(AreaWeatherInfo info) {
        this.weatherInfo = info;
    }

    public AreaWeatherInfo getWeatherInfo() {
        return this.weatherInfo;
    }
}
