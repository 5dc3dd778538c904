// Stand-in for the Vitamio video plugin (io.vov.vitamio): initialisation checks that the plugin's
// library, unpacked from the downloaded plugin zip, is present at the given path, and records the
// path; the plugin counts as initialised while the recorded library is still there. Playback
// itself goes through android.media.MediaPlayer (see MediaPlayer).
package io.vov.vitamio;

import android.content.Context;

import java.io.File;

public class Vitamio {
    private static final String PREFS = "io.vov.vitamio";
    private static final String KEY_LIB = "lib_path";

    public static boolean initialize(Context context, String libPath) {
        if (libPath == null || !new File(libPath).exists()) {
            return false;
        }
        prefs(context).edit().putString(KEY_LIB, libPath).commit();
        return true;
    }

    public static boolean isInitialized(Context context) {
        String libPath = prefs(context).getString(KEY_LIB, null);
        return libPath != null && new File(libPath).exists();
    }

    private static android.content.SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
