/*
 * Cancel handler for the auto-location prompt. It logs a cancel event whose label depends on
 * addMode, which separates the add prompt from the switch prompt. Only in add mode is the
 * cancellation also recorded through PreferenceHelper.
 */
package com.zalrevio.mainpage;

import com.pelvivia.log.Statistics;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.view.WeatherDialog;

class AutoLocationCancelListener2 implements WeatherDialog.OnDialogClickListener {
    final ConfirmDialogTask dialogHost;

    AutoLocationCancelListener2(ConfirmDialogTask dialogTask) {
        dialogHost = dialogTask;
    }

    @Override
    public void onClick(WeatherDialog dialog) {
        if (dialogHost.addMode) {
            Statistics.onEvent(dialogHost.owner.activity, "自动定位_添加提示_取消");
        } else {
            Statistics.onEvent(dialogHost.owner.activity, "自动定位_切换提示_取消");
        }
        // The switch prompt records nothing here, while the confirm listener resets the
        // auto_location_cancel_count preference to 0.
        if (dialogHost.addMode) {
            PreferenceHelper.getInstance(dialogHost.owner.activity)
                    .recordAutoLocationCancel();
        }
    }
}
