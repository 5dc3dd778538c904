/*
 * Asks the ad view to fetch an ad, but only while Wi-Fi is connected or hasFetchedEnough() returns
 * false.
 */
package com.zalrevio.advertise.news;

import com.zalrevio.http.NetStateUtils;

class FetchRunnable implements Runnable {

    final NewsFlowAdView2 adView;

    FetchRunnable(NewsFlowAdView2 adView) {
        this.adView = adView;
    }

    @Override
    public void run() {
        if (NetStateUtils.isWifiConnected(adView.getContext()) || !adView.hasFetchedEnough()) {
            adView.fetchAd(adView.getContext());
        }
    }

}
