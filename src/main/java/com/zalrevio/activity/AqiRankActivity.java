/*
 * Shows an air-quality ranking of cities and highlights the city passed in by the launching
 * intent. onCreate runs init, then dealIntent, then refreshView. refreshView uses a cached ranking
 * if it is under 30 minutes old and still agrees with the current AQI; otherwise it loads a fresh
 * one on a background task. The list is kept in one order, and when the worst-first view is shown,
 * revertList reverses it in place and mirrors the stored rank. AqiRankAdapter draws the rows,
 * numbering each by its position and shading the row whose number equals rank; the screen can also
 * be shared as a screenshot with text.
 */
package com.zalrevio.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvivia.log.Statistics;
import com.zalrevio.R;
import com.zalrevio.bean.AqiRank;
import com.zalrevio.bean.AreaWeatherInfo;
import com.zalrevio.bean.BaseArea;
import com.zalrevio.callback.WeatherCommon;
import com.zalrevio.data.DataRepository;
import com.zalrevio.data.DomesticCityDbUtil;
import com.zalrevio.data.TownUtil;
import com.zalrevio.http.NetStateUtils;
import com.zalrevio.share.WeatherShareUtils;
import com.zalrevio.slidingmenu.ColorDrawable;
import com.zalrevio.tools.DensityUtils;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.tools.ScreenUtils;
import com.zalrevio.tools.StatusBarUtils;
import com.zalrevio.tools.SystemUtils;
import com.zalrevio.view.ShareDialog;

import java.util.ArrayList;
import java.util.List;

