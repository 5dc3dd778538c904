/*
 * Runnable whose run only calls enterNextScreen on the splash fragment, so that step can be
 * scheduled as a task.
 */
package com.zalrevio.mainpage;

class WeatherTaskRunnable implements Runnable {
    final SplashFragment mainPage;

    WeatherTaskRunnable(SplashFragment mainPage) {
        this.mainPage = mainPage;
    }

    @Override
    public void run() {
        mainPage.enterNextScreen();
    }
}
