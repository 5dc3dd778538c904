/*
 * Reads this app's versionName from the package manager, or returns an empty string if the lookup
 * fails.
 */
package com.zalrevio.tools;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The installed app's version name, as the manifest gives it.
 */
public class AppVersionUtils {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
