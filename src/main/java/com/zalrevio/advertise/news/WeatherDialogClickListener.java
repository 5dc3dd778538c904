/*
 * When the WeatherDialog is confirmed, reports the ad click with the stored view and type. The
 * touch coordinates are read from the NewsFlowAdDetailView at that moment, not when the listener
 * was built.
 */
package com.zalrevio.advertise.news;

import android.view.View;

import com.zalrevio.view.WeatherDialog;

class WeatherDialogClickListener implements WeatherDialog.OnDialogClickListener {

    final NewsFlowAdDetailView owner;

    final AdData callback;

    final View anchorView;

    final int type;

    WeatherDialogClickListener(NewsFlowAdDetailView nfadv, AdData ad, View v, int typ) {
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
