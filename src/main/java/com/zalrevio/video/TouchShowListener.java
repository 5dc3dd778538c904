/*
 * Shows the controls on each touch-down on the root view. The method returns the fullscreen flag,
 * so touches are consumed, and the view's own handling skipped, only in fullscreen.
 */
package com.zalrevio.video;

import android.view.MotionEvent;
import android.view.View;

class TouchShowListener implements View.OnTouchListener {
    final VideoPlayerHolder outer;

    TouchShowListener(VideoPlayerHolder holder) {
        this.outer = holder;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            outer.showControls();
        }
        return outer.fullscreen;
    }
}
