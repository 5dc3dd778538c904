/*
 * Click handler in AddWidgetFragment that logs an event and asks the host, cast to WidgetActivity,
 * to switch to fragment 1.
 */
package com.zalrevio.mainpage;

import android.view.View;

import com.pelvivia.log.Statistics;
import com.zalrevio.activity.WidgetActivity;

class WidgetSwitchClickListener implements View.OnClickListener {
    final AddWidgetFragment owner;

    WidgetSwitchClickListener(AddWidgetFragment addWidgetFragment) {
        this.owner = addWidgetFragment;
    }

    @Override
    public void onClick(View v) {
        Statistics.onEvent(this.owner.activity, "添加小组件_体验更多皮肤_点击");
        ((WidgetActivity) this.owner.activity).switchFragment(1);
    }
}
