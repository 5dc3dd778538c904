/*
 * Drives the repeating lightning cycle: each message 1 replays every cloud and lightning animation
 * on the owner and schedules the next round 12 seconds later.
 */
package com.zalrevio.background;

import android.os.Handler;
import android.os.Message;

class ThunderAnimHandler extends Handler {
    final ThunderNightBackground owner;

    ThunderAnimHandler(ThunderNightBackground background) {
        super();
        owner = background;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // 执行雷电动画
                owner.startAnimations();
                owner.handler.sendEmptyMessageDelayed(1, 12000L);
                break;
        }
    }
}
