/*
 * Acts on fullscreen-button taps only after the holder reports completion, then calls
 * setClickListener on the context, which must be a WeatherVideoActivity or the cast throws
 * ClassCastException.
 */
package com.zalrevio.video;

import android.view.View;

import com.zalrevio.activity.WeatherVideoActivity;

class FullscreenListener implements View.OnClickListener {
    final VideoPlayerHolder outer;

    FullscreenListener(VideoPlayerHolder holder) {
        this.outer = holder;
    }

    @Override
    public void onClick(View v) {
        if (outer.isCompleted()) {
            ((WeatherVideoActivity) outer.context).setClickListener();
        }
    }
}
