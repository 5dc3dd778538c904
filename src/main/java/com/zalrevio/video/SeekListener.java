/*
 * Links the seek bar to the player: the holder's seeking flag stops periodic progress updates
 * during a drag, and each user move seeks and refreshes both time labels.
 */
package com.zalrevio.video;

import android.widget.SeekBar;

class SeekListener implements SeekBar.OnSeekBarChangeListener {
    final VideoPlayerHolder outer;

    SeekListener(VideoPlayerHolder outer) {
        this.outer = outer;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        outer.seeking = true;
        // Keeps the controls up for a minute while dragging; onStopTrackingTouch restores the
        // usual timeout.
        outer.showControlsFor(60000);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        outer.seeking = false;
        outer.showControls();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && outer.videoView != null) {
            final long duration = outer.videoView.getDuration();
            // The bar runs from 0 to 1000, so progress is per mille of the duration: 250 on a
            // 200000 ms video seeks to 50000 ms.
            final long newPosition = (duration * progress) / 1000L;
            outer.videoView.seekTo((int) newPosition);
            if (outer.currentTime != null) {
                outer.currentTime.setText(outer.formatTime(newPosition));
            }
            if (outer.totalTime != null) {
                outer.totalTime.setText(outer.formatTime(duration));
            }
        }
    }
}
