package com.zalrevio.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A broadcast receiver with an empty onReceive. It holds static state that the other push classes
 * share.
 */
public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "MyReceiver";

    /**
     * The request code for the next notification PendingIntent. MIPUSHReceiver increments it and
     * resets it once it passes 100.
     */
    public static int requestCodeCounter = 0;

    /**
     * PushJumpService sets this back to -1 when a push notification is dismissed.
     */
    public static int lastNotificationId = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
