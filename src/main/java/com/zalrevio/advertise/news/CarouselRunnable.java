/*
 * When the carousel has an ad to show, records the fetch time and posts its fetchRunnable one
 * second later; otherwise it logs and posts nothing, which ends the chain of scheduled runs.
 */
package com.zalrevio.advertise.news;

import com.zalrevio.tools.LogUtil;

class CarouselRunnable implements Runnable {
    final NewsFlowAdDetailView carousel;

    CarouselRunnable(NewsFlowAdDetailView carousel) {
        this.carousel = carousel;
    }

    @Override
    public void run() {
        if (carousel.showAdIfAvailable()) {
            carousel.lastFetchTime = System.currentTimeMillis();
            carousel.handler.postDelayed(carousel.fetchRunnable,
                    1000);
        } else {
            LogUtil.w("NewsFlowAdDetailView",
                    "mCarouselRunnable run, startShowAdvertise return false  abort");
        }
    }
}
