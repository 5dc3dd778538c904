/*
 * Reports buffering to the playback listener: buffering start (701) is sent as STATE_PAUSED and
 * buffering end (702) as STATE_PLAYING. The view's own state field is not changed.
 */
package com.zalrevio.video;

import io.vov.vitamio.MediaPlayer;

class VideoInfoListener implements MediaPlayer.OnInfoListener {
    final WeatherVideoView mMv;

    VideoInfoListener(WeatherVideoView mv) {
        mMv = mv;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // 701: 开始缓冲
        if(701 == what){
            mMv.dispatchState(WeatherVideoView.PlaybackStateListener.STATE_PAUSED);
        }
        // 702: 缓冲结束
        if(702 == what){
            mMv.dispatchState(WeatherVideoView.PlaybackStateListener.STATE_PLAYING);
        }
        return false;
    }
}
