/*
 * Handles a tap on an information-flow list item, telling news items from ads by an id of -1. A
 * news item opens through the adapter only when online. Its id is then added to the adapter's
 * selected set, the set is saved to InformationFlowCache, and the title takes the selected color.
 * An ad logs a statistics event for its type. If it downloads an app over a mobile data
 * connection, it asks for confirmation through showConfirmDialog first; otherwise the click goes
 * straight to the ad's own handler. With no connection, both paths only show a toast.
 */
package com.zalrevio.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.pelvivia.log.Statistics;
import com.zalrevio.R;
import com.zalrevio.bean.InformationFlowDetail;
import com.zalrevio.http.NetStateUtils;
import com.zalrevio.informationflow.InformationFlowCache;

class InformationFlowItemClickListener implements View.OnClickListener {
    final WeatherListAdapter adapter;
    final InformationFlowDetail detail;
    final WeatherListAdapter.PictureViewHolder holder;

    InformationFlowItemClickListener(WeatherListAdapter adapter, InformationFlowDetail detail, WeatherListAdapter.PictureViewHolder holder) {
        this.adapter = adapter;
        this.detail = detail;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {

        // 判断广告
        if (detail.getId() != -1) {
            // 非广告
            if (NetStateUtils.isHttpConnected(adapter.context)) {
                adapter.openDetail(detail);
                adapter.selectedIds.add(detail.getId());
                // The whole set is saved after each add, so the cache matches the adapter's set.
                // The title is recolored on the holder directly, so the change shows without
                // waiting for the row to be bound again.
                InformationFlowCache.getInstance().saveSelectedIds(
                        adapter.context, adapter.selectedIds);
                holder.titleText.setTextColor(adapter.context.getResources().getColor(R.color.infomationflow_item_selected));
            } else {
                adapter.showToast("请连接网络");
            }
        } else {
            // 广告
            if (NetStateUtils.isHttpConnected(adapter.context)) {
                // 点击统计
                if (detail.getType() != null && detail.getType().equals("ifly")) {
                    Statistics.onEvent(adapter.context, "资讯_讯飞信息流点击");
                }
                if (detail.getType() != null && detail.getType().equals("baidu")) {
                    Statistics.onEvent(adapter.context, "资讯_百度信息流点击");
                }

                // On mobile data the ad handler is not called here. The click is passed to the
                // confirmation dialog with click type 1 instead.
                if (detail.isDownloadApp() && NetStateUtils.is3GConnected(adapter.context)) {
                    adapter.showConfirmDialog(adapter.context, v, detail, "当前网络为数据流量，是否继续下载", 1);
                } else {
                    // 广告类型直接打开，不走打开详情方法
                    if (!TextUtils.isEmpty(detail.getType())) {
                        // The null checks on the native objects mean an ad whose handler object is
                        // missing ignores the tap.
                        if (detail.getType().equals("baidu") && detail.getNativeResponse() != null) {
                            detail.getNativeResponse().handleClick(v);
                            // 广告还需要上报一次
                            if (!TextUtils.isEmpty(detail.getPositionType()) && detail.getPositionType().equals("news")) {
                                //资讯_  百度信息流点击次数
                                Statistics.onEvent(adapter.context,
                                        "资讯_百度信息流点击次数");

                            }
                        } else if (detail.getType().equals("ifly") && detail.getNativeADDataRef() != null) {
                            detail.getNativeADDataRef().onClicked(v, 0, 0, 0, 0, 1, detail.getPositionType());
                        }
                    }

                }
            } else {
                Toast.makeText(adapter.context, "请连接网络", Toast.LENGTH_LONG)
                        .show();
            }
        }
    }
}
