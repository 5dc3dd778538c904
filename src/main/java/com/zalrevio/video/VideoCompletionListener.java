/*
 * On end of playback, sets the view's internal state to completed (5) and reports STATE_IDLE (0)
 * to the view's playback listener.
 */
package com.zalrevio.video;

import io.vov.vitamio.MediaPlayer;

class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    final WeatherVideoView mMv;

    VideoCompletionListener(WeatherVideoView mv) {
        mMv = mv;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // 5: 播放结束
        mMv.state = 5;
        mMv.dispatchState(WeatherVideoView.PlaybackStateListener.STATE_IDLE);
    }
}
