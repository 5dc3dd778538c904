/*
 * Second step of picking a domestic location: shows the cities of the province named in the intent
 * in a grid. A tap opens ChooseTownActivity and passes along the city name and the comeFromSearch
 * flag. onCreate must run initVariables before loadViewData, because the adapter inflates rows
 * with the mInflater set there. A receiver registered in onCreate and removed in onDestroy
 * finishes this screen when the "clear_address_activity" broadcast arrives; ChooseTownActivity
 * sends that broadcast once a town is chosen, so the picking screens close together.
 */
package com.zalrevio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrevio.R;
import com.zalrevio.data.DomesticCityDbUtil;
import com.zalrevio.tools.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

public class ChooseDistrictActivity extends BaseActivity {

    /**
     * Passed on unchanged to the town screen, which uses it to decide which activity receives the
     * chosen area.
     */
    private boolean mComeFromSearch;
    private String mProvinceName;

    /**
     * Built in initVariables. Registering and unregistering are each wrapped in try/catch, so a
     * failure in either is printed rather than thrown.
     */
    private BroadcastReceiver mFinishReceiver;

    private GridView mDistrictGridView;
    DistrictAdapter mDistrictAdapter;

    private LayoutInflater mInflater;

    private String mTitleString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_district);
        StatusBarUtils.applyStatusBarToView(findViewById(R.id.header_layout));

        Intent intent = getIntent();
        initVariables(intent);
        initViews(savedInstanceState);

        loadViewData();

        registerAllReceivers();
    }

    /**
     * 初始化一些变量
     */
    private void initVariables(Intent intent) {
        mInflater = getLayoutInflater();
        mComeFromSearch = intent.getBooleanExtra("comeFromSearch", false);
        mProvinceName = intent.getStringExtra("provinceName");
        mTitleString = "选择城市";

        mFinishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    String action = intent.getAction();
                    // The action is checked here even though the filter admits only this one. The
                    // screen closes with the same slide-down animation as the back button.
                    if (action != null && "clear_address_activity".equals(action)) {
                        finish();
                        overridePendingTransition(R.anim.keep_position, R.anim.slide_out_bottom);
                    }
                }
            }
        };
    }

    /**
     * 初始化View
     */
    private void initViews(Bundle savedInstanceState) {
        TextView headerTextView = (TextView) findViewById(R.id.header_title_view);
        headerTextView.setText(mTitleString);

        View headerBackView = findViewById(R.id.header_back_button);
        mDistrictGridView = (GridView) findViewById(R.id.choose_district_grid_view);

        headerBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.keep_position, R.anim.slide_out_bottom);
            }
        });

        TextView districtNameTextView = (TextView) findViewById(R.id.province_name_text_view);
        // A missing province name shows an empty label instead of the text "null".
        districtNameTextView.setText(mProvinceName == null ? "" : mProvinceName);
    }

    /**
     * 加载数据，初始化GridView
     */
    private void loadViewData() {
        // The adapter holds this same list as its data, so it is what the grid shows for the life
        // of the screen.
        ArrayList<String> allDistrictName = DomesticCityDbUtil.getCityNames(this, mProvinceName, true);
        mDistrictAdapter = new DistrictAdapter(allDistrictName);
        mDistrictGridView.setAdapter(mDistrictAdapter);
        mDistrictGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String cityName = mDistrictAdapter.getItem(position);
                // getItem returns null for out-of-range positions, and empty names are skipped, so
                // such taps do nothing.
                if (!TextUtils.isEmpty(cityName)) {
                    handleChooseDistrictCity(cityName);
                }
            }
        });
    }


    /**
     * 注册所有receivers
     */
    private void registerAllReceivers() {
        try {
            IntentFilter finishIntentFilter = new IntentFilter();
            finishIntentFilter.addAction("clear_address_activity");
            this.registerReceiver(mFinishReceiver, finishIntentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注销所有receivers
     */
    private void unRegisterAllReceivers() {
        try {
            this.unregisterReceiver(mFinishReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerAllReceivers in onCreate, so the receiver does not outlive the
        // activity.
        unRegisterAllReceivers();
    }

    /**
     * 跳转到选择乡镇页面
     */
    final void handleChooseDistrictCity(String districtName) {
        Intent intent = new Intent(this, ChooseTownActivity.class);
        intent.putExtra("districtName", districtName);
        intent.putExtra("comeFromSearch", mComeFromSearch);
        // Unlike the back path, this leaves the current screen open beneath the town screen; the
        // broadcast closes it later.
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.keep_position);
    }

    class DistrictAdapter extends BaseAdapter {
        /**
         * The initial empty list is replaced by the constructor argument, which getCount, getItem
         * and getView then read directly.
         */
        List<String> mCityData = new ArrayList<>();

        public DistrictAdapter(List<String> cityData) {
            mCityData = cityData;
        }

        @Override
        public int getCount() {
            return mCityData.size();
        }

        @Override
        public String getItem(int position) {
            if (position >= 0 && position < mCityData.size()) {
                return mCityData.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DistrictViewHolder holder;
            // A row is inflated only when the grid has none to recycle. Its views are stored in a
            // DistrictViewHolder tag, so reused rows skip findViewById.
            if (null == convertView) {
                convertView = mInflater.inflate(R.layout.choose_city_item, null);
                TextView decTextView = (TextView) convertView.findViewById(R.id.city_item_text_view);
                ImageView imageViewOverseas = (ImageView) convertView.findViewById(R.id.city_item_image_view);
                holder = new DistrictViewHolder();
                holder.textView = decTextView;
                holder.imageView = imageViewOverseas;
                convertView.setTag(holder);
            } else {
                holder = (DistrictViewHolder) convertView.getTag();
            }

            String dec = mCityData.get(position);
            holder.textView.setText(dec);
            // City rows never show the image, so it is hidden on every bind, including on recycled
            // rows.
            holder.imageView.setVisibility(View.GONE);

            return convertView;
        }
    }

    class DistrictViewHolder {
        protected ImageView imageView;
        protected TextView textView;
    }

}
