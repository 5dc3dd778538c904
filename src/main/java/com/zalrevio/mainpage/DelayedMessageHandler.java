/*
 * Handler for WeatherMainFragment that runs delayed work by message code: 10001 refreshes the
 * background and 10002 checks for an app update.
 */
package com.zalrevio.mainpage;

import android.os.Handler;
import android.os.Message;

class DelayedMessageHandler extends Handler {
    final WeatherMainFragment owner;

    DelayedMessageHandler(WeatherMainFragment owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        // Drops any other queued messages with the same code, so several posts of one code that
        // pile up run the work only once.
        this.removeMessages(msg.what);

        if (msg.what == 10001) {
            // 切换背景
            owner.refreshWeatherBackground();
        } else if (msg.what == 10002) {
            // 检查更新
            owner.checkAppUpdate();
        }
    }
}
