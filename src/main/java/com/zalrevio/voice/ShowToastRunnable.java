/*
 * Shows a message through a single Toast kept on the service. The toast is created lazily with
 * short duration and reused, so each message only replaces the text of that one toast.
 */
package com.zalrevio.voice;

import android.widget.Toast;

final class ShowToastRunnable implements Runnable {
    final SpeechXF service;
    final String message;

    ShowToastRunnable(SpeechXF xfService, String text) {
        service = xfService;
        message = text;
    }

    @Override
    public void run() {
        if (service.toast == null) {
            service.toast = Toast.makeText(service.getApplicationContext(), "", 0);
        }
        service.toast.setText(message);
        service.toast.show();
    }
}
