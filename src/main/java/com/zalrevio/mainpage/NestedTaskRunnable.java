package com.zalrevio.mainpage;

/**
 * Runnable that scrolls the checker's host back to the top when run.
 */
class NestedTaskRunnable implements Runnable {
    final StartupChecker city;

    NestedTaskRunnable(StartupChecker startupChecker) {
        this.city = startupChecker;
    }

    @Override
    public void run() {
        city.host.scrollToTop();
    }
}
