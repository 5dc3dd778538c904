/*
 * Turns the initialization result into a call on the plugin's installCallback: what 1 calls
 * onFailure and what 2 calls onSuccess. Other codes are ignored, and a null installCallback makes
 * both cases no-ops.
 */
package com.zalrevio.video;

import android.os.Handler;
import android.os.Message;

class InitResultCallback implements Handler.Callback {
    final VideoPlugin viboo;
    InitResultCallback(VideoPlugin videoPlugin) {
        this.viboo = videoPlugin;
    }
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (viboo.installCallback != null) {
                    viboo.installCallback.onFailure();
                }
                break;
            case 2:
                if (viboo.installCallback != null) {
                    viboo.installCallback.onSuccess();
                }
                break;
        }
        // Every message is reported as handled, including unknown codes.
        return true;
    }
}
