/*
 * A lazily created singleton whose execute hands each runnable to ThreadPoolUtil; it holds no
 * state of its own.
 */
package com.zalrevio.tools;

/**
 * The executor that loading and download work is handed to; it runs on the app's thread pool.
 */
public class DownloadExecutor {

    private static DownloadExecutor instance;

    private DownloadExecutor() {
    }

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized DownloadExecutor getInstance() {
        if (instance == null) {
            instance = new DownloadExecutor();
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        ThreadPoolUtil.execute(runnable);
    }
}
