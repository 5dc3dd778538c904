/*
 * Synthesizer listener shared by every speaking round of the service. When audio begins, it
 * cancels the network watchdog and marks speaking. It times the round from begin to completion. On
 * completion it either schedules a replay after getNextLoopDelayTime or finishes the session.
 */
package com.zalrevio.voice;

import android.os.Bundle;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.zalrevio.tools.LogUtil;

final class SynthesizerCallback implements SynthesizerListener {
    final SpeechXF service;
    /**
     * Timestamps of the first onSpeakBegin and the first onCompleted; 0 means unset.
     */
    private long startMillis;
    private long endMillis;

    SynthesizerCallback(SpeechXF xfService) {
        service = xfService;
        startMillis = 0;
        endMillis = 0;
    }

    @Override
    public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
    }

    @Override
    public void onBufferProgress(int progress, int beginPos, int endPos, String msg) {
        LogUtil.v("ttsdebug", "onBufferProgress = " + progress);
    }

    @Override
    public void onCompleted(SpeechError error) {
        if (error != null) {
            service.showToast("网络不稳定");
        }
        // endMillis is set only once. Because both stamps then stay non-zero, later rounds record
        // the same first-round duration again.
        if (endMillis == 0) {
            endMillis = System.currentTimeMillis();
        }
        // A completion without a begin, with startMillis at 0, clears both stamps so no bogus
        // duration is recorded.
        if (startMillis == 0L || endMillis == 0L) {
            startMillis = 0;
            endMillis = 0;
        } else {
            long duration = endMillis - startMillis;
            service.recordSpeechDuration(duration);
        }
        // Replays only while looping and speaking is still true; for example, a measured 10000 ms
        // round waits 24000 ms. Otherwise finishSpeech ends the session.
        if (service.looping && SpeechXF.speaking) {
            service.handler.postDelayed(new ReplaySpeechRunnable(this), service.getNextLoopDelayTime());
        } else {
            service.finishSpeech();
        }
    }

    @Override
    public void onSpeakBegin() {
        LogUtil.v("ttsdebug", "onSpeakBegin");
        // Speech has started, so the network watchdog must not fire.
        service.handler.removeCallbacks(service.networkErrorTask);
        SpeechXF.speaking = true;
        service.sendAudioBroadcast("audio_plying");
        if (startMillis == 0) {
            startMillis = System.currentTimeMillis();
        }
    }

    @Override
    public void onSpeakPaused() {
        LogUtil.v("ttsdebug", "onSpeakPaused");
    }

    @Override
    public void onSpeakProgress(int progress, int beginPox, int endPox) {
    }

    @Override
    public void onSpeakResumed() {
        LogUtil.v("ttsdebug", "onSpeakResumed");
    }
}
