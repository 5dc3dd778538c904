/*
 * Lets the user pick a city, either to add it to the saved city menu or to look up its weather,
 * depending on the comeFromSearch intent flag. Choices come from a popular-city grid with a locate
 * entry, a province grid, a continent grid, or a search box. Each keystroke in the search box
 * starts a background SearchThread, and only the newest thread's tagged results reach the list.
 * Locating uses AutoLocator with a loading dialog and a 15 second timeout. Every concrete choice
 * ends in one of the two handleAddCity overloads, which start the next screen and finish this one.
 * Province and continent taps open further chooser screens instead.
 */
package com.zalrevio.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvivia.log.Statistics;
import com.zalrevio.R;
import com.zalrevio.bean.BaseArea;
import com.zalrevio.bean.DomesticCity;
import com.zalrevio.bean.MenuItemCity;
import com.zalrevio.data.DomesticCityDbUtil;
import com.zalrevio.data.InternationalCityUtil;
import com.zalrevio.data.MenuItemCityUtil;
import com.zalrevio.data.TownUtil;
import com.zalrevio.http.NetStateUtils;
import com.zalrevio.tools.DownloadExecutor;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.tools.StatusBarUtils;
import com.zalrevio.tools.location.AutoLocator;
import com.zalrevio.tools.location.LocationCallback;
import com.zalrevio.view.LoadingDialog;
import com.zalrevio.view.WeatherDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements LocationCallback so the AutoLocator created in handleLocationCity can report back
 * through onLocationSuccess and onLocationFailed.
 */
public class ChooseCityActivity extends BaseActivity implements LocationCallback {

    private View mBackButton;
    private LayoutInflater mInflater;

    private GridView mPopularCityGridView;
    private GridView mProvinceGridView;
    private View mWorldContinentHeaderView;
    private GridView mWorldContinentGridView;

    /**
     * The popular-city and continent adapters are built from the fixed arrays below. The province
     * adapter is built from names read from the domestic city database.
     */
    CityAdapter mPopularCityAdapter;
    CityAdapter mProvinceAdapter;
    CityAdapter mWorldContinentAdapter;

    private String mTitleString;
    /**
     * Chooses the title, the search hint wording and where a chosen area goes: SearchMainActivity
     * when true, or the saved menu plus NewMainActivity when false.
     */
    private boolean mComeFromSearch;
    /**
     * Read from the intent. When true, location starts as soon as the screen is created, without a
     * tap.
     */
    private boolean mAutoLocation;
    /**
     * Set by handleLocationCity. True when location was started by tapping the locate entry, so
     * the located area is added without a confirmation dialog.
     */
    private boolean mAddLocateAreaDirect;
    /**
     * Starts from the intent. refreshHiddenViews ORs it with an empty saved-city check, so once it
     * is true it stays true for this instance.
     */
    private boolean mHideBackButton;
    /**
     * Starts as a copy of mAutoLocation. initViews and onResume overwrite it with the inverse of
     * hasDomesticCities, and that later value is the one the grid and hints use.
     */
    private boolean mHideInternationalCity;

    private BroadcastReceiver mFinishReceiver;
    private BroadcastReceiver mDownloadTownDBSuccessReceiver;

    //---------------Search--------------------------
    View mContentCityLayout;
    EditText mSearchEditText;
    View mSearchIcon;
    View mClearButton;
    ListView mSearchResultListView;
    SearchResultAdapter mSearchResultAdapter;
    View mSearchNoResultLayout;

    /**
     * Holds the most recently started search. It is cancelled when the next keystroke arrives and
     * again in onDestroy.
     */
    SearchThread mSearchThread;
    /**
     * Tag of the newest SearchThread, written by each thread's constructor on the UI thread and
     * read by background threads. A thread publishes results only while its own tag still equals
     * this value.
     */
    private long mCurrentExecuteSearchThreadTag;

    /**
     * Gathers up to 50 matches in a fixed order: domestic areas first, then towns, then
     * international cities. It builds highlighted display strings and posts them to the list
     * through mHandler. Cancellation and the shared tag keep stale threads from overwriting newer
     * results.
     */
    class SearchThread extends Thread {
        boolean canceled;
        private long executeSearchThreadTag;
        private String searchText;
        private List<BaseArea> searchResults;

        /**
         * Claims the shared tag as soon as the thread is constructed, before start, so any thread
         * still running from an earlier keystroke fails its tag checks from then on.
         */
        public SearchThread(long tag, String searchWord) {
            executeSearchThreadTag = tag;
            searchText = searchWord;
            mCurrentExecuteSearchThreadTag = executeSearchThreadTag;
        }

        /**
         * Sets the flag read at three checkpoints in run, including inside the posted UI runnable.
         * Work already under way is not interrupted; only its publishing is skipped.
         */
        public void canceled() {
            canceled = true;
        }

