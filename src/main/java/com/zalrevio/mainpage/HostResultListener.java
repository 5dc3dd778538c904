/*
 * Result listener that asks the host to close its menu after a delay when loading finishes or
 * fails; an empty result does nothing.
 */
package com.zalrevio.mainpage;

import com.zalrevio.tools.ScreenUtils;

class HostResultListener implements ScreenUtils.ResultListener {
    final WeatherMainFragment host;

    HostResultListener(WeatherMainFragment host) {
        this.host = host;
    }

    @Override
    public void onLoaded() {
        host.closeMenuDelayed();
    }

    @Override
    public void onEmpty() {
    }

    @Override
    public void onError() {
        host.closeMenuDelayed();
    }
}
