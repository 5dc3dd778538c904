/*
 * Handles a click on a NewsFlowAdView ad. Without a network it shows a toast. Otherwise it logs a
 * statistics event for ifly ads, then either opens a confirm dialog (mobile data plus an ad
 * requiring confirmation) or reports the click with the owner's touch points and view type 2.
 */
package com.zalrevio.advertise.news;

import android.view.View;

import com.pelvivia.log.Statistics;
import com.zalrevio.http.NetStateUtils;

class AdStatClickListener implements View.OnClickListener {

    final NewsFlowAdView owner;

    final AdData ad;

    AdStatClickListener(NewsFlowAdView adView, AdData adData) {
        owner = adView;
        ad = adData;
    }
    @Override
    public void onClick(final View view) {
        if (NetStateUtils.isHttpConnected(owner.getContext())) {
            if (ad.getSource() != null && ad.getSource().equals("ifly")) {
                Statistics.onEvent(owner.getContext(), "讯飞信息流2点击");
            }
            if (ad.isDownloadConfirm() && NetStateUtils.is3GConnected(owner.getContext())) {
                owner.showDataWarning(owner.getContext(), view, ad,
                        "当前网络为数据流量，是否继续下载", 2);
            } else {
                ad.reportClick(view, owner.downX, owner.downY, owner.upX, owner.upY, 2);
            }
        } else {
            owner.showToast("请连接网络");
        }
    }
}
