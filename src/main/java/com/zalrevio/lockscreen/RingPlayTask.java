/*
 * Runs on the lock view's handler after RingLoader finishes, and starts the alarm sound unless the
 * view was stopped in the meantime. With no matched ring it first asks VoiceBroadcaster to play,
 * and only on a negative result falls back to the first loaded ring. Otherwise it plays the
 * matched ring's path. Errors are printed and dropped.
 */
package com.zalrevio.lockscreen;

import com.zalrevio.voice.VoiceBroadcaster;

class RingPlayTask implements Runnable {

    final LockScreenView.RingLoader loader;

    RingPlayTask(LockScreenView.RingLoader ringLoader) {
        loader = ringLoader;
    }

    public void run() {
        if (loader.outer.isStop) {
            return;
        }
        try {
            if (loader.outer.ringIndex == -1) {
                int result = VoiceBroadcaster.getInstance(loader.outer.context).playVoiceWithCheck(null, true);
                if (result < 0) {
                    if ((loader.outer.ringList != null) && (loader.outer.ringList.size() > 0)) {
                        loader.outer.ringPlayer.playFile(loader.outer.ringList.get(0).get("ringPath"));
                    }
                }
            } else {
                loader.outer.ringPlayer.playFile(loader.outer.ringInfo.get("ringPath"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
