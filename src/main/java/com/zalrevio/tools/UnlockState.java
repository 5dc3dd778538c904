/*
 * Keeps the dismiss time in preferences behind a lazily built singleton; isUnlocked is true for
 * one minute after markUnlocked.
 */
package com.zalrevio.tools;

import android.content.Context;

/**
 * Whether the ringing alarm was just unlocked (dismissed), so that re-arming the alarms in the
 * same minute does not ring it again.
 */
public class UnlockState {

	private static final String KEY = "clock_unlock_time";
	private static final long MINUTE = 60 * 1000L;
	private static UnlockState instance;
	private final PreferenceHelper prefs;

	private UnlockState(Context context) {
		prefs = PreferenceHelper.getInstance(context);
	}

	public static synchronized UnlockState getInstance(Context context) {
		if (instance == null) {
			instance = new UnlockState(context);
		}
		return instance;
	}

	public void markUnlocked() {
		prefs.putLong(KEY, System.currentTimeMillis());
	}

	public boolean isUnlocked() {
		long since = System.currentTimeMillis() - prefs.getLong(KEY, 0L);
		// A clock set back makes since negative, and a never-stored key reads 0 so since is huge;
		// both give false. If stored at time t, the result is true from t to t + 59999 ms.
		return since >= 0 && since < MINUTE;
	}
}
