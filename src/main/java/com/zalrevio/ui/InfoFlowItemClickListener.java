/*
 * When a news item is tapped without a connection, a toast is shown. Otherwise the detail opens,
 * the item's id is recorded as read, the whole read-id set is saved through the cache, and the
 * title turns to the read colour.
 */
package com.zalrevio.ui;

import android.view.View;

import com.zalrevio.R;
import com.zalrevio.bean.InformationFlowDetail;
import com.zalrevio.http.NetStateUtils;
import com.zalrevio.informationflow.InformationFlowCache;

class InfoFlowItemClickListener implements View.OnClickListener {
    final WeatherListAdapter owner;
    final InformationFlowDetail detail;
    final WeatherListAdapter.ThreePictureViewHolder item;

    InfoFlowItemClickListener(WeatherListAdapter owner, InformationFlowDetail detail, WeatherListAdapter.ThreePictureViewHolder item) {
        this.owner = owner;
        this.detail = detail;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (!NetStateUtils.isHttpConnected(owner.context)) {
            owner.showToast("请连接网络");
        } else {
            owner.openDetail(detail);
            // The id is added before saving so the saved set includes this item.
            owner.selectedIds.add(detail.getId());
            InformationFlowCache.getInstance().saveSelectedIds(owner.context, owner.selectedIds);
            item.titleText.setTextColor(owner.context.getResources().getColor(R.color.infomationflow_item_selected));
        }
    }
}
