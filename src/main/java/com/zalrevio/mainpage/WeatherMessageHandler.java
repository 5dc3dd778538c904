/*
 * Handler for the today weather pager. On message 2222 it removes any other queued 2222 messages
 * and ends the refresh animation if the layout exists. It ignores all other messages.
 */
package com.zalrevio.mainpage;

import android.os.Handler;
import android.os.Message;

class WeatherMessageHandler extends Handler {
    final TodayWeatherPager owner;

    WeatherMessageHandler(TodayWeatherPager todayWeatherPager) {
        this.owner = todayWeatherPager;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 2222) {
            removeMessages(2222);
            if (this.owner.mRefreshLayout != null) {
                this.owner.mRefreshLayout.refreshComplete();
            }
        }
    }
}
