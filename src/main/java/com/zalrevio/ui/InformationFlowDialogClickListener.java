/*
 * Performs an information-flow ad click once the user confirms in a WeatherDialog. The item's type
 * string picks the path. One type forwards the click to its native response and logs a statistics
 * event for items positioned as news. The other forwards the stored view, the click type and the
 * position type to its native ad data.
 */
package com.zalrevio.ui;

import android.text.TextUtils;
import android.view.View;

import com.pelvivia.log.Statistics;
import com.zalrevio.bean.InformationFlowDetail;
import com.zalrevio.view.WeatherDialog;

class InformationFlowDialogClickListener implements WeatherDialog.OnDialogClickListener {
    final WeatherListAdapter adapter;
    final InformationFlowDetail detail;
    final View view;
    final int clickType;

    InformationFlowDialogClickListener(WeatherListAdapter adapter, InformationFlowDetail detail, View view, int clickType) {
        this.adapter = adapter;
        this.detail = detail;
        this.view = view;
        this.clickType = clickType;
    }

    @Override
    public void onClick(WeatherDialog dialog) {
        if (detail != null && detail.getType().equals("baidu")) {
            detail.getNativeResponse().handleClick(view);
            if (!TextUtils.isEmpty(detail.getPositionType()) && detail.getPositionType().equals("news")) {
                Statistics.onEvent(view.getContext(), "咨询_百度信息流点击次数");

            }
        } else if (detail.getType().equals("ifly") && detail.getNativeADDataRef() != null) {
            detail.getNativeADDataRef().onClicked(view, 0, 0, 0, 0, clickType, detail.getPositionType());
        }
    }
}
