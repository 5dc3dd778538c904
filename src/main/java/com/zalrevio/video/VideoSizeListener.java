/*
 * Forwards each reported video size to the view's videoSizer, if one is set, then requests a new
 * layout pass so the view is measured again.
 */
package com.zalrevio.video;

import io.vov.vitamio.MediaPlayer;

class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
    final WeatherVideoView outer;

    VideoSizeListener(WeatherVideoView view) {
        outer = view;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (outer.videoSizer != null) {
            outer.videoSizer.setVideoSize(width, height);
            outer.requestLayout();
        }
    }
}
