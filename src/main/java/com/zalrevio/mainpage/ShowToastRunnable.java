/*
 * Runs on a BaseFragment's handler and shows the given text in that fragment's single shared
 * Toast.
 */
package com.zalrevio.mainpage;

import android.widget.Toast;

class ShowToastRunnable implements Runnable {
    final BaseFragment owner;
    final String text;

    ShowToastRunnable(BaseFragment owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run() {
        // Skipped once the activity is gone; the toast is made once with empty text, and after
        // that only its text changes.
        if(owner.isActivityAlive()){
            if (owner.toast == null) {
                owner.toast = Toast.makeText(owner.activity, "", Toast.LENGTH_SHORT);
            }
            owner.toast.setText(text);
            owner.toast.show();
        }
    }
}
