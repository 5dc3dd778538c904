/*
 * Looping replay step: re-speaks the service's voiceText as read when this runs, after the delay
 * chosen in onCompleted.
 */
package com.zalrevio.voice;

final class ReplaySpeechRunnable implements java.lang.Runnable {
    final SynthesizerCallback callback;

    ReplaySpeechRunnable(SynthesizerCallback synthCallback) {
        callback = synthCallback;
    }

    @Override
    public void run() {
        callback.service.playSpeech(callback.service.voiceText);
    }
}
