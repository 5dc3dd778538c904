/*
 * Grows a view's height over 20 frames. It posts one AnimationStep at a time to the adapter's
 * handler and sleeps about 10 ms between posts, so the whole run takes roughly 200 ms. Holding the
 * adapter's lock makes a second animator on the same adapter wait until this one has posted all
 * its frames.
 */
package com.zalrevio.ui;

import android.view.View;
import android.widget.LinearLayout;

class HeightAnimator implements Runnable {
    final AreaAdapter holder;
    final LinearLayout.LayoutParams params;
    final int targetHeight;
    final View view;
    final int position;

    HeightAnimator(AreaAdapter holder, LinearLayout.LayoutParams params, int targetHeight,
            View view, int position) {
        this.holder = holder;
        this.params = params;
        this.targetHeight = targetHeight;
        this.view = view;
        this.position = position;
    }

    @Override
    public void run() {
        synchronized (holder.lock) {
            for (int i = 1; i <= 20; i++) {
                holder.handler.post(new AnimationStep(this, i));
                try {
                    // Sleeping blocks the calling thread, so run must not be invoked on the thread
                    // that drains the handler's queue. An interruption is printed and the loop
                    // goes on.
                    Thread.sleep(10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
