/*
 * Last step of the prompt chain: resumes the synthesizer that StartSpeakingRunnable paused. The
 * null check covers onDestroy having already released the synthesizer.
 */
package com.zalrevio.voice;

final class ResumeSpeakingRunnable implements java.lang.Runnable {
    final BeforeAudioCompleteListener promptListener;

    ResumeSpeakingRunnable(BeforeAudioCompleteListener beforeAudioCompleteListener) {
        promptListener = beforeAudioCompleteListener;
    }

    @Override
    public void run() {
        if (promptListener.service.synthesizer != null) {
            promptListener.service.synthesizer.resumeSpeaking();
        }
    }
}