        @Override
        public void run() {
            // The domestic query fills up to 50 results. Later sources only fill whatever room
            // remains below that cap.
            searchResults = DomesticCityDbUtil.searchAreas(ChooseCityActivity.this, searchText, 50);
            // Towns are asked only for the remaining room. For example, 30 domestic hits leave a
            // limit of 20 towns. If 12 towns come back, the list holds 42 and the international
            // query below is limited to 8.
            if (searchResults != null && searchResults.size() < 50) {
                List<BaseArea> addTowns = TownUtil.searchTowns(ChooseCityActivity.this, searchText,
                        50 - searchResults.size());
                if (addTowns != null && addTowns.size() > 0) {
                    // An empty domestic list is replaced outright by the town list instead of
                    // appended to.
                    if (searchResults.size() == 0)
                        searchResults = addTowns;
                    else
                        searchResults.addAll(addTowns);
                }
            }
            // International cities are searched only when hasDomesticCities is true, the same
            // condition under which the continent grid is shown.
            if (searchResults != null && searchResults.size() < 50 &&
                    MenuItemCityUtil.hasDomesticCities(ChooseCityActivity.this)) {
                List<BaseArea> addCities = InternationalCityUtil.searchCities(ChooseCityActivity.this, searchText,
                        50 - searchResults.size());
                if (addCities != null && addCities.size() > 0) {
                    if (searchResults.size() == 0)
                        searchResults = addCities;
                    else
                        searchResults.addAll(addCities);
                }
            }
            // A null result from the domestic query is turned into an empty list, so the UI still
            // gets an update; the town and international steps were skipped for it.
            if (searchResults == null)
                searchResults = new ArrayList<BaseArea>();
            // First staleness check, before the display strings are built. A newer keystroke or
            // onDestroy makes this thread give up here.
            if (!canceled && mSearchResultListView != null &&
                    mCurrentExecuteSearchThreadTag == executeSearchThreadTag) {
                // Locking on the list view makes concurrent search threads build their display
                // strings one at a time.
                synchronized (mSearchResultListView) {
                    final List<ResultColorArea> resultColorAreas = refreshSearchResultData(searchResults);
                    // Checked again after building, because a newer search may have started while
                    // this thread waited for the lock or built the strings.
                    if (!canceled && mCurrentExecuteSearchThreadTag == executeSearchThreadTag) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Final check on the UI thread. Cancellation may have happened
                                // between posting and running.
                                if (!canceled) {
                                    // An empty result shows the no-result layout only if the box
                                    // still holds text, since the user may have cleared it while
                                    // the search ran.
                                    if (resultColorAreas == null || resultColorAreas.size() == 0) {
                                        String SearchWorld = mSearchEditText.getText() + "";
                                        if (!SearchWorld.equals("")) {
                                            mSearchNoResultLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            mSearchNoResultLayout.setVisibility(View.GONE);
                                        }

                                    }
                                    // initViews already creates the adapter, so this creation
                                    // branch only runs if the field is null at this point.
                                    if (mSearchResultAdapter == null) {
                                        mSearchResultAdapter = new SearchResultAdapter();
                                        mSearchResultListView.setAdapter(mSearchResultAdapter);
                                        mSearchResultAdapter.setResultData(resultColorAreas);
                                    } else {
                                        mSearchResultAdapter.setResultData(resultColorAreas);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }

        /**
         * Wraps each area in a ResultColorArea holding its HTML label. It works on a copy of the
         * input list. An exception part-way through is logged, and the areas wrapped so far are
         * still returned.
         */
        private List<ResultColorArea> refreshSearchResultData(List<BaseArea> searchResults) {
            List<BaseArea> cities = new ArrayList<BaseArea>(searchResults);
            List<ResultColorArea> resultColoredCities = new ArrayList<ResultColorArea>();
            if (cities.size() <= 0) {
                resultColoredCities.clear();
            } else {
                resultColoredCities = new ArrayList<ResultColorArea>();
                try {
                    for (BaseArea c : cities) {
                        ResultColorArea resultColorArea = new ResultColorArea();
                        resultColorArea.setBaseArea(c);
                        resultColorArea.setShowTextString(getColorMsg(c));
                        resultColoredCities.add(resultColorArea);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return resultColoredCities;
        }

        /**
         * Builds the HTML label for one result by reading the current box text, lower-cased, on
         * the background thread. For example, typing "bei" with pinyin "beijing" gives the title
         * "北京 (beijing)  - " plus the belong name. The first "bei" sits at index 4 to 7, so that
         * slice gets the #333333 color and the rest gets #999999.
         */
        private String getColorMsg(BaseArea baseArea) {
            String preString = (mSearchEditText.getText() + "").toLowerCase();
            // 中文首字拼音
            String pinyinName = baseArea.getAreaPinyin();
            String english = "";
            // 英文
            String englishName = baseArea.getAreaEnglish();


            // Pinyin is tried before the English name, and each must start with the lower-cased
            // typed text. The English name is compared as stored, so the comparison is
            // case-sensitive against it.
            if (preString == null || preString.equals("") || preString.equals("null")) {
                english = "";
            } else if (pinyinName != null && pinyinName.startsWith(preString)) {
                english = pinyinName;
            } else if (englishName != null && !TextUtils.isEmpty(englishName) && englishName.startsWith(preString)) {
                english = englishName;
            } else {
                english = "";
            }

            // The matched pinyin or English name is shown in brackets only when it was chosen
            // above. Otherwise the title is just the name and the belong name.
            String title_text;
            //拼音优先
            if (english != null && !english.equals(""))
                title_text = baseArea.getAreaName() + " (" + english + ")  - " + baseArea.getAreaBelong();
            else
                title_text = baseArea.getAreaName() + " - " + baseArea.getAreaBelong();
            //----------------------标记成色---------------------
            if (title_text.contains(preString)) {
                // Only the first occurrence of the typed text is highlighted. With "jing" typed
                // into "北京 (beijing)  - ...", start is 7 and end is 11.
                int start = title_text.indexOf(preString);
                int end = title_text.indexOf(preString) + preString.length();
                // A match at the very start needs no leading #999999 span, so only two spans are
                // built.
                if (start == 0) {
                    title_text =
                            "<font color='#333333'>" + title_text.substring(start, end) + "</font>" +
                                    "<font color='#999999'>" + title_text.substring(end, title_text.length()) + "</font>";
                } else {
                    String before = "<font color='#999999'>" + title_text.substring(0,
                            start) + "</font>";
                    String change = "<font color='#333333'>" + title_text.substring(start, end) + "</font>";
                    String after = "<font color='#999999'>" + title_text.substring(end, title_text.length()) + "</font>";
                    title_text = before + change + after;
                }
            }
            return title_text;
        }
    }

    // 标记成色内容
    class ResultColorArea {
        /**
         * HTML label produced by getColorMsg. SearchResultAdapter renders it with Html.fromHtml.
         */
        String showTextString;
        /**
         * The area that the label describes. It is returned by SearchResultAdapter.getItem and
         * passed on to goToArea.
         */
        BaseArea baseArea;

        public String getShowTextString() {
            return showTextString;
        }

        public void setShowTextString(String showTextString) {
            this.showTextString = showTextString;
        }

        public BaseArea getBaseArea() {
            return baseArea;
        }

        public void setBaseArea(BaseArea baseArea) {
            this.baseArea = baseArea;
        }

    }

    /**
     * Backs the search result list. It holds the list posted by the newest SearchThread, or an
     * empty list once the box is cleared.
     */
    class SearchResultAdapter extends BaseAdapter {
        List<ResultColorArea> mResultData = new ArrayList<ResultColorArea>();

        /**
         * A null list is ignored and the previous results stay on screen. A non-null list replaces
         * them by reference, not by copy.
         */
        public void setResultData(List<ResultColorArea> mResultData) {
            if (mResultData != null) {
                this.mResultData = mResultData;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return mResultData.size();
        }

        @Override
        public BaseArea getItem(int position) {
            // Returns the area rather than the wrapper, so the Enter-key handler and the item
            // click handler get a BaseArea directly.
            return mResultData.get(position).getBaseArea();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SearchResultViewHolder holder = null;
            if (convertView == null) {
                // Rows are inflated once and reused through a tagged holder, so findViewById runs
                // only for new rows.
                convertView = mInflater.inflate(R.layout.city_search_result_item, null);
                TextView cityTextView = (TextView) convertView.findViewById(R.id.city);
                holder = new SearchResultViewHolder();
                holder.textView = cityTextView;
                convertView.setTag(holder);
            } else {
                holder = (SearchResultViewHolder) convertView.getTag();
            }
            String testString = mResultData.get(position).getShowTextString();
            // The label carries font tags, so it is parsed as HTML to show the two-color
            // highlight.
            holder.textView.setText(Html.fromHtml(testString));
            return convertView;
        }
    }

    class SearchResultViewHolder {
        TextView textView;
    }

    /**
     * The order matters. initVariables sets the title, the inflater and the receivers that
     * initViews, the adapters and registerAllReceivers use. loadViewData needs the grids found by
     * initViews. Auto-location runs last, after the views it updates exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("tom1","onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_city);
        StatusBarUtils.adjustHeader(findViewById(R.id.header_layout));
        initVariables(getIntent());
        initViews(savedInstanceState);
        loadViewData();
        registerAllReceivers();
        executeOtherActions();
    }

    /**
     * Recomputes back-button and continent visibility on every resume, since the saved city list
     * may have changed while another screen was on top.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshHiddenViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * These static timestamps are shared by every instance of this screen and drive the
     * press-again-to-exit sequence in mExitRunnable.
     */
    static long EXIT_LAST_TIME1 = 0;
    static long EXIT_LAST_TIME2 = 0;

    /**
     * When the back button is hidden, a back press runs the exit sequence instead and returns
     * without calling super. Otherwise the screen finishes with a slide-out animation and the key
     * still goes to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mHideBackButton) {
                mHandler.post(mExitRunnable);
                return false;
            } else {
                finish();
                overridePendingTransition(R.anim.keep_position, R.anim.slide_out_bottom);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The newer timestamp is checked first. For example, a press at t=0 only sets TIME1 and asks
     * for a city. A press at t=1000 is within 1500 ms of TIME1, so it shows the press-again toast
     * and sets TIME2. A press at t=2000 is within 1500 ms of TIME2 and finishes.
     */
    private Runnable mExitRunnable = new Runnable() {
        @Override
        public void run() {
            if (System.currentTimeMillis() - EXIT_LAST_TIME2 < 1500) {//最后2次点击事件比较
                finish();
                overridePendingTransition(R.anim.keep_position, R.anim.slide_out_bottom);
            } else if (System.currentTimeMillis() - EXIT_LAST_TIME1 < 1500) {//最后2次点击事件比较
                showToast("再按一次退出程序");
                EXIT_LAST_TIME2 = System.currentTimeMillis();
            } else {
                showToast("请您选择一个城市");
                EXIT_LAST_TIME1 = System.currentTimeMillis();
            }
        }
    };

    /**
     * The first entry starts location instead of a city lookup. CityAdapter shows the image view
     * only for that entry.
     */
    private String[] sPopularCities = {"定位", "北京", "上海", "杭州", "广州", "深圳", "武汉", "南京"};
    private String[] sWorldContinents = {"亚洲", "欧洲", "美洲", "大洋洲", "非洲"};
    /**
     * Province grid names that match this list open ChooseTownActivity directly instead of
     * ChooseDistrictActivity.
     */
    private String[] sMunicipalities = {"北京", "上海", "重庆", "天津", "澳门", "香港"};

    /**
     * Reads the intent flags and creates the receivers and the timeout runnable. Nothing is
     * registered or posted here; that happens later in onCreate and handleLocationCity.
     */
    private void initVariables(Intent intent) {
        mAutoLocation = intent.getBooleanExtra("autoLocation", false);
        mComeFromSearch = intent.getBooleanExtra("comeFromSearch", false);
        mHideBackButton = intent.getBooleanExtra("hideBackBtn", false);
        mHideInternationalCity = mAutoLocation;
        mTitleString = mComeFromSearch ? "查询天气" : "添加城市";
        mInflater = this.getLayoutInflater();

        // Lets other screens close this one by broadcasting the action it checks for.
        mFinishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null && "clear_address_activity".equals(intent.getAction())) {
                    finish();
                    overridePendingTransition(R.anim.keep_position, R.anim.slide_out_bottom);
                }
            }
        };
        // Fired after handleAddTownAction finishes setting up the town database. It hides the
        // add-town layout and switches the hint to the town wording.
        mDownloadTownDBSuccessReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshAddTownUI(true);
            }
        };
        // Runs 15 seconds after a location request unless a callback or a dialog cancel removes it
        // first. It stops the locator and reports failure.
        mLocateTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
                if (mLocationExecutor != null) {
                    mLocationExecutor.markStopped();
                }
                showToastHandler("定位失败！");
            }
        };
    }

