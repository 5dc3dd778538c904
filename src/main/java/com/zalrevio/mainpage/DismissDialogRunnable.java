/*
 * Runnable that closes the fragment's calendar popup only if it exists and is showing. Any
 * exception thrown by dismiss is printed and swallowed rather than passed on.
 */
package com.zalrevio.mainpage;

class DismissDialogRunnable implements Runnable {
    final WeatherMainFragment owner;

    DismissDialogRunnable(WeatherMainFragment weatherMainFragment) {
        this.owner = weatherMainFragment;
    }

    @Override
    public void run() {
        if (this.owner.calendarPopup != null && this.owner.calendarPopup.isShowing()) {
            try {
                this.owner.calendarPopup.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
