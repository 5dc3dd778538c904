/*
 * Reads a channel label from the installed package archive. It opens the zip at sourceDir and
 * returns the suffix of the first entry whose name starts with "META-INF/channel_"; an entry named
 * "META-INF/channel_abc", for example, yields "abc". The result is cached in a static field, so
 * later calls return without reopening the archive. If no entry is found, or the read fails, the
 * cache stays unset and the next call scans again. A null context always returns the cached value.
 */
package com.pelvivia.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ChannelReader
{
    private static String channel = null;

    public static String getChannel(Context context) {
        // Only scans while nothing has been cached yet.
        if ((context != null) && (TextUtils.isEmpty(channel))) {
            ApplicationInfo ai = context.getApplicationInfo();
            if ((ai == null) || (ai.sourceDir == null)) {
                return channel;
            }
            ZipFile zipFile = null;
            try {
					zipFile = new ZipFile(ai.sourceDir);
					Enumeration<? extends ZipEntry> entries = zipFile.entries();
			        while (entries.hasMoreElements()) {
			            ZipEntry en = (ZipEntry)entries.nextElement();
			            if (en.getName().startsWith("META-INF/channel_")) {
			                String str = en.getName();
			                // This returns from inside the try block; the finally clause still
			                // closes the zip.
			                return channel = str.substring("META-INF/channel_".length());
			            }
			        }
			} catch (Exception  e) {
				e.printStackTrace();
			} finally {
				if (zipFile != null) {
					try {
						zipFile.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
        }
        return channel;
    }
}
