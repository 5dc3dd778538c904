/*
 * For a NewsFlowAdDetailView, fetches the next ad once the view is exposed, provided Wi-Fi is
 * connected or hasEnoughFetches is false.
 */
package com.zalrevio.advertise.news;

import com.zalrevio.http.NetStateUtils;
import com.zalrevio.tools.LogUtil;

class FetchNextAdRunnable implements Runnable {

    final NewsFlowAdDetailView owner;

    FetchNextAdRunnable(NewsFlowAdDetailView nfadv) {
        owner = nfadv;
    }

    @Override
    public void run() {
        if (ExposureUtils.isExposed(owner)) {
            if (NetStateUtils.isWifiConnected(owner.getContext()) || !owner.hasEnoughFetches()) {
                LogUtil.d("NewsFlowAdDetailView", "mFetchNextAdRunnable run");
                owner.fetchAdvertise(owner.getContext());
            }
        } else {
            LogUtil.d("NewsFlowAdDetailView", "mFetchNextAdRunnable run ==> wait for next");
            // While the view is unexposed, resumeRunnable is posted after one second instead of
            // fetching; when exposed but over the fetch limit off Wi-Fi, nothing is scheduled.
            owner.handler.postDelayed(owner.resumeRunnable, 1000);
        }
    }
}
