/*
 * Wraps the app's private "weather_prefs" SharedPreferences behind a lazily created singleton. The
 * many put and save names all end in the same single-key edit, and getAnimationSwitch derives its
 * default from the device's memory class.
 */
package com.zalrevio.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file. Every key of the app, whatever setter name wrote it, lands here.
 */
public class PreferenceHelper {

	private static final String PREFS_NAME = "weather_prefs";
	private static PreferenceHelper instance;
	private final SharedPreferences prefs;

	private PreferenceHelper(Context context) {
		// The application context is kept so the singleton never holds an activity; contexts
		// passed to later getInstance calls are ignored.
		prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized PreferenceHelper getInstance(Context context) {
		if (instance == null) {
			instance = new PreferenceHelper(context);
		}
		return instance;
	}

	/** null when the key is absent */
	public String getString(String key) {
		return prefs.getString(key, null);
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public long getLong(String key, long defValue) {
		return prefs.getLong(key, defValue);
	}

	public void putString2(String key, String value) {
		// apply updates memory at once and persists in the background, so a read right after
		// already sees the value.
		prefs.edit().putString(key, value).apply();
	}

	public void putString(String key, String value) {
		putString2(key, value);
	}

	public void saveString(String key, String value) {
		putString2(key, value);
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}

	public void putLong(String key, long value) {
		prefs.edit().putLong(key, value).apply();
	}

	public void remove(String key) {
		prefs.edit().remove(key).apply();
	}

	public boolean contains(String key) {
		return prefs.contains(key);
	}

	public void clear() {
		prefs.edit().clear().apply();
	}

	/**
	 * Weather animation setting: 2 on, 1 off, 0 row hidden. Until the user chooses, it is on, or
	 * hidden on a low-memory device.
	 */
	public int getAnimationSwitch(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// A stored value always wins; with nothing stored, a low-RAM device gets 0, so the setting
		// row is hidden.
		return getInt("animation_switch", am != null && am.isLowRamDevice() ? 0 : 2);
	}

	public void setAnimationSwitch(int value) {
		putInt("animation_switch", value);
	}

	/** Counts a declined auto-location prompt; accepting one resets the count to 0. */
	public void recordAutoLocationCancel() {
		// Starts from 0 when the key is absent, so the first decline stores 1.
		putInt("auto_location_cancel_count", getInt("auto_location_cancel_count", 0) + 1);
	}
}
