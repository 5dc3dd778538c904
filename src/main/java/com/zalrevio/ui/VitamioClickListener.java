/*
 * Handles a play tap. If Vitamio is not yet initialised, playback preparation starts. Otherwise
 * the network check runs, unless isRecentlyClicked(500L) reports true.
 */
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
            owner.prepareVideoPlayback(info);
        } else if (!owner.isRecentlyClicked(500L)) {
            owner.checkNetworkBeforePlay(info);
        }
    }
}
