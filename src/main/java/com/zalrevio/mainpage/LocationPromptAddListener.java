/*
 * Dialog click handler that logs a cancel event labelled by addMode, which picks the add prompt or
 * the switch prompt. Only in add mode does it also record an auto-location cancellation through
 * PreferenceHelper. The confirm listener sets auto_location_cancel_count back to 0.
 */
package com.zalrevio.mainpage;

import com.pelvivia.log.Statistics;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.view.WeatherDialog;

class LocationPromptAddListener implements WeatherDialog.OnDialogClickListener {
    final ConfirmDialogTask dialogHost;

    LocationPromptAddListener(ConfirmDialogTask dialogTask) {
        dialogHost = dialogTask;
    }

    @Override
    public void onClick(WeatherDialog dialog) {
        if (dialogHost.addMode) {
            Statistics.onEvent(dialogHost.owner.activity, "自动定位_添加提示_取消");
        } else {
            Statistics.onEvent(dialogHost.owner.activity, "自动定位_切换提示_取消");
        }
        if (dialogHost.addMode) {
            PreferenceHelper.getInstance(dialogHost.owner.activity)
                    .recordAutoLocationCancel();
        }
    }
}
