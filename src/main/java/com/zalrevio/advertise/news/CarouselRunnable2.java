/*
 * When showAds succeeds, stamps lastFetchTime with the current time and posts hideRunnable one
 * second later; when it fails, it only logs and schedules nothing.
 */
package com.zalrevio.advertise.news;

import com.zalrevio.tools.LogUtil;

class CarouselRunnable2 implements Runnable {

    final NewsFlowAdView owner;

    CarouselRunnable2(NewsFlowAdView nfadv) {
        owner = nfadv;
    }

    @Override
    public void run() {
        if (owner.showAds()) {
            owner.lastFetchTime = System.currentTimeMillis();
            owner.handler.postDelayed(owner.hideRunnable, 1000);
        } else {
            LogUtil.d("feng", "mCarouselRunnable run, startShowAdvertise return false " + " abort");
        }
    }
}
