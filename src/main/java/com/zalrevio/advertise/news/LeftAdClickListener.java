/*
 * Handles clicks on the left ad slot. Without an HTTP connection it shows a toast asking the user
 * to connect. Otherwise it logs a statistics event for "ifly" ads. It then either asks for
 * confirmation before a download over mobile data or reports the click directly.
 */
package com.zalrevio.advertise.news;

import android.view.View;

import com.pelvivia.log.Statistics;
import com.zalrevio.http.NetStateUtils;

class LeftAdClickListener implements View.OnClickListener {

    final AdData ad;
    final NewsFlowAdView adView;

    LeftAdClickListener(NewsFlowAdView adExView, AdData ad) {
        this.adView = adExView;
        this.ad = ad;
    }

    @Override
    public void onClick(View view) {
        if (NetStateUtils.isHttpConnected(adView.getContext())) {
            if (ad.getSource() != null && ad.getSource().equals("ifly")) {
                Statistics.onEvent(adView.getContext(), "讯飞信息流1点击");
            }
            if (ad.isDownloadConfirm()
                    && NetStateUtils.is3GConnected(adView.getContext())) {
                adView.showDataWarning(adView.getContext(), view, ad,
                        "当前网络为数据流量，是否继续下载", 1);
            } else {
                // The four coordinates are raw screen positions that
                // NewsFlowAdView.dispatchTouchEvent recorded for this gesture before the click
                // fired; 1 is the left slot number, matching reportExposure.
                ad.reportClick(view, adView.downX, adView.downY, adView.upX, adView.upY, 1);
            }
        } else {
            adView.showToast("请连接网络");
        }
    }
}
