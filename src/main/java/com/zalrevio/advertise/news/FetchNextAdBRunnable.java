/*
 * Fetches the next ad for a NewsFlowAdView only when the view is exposed and either Wi-Fi is
 * connected or hasEnoughShows is false.
 */
package com.zalrevio.advertise.news;

import com.zalrevio.http.NetStateUtils;
import com.zalrevio.tools.LogUtil;

class FetchNextAdBRunnable implements Runnable {

    final NewsFlowAdView owner;

    FetchNextAdBRunnable(NewsFlowAdView nfadv) {
        owner = nfadv;
    }

    @Override
    public void run() {
        LogUtil.i("feng", "\u52a0\u8f7d\u9996\u9875\u4e24\u6761\u5e7f\u544aBBB\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0dmFetchNextAdRunnable");
        if (ExposureUtils.isExposed(owner)) {
            if (NetStateUtils.isWifiConnected(owner.getContext()) || !owner.hasEnoughShows()) {
                LogUtil.d("feng", "mFetchNextAdRunnable run");
                owner.fetchAd(owner.getContext());
            }
        } else {
            // An unexposed view polls again via delayedFetchRunnable every second; an exposed view
            // that fails the network test is not rescheduled here at all.
            LogUtil.d("feng", "mFetchNextAdRunnable run ==> wait for next");
            owner.handler.postDelayed(owner.delayedFetchRunnable, 1000);
        }
    }
}
