/*
 * Startup check for SplashFragment. It initialises the weather database and records whether it is
 * ready. If it is ready and the splash is not paused, it posts the next step to the handler; if it
 * is not ready, it finishes the activity. When the database is ready but the splash is paused, it
 * does nothing.
 */
package com.zalrevio.mainpage;

import android.content.Context;

import com.zalrevio.data.WeatherDatabaseHelper;

class StartupChecker implements Runnable {
	final SplashFragment host;

	StartupChecker(SplashFragment splashFragment) {
		host = splashFragment;
	}

	@Override
	public void run() {
		Context ctx = host.activity.getApplicationContext();
		WeatherDatabaseHelper.init(ctx);
		host.hasCity = WeatherDatabaseHelper.isReady(ctx);
		if (host.hasCity) {
			if (!host.paused) {
				host.handler.post(new NestedTaskRunnable(this));
			}
		} else {
			host.activity.finish();
		}
	}
}
