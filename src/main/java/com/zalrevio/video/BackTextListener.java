/*
 * Gives the back text label the same behaviour as the back button by calling
 * VideoPlayerHolder.onBackClicked.
 */
package com.zalrevio.video;

import android.view.View;

class BackTextListener implements View.OnClickListener {
    final VideoPlayerHolder outer;

    BackTextListener(VideoPlayerHolder holder) {
        this.outer = holder;
    }

    @Override
    public void onClick(View v) {
        outer.onBackClicked();
    }
}
