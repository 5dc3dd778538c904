/*
 * Runnable that closes the host's menu popup only if it exists and is showing; an exception from
 * dismiss is printed and swallowed.
 */
package com.zalrevio.mainpage;

class DismissDialogTask implements Runnable {
    final WeatherMainFragment host;

    DismissDialogTask(WeatherMainFragment host) {
        this.host = host;
    }

    @Override
    public void run() {
        if (host.menuPopup != null && host.menuPopup.isShowing()) {
            try {
                host.menuPopup.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
