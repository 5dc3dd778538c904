/*
 * Decides what follows an exposure check: if ExposureUtils reports the view as exposed, it reports
 * exposure and schedules the next fetch after getNextFetchTime; otherwise it schedules
 * hideRunnable one second later.
 */
package com.zalrevio.advertise.news;

import com.zalrevio.tools.LogUtil;

class ExposureCheckRunnable implements Runnable {
    final NewsFlowAdView adView;

    ExposureCheckRunnable(NewsFlowAdView adView) {
        this.adView = adView;
    }

    @Override
    public void run() {
        if(ExposureUtils.isExposed(adView)){
            LogUtil.w("feng", "mCheckExposuredRunnable run, 爆光成功");

            adView.reportExposure();
            adView.handler.postDelayed(adView.delayedFetchRunnable,
                    adView.getNextFetchTime());
        } else {
            LogUtil.w("feng", "mCheckExposuredRunnable run, 爆光失败");
            adView.handler.postDelayed(adView.hideRunnable, 1000);
        }
    }
}
