/*
 * Routes clicks on the back button to VideoPlayerHolder.onBackClicked, which releases the player
 * and finishes the activity.
 */
package com.zalrevio.video;

import android.view.View;

class BackButtonListener implements View.OnClickListener {
    final VideoPlayerHolder outer;

    BackButtonListener(VideoPlayerHolder holder) {
        this.outer = holder;
    }

    @Override
    public void onClick(View v) {
        outer.onBackClicked();
    }
}
