/*
 * Hides OneDayFragment's error view, reached through the RefreshLoader, when it is visible. If the
 * error view is null, nothing happens.
 */
package com.zalrevio.mainpage;

import android.view.View;

class HideViewTask implements Runnable {
	final OneDayFragment.RefreshLoader owner;

	HideViewTask(OneDayFragment.RefreshLoader refreshLoader) {
		owner = refreshLoader;
	}

	@Override
	public void run() {
		if (owner.owner.errorView != null && owner.owner.errorView.getVisibility() == View.VISIBLE) {
			owner.owner.errorView.setVisibility(View.GONE);
		}
	}
}
