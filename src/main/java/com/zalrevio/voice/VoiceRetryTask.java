package com.zalrevio.voice;

final class VoiceRetryTask implements java.lang.Runnable {
    final VoiceBroadcaster owner;

    VoiceRetryTask(VoiceBroadcaster broadcaster) {
        owner = broadcaster;
    }

    @Override
    public void run() {
        // Re-runs prepareVoiceData with the owner's context.
        VoiceBroadcaster.prepareVoiceData(owner.context);
    }
}
