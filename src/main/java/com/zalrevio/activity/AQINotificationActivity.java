/*
 * Settings screen for two air-quality alerts: a pollution alert, on by default, with a threshold
 * rank picked from a list dialog, and an improvement alert, off by default. Each choice is stored
 * through PreferenceHelper under aqi_* keys and followed by WeatherNotifier.scheduleAlert. Row
 * taps read the stored flag and call setChecked on the matching switch, while preferences are
 * written only in onCheckedChanged and in the dialog's positive handler. The rank row's parent is
 * shown, hidden or height-animated to follow the pollution switch, and its full height is cached
 * in preferences for later animations.
 */
package com.zalrevio.activity;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvivia.log.Statistics;
import com.zalrevio.R;
import com.zalrevio.push.WeatherNotifier;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.tools.StatusBarUtils;
import com.zalrevio.view.SwitchButton;
import com.zalrevio.view.WeatherDialog;

/**
 * 空气质量变化提醒界面<br>
 * 1.空气小污染提醒<br>
 * 2.空气质量转好提醒
 */
public class AQINotificationActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private ImageView mBtnBack;

    /**
     * 空气污染提醒栏
     */
    private View mAQIPollutionLayout;

    /**
     * 空气污染提醒开关
     */
    private SwitchButton mAQIPollutionSwitch;

    /**
     * 空气污染等级栏
     */
    private View mAQIPollutionRankLayout;

    /**
     * 空气污染等级
     */
    private TextView mAQIPollutionRankText;

    /**
     * 空气质量转好栏
     */
    private View mAQIGetBetterLayout;

    /**
     * 空气质量转好开关
     */
    private SwitchButton mAQIGetBetterLayoutSwitch;

    /**
     * 空气污染等级数据
     */
    private String[] mPollutionRank;

    /**
     * Preference store used by every handler here. It must be assigned before
     * initAQIChangeNotification runs, and onCreate does so.
     */
    PreferenceHelper mSp;
    /**空气污染提醒父控件*/
    View mAQIPollutionRankParent;
    /**上次AQINotification显示的高度*/
    int mAqiNotificationHeight = 0;
    /**空气污染提醒dialo选中的index*/
    int mSelectIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aqi_notification);
        StatusBarUtils.fitTitleLayout(findViewById(R.id.title_layout));
        mSp = PreferenceHelper.getInstance(this);
        // Loaded before initAQIChangeNotification, which indexes this array through
        // updateRankText.
        mPollutionRank = getResources().getStringArray(R.array.aqi_pollution_rank);
        initViews();
        // Runs after initViews because it sets visibility and switch state on the views found
        // there.
        initAQIChangeNotification();
    }

    private void initViews() {
        mBtnBack = (ImageView) findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(this);
        mAQIPollutionLayout = findViewById(R.id.aqi_pollution_layout);
        mAQIPollutionLayout.setOnClickListener(this);
        mAQIPollutionSwitch = (SwitchButton) findViewById(R.id.aqi_pollution_switch);
        mAQIPollutionSwitch.setOnCheckedChangeListener(this);
        mAQIPollutionRankParent = findViewById(R.id.aqi_pollution_rank_parent);
        mAQIPollutionRankLayout = findViewById(R.id.aqi_pollution_rank_layout);
        mAQIPollutionRankLayout.setOnClickListener(this);
        mAQIPollutionRankText = (TextView) findViewById(R.id.aqi_pollution_rank_text);
        mAQIGetBetterLayout = findViewById(R.id.aqi_getbetter_layout);
        mAQIGetBetterLayout.setOnClickListener(this);
        mAQIGetBetterLayoutSwitch = (SwitchButton) findViewById(R.id.aqi_getbetter_layout_switch);
        mAQIGetBetterLayoutSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * 空气质量提醒设置栏初始化
     */
    private void initAQIChangeNotification() {
        // These defaults (pollution alert on, improvement alert off) match the ones onClick uses
        // when it inverts the stored values.
        boolean isAQIPollutionNotify = mSp.getBoolean("aqi_pollution_notification", true);
        if(isAQIPollutionNotify) {
            mAQIPollutionRankParent.setVisibility(View.VISIBLE);
        } else {
            mAQIPollutionRankParent.setVisibility(View.GONE);
        }
        mAQIPollutionSwitch.setCheckedImmediatelyNoEvent(isAQIPollutionNotify);

        boolean isAQIGetbetterNotify = mSp.getBoolean("aqi_getbetter_notification", false);
        mAQIGetBetterLayoutSwitch.setCheckedImmediatelyNoEvent(isAQIGetbetterNotify);

        // The stored rank skips 1 and 2: list index 0 is stored as 0 and any index i above 0 as i
        // + 2. For example, stored 4 decodes back to index 2.
        int selectedPollutionRank = mSp.getInt("aqi_pollution_rank", 0);
        if(selectedPollutionRank != 0)
            selectedPollutionRank -= 2;
        updateRankText(selectedPollutionRank);
    }

    /**
     * 设置空气污染等级的文字,{@link #mPollutionRank}的下标
     */
    public void updateRankText(int index) {
        // Leaves the label unchanged while the rank array is not loaded, or when index is at or
        // past the end of the array.
        if(mPollutionRank == null) {
            return;
        }
        if(index < mPollutionRank.length) {
            mAQIPollutionRankText.setText(mPollutionRank[index]);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                // The exit animation is set right after finish so it replaces the default closing
                // transition.
                overridePendingTransition(R.anim.keep_position, R.anim.slide_out_bottom);
                break;
            case R.id.aqi_pollution_layout:
                // The new state is the inverse of the stored flag, not of the switch, and the row
                // is shown or hidden at once. The flag itself is written only in onCheckedChanged.
                boolean isToCheck = !mSp.getBoolean("aqi_pollution_notification", true);
                if(!isToCheck)
                    mAQIPollutionRankParent.setVisibility(View.GONE);
                else
                    mAQIPollutionRankParent.setVisibility(View.VISIBLE);
                mAQIPollutionSwitch.setChecked(isToCheck);
                break;
            case R.id.aqi_pollution_rank_layout:
                Statistics.onEvent(this, "污染等级提醒_设置");
                pollutionRankClick();
                break;
            case R.id.aqi_getbetter_layout:
                // Uses the same false default as initAQIChangeNotification.
                boolean isToCheckGetBetter = !mSp.getBoolean("aqi_getbetter_notification", false);
                mAQIGetBetterLayoutSwitch.setChecked(isToCheckGetBetter);
                break;

        }
    }

    /**
     * 提示用户愿意开启或关闭通知，并做一些相应的处理。
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.aqi_pollution_switch:
                if(isChecked) {
                    Statistics.onEvent(this, "空气污染提醒开启_设置");
                    mSp.putBoolean("aqi_pollution_notification", true);
                    // The full height comes from preferences first. Only when none is stored is
                    // the current on-screen height measured and saved, and a zero measurement, as
                    // for a row that is GONE, is not saved.
                    mAqiNotificationHeight = mSp.getInt("aqi_pollution_notification_height", 0);
                    if(mAqiNotificationHeight == 0) {
                        mAqiNotificationHeight = mAQIPollutionRankParent.getHeight();
                        if(mAqiNotificationHeight != 0)
                            mSp.putInt("aqi_pollution_notification_height", mAqiNotificationHeight);
                    }
                    mAQIPollutionRankParent.setVisibility(View.VISIBLE);
                    // With no known height the row is just made visible. This break leaves only
                    // the switch statement, so scheduleAlert below still runs.
                    if(mAqiNotificationHeight == 0)
                        break;
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        // Each frame writes the animated value into the row's layout height, so
                        // over 300 ms the row grows from 0 to the full height.
                        ValueAnimator animator = ValueAnimator.ofInt(0, mAqiNotificationHeight).setDuration(300);
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int value = (Integer) animation.getAnimatedValue();
                                ViewGroup.LayoutParams layoutParams = mAQIPollutionRankParent.getLayoutParams();
                                layoutParams.height = value ;
                                mAQIPollutionRankParent.requestLayout();
                            }
                        });
                        animator.start();
                    }
                } else {
                    Statistics.onEvent(this, "空气污染提醒关闭_设置");
                    mSp.putBoolean("aqi_pollution_notification", false);
                    mAqiNotificationHeight = mSp.getInt("aqi_pollution_notification_height", 0);
                    if(mAqiNotificationHeight == 0) {
                        mAqiNotificationHeight = mAQIPollutionRankParent.getHeight();
                        if(mAqiNotificationHeight != 0)
                            mSp.putInt("aqi_pollution_notification_height", mAqiNotificationHeight);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        ValueAnimator animator = ValueAnimator.ofInt(0, mAqiNotificationHeight).setDuration(300);
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int value = (Integer) animation.getAnimatedValue();
                                ViewGroup.LayoutParams layoutParams = mAQIPollutionRankParent.getLayoutParams();
                                // Height shrinks as the value rises: a full height of 120 and a
                                // value of 30 give 90, ending at 0. The row stays VISIBLE with
                                // zero height, which the turn-on animation later grows back from;
                                // only below Honeycomb is it set GONE.
                                layoutParams.height = mAqiNotificationHeight - value ;
                                mAQIPollutionRankParent.requestLayout();
                            }
                        });
                        animator.start();
                    } else {
                        mAQIPollutionRankParent.setVisibility(View.GONE);
                    }
                }
                break;
            // The improvement switch only stores its flag; it has no row to animate.
            case R.id.aqi_getbetter_layout_switch:
                if(isChecked) {
                    Statistics.onEvent(this, "空气转好提醒开启_设置");
                    mSp.putBoolean("aqi_getbetter_notification", true);
                } else {
                    Statistics.onEvent(this, "空气转好提醒关闭_设置");
                    mSp.putBoolean("aqi_getbetter_notification", false);
                }
                break;
        }
        // A row tap (setChecked) or a tap on the switch itself: the topics follow the new setting.
        WeatherNotifier.scheduleAlert(mContext);
    }


    /**
     * 在空气提醒栏选择空气污染等级后显示的dialog控件
     */
    private void pollutionRankClick() {
        // The positive handler turns the chosen index into the stored rank (0 stays 0, index 3
        // becomes 5), refreshes the label and reschedules alerts. Cancelling writes nothing.
        WeatherDialog dialog = WeatherDialog.getListDialog(this, "空气污染等级", null, "确定", "取消",
                new WeatherDialog.OnDialogClickListener() {
            @Override
            public void onClick(WeatherDialog dialog) {
                if(mSp != null) {
                    int aqiPollution = 0;
                    if(mSelectIndex == 0) {
                        aqiPollution = mSelectIndex;
                    } else {
                        aqiPollution = mSelectIndex+2;
                    }
                    mSp.putInt("aqi_pollution_rank", aqiPollution);
                    updateRankText(mSelectIndex);
                    WeatherNotifier.scheduleAlert(mContext);
                }
            }
        });
        dialog.setOnDismissListener(new WeatherDialog.OnDialogClickListener() {
            @Override
            public void onClick(WeatherDialog dialog) {

            }
        });
        dialog.show();
        ListView view = dialog.getContentListView();
        view.setBackgroundColor(Color.TRANSPARENT);
        // The adapter decodes the stored rank into its own mSelectIndex, which is separate from
        // this activity's field of the same name.
        final RankAdapter adapter = new RankAdapter(mContext, mPollutionRank);
        // "确定" without a tap keeps the stored rank.
        mSelectIndex = adapter.mSelectIndex;
        view.setAdapter(adapter);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mSelectIndex is saved only when the positive button is pressed; each dialog
                // starts it from the adapter's stored selection.
                mSelectIndex = position;
                // The adapter's copy drives the row highlight, and notifyDataSetChanged redraws
                // the rows; the activity's copy is the value the positive button saves.
                adapter.setmSelectIndex(mSelectIndex);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Lists the rank labels and marks one row as selected. It decodes the stored rank the same way
     * as initAQIChangeNotification.
     */
    class RankAdapter extends BaseAdapter {
        private Context mContext;
        private String[] mDatas;
        private ViewHolder mViewHolder;
        private int mSelectIndex;

        public RankAdapter(Context mContext, String[] mDatas) {
            this.mContext = mContext;
            this.mDatas = mDatas;
            // Reads mSp from the enclosing activity, so this inner class needs the activity
            // instance.
            int pollutionRank = mSp.getInt("aqi_pollution_rank", 0);
            if(pollutionRank == 0)
                mSelectIndex = pollutionRank;
            else {
                mSelectIndex = pollutionRank - 2;
            }
        }

        public void setmSelectIndex(int mSelectIndex) {
            this.mSelectIndex = mSelectIndex;
        }

        @Override
        public int getCount() {
            // A null array shows an empty list rather than failing.
            return mDatas == null ? 0 : mDatas.length;
        }

        @Override
        public Object getItem(int position) {
            return mDatas[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new view gets a ViewHolder in its tag and a reused one gets its
            // holder back, so findViewById runs once per row view.
            if(convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.pollution_rank_item, null);
                mViewHolder = new ViewHolder();
                mViewHolder.mPollutionRankText = (TextView)convertView.findViewById(R.id.pollution_rank_text);
                mViewHolder.mPollutionRankSelect = (ImageView)convertView.findViewById(R.id.pollution_rank_select);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder)convertView.getTag();
            }
            String text = mDatas[position];
            mViewHolder.mPollutionRankText.setText(text);
            // Both branches set the text size and the marker on every call, so a recycled row
            // never keeps the previous row's highlight.
            if(mSelectIndex == position) {
                mViewHolder.mPollutionRankText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                mViewHolder.mPollutionRankSelect.setBackgroundResource(R.drawable.selected);
            } else {
                mViewHolder.mPollutionRankText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                mViewHolder.mPollutionRankSelect.setBackgroundResource(R.drawable.unselected);
            }
            return convertView;
        }
    }

    /**
     * Holds a row's label and marker views; RankAdapter.getView keeps it in the row's tag.
     */
    class ViewHolder {
        TextView mPollutionRankText;
        ImageView mPollutionRankSelect;
    }
}
