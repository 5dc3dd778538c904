/*
 * Handles the player's prepared event: marks the view seekable, sets its state field to 2, starts
 * playback, logs it, then reports state code 4 through dispatchState.
 */
package com.zalrevio.video;

import com.zalrevio.tools.LogUtil;

import io.vov.vitamio.MediaPlayer;

class PreparedListener implements MediaPlayer.OnPreparedListener {
    final WeatherVideoView outer;

    PreparedListener(WeatherVideoView view) {
        outer = view;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        outer.seekable = true;
        outer.state = 2;
        outer.start();
        LogUtil.v("demo-video", "prepared");
        outer.dispatchState(4);
    }
}
