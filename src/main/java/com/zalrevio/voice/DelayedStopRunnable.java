/*
 * Runs 250 ms after the greeting ends and starts the service's second prompt, xf_before.wav,
 * through playBeforeAudio.
 */
package com.zalrevio.voice;

final class DelayedStopRunnable implements java.lang.Runnable {
    final GreetingCompleteListener listener;

    DelayedStopRunnable(GreetingCompleteListener completeListener) {
        listener = completeListener;
    }

    @Override
    public void run() {
        listener.service.playBeforeAudio();
    }
}
