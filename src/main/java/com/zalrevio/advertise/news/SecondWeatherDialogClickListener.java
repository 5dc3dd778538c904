/*
 * When the WeatherDialog is confirmed, reports the ad click with the anchor view and type. The
 * touch coordinates are read from the NewsFlowAdView at click time, not when the listener was
 * built.
 */
package com.zalrevio.advertise.news;

import android.view.View;

import com.zalrevio.view.WeatherDialog;

class SecondWeatherDialogClickListener implements WeatherDialog.OnDialogClickListener {

    final NewsFlowAdView owner;

    final AdData callback;

    final View anchorView;

    final int type;

    SecondWeatherDialogClickListener(NewsFlowAdView nfadv, AdData ad, View v, int typ) {
        owner = nfadv;
        callback = ad;
        anchorView = v;
        type = typ;
    }

    @Override
    public void onClick(WeatherDialog dialog) {
        callback.reportClick(anchorView, owner.downX, owner.downY, owner.upX, owner.upY, type);
    }
}
