/*
 * Shows the detail screen for one living index (such as the clothing or UV index) of a city, using
 * values that the static getIntent builders pack into the launching Intent. onCreate runs a fixed
 * sequence: initData reads the extras into fields, initViews binds the views those fields feed,
 * refreshViews paints the index and a two-day weather comparison, and updateKnowledgeData fetches
 * explanatory text. The fetch runs on a worker thread that stores its list in mLivingKnowledgeData
 * and posts a message, so refreshKnowledgeView always runs on the main thread. A share button
 * captures the content view to an image and shares it with text built from the area, and resuming
 * the screen for the UV index clears that city's UV notifications.
 */
package com.zalrevio.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvivia.log.Statistics;
import com.zalrevio.R;
import com.zalrevio.bean.AreaWeatherInfo;
import com.zalrevio.bean.BaseArea;
import com.zalrevio.bean.LiveZhiShu;
import com.zalrevio.bean.LivingIndexKnowledge;
import com.zalrevio.bean.OneDayWeather;
import com.zalrevio.callback.WeatherCommon;
import com.zalrevio.data.DataRepository;
import com.zalrevio.data.DomesticCityDbUtil;
import com.zalrevio.data.TownUtil;
import com.zalrevio.http.NetStateUtils;
import com.zalrevio.share.WeatherShareUtils;
import com.zalrevio.tools.NotificationHelper;
import com.zalrevio.tools.StatusBarUtils;
import com.zalrevio.view.ShareDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class LivingIndexDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra keys shared by getIntent, which writes them, and initData, which reads them; both
     * sides must use the same constants or a value arrives as null or its default.
     */
    public static final String CLI_CITY_NAME = "city_name";
    public static final String CLI_INDEX_NAME = "index_name";
    public static final String CLI_INDEX_LEVEL = "index_level";
    public static final String CLI_INDEX_TIPS = "index_tips";
    public static final String CLI_INDEX_COLOR = "index_color";
    public static final String CLI_WEATHER_INFO = "weather_info";
    public static final String CLI_INDEX_DETAIL = "cloth_detail";
    public static final String CLI_BASE_AREA = "base_area";
    public static final String CLI_INDEX_ISTODAY = "is_today";
    public static final String CLI_CITY_ID = "city_id";
    public static final String CLI_TODAY_WEATHERL = "today_weather";
    public static final String CLI_YESTERDAY_WEATHERL = "yesterday_weather";

    private TextView mTitleView;
    private ImageView mIndexImageView;
    private TextView mIndexLevelView;
    private TextView mIndexTipsView;
    private TextView mKnowledgeTitle;
    private TextView mWeatherKnowledge;
    private TextView mLoadingTextView;
    private View mBottomLayout;
    private View mLoadingLayout;
    View mContentView;
    private View mKnowledgeLayout;
    private View mBackgroundBottomView;

    private boolean mIsToday;
    private String mCityName;
    private String mCityId;
    private String mIndexLevel;
    private String mIndexTips;
    private String mIndexColor;
    private String mClothIndexDetailString;
    private OneDayWeather mTodayWeather;
    private OneDayWeather mYesterdayWeather;

    private static final int MESSAGE_REFRESH_KNOWLEDGE_VIEW = 1001;
    /**
     * Built with the no-argument constructor while the activity is being constructed, so it is
     * bound to the main looper and delivers the worker thread's refresh message on the UI thread.
     */
    Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_REFRESH_KNOWLEDGE_VIEW:
                    refreshKnowledgeView();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Written by the worker thread in updateKnowledgeData and read by refreshKnowledgeView after
     * the handler message arrives; a list from an earlier load stays in place and is reused when a
     * later attempt finds no network.
     */
    List<LivingIndexKnowledge> mLivingKnowledgeData;
    String mIndexName;
    AreaWeatherInfo mWeatherInfo;
    BaseArea mBaseArea;
    private View mWeatherDividerBelow;
    private View mWeatherDividerAbove;
    private View mWeatherTyLayout;
    private View mLeftWeatherLayout;
    private View mRightWeatherLayout;
    private TextView mLeftTitle;
    private TextView mRightTitle;
    private ImageView mLeftWeatherIcon;
    private ImageView mRightWeatherIcon;
    private TextView mLeftWeatherText;
    private TextView mRightWeatherText;
    private TextView mLeftWeatherTemp;
    private TextView mRightWeatherTemp;
    private TextView mLeftDate;
    private TextView mRightDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cli_detail);
        StatusBarUtils.applyStatusBarPadding(findViewById(R.id.title_layout));
        initData();
        initViews();
        refreshViews();
        updateKnowledgeData();
    }

    /**
     * Extras that getIntent leaves out, such as the clothing detail and the two daily weathers,
     * come back as null here, and the today flag defaults to true when it is absent.
     */
    private void initData() {
        Intent intent = getIntent();
        mCityName = intent.getStringExtra(CLI_CITY_NAME);
        mIndexName = intent.getStringExtra(CLI_INDEX_NAME);
        mIndexLevel = intent.getStringExtra(CLI_INDEX_LEVEL);
        mIndexTips = intent.getStringExtra(CLI_INDEX_TIPS);
        mIndexColor = intent.getStringExtra(CLI_INDEX_COLOR);
        mWeatherInfo = (AreaWeatherInfo) intent.getSerializableExtra(CLI_WEATHER_INFO);
        mBaseArea = (BaseArea) intent.getSerializableExtra(CLI_BASE_AREA);
        // mCityId is set only when a BaseArea was passed; otherwise it stays null and is passed as
        // null to the notification cancel in isUvIndex.
        if (mBaseArea != null) {
            mCityId = mBaseArea.getAreaId();
        }
        mIsToday = intent.getBooleanExtra(CLI_INDEX_ISTODAY, true);
        mClothIndexDetailString = intent.getStringExtra(CLI_INDEX_DETAIL);
        mTodayWeather = (OneDayWeather) intent.getSerializableExtra(CLI_TODAY_WEATHERL);
        mYesterdayWeather = (OneDayWeather) intent.getSerializableExtra(CLI_YESTERDAY_WEATHERL);
    }

    private void initViews() {
        mContentView = findViewById(R.id.cli_detail_layout);
        mTitleView = (TextView) findViewById(R.id.title_text);
        View backView = findViewById(R.id.title_back_btn);
        View shareView = findViewById(R.id.title_share_btn);

        mIndexImageView = (ImageView) findViewById(R.id.cli_image_view);
        mIndexLevelView = (TextView) findViewById(R.id.cli_text_level);
        mIndexTipsView = (TextView) findViewById(R.id.cli_text_tips);
        mKnowledgeTitle = (TextView) findViewById(R.id.cli_knowledge_title);
        mWeatherKnowledge = (TextView) findViewById(R.id.cli_text_knowledge);
        mLoadingTextView = (TextView) findViewById(R.id.cli_loading_text);

        mBottomLayout = findViewById(R.id.cli_bottom_layout);
        mLoadingLayout = findViewById(R.id.cli_loading_layout);
        mKnowledgeLayout = findViewById(R.id.cli_knowledge_layout);
        mBackgroundBottomView = findViewById(R.id.background_bottom);

        backView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        mLoadingLayout.setOnClickListener(this);
        shareView.setVisibility(View.VISIBLE);

        mWeatherDividerBelow = findViewById(R.id.cli_weather_divider_below);
        mWeatherDividerAbove = findViewById(R.id.cli_weather_divider_above);
        mWeatherTyLayout = findViewById(R.id.weather_ty_layout);
        mLeftWeatherLayout = findViewById(R.id.left_layout);
        mRightWeatherLayout = findViewById(R.id.right_layout);
        mLeftTitle = (TextView) findViewById(R.id.left_title);
        mRightTitle = (TextView) findViewById(R.id.right_title);
        mLeftDate = (TextView) findViewById(R.id.left_date);
        mRightDate = (TextView) findViewById(R.id.right_date);
        mLeftWeatherIcon = (ImageView) findViewById(R.id.left_weather_icon);
        mRightWeatherIcon = (ImageView) findViewById(R.id.right_weather_icon);
        mLeftWeatherText = (TextView) findViewById(R.id.left_weather_text);
        mRightWeatherText = (TextView) findViewById(R.id.right_weather_text);
        mLeftWeatherTemp = (TextView) findViewById(R.id.left_weather_temp);
        mRightWeatherTemp = (TextView) findViewById(R.id.right_weather_temp);
    }

    /**
     * Paints the static part of the screen from the Intent data; it draws no knowledge text, which
     * refreshKnowledgeView fills in later.
     */
    private void refreshViews() {
        // For example, color "red" with a name other than the clothing index gives the
        // inappropriate background and image, while any other non-empty color gives the
        // appropriate set.
        if (isComfortable()) {
            mContentView.setBackgroundResource(R.drawable.cli_appropriate_bg);
            mIndexImageView.setImageResource(R.drawable.cli_appropriate_src);
            mBackgroundBottomView.setBackgroundResource(R.drawable.cli_comfortable_bottom);
        } else {
            mContentView.setBackgroundResource(R.drawable.cli_inappropriate_bg);
            mIndexImageView.setImageResource(R.drawable.cli_inappropriate_src);
            mBackgroundBottomView.setBackgroundResource(R.drawable.cli_uncomfortable_bottom);
        }
        // The day word goes both into the title and into the clothing tips sentence, so both
        // change together with mIsToday.
        String day = mIsToday ? "今天" : "明天";
        String title = TextUtils.isEmpty(mCityName) ?
                day + mIndexName : (mCityName + day + mIndexName);
        mTitleView.setText(title);
        // Must run after the comfortable/uncomfortable image is set above, because for the
        // clothing index it replaces that image with a temperature icon.
        setClothesIndexImage();
        // level
        mIndexLevelView.setText(TextUtils.isEmpty(mIndexLevel) ? "--" : mIndexLevel);
        // tips
        if (TextUtils.isEmpty(mClothIndexDetailString)) {
            // The leading full-width space indents the text; when the tips are empty the view is
            // blanked even if a clothing detail string exists.
            mIndexTipsView.setText(TextUtils.isEmpty(mIndexTips) ? "" : ("　" + mIndexTips));
        } else {
            // With a detail, the text becomes indent + day word + detail + full-width comma +
            // tips, so the detail sentence comes before the regular tips.
            mIndexTipsView.setText(TextUtils.isEmpty(mIndexTips) ? ""
                    : ("　" + day + mClothIndexDetailString + "，" + mIndexTips));
        }

        updateTyWeather();
    }

    /**
     * The comparison block needs both daily weathers; if either is missing, the block and both of
     * its dividers are hidden together.
     */
    private void updateTyWeather() {
        if (mTodayWeather == null || mYesterdayWeather == null) {
            mWeatherTyLayout.setVisibility(View.GONE);
            mWeatherDividerBelow.setVisibility(View.GONE);
            mWeatherDividerAbove.setVisibility(View.GONE);
        } else {
            mWeatherTyLayout.setVisibility(View.VISIBLE);
            mWeatherDividerBelow.setVisibility(View.VISIBLE);
            mWeatherDividerAbove.setVisibility(View.VISIBLE);
            if (mIsToday) {
                mLeftTitle.setText("昨天");
                mRightTitle.setText("今天");
            } else {
                mLeftTitle.setText("今天");
                mRightTitle.setText("明天");
            }
            // Today's weather goes to the right column and the other day's weather to the left,
            // which matches the yesterday/today titles set above when mIsToday is true.
            setWeatherInfo(mTodayWeather, false);
            setWeatherInfo(mYesterdayWeather, true);
        }
    }

    /**
     * Fills one column of the comparison block, chosen by isLeftLayout; every field is reset to
     * "--" first, so a missing or bad value shows the placeholder instead of older text.
     */
    private void setWeatherInfo(OneDayWeather todayWeather, boolean isLeftLayout) {

        TextView dateView = isLeftLayout ? mLeftDate : mRightDate;
        TextView weatherText = isLeftLayout ? mLeftWeatherText : mRightWeatherText;
        ImageView weatherImage = isLeftLayout ? mLeftWeatherIcon : mRightWeatherIcon;
        TextView weatherTemp = isLeftLayout ? mLeftWeatherTemp : mRightWeatherTemp;

        dateView.setText("--");
        weatherText.setText("--");
        weatherTemp.setText("--");

        if (todayWeather != null) {
            final String wholeWea = todayWeather.getWholeWea();
            String morningWea = todayWeather.getDayWeaShort();
            String nightWea = todayWeather.getNightWeaShort();

            try {
                // The time field holds epoch seconds, so it is multiplied by 1000 for Date; for
                // example "86400" becomes 86,400,000 ms. A non-numeric or null value throws, is
                // caught, and leaves the date at "--".
                long todayMillis = Long.parseLong(todayWeather.getTime()) * 1000;
                SimpleDateFormat dateFormat = new SimpleDateFormat("M/dd", Locale.getDefault());
                dateView.setText(dateFormat.format(new Date(todayMillis)));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Day and night use the same text rule: the whole-day text is used when it has 1 to 5
            // characters, otherwise the short day or night text; if both are empty the "--" stays.
            if (WeatherCommon.isDayTime()) {
                if (!TextUtils.isEmpty(wholeWea) && wholeWea.length() <= 5) {
                    weatherText.setText(wholeWea);
                } else if (!TextUtils.isEmpty(morningWea)) {
                    weatherText.setText(morningWea);
                }
                String dayIcon = todayWeather.getDayImg();
                if (dayIcon != null && !dayIcon.equals("")) {
                    // Icons are looked up by resource name built from the code, and an id of 0
                    // means no resource was found, so the image is left unchanged rather than
                    // cleared.
                    int drawable = WeatherCommon.getInstance().getDrawableId("a_" + dayIcon, mContext);
                    if (drawable != 0) {
                        weatherImage.setImageResource(drawable);
                    }
                }
            } else {
                 if (!TextUtils.isEmpty(wholeWea) && wholeWea.length() <= 5) {
                    weatherText.setText(wholeWea);
                } else if (!TextUtils.isEmpty(nightWea)) {
                    weatherText.setText(nightWea);
                }
                final String nightIcon = todayWeather.getNightImg();
                if (nightIcon != null && !nightIcon.equals("")) {
                    // these weather codes have a separate night icon set
                    if (nightIcon.equals("28") || nightIcon.equals("32") || nightIcon.equals("39")
                            || nightIcon.equals("41") || nightIcon.equals("65") || nightIcon.equals("20")) {
                        int drawable = WeatherCommon.getInstance().getDrawableId("b_" + nightIcon, mContext);
                        if (drawable != 0) {
                            weatherImage.setImageResource(drawable);
                        }
                    } else {
                        int drawable = WeatherCommon.getInstance().getDrawableId("a_" + nightIcon, mContext);
                        if (drawable != 0) {
                            weatherImage.setImageResource(drawable);
                        }
                    }
                }
            }
            if (!TextUtils.isEmpty(todayWeather.getWholeTemp())) {
                String temp = todayWeather.getWholeTemp();
                // Full-width tildes in the range are turned into ASCII tildes before the text is
                // styled.
                temp = temp.replace("～", "~");

                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(temp);
                // The temperature text gets a 15 dp span (the true flag means dip units) and the
                // appended degree sign gets 14 dp; b records where the number ends so the second
                // span covers only the sign.
                AbsoluteSizeSpan sizeSpan1 = new AbsoluteSizeSpan(15, true);
                builder.setSpan(sizeSpan1, 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                int b = builder.length();
                builder.append("℃");
                AbsoluteSizeSpan sizeSpan2 = new AbsoluteSizeSpan(14, true);
                builder.setSpan(sizeSpan2, b, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                weatherTemp.setText(builder);
            }
        }
    }

    /**
     * The loading layout is made unclickable while a request is running so that retry taps cannot
     * start more threads; refreshKnowledgeView makes it clickable again.
     */
    private void updateKnowledgeData() {
        mLoadingTextView.setText("正在加载，请稍候...");
        mLoadingLayout.setClickable(false);
        // Without a connection no thread is started and the message is sent at once, so the view
        // shows the retry state unless an earlier load left a matching list in place.
        if (NetStateUtils.isHttpConnected(this)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mLivingKnowledgeData = DataRepository.loadLivingIndexKnowledge(mContext);
                    // The isFinishing check here only keeps a message from being sent;
                    // refreshKnowledgeView checks again because the activity can start finishing
                    // while the message is queued.
                    if (!isFinishing()) {
                        mHandler.sendEmptyMessage(MESSAGE_REFRESH_KNOWLEDGE_VIEW);
                    }
                }
            }).start();
        } else {
            if (!isFinishing()) {
                mHandler.sendEmptyMessage(MESSAGE_REFRESH_KNOWLEDGE_VIEW);
            }
        }
    }

    /**
     * Runs on the main thread through mHandler; it decides between showing the knowledge card and
     * showing the retry layout.
     */
    final void refreshKnowledgeView() {
        if (isFinishing()) {
            return;
        }
        boolean isDataError = true;
        if (mLivingKnowledgeData != null && mLivingKnowledgeData.size() > 0) {
            LivingIndexKnowledge knowledge = null;
            // The first entry whose index name equals mIndexName wins; entries with a null name
            // are skipped, and if nothing matches the retry layout is shown.
            for (LivingIndexKnowledge livingIndexKnowledge : mLivingKnowledgeData) {
                if (livingIndexKnowledge.getLifeZs() != null && livingIndexKnowledge.getLifeZs().equals(mIndexName)) {
                    knowledge = livingIndexKnowledge;
                    break;
                }
            }
            // An entry counts only if both its title and its text are non-empty; otherwise it is
            // treated the same as a failed load.
            if (knowledge != null && !TextUtils.isEmpty(knowledge.getTitle()) && !TextUtils.isEmpty(knowledge.getKnowledge())) {
                mKnowledgeTitle.setText(knowledge.getTitle());
                mWeatherKnowledge.setText("　" + knowledge.getKnowledge());
                isDataError = false;
            }
        }
        // The retry text is set in every case but is seen only when the loading layout stays
        // visible, which is the error case; this also replaces the loading message from
        // updateKnowledgeData.
        mLoadingTextView.setText("网络不稳定，请点击重试");
        mLoadingLayout.setClickable(true);
        mLoadingLayout.setVisibility(isDataError ? View.VISIBLE : View.GONE);
        if (isDataError) {
            mKnowledgeLayout.setVisibility(View.GONE);
        } else {
            mKnowledgeLayout.setVisibility(View.VISIBLE);
            // Showing the knowledge card also shows the upper divider, even when updateTyWeather
            // hid it because a daily weather was missing.
            mWeatherDividerAbove.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on the first creation, so notifications that arrive while
        // the screen is in the background are cleared when the user returns.
        isUvIndex();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Both color and name must be non-empty; the clothing index is always treated as comfortable,
     * and any other index is comfortable unless its color is "red".
     */
    private boolean isComfortable() {
        return !TextUtils.isEmpty(mIndexColor) && !TextUtils.isEmpty(mIndexName)
                && (mIndexName.equals("穿衣指数") || !mIndexColor.equals("red"));
    }

    /**
     * Applies only to the clothing index, whose level color holds a temperature word instead of a
     * color; an unknown word leaves the image that refreshViews set.
     */
    private void setClothesIndexImage() {
        if (TextUtils.isEmpty(mIndexColor) || TextUtils.isEmpty(mIndexName)
                || !mIndexName.equals("穿衣指数")) {
            return;
        }
        if ("cold".equals(mIndexColor)) {
            mIndexImageView.setImageResource(R.drawable.index_icon_cold);
        } else if ("comfortable".equals(mIndexColor)) {
            mIndexImageView.setImageResource(R.drawable.index_icon_comfortable);
        } else if ("cool".equals(mIndexColor)) {
            mIndexImageView.setImageResource(R.drawable.index_icon_cool);
        } else if ("hot".equals(mIndexColor)) {
            mIndexImageView.setImageResource(R.drawable.index_icon_hot);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                // Called right after finish so that the exit uses the slide-out-to-bottom
                // animation in place of the default one.
                overridePendingTransition(R.anim.keep_position, R.anim.slide_out_bottom);
                break;
            case R.id.title_share_btn:
                Statistics.onEvent(this, "生活指数_分享");
                getBitmapAndShare();
                break;
            case R.id.cli_loading_layout:
                // Retry path: this click arrives only after refreshKnowledgeView has made the
                // loading layout clickable again.
                updateKnowledgeData();
                break;
            default:
                break;
        }
    }

    private void getBitmapAndShare() {
        // The double-click guard keeps quick repeated taps from opening several share dialogs.
        if (!WeatherCommon.isDoubleClick()) {
            final ShareDialog shareDialog = new ShareDialog(mContext);
            shareDialog.setOnEventListener(new ShareDialog.OnEventListener() {
                @Override
                public void onItemClick(final String s) {
                    // The capture runs for any chosen platform, before the area checks below, so
                    // an image file is written even when nothing is shared after it.
                    String filePath = WeatherShareUtils.captureViewToFile(mContext, mContentView, true);

                    try {
                        if (mBaseArea != null) {
                            BaseArea area = null;
                            // Towns and domestic cities are looked up again by id to get a full
                            // record, while an international area is used as passed in.
                            if(mBaseArea.isTown()) {
                                area = TownUtil.getTownById(mContext, mBaseArea.getAreaId());
                            } else if (mBaseArea.isInternational()) {
                                area = mBaseArea;
                            } else {
                                area = DomesticCityDbUtil.getCityByAreaId(mContext, mBaseArea.getAreaId());
                            }
                            String iconPath = WeatherShareUtils.getWeatherIconPath(mContext, mWeatherInfo);

                            // The constant 4 is passed both here and to getShareAddress below, so
                            // the text and the address use the same share type; any exception in
                            // this block is printed and the share is dropped.
                            String shareContent = WeatherShareUtils.buildShareText(mWeatherInfo, area,
                                    4, mIndexName);
                            if (!TextUtils.isEmpty(shareContent)) {
                                WeatherShareUtils.shareByPlatform(mContext, filePath, shareContent, area.getShareAddress(4), iconPath, s);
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
    }

    /**
     * Builds a non-cancelable dialog that fills the screen, with the sun image already running the
     * loading animation; the caller must still show and dismiss it.
     */
    private Dialog getProgressDialog(Context context) {
        View v = LayoutInflater.from(context).inflate(
                R.layout.loading_dialog, null);
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(v, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        ImageView img = (ImageView) v.findViewById(R.id.sun);
        Animation operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.loading);
        img.startAnimation(operatingAnim);
        return loadingDialog;
    }

    /**
     * Short form for indices without a clothing detail or a two-day comparison; it passes nulls,
     * so those extras are left out and the comparison block stays hidden.
     */
    public static Intent getIntent(Context context, String cityName, LiveZhiShu index, boolean isToday, AreaWeatherInfo weatherInfo, BaseArea baseArea) {
        return getIntent(context, cityName, index, null, null, null, isToday, weatherInfo, baseArea);
    }

    public static Intent getIntent(Context context, String cityName, LiveZhiShu index, String clothDetail, OneDayWeather today, OneDayWeather yesterday, boolean isToday, AreaWeatherInfo weatherInfo, BaseArea baseArea) {
        // Returns null when the context or index is null or the city name is empty, so callers
        // must check the result before starting the activity.
        if (context != null && !TextUtils.isEmpty(cityName) && index != null) {
            Intent intent = new Intent();
            // SINGLE_TOP reuses an instance that is already on top instead of stacking a second
            // copy; that instance keeps the extras it read in onCreate.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setClass(context, LivingIndexDetailActivity.class);
            intent.putExtra(CLI_INDEX_ISTODAY, isToday);
            intent.putExtra(CLI_CITY_NAME, cityName);
            intent.putExtra(CLI_INDEX_NAME, index.getName());
            intent.putExtra(CLI_INDEX_LEVEL, index.getLevel());
            intent.putExtra(CLI_INDEX_TIPS, index.getDetail());
            intent.putExtra(CLI_INDEX_COLOR, index.getLevelColor());
            intent.putExtra(CLI_WEATHER_INFO, weatherInfo);
            intent.putExtra(CLI_BASE_AREA, baseArea);
            // Optional extras are written only when present, which lets initData tell "not given"
            // apart by reading null.
            if (!TextUtils.isEmpty(clothDetail)) {
                intent.putExtra(CLI_INDEX_DETAIL, clothDetail);
            }
            if (today != null) {
                intent.putExtra(CLI_TODAY_WEATHERL, today);
            }
            if (yesterday != null) {
                intent.putExtra(CLI_YESTERDAY_WEATHERL, yesterday);
            }
            return intent;
        }
        return null;
    }

    /**
     * Despite the predicate-style name it returns nothing; for the UV index it cancels this city's
     * notifications tagged "activity_uv", and for any other index it does nothing.
     */
    private void isUvIndex() {
        if ("紫外线指数".equals(mIndexName)) {
            NotificationHelper.getInstance().cancelNotificationsByArea(mContext, mCityId, "activity_uv");
        }
    }
}
