package com.zalrevio.mainpage;

/**
 * Runnable that carries the checker's host on to the next screen when run.
 */
class NestedTaskRunnable implements Runnable {
    final StartupChecker city;

    NestedTaskRunnable(StartupChecker startupChecker) {
        this.city = startupChecker;
    }

    @Override
    public void run() {
        city.host.proceedToMain();
    }
}
