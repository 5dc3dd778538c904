/*
 * Records each buffering update from the Vitamio player in the owning WeatherVideoView's
 * bufferPercent field, replacing the previous value.
 */
package com.zalrevio.video;

import io.vov.vitamio.MediaPlayer;

class BufferingListener implements MediaPlayer.OnBufferingUpdateListener {
    final WeatherVideoView outer;
    BufferingListener(WeatherVideoView view) {
        outer = view;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        outer.bufferPercent = percent;
    }
}