    /**
     * Finds all views and wires the search box, the result list, the clear and back buttons, and
     * the add-town control. The adapter created here is the one SearchThread updates.
     */
    private void initViews(Bundle savedInstanceState) {
        TextView titleTextView = (TextView) findViewById(R.id.header_title_view);
        titleTextView.setText(mTitleString);
        ScrollView contentLayout = (ScrollView) findViewById(R.id.content_scroll_view);
        mContentCityLayout = findViewById(R.id.content_cities_layout);
        mBackButton = findViewById(R.id.header_back_button);
        mSearchEditText = (EditText) findViewById(R.id.search_edit_text);
        // On Enter release: exactly one result opens that area, several results ask the user to
        // choose, and none reports no match.
        mSearchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP
                        ) {
                    try {
                        if (mSearchResultAdapter != null && mSearchResultAdapter.getCount() != 0) {
                            if (mSearchResultAdapter.getCount() == 1) {
                                goToArea(mSearchResultAdapter.getItem(0));
                            } else {
                                showToastHandler("请选择一个城市");
                            }
                        } else {
                            showToastHandler("未匹配到城市");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Returning false lets the EditText go on processing the key itself.
                return false;
            }
        });
        mClearButton = findViewById(R.id.search_edit_clear);
        mSearchIcon = findViewById(R.id.search_icon);
        mSearchResultListView = (ListView) findViewById(R.id.search_result_list_view);
        mSearchNoResultLayout = (View) findViewById(R.id.search_no_result_layout);
        mPopularCityGridView = (GridView) findViewById(R.id.popular_city_grid_view);
        mProvinceGridView = (GridView) findViewById(R.id.all_province_grid_view);
        mWorldContinentGridView = (GridView) findViewById(R.id.international_city_grid_view);
        mWorldContinentHeaderView = findViewById(R.id.international_city_header);

