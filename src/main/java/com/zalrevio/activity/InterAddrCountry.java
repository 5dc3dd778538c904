/*
 * One grid serves two levels: the countries of the continent passed in, then the cities of a
 * tapped country, and mCities tells which level is shown. Back, from the header or the key, steps
 * from cities to countries before closing the page. Picking a city either stores it in the city
 * menu and opens the main page, or only opens the search page; both then broadcast a request to
 * close the address page below and finish.
 */
package com.zalrevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.zalrevio.R;
import com.zalrevio.bean.BaseArea;
import com.zalrevio.bean.InternationalCity;
import com.zalrevio.data.InternationalCityUtil;
import com.zalrevio.data.MenuItemCityUtil;
import com.zalrevio.tools.StatusBarUtils;

import java.util.ArrayList;

/**
 * International address picking: the countries of one continent (extra inter_zhou), then the
 * cities of the tapped country. A pick is saved and shown as ChooseTownActivity does, or only
 * looked up when isSearch is set.
 */
public class InterAddrCountry extends BaseActivity {

    /**
     * From the isSearch extra, false when absent.
     */
    private boolean mIsSearch;
    /**
     * May be null, which shows an empty name.
     */
    private String mContinentName;

    private TextView mTitleTextView;
    private TextView mNameTextView;
    private GridView mGridView;
    /** The cities of the shown country; null while the countries are listed. */
    private ArrayList<InternationalCity> mCities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_district);
        StatusBarUtils.applyStatusBarToView(findViewById(R.id.header_layout));
        mContinentName = getIntent().getStringExtra("inter_zhou");
        mIsSearch = getIntent().getBooleanExtra("isSearch", false);

        mTitleTextView = (TextView) findViewById(R.id.header_title_view);
        mNameTextView = (TextView) findViewById(R.id.province_name_text_view);
        mGridView = (GridView) findViewById(R.id.choose_district_grid_view);
        findViewById(R.id.header_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // At the country level grid items are name strings; at the city level positions
                // index mCities, whose order setNames keeps.
                if (mCities == null) {
                    showCities((String) parent.getItemAtPosition(position));
                } else {
                    handleAddCity(mCities.get(position));
                }
            }
        });
        showCountries();
    }

    private void showCountries() {
        // Clearing mCities switches tap and Back handling to the country level.
        mCities = null;
        mTitleTextView.setText("选择国家");
        mNameTextView.setText(mContinentName == null ? "" : mContinentName);
        setNames(InternationalCityUtil.getCountryNames(this, mContinentName));
    }

    private void showCities(String countryName) {
        // Sets the city level before the grid is filled, so a tap always finds the matching list.
        mCities = InternationalCityUtil.getCitiesByCountry(this, countryName);
        mTitleTextView.setText("选择城市");
        mNameTextView.setText(countryName);
        ArrayList<String> names = new ArrayList<>();
        for (InternationalCity city : mCities) {
            names.add(city.getAreaName());
        }
        setNames(names);
    }

    private void setNames(ArrayList<String> names) {
        // A new adapter each time replaces the whole grid content.
        mGridView.setAdapter(new ArrayAdapter<>(this, R.layout.choose_city_item, R.id.city_item_text_view, names));
    }

    /** From a country's cities Back returns to the countries; otherwise it closes the page. */
    private void goBack() {
        if (mCities != null) {
            showCountries();
        } else {
            finish();
            overridePendingTransition(R.anim.keep_position, R.anim.slide_out_bottom);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes Back so the system never closes the page straight from the city level.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Both targets get the area id with isInternational and flag_from_choose; only the non-search
     * path saves the city and sets the menu action.
     */
    final void handleAddCity(BaseArea baseArea) {
        Intent intent;
        if (!mIsSearch) {
            intent = new Intent(this, NewMainActivity.class);
            MenuItemCityUtil.insertCity(this, baseArea);
            intent.setAction("action_alarm_city_menu");
        } else {
            intent = new Intent(this, SearchMainActivity.class);
        }
        // CLEAR_TOP reuses an existing instance of the target in the task and closes the pages
        // above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("areaid", baseArea.getAreaId());
        intent.putExtra("isInternational", true);
        intent.putExtra("flag_from_choose", true);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.keep_position);
        // Closes ChooseCityActivity below this page.
        sendBroadcast(new Intent("clear_address_activity"));
        finish();
        overridePendingTransition(R.anim.keep_position, R.anim.slide_out_bottom);
    }
}
