package com.zalrevio.mainpage;

class RefreshTask implements Runnable {
	final WeatherLoadThread owner;

	RefreshTask(WeatherLoadThread thread) {
		owner = thread;
	}

	@Override
	public void run() {
		// Goes through the loader, not the thread, to show the error view.
		owner.loader.showErrorView();
	}
}
