/*
 * Runnable that checks the stored context's HTTP connectivity and asks WeatherNotifier to schedule
 * a weather alert only when a connection is reported.
 */
package com.zalrevio.widget;

import android.content.Context;

import com.zalrevio.http.NetStateUtils;
import com.zalrevio.push.WeatherNotifier;

class PushOnNetworkRunnable implements Runnable {
    final StaticReceiver receiver;
    final Context context;

    PushOnNetworkRunnable(StaticReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public void run() {
        // When no connection is reported, run returns without scheduling anything, and nothing in
        // this class retries it.
        if (NetStateUtils.isHttpConnected(this.context)) {
            WeatherNotifier.scheduleAlert(this.context);
        }
    }
}
