/*
 * Runnable that keeps a VoiceBroadcaster reference so its context is still at hand when the static
 * preCheck runs.
 */
package com.zalrevio.voice;

final class VoiceRetryTask implements java.lang.Runnable {
    final VoiceBroadcaster owner;

    VoiceRetryTask(VoiceBroadcaster broadcaster) {
        owner = broadcaster;
    }

    @Override
    public void run() {
        // Re-runs preCheck with the owner's context.
        VoiceBroadcaster.preCheck(owner.context);
    }
}
