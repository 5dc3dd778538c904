/*
 * Last step of picking a location: lists the areas of the city named in the intent through
 * AreaAdapter, which reports each pick to onTagSelected. A pick either adds the area to the city
 * menu and opens NewMainActivity, or, when the flow began in search, returns the area to
 * SearchMainActivity. In both cases it then broadcasts "clear_address_activity" so the earlier
 * picking screens finish, and finishes itself.
 */
package com.zalrevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvivia.log.Statistics;
import com.zalrevio.R;
import com.zalrevio.bean.BaseArea;
import com.zalrevio.data.DomesticCityDbUtil;
import com.zalrevio.data.MenuItemCityUtil;
import com.zalrevio.tools.StatusBarUtils;
import com.zalrevio.ui.AreaAdapter;
import com.zalrevio.view.TagStyleLayout;

import java.util.ArrayList;

/**
 * 获取城镇
 */
public class ChooseTownActivity extends BaseActivity implements TagStyleLayout.TagSelectListener {

    /**
     * Set by the screen that opened this one; onTagSelected uses it to decide which activity
     * receives the chosen area.
     */
    private boolean mComeFromSearch;
    private String mDistrictName;

    private ListView mChooseTownListView;
    private String mTitleString;
    private ArrayList<BaseArea> mAllAreaData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_town);
        StatusBarUtils.applyStatusBarToView(findViewById(R.id.header_layout));
        Intent intent = getIntent();
        initVariables(intent);
        initViews(savedInstanceState);
        loadViewData();
    }

    /**
     * 初始化一些变量
     */
    private void initVariables(Intent intent) {
        mDistrictName = intent.getStringExtra("districtName");
        mComeFromSearch = intent.getBooleanExtra("comeFromSearch", false);
        mTitleString = "选择地区";
    }

    /**
     * 初始化View
     */
    private void initViews(Bundle savedInstanceState) {
        TextView headerTextView = (TextView) findViewById(R.id.header_title_view);
        headerTextView.setText(mTitleString);
        View headerBackView = findViewById(R.id.header_back_button);
        headerBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.keep_position, R.anim.slide_out_bottom);
            }
        });
        TextView cityNameTextView = (TextView) findViewById(R.id.district_name_text_view);
        cityNameTextView.setText(mDistrictName == null ? "" : mDistrictName);

        mChooseTownListView = (ListView) findViewById(R.id.choose_town_list_view);
    }

    /**
     * 加载数据，初始化ListView
     */
    private void loadViewData() {
        mAllAreaData = DomesticCityDbUtil.getAreasByCity(this, mDistrictName);

        AreaAdapter chooseTownAdapter = new AreaAdapter(this, mAllAreaData, mChooseTownListView);
        chooseTownAdapter.setTagSelectListener(this);
        mChooseTownListView.setAdapter(chooseTownAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTagSelected(BaseArea baseArea) {
        // A null area is ignored, and the screen stays open.
        if (baseArea != null) {
            Intent intent;
            if (!mComeFromSearch) {
                intent = new Intent(this, NewMainActivity.class);
                // Only the non-search path stores the area in the city menu and records the add
                // event; the search path just hands the area back.
                MenuItemCityUtil.insertCity(this, baseArea);
                intent.setAction("action_alarm_city_menu");
                Statistics.onEvent(this, "乡镇_添加用户量");
            } else {
                intent = new Intent(this, SearchMainActivity.class);
            }

            // CLEAR_TOP removes any activities above an existing instance of the target, so the
            // main or search screen that started the flow is shown with these extras rather than
            // stacked on top again.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("areaid", baseArea.getAreaId());
            intent.putExtra("isInternational", baseArea.isInternational());
            intent.putExtra("isTown", baseArea.isTown());
            intent.putExtra("flag_from_choose", true);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.keep_position);

            // Closes ChooseDistrictActivity through its receiver. This screen registers no
            // receiver, so it finishes itself right after.
            sendBroadcast(new Intent("clear_address_activity"));
            finish();
            overridePendingTransition(R.anim.keep_position, R.anim.slide_out_bottom);
        }
    }
}
