/*
 * Cancel handler for the dialog about turning off auto location: it logs the choice and sets the
 * switch back to the stored value, which is true when the key is unset, so the setting is
 * unchanged.
 */
package com.zalrevio.mainpage;

import com.pelvivia.log.Statistics;
import com.zalrevio.view.WeatherDialog;

class AutoLocationCancelListener implements WeatherDialog.OnDialogClickListener {
    final SettingFragment owner;

    AutoLocationCancelListener(SettingFragment settingFragment) {
        this.owner = settingFragment;
    }

    @Override
    public void onClick(WeatherDialog dialog) {
        Statistics.onEvent(this.owner.activity, "自动定位_关闭提示_取消");
        this.owner.autoLocationSwitch.setCheckedImmediatelyNoEvent(this.owner.settingsStore.getBoolean("auto_location_switch", true));
    }
}
