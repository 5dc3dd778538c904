package com.zalrevio.mainpage;

import android.view.View;

class HideViewTask implements Runnable {
	final OneDayFragment.RefreshLoader owner;

	HideViewTask(OneDayFragment.RefreshLoader refreshLoader) {
		owner = refreshLoader;
	}

	@Override
	public void run() {
		// Hides the error view only when it exists and is currently visible.
		if (owner.fragment.errorView != null && owner.fragment.errorView.getVisibility() == View.VISIBLE) {
			owner.fragment.errorView.setVisibility(View.GONE);
		}
	}
}
