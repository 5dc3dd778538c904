/*
 * Shows the message using one Toast per adapter. The Toast is created on first use and its text is
 * replaced on later calls. Nothing is shown when the adapter has no context.
 */
package com.zalrevio.ui;

import android.widget.Toast;

class ShowToastTask implements Runnable {
    final WeatherListAdapter owner;
    final String message;

    ShowToastTask(WeatherListAdapter owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        if (owner.context != null) {
            if (owner.toast == null) {
                owner.toast = Toast.makeText(owner.context, "", Toast.LENGTH_SHORT);
            }
            owner.toast.setText(message);
            owner.toast.show();
        }
    }
}
