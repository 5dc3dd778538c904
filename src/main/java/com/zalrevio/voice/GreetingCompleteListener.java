/*
 * Listener attached to the time-of-day greeting. When the greeting completes, it waits 250 ms and
 * then hands off to DelayedStopRunnable, which plays the next prompt.
 */
package com.zalrevio.voice;

final class GreetingCompleteListener implements VoicePlayer2.PlaybackListener {
    final SpeechXF service;

    GreetingCompleteListener(SpeechXF xfService) {
        service = xfService;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onComplete() {
        service.handler.postDelayed(new DelayedStopRunnable(this), 250L);
    }
}
