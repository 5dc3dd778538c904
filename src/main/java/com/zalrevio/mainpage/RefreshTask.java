package com.zalrevio.mainpage;

class RefreshTask implements Runnable {
	final WeatherLoadThread owner;

	RefreshTask(WeatherLoadThread thread) {
		owner = thread;
	}

	@Override
	public void run() {
		// Goes through the loader, which ends the refresh and redraws or shows the error view.
		owner.loader.onLoaded();
	}
}
