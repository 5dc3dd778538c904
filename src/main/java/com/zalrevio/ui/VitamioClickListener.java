package com.zalrevio.ui;

import android.view.View;

import com.zalrevio.bean.AreaWeatherInfo;

import io.vov.vitamio.Vitamio;

class VitamioClickListener implements View.OnClickListener {
    final WeatherListAdapter owner;
    final AreaWeatherInfo info;

    VitamioClickListener(WeatherListAdapter owner, AreaWeatherInfo info) {
        this.owner = owner;
        this.info = info;
    }

    @Override
    public void onClick(View view) {
        if (!Vitamio.isInitialized(owner.context)) {
            WeatherListAdapter.access$6800(owner, info);
        } else if (!WeatherListAdapter.access$7100(owner, 500L)) {
            WeatherListAdapter.access$5800(owner, info);
        }
    }
}
