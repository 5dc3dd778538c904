/*
 * Checks whether the owner view passes the exposure tests. On success it reports the exposure and
 * schedules the next fetch after getNextFetchTime. Otherwise it reposts itself one second later,
 * until it passes or is removed from the handler.
 */
package com.zalrevio.advertise.news;

import com.zalrevio.tools.LogUtil;

/**
 * 1s后检测广告曝光
 */
class ExposureCheckRunnable3 implements java.lang.Runnable {
    final NewsFlowAdView2 owner;

    ExposureCheckRunnable3(NewsFlowAdView2 adView) {
        owner = adView;
    }

    @Override
    public void run() {
        if (ExposureUtils.isExposed(owner)) {
            LogUtil.d("NewsFlowAdExView", "mCheckExposuredRunnable run, 爆光成功 " + owner.adPosition);
            owner.reportExposure();

            owner.handler.postDelayed(owner.fetchRunnable, owner.getNextFetchTime());
        } else {
            LogUtil.d("NewsFlowAdExView", "mCheckExposuredRunnable run, 爆光失败 " + owner.adPosition);
            owner.handler.postDelayed(owner.exposureCheckRunnable, 1000L);
        }
    }
}
