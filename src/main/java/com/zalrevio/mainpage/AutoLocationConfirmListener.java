/*
 * Confirm handler for the dialog about turning off auto location: it logs the choice, stores false
 * for the auto-location key, and updates the switch to match.
 */
package com.zalrevio.mainpage;

import com.pelvivia.log.Statistics;
import com.zalrevio.view.WeatherDialog;

class AutoLocationConfirmListener implements WeatherDialog.OnDialogClickListener {
    final SettingFragment owner;

    AutoLocationConfirmListener(SettingFragment settingFragment) {
        this.owner = settingFragment;
    }

    @Override
    public void onClick(WeatherDialog dialog) {
        Statistics.onEvent(this.owner.activity, "自动定位_关闭提示_关闭");
        this.owner.settingsStore.putBoolean("auto_location_switch", false);
        // The switch is set from the value just stored, not set directly, so it shows what was
        // saved.
        this.owner.autoLocationSwitch.setCheckedImmediatelyNoEvent(this.owner.settingsStore.getBoolean("auto_location_switch", true));
    }
}
