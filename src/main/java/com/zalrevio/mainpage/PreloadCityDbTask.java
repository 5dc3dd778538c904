/*
 * Runnable that imports city data through DomesticCityDbUtil, using the application context rather
 * than the activity.
 */
package com.zalrevio.mainpage;

import com.zalrevio.data.DomesticCityDbUtil;

class PreloadCityDbTask implements Runnable {
    final SplashFragment fragment;

    PreloadCityDbTask(SplashFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        DomesticCityDbUtil.importAddCitys(
            fragment.activity.getApplicationContext());
    }
}
