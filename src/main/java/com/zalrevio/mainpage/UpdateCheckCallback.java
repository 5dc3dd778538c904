/*
 * Maps update-check results to preferences. Needing an update removes needupdate and the
 * 2345_update_ignore_time timestamp. No update stores the current time under that timestamp key. A
 * forced update sets needupdate to "yes".
 */
package com.zalrevio.mainpage;

import com.zalrevio.tools.update.UpdateCallback;

class UpdateCheckCallback extends UpdateCallback {
    final WeatherMainFragment helper;

    UpdateCheckCallback(WeatherMainFragment mainFragment) {
        this.helper = mainFragment;
    }

    @Override
    public void onNeedUpdate() {
        helper.prefsHelper.remove("needupdate");
        helper.prefsHelper.remove("2345_update_ignore_time");
    }

    @Override
    public void onNoUpdate() {
        helper.prefsHelper.putLong("2345_update_ignore_time", System.currentTimeMillis());
    }

    @Override
    public void onForceUpdate() {
        helper.prefsHelper.putString2("needupdate", "yes");
    }
}
