/*
 * Handles a click on a NewsFlowAdView2 ad. Without a network it shows a toast. On mobile data, for
 * an ad that asks for confirmation, it opens a confirm dialog. Otherwise it reports the click with
 * the owner's stored touch points and view type 1.
 */
package com.zalrevio.advertise.news;

import android.view.View;

import com.zalrevio.http.NetStateUtils;

class AdClickListener2 implements View.OnClickListener {

    final NewsFlowAdView2 owner;

    final AdData ad;

    AdClickListener2(NewsFlowAdView2 adView, AdData adData) {
        owner = adView;
        ad = adData;
    }
    @Override
    public void onClick(final View view) {
        if (NetStateUtils.isHttpConnected(owner.getContext())) {
            if (ad.isDownloadConfirm() && NetStateUtils.is3GConnected(owner.getContext())) {
                owner.showDownloadConfirm(owner.getContext(), view, ad,
                        "当前网络为数据流量，是否继续下载", 1);
            } else {
                ad.reportClick(view, owner.downX, owner.downY, owner.upX, owner.upY, 1);
            }
        } else {
            owner.showToast("请连接网络");
        }
    }
}
