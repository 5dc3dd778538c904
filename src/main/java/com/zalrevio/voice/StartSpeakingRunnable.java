/*
 * Runs 1.5 s after playSpeech. It starts synthesis of the given text with the service's callback,
 * pauses it immediately and plays the greeting, whose prompt chain later resumes speech. In
 * non-looping mode it also arms the 11 s network watchdog, which onSpeakBegin cancels.
 */
package com.zalrevio.voice;

import com.iflytek.cloud.ErrorCode;
import com.zalrevio.tools.LogUtil;

final class StartSpeakingRunnable implements Runnable {
    final SpeechXF service;
    final String text;

    StartSpeakingRunnable(SpeechXF xfService, String text) {
        service = xfService;
        this.text = text;
    }

    @Override
    public void run() {
        if (service.synthesizer != null) {
            LogUtil.v("ttsdebug", "start speaking code");
            int errCode = service.synthesizer.startSpeaking(text, service.synthListener);
            if (errCode != ErrorCode.SUCCESS) {
                service.sendAudioBroadcast("audio_finish");
                service.stopPromptPlayback();
            }
            service.synthesizer.pauseSpeaking();
            service.playGreeting();
            if (!service.looping) {
                service.handler.postDelayed(service.networkErrorTask, 11000);
            }
        }
    }
}
