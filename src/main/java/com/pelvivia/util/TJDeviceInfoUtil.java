/*
 * Supplies device identifiers: the Android ID from secure settings and random digit strings drawn
 * from one shared Random.
 */
package com.pelvivia.util;

import android.content.Context;
import android.provider.Settings;

import java.util.Random;

/**
 * Device identifiers for the statistics header.
 */
public final class TJDeviceInfoUtil {

    private static final Random random = new Random();

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The prefix followed by length random digits. */
    public static String getRandNumber(String prefix, int length) {
        // E.g. prefix "86" and length 3 can give "86047"; a length of 0 or less returns just the
        // prefix.
        StringBuilder sb = new StringBuilder(prefix);
        for (int i = 0; i < length; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }
}
