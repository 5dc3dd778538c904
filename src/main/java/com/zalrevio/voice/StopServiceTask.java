/*
 * Stops the service when run; finishSpeech posts it 1.5 s after speech ends.
 */
package com.zalrevio.voice;

/**
 * Stops SpeechXF.
 */
final class StopServiceTask implements Runnable {
    final SpeechXF service;

    StopServiceTask(SpeechXF xfService) {
        service = xfService;
    }

    @Override
    public void run() {
        service.stopSelf();
    }
}
