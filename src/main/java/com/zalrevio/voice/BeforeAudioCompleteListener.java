/*
 * Playback listener for the fixed pre-speech prompt. When that prompt finishes, it schedules the
 * paused synthesizer to resume 250 ms later.
 */
package com.zalrevio.voice;

final class BeforeAudioCompleteListener implements VoicePlayer2.PlaybackListener {
    final SpeechXF service;

    BeforeAudioCompleteListener(SpeechXF xfService) {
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
        service.handler.postDelayed(new ResumeSpeakingRunnable(this), 250L);
    }
}