        // Any move or scroll over the grid area hides the keyboard. Returning false leaves the
        // scrolling itself to the ScrollView.
        contentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_SCROLL:
                    case MotionEvent.ACTION_MOVE:
                        hideKeyBoard();
                        break;
                }
                return false;
            }
        });
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.keep_position, R.anim.slide_out_bottom);

            }
        });
        // The clear button stays hidden until the box has text; onTextChanged toggles it.
        mClearButton.setVisibility(View.GONE);
        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mContext, "AddressActivity1_Clear_Button");
                if (mSearchEditText != null) {
                    mSearchEditText.setText("");
                }
            }
        });
        // Created before any search runs, so setResultData calls from the text watcher and
        // SearchThread find an adapter in place.
        mSearchResultAdapter = new SearchResultAdapter();
        mSearchResultListView.setAdapter(mSearchResultAdapter);
        //----------------------点击SearchView中ListView item事件-----------
        mSearchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The adapter's getItem returns a BaseArea, so the instanceof check passes for
                    // any real row.
                    Object object = parent.getItemAtPosition(position);
                    if (object != null && object instanceof BaseArea) {
                        BaseArea baseArea = (BaseArea) object;
                        goToArea(baseArea);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mSearchResultListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Dragging the result list clears focus from the search box so the keyboard does
                // not stay over the results.
                if (SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    View currentFocus = getCurrentFocus();
                    if (currentFocus != null) {
                        currentFocus.clearFocus();
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });
        //--------------------------搜索内容处理------------------
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Switches between two modes. Empty text shows the grids and clears the results. Any
            // other text hides the grids and starts a new search.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                List<ResultColorArea> lastColorAreas = new ArrayList<ResultColorArea>();
                String tmp = mSearchEditText.getText().toString();
                // Clearing the box empties the adapter at once rather than waiting for a thread,
                // so no old rows remain.
                if (TextUtils.isEmpty(tmp)) {
                    mSearchIcon.setVisibility(View.VISIBLE);
                    mSearchResultListView.setVisibility(View.GONE);
                    mClearButton.setVisibility(View.GONE);
                    mContentCityLayout.setVisibility(View.VISIBLE);
                    mSearchNoResultLayout.setVisibility(View.GONE);
                    lastColorAreas.clear();
                    if (mSearchResultAdapter != null) {
                        mSearchResultAdapter.setResultData(lastColorAreas);
                    }
                } else {
                    mSearchIcon.setVisibility(View.GONE);
                    mSearchNoResultLayout.setVisibility(View.GONE);
                    mClearButton.setVisibility(View.VISIBLE);
                    mSearchResultListView.setVisibility(View.VISIBLE);
                    mContentCityLayout.setVisibility(View.GONE);
                    // The previous search is cancelled before the next starts, and the new
                    // thread's constructor also takes the shared tag, so at most one thread can
                    // publish.
                    if (mSearchThread != null) {
                        mSearchThread.canceled();
                    }
                    // The start time serves as the tag. Two keystrokes in the same millisecond
                    // would share a tag, and only the cancel flag would then tell them apart.
                    mSearchThread = new SearchThread(System.currentTimeMillis(), tmp);
                    mSearchThread.start();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Recomputed here, before the hint is set below, because refreshAddTownUI picks its
        // wording from this flag.
        mHideInternationalCity = !MenuItemCityUtil.hasDomesticCities(this);
        mShowAddTownLayout = findViewById(R.id.show_town_layout);
        View addTownButton = findViewById(R.id.add_town_button);
        // The town database counts as ready only when it is not being set up right now and already
        // exists. Otherwise the add-town layout is shown.
        if (!TownUtil.getInitializing() && TownUtil.isDatabaseReady(this)) {
            refreshAddTownUI(true);
        } else {
            refreshAddTownUI(false);
        }
        addTownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAddTownAction();
            }
        });
    }

    /**
     * Puts the chosen name into the box, which also starts one more search through the text
     * watcher. It then hides the keyboard and passes the area to the one-argument handleAddCity.
     */
    final void goToArea(BaseArea baseArea) {
        mSearchEditText.setText(baseArea.getAreaName());
        mSearchNoResultLayout.setVisibility(View.GONE);
        MobclickAgent.onEvent(ChooseCityActivity.this, "AddCity_Search");
        hideKeyBoard();
        handleAddCity(baseArea);
    }

    /**
     * Fills the three grids. Popular cities go straight to handleAddCity, while province and
     * continent taps open the next chooser screen.
     */
    private void loadViewData() {
        List<String> temp = Arrays.asList(sPopularCities);
        mPopularCityAdapter = new CityAdapter(temp);
        mPopularCityGridView.setAdapter(mPopularCityAdapter);
        mPopularCityGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final String city = mPopularCityAdapter.getItem(position);
                if (!TextUtils.isEmpty(city)) {
                    MobclickAgent.onEvent(mContext, "AddCity_HotCities");
                    // The locate entry starts a location request. Passing true means the located
                    // area is added without a confirmation dialog.
                    if ("定位".equals(city)) {
                        handleLocationCity(true);
                    } else {
                        // Looks the tapped name up in the domestic database. A null result is
                        // ignored by handleAddCity, so the tap does nothing.
                        DomesticCity domesticCity = DomesticCityDbUtil.getCityByAreaName(mContext, city);
                        handleAddCity(domesticCity, false);
                    }
                }
            }
        });

        // The boolean argument is passed through as given; the list's contents depend on
        // DomesticCityDbUtil.
        ArrayList<String> provinces = DomesticCityDbUtil.getProvinceNames(this, true);
        mProvinceAdapter = new CityAdapter(provinces);
        mProvinceGridView.setAdapter(mProvinceAdapter);
        mProvinceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String provinceName = mProvinceAdapter.getItem(position);
                if (!TextUtils.isEmpty(provinceName)) {
                    handleChooseProvince(provinceName);
                }
            }
        });

        temp = Arrays.asList(sWorldContinents);
        mWorldContinentAdapter = new CityAdapter(temp);
        mWorldContinentGridView.setAdapter(mWorldContinentAdapter);
        mWorldContinentGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String continentName = mWorldContinentAdapter.getItem(position);
                if (!TextUtils.isEmpty(continentName)) {
                    handleChooseContinent(continentName);
                }
            }
        });
    }

    /**
     * When auto-location was requested, the confirm-before-adding path is used by passing false. A
     * broadcast is then sent whatever the flags.
     */
    private void executeOtherActions() {
        if (mAutoLocation) {
            handleLocationCity(false);
        }
        sendBroadcast(new Intent("clear_webview_activity"));
    }

    /**
     * 刷新隐藏项
     */
    private void refreshHiddenViews() {
        // A screen with no saved cities hides the back button so the user must pick one. The exit
        // sequence in onKeyDown then handles the back key.
        mHideBackButton = MenuItemCityUtil.countCities(this) <= 0 || mHideBackButton;
        if (mBackButton != null) {
            mBackButton.setVisibility(mHideBackButton ? View.GONE : View.VISIBLE);
        }
        mHideInternationalCity = !MenuItemCityUtil.hasDomesticCities(this);
        // Only the grid is null-checked; its header is found alongside it in initViews, so both
        // are set together.
        if (mWorldContinentGridView != null) {
            mWorldContinentHeaderView.setVisibility(mHideInternationalCity ? View.GONE : View.VISIBLE);
            mWorldContinentGridView.setVisibility(mHideInternationalCity ? View.GONE : View.VISIBLE);
        }
    }


    /**
     * Registered in onCreate and unregistered in onDestroy. Because both registrations share one
     * try, a failure on the first skips the second.
     */
    private void registerAllReceivers() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("clear_address_activity");
            registerReceiver(mFinishReceiver, intentFilter);

            intentFilter = new IntentFilter();
            intentFilter.addAction("action_download_town_db_sucess");
            registerReceiver(mDownloadTownDBSuccessReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unRegisterAllReceivers() {
        try {
            unregisterReceiver(mFinishReceiver);
            unregisterReceiver(mDownloadTownDBSuccessReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tears down in order. Receivers go first, then the loading dialog, then the locator is
     * stopped and destroyed. Last, the running search is cancelled so its posted runnable will not
     * touch the views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterAllReceivers();
        dismissLoadingDialog();
        if (mLocationExecutor != null) {
            mLocationExecutor.markStopped();
            mLocationExecutor.destroy();
        }
        if (mSearchThread != null) {
            mSearchThread.canceled();
            mSearchThread = null;
        }
    }

    /**
     * Shows a list of names in a grid. The data list is held by reference, and for the two fixed
     * arrays it is a fixed-size Arrays.asList view.
     */
    class CityAdapter extends BaseAdapter {
        List<String> mCityData = new ArrayList<String>();

        public CityAdapter(List<String> data) {
            mCityData = data;
        }

        @Override
        public int getCount() {
            return mCityData.size();
        }

        @Override
        public String getItem(int position) {
            // Out-of-range positions give null instead of throwing; the click handlers then skip
            // the empty name.
            return position >= 0 && position < mCityData.size() ? mCityData.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CityViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.choose_city_item, null);
                TextView cityTextView = (TextView) convertView.findViewById(R.id.city_item_text_view);
                ImageView cityImageView = (ImageView) convertView.findViewById(R.id.city_item_image_view);
                holder = new CityViewHolder();
                holder.textView = cityTextView;
                holder.imageView = cityImageView;
                convertView.setTag(holder);
            } else {
                holder = (CityViewHolder) convertView.getTag();
            }
            holder.textView.setText(mCityData.get(position));
            // Only the locate entry shows the row image. Every other row hides it, which also
            // matters when rows are recycled.
            if (mCityData.get(position).equals("定位")) {
                holder.imageView.setVisibility(View.VISIBLE);
            } else {
                holder.imageView.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    class CityViewHolder {
        protected TextView textView;
        protected ImageView imageView;
    }

    /**
     * Time of the last keyboard hide that actually ran. It is used to throttle hideKeyBoard.
     */
    private long mRecordTime;

    /**
     * Calls within 150 ms of the last one that ran are ignored, so rapid move events hide the
     * keyboard at most once per window. If nothing has focus, the timestamp is still updated.
     */
    protected void hideKeyBoard() {
        try {
            long curTime = System.currentTimeMillis();
            if ((curTime - mRecordTime) > 150) {
                mRecordTime = curTime;
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService
                        (Context.INPUT_METHOD_SERVICE);
                View view = this.getCurrentFocus();
                if (view != null) {
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exact match against sMunicipalities. An empty or null name returns false.
     */
    private boolean isMunicipalities(String provinceName) {
        if (!TextUtils.isEmpty(provinceName)) {
            for (int i = 0; i < sMunicipalities.length; i++) {
                if (provinceName.equals(sMunicipalities[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    //================================================================
    // 乡镇更新UI
    //================================================================
    private View mShowAddTownLayout;

    /**
     * Requires a network connection. If setup is already running it only shows the progress toast;
     * otherwise it starts setup on the download executor.
     */
    final void handleAddTownAction() {
        Statistics.onEvent(this, "添加城市_添加乡镇");
        if (!NetStateUtils.isHttpConnected(this)) {
            showToastHandler("请连接网络后再试");
            return;
        }
        showToastHandler("正在更新乡镇数据，请稍候…");
        // The toast is shown even when setup is already under way; the method simply returns
        // without queuing a second job.
        if (TownUtil.getInitializing()) {
            return;
        }
        DownloadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Checked again on the worker, since another job may have started or finished
                // setup after the tap.
                if (!TownUtil.getInitializing() && !TownUtil.isDatabaseReady(getApplicationContext())) {
                    if (!TownUtil.initDatabase(getApplicationContext())) {
                        showToastHandler("加载失败，请稍后再试！");
                        return;
                    }
                    // Success is reported by broadcast, which the town receiver turns into
                    // refreshAddTownUI(true).
                    sendBroadcast(new Intent("action_download_town_db_sucess"));
                }
            }
        });
    }

    /**
     * isReady hides the add-town layout and picks town-aware hints. The hint also varies with
     * mHideInternationalCity and mComeFromSearch, giving four wordings per state.
     */
    final void refreshAddTownUI(boolean isReady) {
        // It can run from a broadcast after the user has left, so a finishing screen is skipped.
        if (isFinishing()) {
            return;
        }
        try {
            if (mShowAddTownLayout != null) {
                mShowAddTownLayout.setVisibility(isReady ? View.GONE : View.VISIBLE);
            }
            if (mSearchEditText != null) {
                if (isReady) {
                    mSearchEditText.setHint(mHideInternationalCity ? (mComeFromSearch ?
                            "查询乡镇/城市天气（中文、拼音）" : "搜索乡镇/城市（中文、拼音）") : (mComeFromSearch ?
                            "查询乡镇/全球天气（中文、拼音）" : "搜索乡镇/全球城市（中文、英文）"));
                } else {
                    mSearchEditText.setHint(mHideInternationalCity ? (mComeFromSearch ?
                            "查询城市（中文、拼音）" : "搜索城市（中文、拼音）") : (mComeFromSearch
                            ? "查询全球城市（中文、英文）" : "搜索全球城市（中文、英文）"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by search selection. In add mode it calls insertCity without first checking for an
     * existing entry, unlike the two-argument overload. It sends the area id as a string, along
     * with the international and town flags.
     */
    private void handleAddCity(BaseArea baseArea) {
        if (baseArea != null) {
            Intent intent = null;
            if (!mComeFromSearch) {
                intent = new Intent(this, NewMainActivity.class);
                intent.setAction("action_alarm_city_menu");
                MenuItemCityUtil.insertCity(this, baseArea);
            } else {
                intent = new Intent(this, SearchMainActivity.class);
            }
            // CLEAR_TOP brings back an existing instance of the target screen instead of stacking
            // a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("areaid", "" + baseArea.getAreaId());
            intent.putExtra("isInternational", baseArea.isInternational());
            intent.putExtra("isTown", baseArea.isTown());
            intent.putExtra("flag_from_choose", true);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.keep_position);
            // The screen finishes right after starting the next one. The second transition
            // override sets the exit animation.
            finish();
            overridePendingTransition(R.anim.keep_position, R.anim.slide_out_bottom);
        }
    }

    /**
     * Used for popular cities and located areas. It records isLocation on the area, then either
     * inserts the area or updates an existing saved entry by area id. It passes the id without
     * string conversion, and the road only for located areas.
     */
    final void handleAddCity(BaseArea baseArea, boolean isLocation) {
        if (baseArea != null) {
            baseArea.setLocation(isLocation);
            Intent intent = null;
            if (!mComeFromSearch) {
                intent = new Intent(this, NewMainActivity.class);
                // An existing saved entry is updated in place instead of being inserted again.
                MenuItemCity city = MenuItemCityUtil.getCityByAreaId(this, baseArea.getAreaId());
                if (city == null) {
                    MenuItemCityUtil.insertCity(this, baseArea);
                } else {
                    // Before marking this entry as the location city, the location flag is cleared
                    // from all saved cities.
                    if (isLocation) {
                        MenuItemCityUtil.clearLocationFlag(this);
                        city.setLocation(true);
                    }
                    if (!baseArea.isAuto()) {
                        city.setIsAuto(false);
                    }
                    // The update is written only when one of the two fields above actually
                    // changed.
                    if (isLocation || !baseArea.isAuto()) {
                        MenuItemCityUtil.updateCity(this, city);
                    }
                }
                intent.setAction("action_alarm_city_menu");
            } else {
                intent = new Intent(this, SearchMainActivity.class);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("areaid", baseArea.getAreaId());
            intent.putExtra("isLocation", baseArea.isLocation());
            intent.putExtra("flag_from_choose", true);
            if (isLocation) {
                intent.putExtra("road", baseArea.getRoad());
            }
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.keep_position);
            finish();
            overridePendingTransition(R.anim.keep_position, R.anim.slide_out_bottom);
        }
    }


    /**
     * Municipalities skip the district level and open the town chooser. Other provinces open the
     * district chooser. Both carry the comeFromSearch flag, and this screen stays open under them.
     */
    final void handleChooseProvince(String provinceName) {
        if (isMunicipalities(provinceName)) {
            Intent intent = new Intent(this, ChooseTownActivity.class);
            intent.putExtra("districtName", provinceName);
            intent.putExtra("comeFromSearch", mComeFromSearch);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.keep_position);
        } else {
            Intent intent = new Intent(this, ChooseDistrictActivity.class);
            intent.putExtra("provinceName", provinceName);
            intent.putExtra("comeFromSearch", mComeFromSearch);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.keep_position);
        }
    }

    /**
     * Opens the country chooser for the tapped continent, passing the search flag under its own
     * extra key.
     */
    final void handleChooseContinent(String continentName) {
        Intent intent = new Intent(this, InterAddrCountry.class);
        intent.putExtra("inter_zhou", continentName);
        intent.putExtra("isSearch", mComeFromSearch);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.keep_position);
    }

    //定位
    AutoLocator mLocationExecutor;
    private LoadingDialog mLoadingDialog;
    Runnable mLocateTimeoutRunnable;

    /**
     * One locator is reused across taps. A new loading dialog replaces any existing one, and the
     * timeout is armed after the request is recorded.
     */
    final void handleLocationCity(boolean fromClickEvent) {
        mAddLocateAreaDirect = fromClickEvent;
        if (mLocationExecutor == null) {
            mLocationExecutor = new AutoLocator(this, this);
        }
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = LoadingDialog.getProgressDialog(this, "Acme提示您",
                "正在定位城市，请稍候...");
        mLoadingDialog.setCanceledOutside(true);
        // Cancelling the dialog disarms the timeout and stops the locator, so no late failure
        // toast appears.
        mLoadingDialog.setOnCanceledListener(new LoadingDialog.OnDialogEventListener() {

            @Override
            public void onClick(LoadingDialog dialog) {
                mHandler.removeCallbacks(mLocateTimeoutRunnable);
                if (mLocationExecutor != null) {
                    mLocationExecutor.markStopped();
                }
            }
        });
        // mContext is cast to Activity here, so this assumes the base class sets it to this
        // screen.
        if (mContext != null && !((Activity) mContext).isFinishing()) {
            mLoadingDialog.show();
        }
        if (mLocationExecutor != null) {
            mLocationExecutor.recordUsage();
            // Gives location 15 seconds before mLocateTimeoutRunnable reports failure.
            mHandler.postDelayed(mLocateTimeoutRunnable, 15000);
        }
    }

    /**
     * With a tap the area is added at once and marked as not auto. With auto-location the user is
     * first asked in a dialog, where confirming adds the area and cancelling is recorded in
     * preferences.
     */
    private void dealWithLocateArea(BaseArea baseArea, boolean isLocation) {
        if (mAddLocateAreaDirect) {
            baseArea.setIsAuto(false);
            handleAddCity(baseArea, isLocation);
        } else {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // The located area name is put inside a colored span between two gray spans,
                    // and rendered as HTML below.
                    String message = "<font color=\"#666666\"> 您位于</font><font color=\"#3097fd\">"
                            + baseArea.getAreaName() + "</font><font color=\"#666666\"> , 是否添加?</font>";
                    WeatherDialog dalert = new WeatherDialog(ChooseCityActivity.this);
                    dalert.setTitleText("定位提示").setConfirmButtonText("添加").setCancelButtonText("取消")
                            .setContentText(Html.fromHtml(message), Gravity.CENTER).setContentGravity(Gravity.CENTER)
                            .setOnCancelListener(new WeatherDialog.OnDialogClickListener() {

                                @Override
                                public void onClick(WeatherDialog dialog) {
                                    // Records the refusal through PreferenceHelper.
                                    PreferenceHelper.getInstance(getApplicationContext()).recordAutoLocationCancel();
                                }
                            }).setOnConfirmListener(new WeatherDialog.OnDialogClickListener() {

                        @Override
                        public void onClick(WeatherDialog dialog) {
                            handleAddCity(baseArea, isLocation);
                        }
                    }).show();
                }
            });
        }
    }

    /**
     * Dismisses the dialog and disarms the timeout before handling the result. A null area then
     * simply ends the request with no message.
     */
    @Override
    public void onLocationSuccess(BaseArea baseArea) {
        dismissLoadingDialog();
        mHandler.removeCallbacks(mLocateTimeoutRunnable);
        if (baseArea != null) {
            dealWithLocateArea(baseArea, true);
        }
    }

    /**
     * Mirrors the timeout runnable: it dismisses the dialog and shows the same failure message,
     * but also removes the pending timeout.
     */
    @Override
    public void onLocationFailed() {
        dismissLoadingDialog();
        mHandler.removeCallbacks(mLocateTimeoutRunnable);
        showToastHandler("定位失败！");
    }

    /**
     * Skipped while finishing, in which case the dialog reference is kept until a later call.
     */
    final void dismissLoadingDialog() {
        if (!isFinishing() && mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

}
