/*
 * Switches the main fragment to the given located area first, then shows the supplied text in a
 * long toast.
 */
package com.zalrevio.mainpage;

import android.widget.Toast;

import com.zalrevio.bean.BaseArea;

class AutoLocationSwitchRunnable implements Runnable {
    final WeatherMainFragment helper;
    final BaseArea area;
    final String toastText;

    AutoLocationSwitchRunnable(WeatherMainFragment mainFragment, BaseArea baseArea, String str) {
        this.helper = mainFragment;
        this.area = baseArea;
        this.toastText = str;
    }

    @Override
    public void run() {
        helper.updateLocatedCity(area);
        Toast.makeText(helper.activity, toastText, Toast.LENGTH_LONG).show();
    }
}
