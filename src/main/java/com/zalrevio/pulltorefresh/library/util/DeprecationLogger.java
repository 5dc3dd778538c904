/*
 * Logs a warning under the tag "PullToRefresh" that names a deprecated attribute and its
 * replacement.
 */
package com.zalrevio.pulltorefresh.library.util;

import android.util.Log;

public class DeprecationLogger {

    static final String TAG = "PullToRefresh";

    public static void logDeprecatedAttr(String deprecatedName, String newName) {
        Log.w(TAG, "You're using the deprecated " + deprecatedName
                + " attr, please switch over to " + newName);
    }

}
