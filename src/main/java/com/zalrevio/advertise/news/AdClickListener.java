/*
 * Handles a tap on one ad in a NewsFlowAdDetailView. Without a connection it only shows a toast.
 * Otherwise it logs a statistics event for ads whose source is "baidu" or "ifly", then either asks
 * for confirmation or reports the click using the touch positions the owner recorded.
 */
package com.zalrevio.advertise.news;

import android.view.View;

import com.pelvivia.log.Statistics;
import com.zalrevio.http.NetStateUtils;

class AdClickListener implements View.OnClickListener {

    final NewsFlowAdDetailView owner;

    final AdData item;

    AdClickListener(NewsFlowAdDetailView nfadv, AdData ad) {
        owner = nfadv;
        item = ad;
    }

    @Override
    public void onClick(View v) {
        // 如果手机没有连入互联网，直接提示
        if (!NetStateUtils.isHttpConnected(owner.getContext())) {
            owner.showToast("请连接网络");
            return;
        }
        // 业务逻辑，上报流程
        if (item.getSource() != null && item.getSource().equals("ifly")) {
            Statistics.onEvent(owner.getContext(), "资讯_讯飞大图点击");
        }
        if (item.getSource() != null && item.getSource().equals("baidu")) {
            Statistics.onEvent(owner.getContext(), "资讯_百度大图点击");
        }
        // The dialog appears only when the ad needs download confirmation and the phone is on
        // mobile data; in every other case the click is reported at once with type 1.
        if (item.isDownloadConfirm() //是否需要下载确认
                && NetStateUtils.is3GConnected(owner.getContext())) {//是否移动网络
            owner.showConfirmDialog(owner.getContext(), v, item, "当前网络为数据流量，是否继续下载", 1);
        } else {
            item.reportClick(v, owner.downX, owner.downY, owner.upX, owner.upY, 1);
        }
    }
}
