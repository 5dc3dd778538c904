/*
 * On each timer tick, posts a SkinRefreshRunnable to the adapter's handler, so the list refresh
 * runs on that handler's thread and not the timer thread.
 */
package com.zalrevio.ui;

import java.util.TimerTask;

class SkinRefreshTimerTask extends TimerTask {
    final SkinListAdapter manager;

    SkinRefreshTimerTask(SkinListAdapter manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.handler.post(new SkinRefreshRunnable(this));
    }
}
