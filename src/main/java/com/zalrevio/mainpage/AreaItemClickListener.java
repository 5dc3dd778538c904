/*
 * Handles a tap on the city list of SettingFragment: the tapped entry becomes the fragment's
 * currentArea, and the list adapter is told to redraw so the selection mark moves to it.
 */
package com.zalrevio.mainpage;

import android.view.View;
import android.widget.AdapterView;

import com.zalrevio.bean.BaseArea;

class AreaItemClickListener implements AdapterView.OnItemClickListener {
    final SettingFragment owner;
    final SettingFragment.CityAdapter adapter;

    AreaItemClickListener(SettingFragment owner, SettingFragment.CityAdapter adapter) {
        this.owner = owner;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        owner.currentArea = (BaseArea) owner.cityList.get(position);
        adapter.notifyDataSetChanged();
    }
}
