/*
 * Handles the help button of the add-widget dialog: it logs a statistics event and, only when the
 * adapter's context is a WidgetActivity, switches that activity to fragment 0.
 */
package com.zalrevio.ui;

import com.pelvivia.log.Statistics;
import com.zalrevio.activity.WidgetActivity;
import com.zalrevio.view.WeatherDialog;

class AddWidgetHelpListener implements WeatherDialog.OnDialogClickListener {
    
    final SkinListAdapter owner;
    
    AddWidgetHelpListener(SkinListAdapter owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(WeatherDialog dialog) {
        Statistics.onEvent(owner.context, "换肤界面对话框_如何添加_点击");
        if (owner.context instanceof WidgetActivity)
            ((WidgetActivity) owner.context).switchFragment(0);
    }
}
