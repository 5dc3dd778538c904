/*
 * Toggles the overlay controls on each tap of the video surface, using the holder's
 * controlsVisible flag to choose between hiding and showing.
 */
package com.zalrevio.video;

import android.view.View;

class VideoClickListener implements View.OnClickListener {
    final VideoPlayerHolder outer;
    VideoClickListener(VideoPlayerHolder holder) {
        outer = holder;
    }
    @Override
    public void onClick(View v) {
        if (outer.controlsVisible) {
            outer.hideControls();
        } else {
            outer.showControls();
        }
    }
}
