package com.zalrevio.callback;

import java.util.HashMap;

/**
 * Process-wide state shared by the download and city-name code.
 */
public class DownloadFlags {

    /** Long town name → short name, loaded from smallcitylist.txt by WeatherCommon. */
    public static HashMap<String, String> settingsCache;

    /** Reset before voice packs are queued. */
    public static boolean isDownloading = false;
}
