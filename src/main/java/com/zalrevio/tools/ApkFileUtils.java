/*
 * Static helpers that each wrap one system call. They launch a VIEW intent for a URL or an APK
 * file, pass a meta-data lookup on, and check an installed package's flags.
 */
package com.zalrevio.tools;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.pelvivia.util.NetworkUtils;

import java.io.File;

/**
 * Package helpers: open a link in the browser, read manifest meta-data, hand an APK to the
 * system installer, and tell where the app is installed.
 */
public class ApkFileUtils {

    public static void OpenBrowser(String url, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With no app to handle the link, the failure is only logged.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static String getMetaData(Context context, String key) {
        // Passed on unchanged to NetworkUtils.
        return NetworkUtils.getMetaData(context, key);
    }

    public static void installApk(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Unlike OpenBrowser, this does not catch ActivityNotFoundException, so it reaches the
        // caller.
        context.startActivity(intent);
    }

    public static boolean isInstalledOnSdCard(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            // The flag is set when the package is installed on external storage.
            return (info.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed counts as not on the SD card.
            return false;
        }
    }
}
