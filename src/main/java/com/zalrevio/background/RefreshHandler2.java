/*
 * Runs a repeating refresh check for a sunny background view: on message 1000 it reads the local
 * hour, then either restarts the view's animations and queues message 1000 again on the view's
 * handler5, or releases and redraws the view without rescheduling.
 */
package com.zalrevio.background;

import android.os.Handler;
import android.os.Message;

import java.util.Calendar;

class RefreshHandler2 extends Handler {
    final SunnyBackgroundView owner;

    RefreshHandler2(SunnyBackgroundView squirrelView) {
        this.owner = squirrelView;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1000:
                // Clears queued checks so at most one stays pending.
                owner.handler5.removeMessages(1000);
                int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                // 6点到18点之间每10秒刷新一次动画，其余时间释放并重绘
                if (hour >= 18 || hour < 6) {
                    owner.release();
                    owner.invalidate();
                } else {
                    owner.startAnimations();
                    owner.handler5.sendEmptyMessageDelayed(1000, 10000);
                }
                break;
            default:
                break;
        }
    }
}
