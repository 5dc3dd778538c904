/*
 * Shows a short fixed toast through WeatherMainFragment's activity when automatic location fails,
 * packaged as a Runnable so it can be posted to the UI thread.
 */
package com.zalrevio.mainpage;

import android.widget.Toast;

class ShowMessageRunnable implements Runnable {
    final WeatherMainFragment owner;

    ShowMessageRunnable(WeatherMainFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        /* 定位失败 */
        Toast.makeText(owner.activity, "自动定位失败", Toast.LENGTH_SHORT)
        .show();
    }
}
