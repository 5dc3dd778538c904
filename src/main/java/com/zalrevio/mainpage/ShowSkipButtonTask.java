/*
 * Runnable that only calls the host's showShareDialog, so that call can be posted.
 */
package com.zalrevio.mainpage;

class ShowSkipButtonTask implements Runnable {
    final WeatherMainFragment host;

    ShowSkipButtonTask(WeatherMainFragment host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.showShareDialog();
    }
}
