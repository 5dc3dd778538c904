/*
 * Starts fetchAdvertise when Wi-Fi is connected or hasEnoughFetches is false, so on other networks
 * fetching stops once enough fetches were counted.
 */
package com.zalrevio.advertise.news;

import com.zalrevio.http.NetStateUtils;

class FetchAdRunnable implements Runnable {

    final NewsFlowAdDetailView owner;

    FetchAdRunnable(NewsFlowAdDetailView nfadv) {
        owner = nfadv;
    }

    @Override
    public void run() {
        if (NetStateUtils.isWifiConnected(owner.getContext()) || !owner.hasEnoughFetches()) {
            owner.fetchAdvertise(owner.getContext());
        }
    }
}
