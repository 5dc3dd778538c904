/*
 * Sends the "refresh_list_screen" broadcast through the lock view's context; unlock posts it to
 * run one second after disabling a one-off alarm.
 */
package com.zalrevio.lockscreen;

import android.content.Intent;

class RefreshBroadcastTask implements Runnable {
    final LockScreenView view;

    RefreshBroadcastTask(LockScreenView lockScreenView) {
        view = lockScreenView;
    }

    public void run() {
        Intent intent = new Intent("refresh_list_screen");
        view.context.sendBroadcast(intent);
    }
}
