/*
 * Stops any running location request, then shows a short toast saying automatic location failed.
 */
package com.zalrevio.mainpage;

import android.widget.Toast;

class AutoLocateFailRunnable implements Runnable {
    final WeatherMainFragment helper;

    AutoLocateFailRunnable(WeatherMainFragment mainFragment) {
        this.helper = mainFragment;
    }

    @Override
    public void run() {
        if (helper.locationHelper != null) {
            helper.locationHelper.stopLocation();
        }
        Toast.makeText(helper.activity, "自动定位失败", Toast.LENGTH_SHORT).show();
    }
}