public class AqiRankActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys read by dealIntent: hide the share button, the starting rank, the city id,
     * the weather info and the area used for sharing.
     */
    public static final String HIDE_SHARE = "hide_share";
    public static final String RANK_KEY = "rank_key";
    public static final String CITY_ID = "city_id";
    public static final String WEATHER_INFO = "weather_info";
    public static final String BASE_AREA = "base_area";
    RelativeLayout mLoading;

    ListView mListView;

    /**
     * One-based position of the highlighted city in mList's current order; revertList mirrors it,
     * and 0 is what dealIntent stores when the extra is absent.
     */
    int rank = 0;

    String cityId;

    AreaWeatherInfo weatherInfo;

    LinearLayout mNetDisconnect;

    List<AqiRank> mList;

    private boolean hideShare = false;

    boolean isBestRank = false;

    RelativeLayout mContainer;

    ImageView mBackToTop;

    BaseArea baseArea;

    /**
     * Number of rows seen in the first onScroll call that reports any; -1 means not yet recorded,
     * and it is never updated after that.
     */
    int visibleCount = -1;

    /**
     * init must run before dealIntent, which uses mShare and rootLayout; dealIntent must run
     * before refreshView, which relies on rank, cityId and weatherInfo.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aqi_rank);
        StatusBarUtils.adjustTitleLayout(findViewById(R.id.title_layout));
        init();
        dealIntent();
        refreshView();
    }

    /**
     * INVISIBLE rather than GONE keeps the share button's space in the title bar.
     */
    private void dealIntent() {
        Intent intent = getIntent();
        rank = intent.getIntExtra(RANK_KEY, 0);
        cityId = intent.getStringExtra(CITY_ID);
        weatherInfo = (AreaWeatherInfo) intent.getSerializableExtra(WEATHER_INFO);
        baseArea = (BaseArea) intent.getSerializableExtra(BASE_AREA);
        hideShare = intent.getBooleanExtra(HIDE_SHARE, false);
        if (hideShare) {
            mShare.setVisibility(View.INVISIBLE);
        }
        // getAQI() is parsed as an int; an empty or non-numeric value counts as 0. Without AQI data,
        // or with 0, the background is bg_aqi_best.
        if (weatherInfo != null && weatherInfo.getAqi() != null) {
            rootLayout.setBackgroundResource(ScreenUtils.aqiColorHex(DensityUtils.parseIntOrDefault(weatherInfo.getAqi().getAQI(), 0)));
        } else
            rootLayout.setBackgroundResource(R.drawable.bg_aqi_best);
    }

    private View rootLayout;
    private View mBack;

    private TextView mTitle;
    private TextView mChangeBtn;
    private TextView mUpdateTime;
    private Button mConnectNet;
    private View mShare;
    private RelativeLayout mHeader;
    private LinearLayout mFooter;
    private LayoutInflater mLayoutInflater;

    private View mBottomView;
    /**
     * Reads the saved list direction first, so setView later knows whether to reverse the list; it
     * also sets the matching title and toggle texts.
     */
    private void init() {

        isBestRank = PreferenceHelper.getInstance(mContext).getBoolean("aqi_rank_method", false);
        mLayoutInflater = LayoutInflater.from(this);
        rootLayout = findViewById(R.id.aqi_root_layout);
        mBack = findViewById(R.id.back);
        mBack.setOnClickListener(this);

        mTitle = (TextView) findViewById(R.id.title_name);

        mContainer = (RelativeLayout) findViewById(R.id.rank_container);

        mChangeBtn = (TextView) findViewById(R.id.aqi_rank_change_btn);
        mChangeBtn.setOnClickListener(this);

        mBackToTop = (ImageView) findViewById(R.id.aqi_rank_slidetotop);
        mBackToTop.setOnClickListener(this);

        mBottomView = (View) findViewById(R.id.aqi_rank_bottom);
        ((ImageView)mBottomView.findViewById(R.id.aqi_rank_logo1)).setImageResource(R.drawable.aqi_rank_logo1);
        ((ImageView)mBottomView.findViewById(R.id.aqi_rank_logo2)).setImageResource(R.drawable.aqi_rank_logo2);

        mListView = (ListView) findViewById(R.id.rank_list);
        // A transparent selector means tapping a row draws no pressed highlight.
        mListView.setSelector(new ColorDrawable(mContext.getResources().getColor(android.R.color.transparent)));
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // Shows the back-to-top button once about one page has scrolled past. For example, if
            // the first call reports 8 visible rows, the button appears when firstVisibleItem
            // reaches 7 and hides again below that.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (visibleItemCount > 0) {
                    if (visibleItemCount > 0 && visibleCount <= 0) {
                        visibleCount = visibleItemCount;
                    }
                    if (visibleCount > 0) {
                        if (firstVisibleItem >= visibleCount - 1) {
                            if (mBackToTop.getVisibility() == View.GONE) {
                                mBackToTop.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (mBackToTop.getVisibility() == View.VISIBLE) {
                                mBackToTop.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        });

        mLoading = (RelativeLayout) findViewById(R.id.layout_loading);
        Animation rotateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.loading);
        ImageView mLoadingSun = (ImageView) findViewById(R.id.sun);
        mLoadingSun.startAnimation(rotateAnimation);

        mNetDisconnect = (LinearLayout) findViewById(R.id.net_disconnect);
        // The message is chosen once, from connectivity when the screen is created, and it is not
        // refreshed on a later retry.
        String msg = NetStateUtils.isHttpConnected(this) ? "网络不稳定，请稍后再试" : "网络未连接，请连网重试";

        TextView mNetMsg = (TextView) mNetDisconnect.findViewById(R.id.have_no_net_msg);
        mNetMsg.setText(msg + "");

        mConnectNet = (Button) mNetDisconnect.findViewById(R.id.have_no_net_retry);
        mConnectNet.setOnClickListener(this);

        mShare = findViewById(R.id.pager_share);
        mShare.setOnClickListener(this);
        mShare.setVisibility(View.VISIBLE);

        mHeader = (RelativeLayout) mLayoutInflater
                .inflate(R.layout.aqi_rank_header, null);

        mFooter = (LinearLayout) mLayoutInflater
                .inflate(R.layout.list_footer, null);
        mFooter.setVisibility(View.VISIBLE);

        mUpdateTime = (TextView) findViewById(R.id.aqi_rank_update_time);

        // The footer is added here, before setAdapter first attaches an adapter, which older
        // ListView versions require.
        mListView.addFooterView(mFooter);

        if (isBestRank) {
            mTitle.setText(R.string.aqi_rank_best_title);
            mChangeBtn.setText(R.string.aqi_rank_worst);
        } else {
            mTitle.setText(R.string.aqi_rank_worst_title);
            mChangeBtn.setText(R.string.aqi_rank_best);
        }

    }

    /**
     * The cache is used only if it was saved less than 30 * 60 * 1000 = 1,800,000 ms ago and is
     * not empty; otherwise the list is loaded again.
     */
    private void refreshView() {
        long lastUpdateTime = PreferenceHelper.getInstance(mContext).getLong("aqi_rank_update_time", 0L);
        if (System.currentTimeMillis() - lastUpdateTime < 30 * 60 * 1000) {
            String cacheJson = PreferenceHelper.getInstance(mContext).getString("aqi_rank_json", "");
            if (!TextUtils.isEmpty(cacheJson)) {
                mList = DataRepository.parseAqiRanks(cacheJson);
                // A rank below 1 has no row to highlight, so the list is shown from the top.
                if (mList == null || mList.size() <= 0 || rank < 1) {
                    setView();
                    mListView.setSelection(0);
                    mBackToTop.setVisibility(View.GONE);
                    return;
                }
                // Clamps an out-of-range rank; with 50 entries and rank 60, rank becomes 50 before
                // the id check.
                if (rank > mList.size()) {
                    rank = mList.size();
                }
                // If the city is not at the passed rank, rank is taken from where its id appears.
                // If the id is absent, the clamped value is kept.
                if (!mList.get(rank - 1).getId().equals(cityId)) {
                    for (int i = 0; i < mList.size(); i++) {
                        if (mList.get(i).getId().equals(cityId)) {
                            rank = i + 1;
                            break;
                        }
                    }
                }
                // Finds the city's own entry so its AQI can be compared with the one in
                // weatherInfo.
                AqiRank aqiRank = null;
                for (int i = 0; i < mList.size(); i++) {
                    if (mList.get(i).getId().equals(cityId)) {
                        aqiRank = mList.get(i);
                        break;
                    }
                }
                //如果排行榜和当前城市的aqi不同了，重新获取一次数据
                if (weatherInfo != null && weatherInfo.getAqi() != null && !TextUtils.isEmpty(weatherInfo.getAqi().getAQI())
                        && aqiRank != null && !TextUtils.isEmpty(aqiRank.getAqi())
                        && !weatherInfo.getAqi().getAQI().equals(aqiRank.getAqi())) {
                    // The cached list is stale here, so it is emptied and loadAqiRanks takes over
                    // display; offline, that only shows the disconnect view.
                    mList.clear();
                    loadAqiRanks();
                    return;
                }
                setView();
                // Scrolls so one row sits above the highlighted city. With rank 10,
                // setSelection(8) puts row 9 at the top and the city's row 10 just under it. The
                // first three ranks are already on screen, so the list stays at the top.
                if (rank <= 3 || rank > mList.size()) {
                    mListView.setSelection(0);
                    mBackToTop.setVisibility(View.GONE);
                } else {
                    mListView.setSelection(rank - 1 - 1);
                }
            } else {
                loadAqiRanks();
            }
        } else {
            loadAqiRanks();
        }
    }

    /**
     * Only starts a load when a connection exists. Offline it shows the disconnect view and leaves
     * loading and container visibility unchanged.
     */
    private void loadAqiRanks() {
        if (NetStateUtils.isHttpConnected(mContext)) {
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    mLoading.setVisibility(View.VISIBLE);
                    mContainer.setVisibility(View.GONE);
                    mNetDisconnect.setVisibility(View.GONE);
                }

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        mList = DataRepository.loadAqiRanks(mContext);
                        if (mList == null || mList.size() == 0) return null;
                        if (rank > mList.size()) {
                            rank = mList.size();
                        }
                        // Rank is only corrected when the city is not already at that position,
                        // with the same search as the cached path.
                        if (mList.get(rank - 1).getId().equals(cityId)) return null;
                        for (int i = 0; i < mList.size(); i++) {
                            if (mList.get(i).getId().equals(cityId)) {
                                rank = i + 1;
                                return null;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    setView();
                    // setView has already shown the disconnect view for an empty result, so there
                    // is nothing to scroll.
                    if (mList == null || mList.size() <= 0) return;
                    if (rank <= 3 || rank > mList.size()) {
                        mListView.setSelection(0);
                    } else {
                        mListView.setSelection(rank - 1 - 1);
                    }
                }

            };
            task.execute();
        } else {
            mNetDisconnect.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gives a single display state: an empty or null list shows the disconnect view, and otherwise
     * the list is shown in the chosen order with its update time.
     */
    final void setView() {
        if (mList == null || mList.size() <= 0) {
            mLoading.setVisibility(View.GONE);
            mContainer.setVisibility(View.GONE);
            mNetDisconnect.setVisibility(View.VISIBLE);
            return;
        }
        // Loaded and cached lists arrive in one order; only the worst-first view reverses them,
        // and revertList also mirrors rank.
        if (!isBestRank) {
            revertList();
        } else {
            setAdapter();
        }
        // The time shown is the saved update time from preferences, formatted as date plus hours
        // and minutes.
        long lastUpdateTime = PreferenceHelper.getInstance(mContext).getLong("aqi_rank_update_time", 0L);
        mUpdateTime.setText(SystemUtils.formatTime(lastUpdateTime, "yyyy-MM-dd HH:mm 更新"));
        mLoading.setVisibility(View.GONE);
        mContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Sharing is refused while the loading view is showing, so a half-drawn screen is not
     * captured; isDoubleClick drops a repeated tap.
     */
    private void getBitmapAndShare() {
        if (mLoading.getVisibility() == View.VISIBLE) {
            Toast.makeText(mContext, "请刷新后再分享", Toast.LENGTH_SHORT).show();
            return;
        }
        if (WeatherCommon.isDoubleClick()) return;
        ShareDialog shareDialog = new ShareDialog(mContext);
        shareDialog.setOnEventListener(new ShareDialog.OnEventListener() {
            @Override
            public void onItemClick(String shareMedia) {
                // The screenshot is taken when a target is picked, after the dialog opens, and
                // covers the whole content view.
                String imagePath = WeatherShareUtils.captureViewToFile(mContext,
                        getWindow().getDecorView().findViewById(android.R.id.content), false);
                try {
                    if (baseArea != null) {
                        BaseArea shareArea;
                        // Towns and domestic cities are looked up again by area id to get a full
                        // area object; international areas are used as passed in.
                        if (baseArea.isTown()) {
                            shareArea = TownUtil.getTownById(mContext, baseArea.getAreaId());
                        } else if (baseArea.isInternational()) {
                            shareArea = baseArea;
                        } else {
                            shareArea = DomesticCityDbUtil.getCityByAreaId(mContext, baseArea.getAreaId());
                        }
                        String weatherIconUrl = WeatherShareUtils.getWeatherIconPath(mContext, weatherInfo);
                        // The best list passes 2 and the worst list 7, and the same code goes to
                        // both buildShareText and getShareAddress; empty text cancels the share.
                        String shareContent = WeatherShareUtils.buildShareText(weatherInfo, shareArea, isBestRank ? 2 : 7, null, rank, isBestRank);
                        if (TextUtils.isEmpty(shareContent)) {
                            return;
                        }

                        WeatherShareUtils.shareByPlatform(mContext, imagePath, shareContent,
                                shareArea.getShareAddress(isBestRank ? 2 : 7), weatherIconUrl, shareMedia);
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

    /**
     * Builds a dialog that cannot be cancelled, filled by the loading layout with its sun image
     * spinning; the caller must show and dismiss it.
     */
    private Dialog getProgressDialog(Context context) {
        // 拼装布局
        final View loadingView = mLayoutInflater.inflate(
                R.layout.loading_dialog, null);

        // 创建Dialog
        final Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(loadingView,
                new LinearLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.FILL_PARENT,
                        android.view.ViewGroup.LayoutParams.FILL_PARENT));

        // 添加动画效果
        Animation rotateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.loading);
        final ImageView loadingImageView = (ImageView) loadingView
                .findViewById(R.id.sun);

        loadingImageView.startAnimation(rotateAnimation);

        return loadingDialog;
    }

    /**
     * The back button closes the screen with a slide-out-bottom exit animation; retry runs the
     * whole refreshView flow again, cache check included.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.keep_position, R.anim.slide_out_bottom);
                break;
            case R.id.have_no_net_retry:
                refreshView();
                break;
            case R.id.pager_share:
                getBitmapAndShare();
                break;

            case R.id.aqi_rank_change_btn:
                // Reversing comes before the flag flip. revertList sets the worst-list texts, and
                // the branch below then sets the texts that match the new direction.
                revertList();
                if (isBestRank) {
                    isBestRank = false;
                    Statistics.onEvent(this, "空气质量排行榜_查看最差榜单");
                    mTitle.setText(R.string.aqi_rank_worst_title);
                    mChangeBtn.setText(R.string.aqi_rank_best);
                } else {
                    isBestRank = true;
                    Statistics.onEvent(this, "空气质量排行榜_查看最优榜单");
                    mTitle.setText(R.string.aqi_rank_best_title);
                    mChangeBtn.setText(R.string.aqi_rank_worst);
                }
                // Saving the direction makes init open the screen in the same order next time.
                PreferenceHelper.getInstance(mContext).putBoolean("aqi_rank_method", isBestRank);
                mListView.setSelection(0);
                break;
            case R.id.aqi_rank_slidetotop:
                Statistics.onEvent(this, "空气质量排行榜_回顶部");
                // Posted to the list so it runs after any pending layout.
                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {  //api > 10
                            // Jumping to row 20 first limits the smooth scroll to at most 20 rows,
                            // so it finishes within its 500 ms.
                            if (mListView.getFirstVisiblePosition() > 20)
                                mListView.setSelection(20);//先跳到第20项，再平滑滚动到顶部
                            mListView.smoothScrollToPositionFromTop(0, 0, 500);
                        } else {
                            mListView.setSelection(0);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Reverses mList in place and mirrors rank. For example, [A, B, C] is drained from the end
     * into [C, B, A] and added back. With 100 entries, rank 3 becomes 100 - 2 = 98, the same city
     * counted from the other end. The same List object is kept, so an adapter holding it sees the
     * new order.
     */
    private void revertList() {
        List<AqiRank> list = new ArrayList<AqiRank>();
        for (int i = mList.size() - 1; i >= 0; i--) {
            list.add(mList.remove(i));
        }
        mList.addAll(list);
        rank = mList.size() - (rank - 1);
        mTitle.setText(R.string.aqi_rank_worst_title);
        mChangeBtn.setText(R.string.aqi_rank_best);
        setAdapter();
    }

    /**
     * The first call creates and attaches the adapter; later calls hand it the list and rank and
     * refresh the rows.
     */
    private void setAdapter() {
        if (mAqiRankAdapter != null) {
            mAqiRankAdapter.setData(mList, rank, this);
        } else {
            mAqiRankAdapter = new AqiRankAdapter(mList, rank, mContext);
            mListView.setAdapter(mAqiRankAdapter);
        }
    }

    private AqiRankAdapter mAqiRankAdapter;

    /**
     * The activity and adapter hold the same list, so it is emptied and both references are
     * dropped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mList != null) {
            mList.clear();
            mList = null;
        }
        if (mAqiRankAdapter != null)
            mAqiRankAdapter.clearData();
    }

    /**
     * Shows one row per AqiRank. The row number is position + 1, so it follows the list's current
     * order, not any value stored in the item.
     */
    public static class AqiRankAdapter extends BaseAdapter {

        List<AqiRank> lists;

        Context context;

        /**
         * One-based row number to highlight, in the list's current order.
         */
        private int rank;

        public AqiRankAdapter(List<AqiRank> lists, int rank, Context context) {
            this.lists = lists;
            this.context = context;
            this.rank = rank;
        }

        public void setData(List<AqiRank> list, int rank, Context context) {
            this.lists = list;
            this.context = context;
            this.rank = rank;
            notifyDataSetChanged();
        }

        public List<AqiRank> getLists() {
            return lists;
        }

        /**
         * Returns the position itself, not the AqiRank at it.
         */
        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getCount() {
            return lists == null ? 0 : lists.size();
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {

            AqiRankHolder holder;
            // Recycled rows keep their child views in an AqiRankHolder tag, so they are found only
            // once per inflated row.
            if (convertView == null) {
                holder = new AqiRankHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.aqi_rank_item, null);
                holder.rank = (TextView) convertView.findViewById(R.id.tv_rank);
                holder.city = (TextView) convertView.findViewById(R.id.tv_city_name);
                holder.province = (TextView) convertView.findViewById(R.id.tv_province_name);
                holder.value = (TextView) convertView.findViewById(R.id.tv_value);
                holder.level = (TextView) convertView.findViewById(R.id.tv_level);
                holder.corner = (ImageView) convertView.findViewById(R.id.corner);
                holder.hint = (View) convertView.findViewById(R.id.default_city_hint);
                convertView.setTag(holder);
            } else {
                holder = (AqiRankHolder) convertView.getTag();
            }

            AqiRank item = lists.get(i);

            holder.rank.setText((i + 1) + "");
            holder.city.setText(item.getCityName());
            holder.province.setText(item.getProv());
            holder.value.setText(item.getAqi());
            holder.level.setText(Html.fromHtml(SystemUtils.aqiLevelHtml(item.getAqi(), false)));

            // Recycled rows may have been highlighted before, so the else branch resets the
            // background and hint. INVISIBLE keeps the hint's space, so row widths match the
            // highlighted row.
            if (i + 1 == rank) {
                // The hint bar is tinted with the color for this AQI value.
                int color = SystemUtils.aqiColorValueOf(item.getAqi());
                convertView.setBackgroundColor(Color.parseColor("#14000000"));
                holder.hint.setBackgroundColor(color);
                holder.hint.setVisibility(View.VISIBLE);
            } else {
                convertView.setBackgroundColor(Color.parseColor("#00000000"));
                holder.corner.setVisibility(View.GONE);
                holder.hint.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        /**
         * Empties the list and drops the reference; getCount then returns 0.
         */
        public void clearData() {
            if (lists != null) {
                lists.clear();
                lists = null;
            }
        }
    }

    /**
     * Holds the child views of one inflated row so getView can rebind it without searching again.
     */
    public static class AqiRankHolder {
        TextView rank;
        TextView city;
        TextView province;
        TextView value;
        TextView level;
        ImageView corner;
        View hint;
    }

}
