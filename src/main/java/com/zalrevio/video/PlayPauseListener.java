/*
 * Forwards play/pause button clicks to VideoPlayerHolder.togglePlayPause, which chooses between
 * pausing and starting playback.
 */
package com.zalrevio.video;

import android.view.View;

class PlayPauseListener implements View.OnClickListener {
    final VideoPlayerHolder outer;
    PlayPauseListener(VideoPlayerHolder holder) {
        outer = holder;
    }
    @Override
    public void onClick(View v) {
        outer.togglePlayPause();
    }
}
