/*
 * When run, checks ExposureUtils.isExposed on the ad view. If it is exposed, fetches an ad when
 * Wi-Fi is connected or hasFetchedEnough() is false. If not, it posts the view's fetchRunnable on
 * the view's handler to try again one second later.
 */
package com.zalrevio.advertise.news;

import com.zalrevio.http.NetStateUtils;
import com.zalrevio.tools.LogUtil;

class FetchNextRunnable implements Runnable {

    final NewsFlowAdView2 adView;

    FetchNextRunnable(NewsFlowAdView2 adView) {
        this.adView = adView;
    }

    @Override
    public void run() {
        if (ExposureUtils.isExposed(adView)) {
            if (NetStateUtils.isWifiConnected(adView.getContext())
                    || !adView.hasFetchedEnough()) {
                LogUtil.debug("NewsFlowAdExView", "mFetchNextAdRunnable run");
                adView.fetchAd(adView.getContext());
            }
        } else {
            LogUtil.debug("NewsFlowAdExView",
                    "mFetchNextAdRunnable run ==> wait for next");
            adView.handler.postDelayed(adView.fetchRunnable, 1000L);
        }
    }
}
