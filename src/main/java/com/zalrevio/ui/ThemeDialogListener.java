/*
 * When the skin screen's dialog is acknowledged, this logs a statistics event and does nothing
 * else.
 */
package com.zalrevio.ui;

import com.pelvivia.log.Statistics;
import com.zalrevio.view.WeatherDialog;

class ThemeDialogListener implements WeatherDialog.OnDialogClickListener {
    final SkinListAdapter owner;

    ThemeDialogListener(SkinListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(WeatherDialog dialog) {
        Statistics.onEvent(owner.context, "换肤界面对话框_知道了_点击");
    }
}
