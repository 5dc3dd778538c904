/*
 * Handles player errors by setting the view's state to -1, mapping the what code to a readable
 * message, logging it and reporting it to the playback listener. The report uses STATE_PREPARING
 * (1), the value the listener interface documents as carrying an error reason.
 */
package com.zalrevio.video;

import com.zalrevio.tools.LogUtil;

import io.vov.vitamio.MediaPlayer;

class VideoErrorListener implements MediaPlayer.OnErrorListener {
    final WeatherVideoView mMv;

    VideoErrorListener(WeatherVideoView mv) {
        mMv = mv;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // -1: 播放出错
        if (mMv.state != -1) {
            // While state stays -1, further errors are neither logged nor reported. Only a later
            // state change, such as release setting idle or openVideo setting preparing, lets the
            // next error through.
            mMv.state = -1;

            String message;
            switch (what) {
                case 200:
                    message = "TextureVideoView error. " +
                            "The video is streamed and its container is " +
                            "not valid for progressive playback i.e the video's index (e.g moov atom) is " +
                            "not at the start of the file.";
                    break;
                case -5:
                    message = "TextureVideoView error. File or network related operation errors.";
                    break;
                case -1007:
                    message = "TextureVideoView error. Bitstream is not conforming to the related coding standard or file spec.";
                    break;
                case -110:
                    message = "TextureVideoView error. Some operation takes too long to complete, usually more than 3-5 seconds.";
                    break;
                case 1:
                    message = "TextureVideoView error. Unspecified media player error.";
                    break;
                case -1010:
                    message = "TextureVideoView error. Bitstream is conforming to the related coding standard or file spec, but the media framework does not support the feature.";
                    break;
                // Codes not listed here get this generic message, and extra is never used.
                default:
                    message = "Impossible to play the video.";
                    break;
            }
            LogUtil.e("jdoe-video", message);
            mMv.dispatchStateMessage(WeatherVideoView.PlaybackStateListener.STATE_PREPARING, message);
        }
        // The error counts as handled even when it is dropped as a repeat.
        return true;
    }
}
