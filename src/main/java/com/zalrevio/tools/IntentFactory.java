/*
 * Builds the intent that starts NewMainActivity; the new-task flag lets a non-activity context
 * start it.
 */
package com.zalrevio.tools;

import android.content.Context;
import android.content.Intent;

import com.zalrevio.activity.NewMainActivity;

public class IntentFactory {

	/** opens the main screen, from outside an activity too */
	public static Intent createMainIntent(Context context) {
		return new Intent(context, NewMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}
}
