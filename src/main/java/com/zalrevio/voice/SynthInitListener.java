/*
 * Receives the synthesizer's init result and starts speaking the pending voiceText. On the device
 * checked first, speech starts whatever the code is; elsewhere only a SUCCESS code starts it.
 * Empty text starts nothing in either case.
 */
package com.zalrevio.voice;

import android.text.TextUtils;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.zalrevio.tools.SystemUtils;

final class SynthInitListener implements InitListener {
    final SpeechXF service;

    SynthInitListener(SpeechXF xfService) {
        service = xfService;
    }

    @Override
    public void onInit(int code) {
        if (SystemUtils.isR7007()) {
            if (!TextUtils.isEmpty(service.voiceText)) {
                service.playSpeech(service.voiceText);
            }
        } else if (code == ErrorCode.SUCCESS) {
            if (!TextUtils.isEmpty(service.voiceText)) {
                service.playSpeech(service.voiceText);
            }
        }
    }
}
