/*
 * Watchdog action for when speech has not begun in time: it shows a network-unstable toast and
 * ends the speech session.
 */
package com.zalrevio.voice;

final class NetworkErrorRunnable implements Runnable {
    final SpeechXF service;

    NetworkErrorRunnable(SpeechXF xfService) {
        service = xfService;
    }

    @Override
    public void run() {
        service.showToast("网络不稳定");
        service.finishSpeech();
    }
}
