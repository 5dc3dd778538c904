/*
 * Refreshes the play/pause icon when setFullscreen posts it 100 ms later, printing any exception
 * instead of letting it propagate.
 */
package com.zalrevio.video;

class PlayPauseRefresher implements Runnable {
    final VideoPlayerHolder outer;
    PlayPauseRefresher(VideoPlayerHolder holder) {
        outer = holder;
    }

    @Override
    public void run() {
        try {
            outer.updatePlayPauseButton();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
