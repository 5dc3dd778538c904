/*
 * Calls fetchAd on the owner when Wi-Fi is connected or hasEnoughShows is false. Off Wi-Fi this
 * stops fetching once enough shows were counted, and the log line is written only when a fetch
 * starts.
 */
package com.zalrevio.advertise.news;

import com.zalrevio.http.NetStateUtils;
import com.zalrevio.tools.LogUtil;

class FetchFirstAdRunnable implements Runnable {

    final NewsFlowAdView owner;

    FetchFirstAdRunnable(NewsFlowAdView nfadv) {
        owner = nfadv;
    }

    @Override
    public void run() {
        if (NetStateUtils.isWifiConnected(owner.getContext()) || !owner.hasEnoughShows()) {
            LogUtil.i("feng", "\u52a0\u8f7d\u9996\u9875\u4e24\u6761\u5e7f\u544aAAA\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0dmFetchAdRunnable");
            owner.fetchAd(owner.getContext());
        }
    }
}
