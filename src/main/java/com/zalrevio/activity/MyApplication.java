package com.zalrevio.activity;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.image.cache.ImageCache;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.zalrevio.R;
import com.zalrevio.crash.CrashHandler;
import com.zalrevio.tools.StoragePathHelper;

/**
 * The application: a main-thread handler, the voice folders and scratch files, and the start-up work
 * that belongs to the app's start (crash handlers, push registration, image cache).
 */
public class MyApplication extends Application {

    /**
     * Posts to the main thread from any thread; null until onCreate has run.
     */
    public static Handler mHandler;
    /** Downloaded voice packs (DownloadManager's "/voicefile/" under the storage folder). */
    public static String VOICE_PATH;
    /** The city clips archive. */
    public static String CITY_PATH;
    /**
     * Both scratch files live in the app cache directory, which the system may clear.
     */
    public static String TEMP_FILE;
    public static String BACK_FILE;

    private static final String MIPUSH_APP_ID = "YOUR_MIPUSH_APP_ID";
    private static final String MIPUSH_APP_KEY = "YOUR_MIPUSH_APP_KEY";

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler(Looper.getMainLooper());
        // The storage folder must be known first, since VOICE_PATH and then CITY_PATH are built
        // from it.
        String storage = StoragePathHelper.getStorageDirPath(this);
        VOICE_PATH = storage + "/voicefile/";
        CITY_PATH = VOICE_PATH + "city.zip";
        TEMP_FILE = getCacheDir() + "/voice_temp";
        BACK_FILE = getCacheDir() + "/voice_back";
        // The statistics library's crash handler is set up before the app's own.
        com.pelvivia.util.CrashHandler.getInstance().init(this);
        CrashHandler.getInstance().init(this);
        MiPushClient.registerPush(this, MIPUSH_APP_ID, MIPUSH_APP_KEY);
        ImageCache.getInstance(this, getString(R.string.cache_dir));
    }
}
