/*
 * Runs when the user confirms the mobile-data download dialog. It forwards the deferred click to
 * the ad, using the touch coordinates that the owning IflySplashAd recorded for the tapped view.
 */
package com.zalrevio.advertise.splash;

import android.view.View;

import com.zalrevio.advertise.ifly.IFLYAdDataRef;
import com.zalrevio.view.WeatherDialog;

class DialogConfirmListener implements WeatherDialog.OnDialogClickListener {
    final IflySplashAd owner;
    final IFLYAdDataRef ad;
    final View v;

    DialogConfirmListener(IflySplashAd adManager, IFLYAdDataRef adData, View v) {
        this.owner = adManager;
        this.ad = adData;
        this.v = v;
    }

    @Override
    public void onClick(WeatherDialog dialog) {
        ad.onClicked(v, owner.downX, owner.downY, owner.upX, owner.upY, 0, "openad");
    }
}
