/*
 * Carousel step: asks the owner to swap in the next ad. If there were ads, it records the show
 * time and schedules the first exposure check one second later. With no ads the cycle stops here.
 */
package com.zalrevio.advertise.news;

import com.zalrevio.tools.LogUtil;

/**
 * 广告轮播
 */
class CarouselRunnable3 implements Runnable {

    final NewsFlowAdView2 owner;

    CarouselRunnable3(NewsFlowAdView2 adView) {
        owner = adView;
    }

    @Override
    public void run() {
        if (owner.showAds()) {
            owner.lastFetchTime = System.currentTimeMillis();

            //1s持续爆光验证
            owner.handler.postDelayed(owner.exposureCheckRunnable, 1000L);
        } else {
            LogUtil.d("NewsFlowAdExView", "mCarouselRunnable run, startShowAdvertise return false  abort");
        }
    }
}
