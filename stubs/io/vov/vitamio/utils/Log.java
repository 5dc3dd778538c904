// Stand-in for the Vitamio video plugin (io.vov.vitamio): its log helper, handing on to android.util.Log.
package io.vov.vitamio.utils;

public class Log {
    private static final String TAG = "Vitamio";

    public static void e(String msg, Throwable t) {
        android.util.Log.e(TAG, msg, t);
    }
}
