/*
 * Drives the repeating star and shooting-star animations of a StarryNightBackgroundView through
 * messages that reschedule themselves. Code 1001 moves the star to its next stored position and
 * replays it every 3.5 s. Codes 1002 and 1003 replay the big and small shooting stars every 12 s.
 * Each handled code first removes its own pending copies, so no loop runs twice in parallel.
 */
package com.zalrevio.background;

import android.os.Handler;
import android.os.Message;

import com.zalrevio.tools.SystemUtils;

class LightningHandler extends Handler {
    final StarryNightBackgroundView thunderView;

    LightningHandler(StarryNightBackgroundView thunderView) {
        this.thunderView = thunderView;
    }

    @Override
    public void handleMessage(Message msg) {
        removeMessages(msg.what);
        if (msg.what == 1001) {
            // move the star to the next position and replay its animation
            this.thunderView.currentStarIndex++;
            // Wraps back to 0 after the last entry, so the star cycles through the stored
            // positions in order.
            if (this.thunderView.currentStarIndex >= this.thunderView.starXs.length) {
                this.thunderView.currentStarIndex = 0;
            }
            // Stored values are scaled by screen density and halved. For example, a stored 100 at
            // density 3.0 gives a 150 px margin.
            int startY = (int) ((this.thunderView.starXs[this.thunderView.currentStarIndex] * SystemUtils.getDisplayMetrics(this.thunderView.context).density) / 2.0f);
            int endY = (int) ((this.thunderView.starYs[this.thunderView.currentStarIndex] * SystemUtils.getDisplayMetrics(this.thunderView.context).density) / 2.0f);
            this.thunderView.starLayoutParams.setMargins(startY, endY, 0, 0);
            this.thunderView.starView.requestLayout();
            this.thunderView.starView.startAnimation(this.thunderView.starAnim);
            sendEmptyMessageDelayed(1001, 3500);
        } else if (msg.what == 1002) {
            this.thunderView.bigShootingStarView.startAnimation(this.thunderView.bigShootingStarAnim);
            sendEmptyMessageDelayed(1002, 12000);
        } else if (msg.what == 1003) {
            this.thunderView.smallShootingStarView.startAnimation(this.thunderView.smallShootingStarAnim);
            sendEmptyMessageDelayed(1003, 12000);
        }
    }

}
