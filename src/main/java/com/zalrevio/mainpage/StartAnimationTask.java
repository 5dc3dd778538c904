/*
 * Wraps the start of the given frame animation in a Runnable so that it can run later than the
 * point where the task is created.
 */
package com.zalrevio.mainpage;

import android.graphics.drawable.AnimationDrawable;

class StartAnimationTask implements Runnable {
	final OneDayFragment owner;
 final AnimationDrawable drawable;

	StartAnimationTask(OneDayFragment fragment, AnimationDrawable animationDrawable) {
		owner = fragment;
		drawable = animationDrawable;
	}

	@Override
	public void run() {
		drawable.start();
	}
}
