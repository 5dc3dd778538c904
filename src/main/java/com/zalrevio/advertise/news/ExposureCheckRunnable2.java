/*
 * Checks whether the owner view counts as exposed. If it is, the ad is marked exposed and
 * resumeRunnable is posted after getNextFetchTime milliseconds. If not, fetchRunnable is posted
 * one second later.
 */
package com.zalrevio.advertise.news;

import com.zalrevio.tools.LogUtil;

class ExposureCheckRunnable2 implements Runnable {

    final NewsFlowAdDetailView owner;

    ExposureCheckRunnable2(NewsFlowAdDetailView nfadv) {
        owner = nfadv;
    }

    @Override
    public void run() {
        if (ExposureUtils.isExposed(owner)) {
            LogUtil.d("NewsFlowAdDetailView", "mCheckExposuredRunnable run, 爆光成功 " + owner.adPosition);
            owner.onAdExposed();
            owner.handler.postDelayed(owner.resumeRunnable, owner.getNextFetchTime());
        } else {
            LogUtil.d("NewsFlowAdDetailView", "mCheckExposuredRunnable run, 爆光失败 " + owner.adPosition);
            owner.handler.postDelayed(owner.fetchRunnable, 1000);
        }
    }
}
