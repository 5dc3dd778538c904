/*
 * Tasks live in a map keyed by URL and guarded by the manager's lock: addTask skips a URL already
 * present, and remove drops a task only if the map still holds that same instance. Each
 * DownloadTask runs on the DownloadExecutor pool and passes itself to FileDownloader, which
 * reports progress through setPercent. The task then removes itself and posts one final callback.
 * Callbacks go through mainHandler and read the listener when they run, so a listener swapped or
 * cleared meanwhile is the one called or skipped.
 */
package com.zalrevio.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zalrevio.bean.AppInfoEntity;
import com.zalrevio.download.DownloadNotifier;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Queues file downloads (voice packs, app packages), one task per URL. A task's callback is told
 * on the main thread; a finished, failed or cancelled task is dropped, so getTask returns only
 * tasks still queued or running.
 */
public class DownloadManager {

    /** False while an app download shows its notification (DownloadNotifier keeps it). */
    public static boolean canStartDownload = true;

    private static DownloadManager instance;
    private final HashMap<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DownloadManager() {
    }

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /** Saves url under the app's storage folder, at relativeSavePath ("/voicefile/city.zip"). */
    public void addTask(Context context, String url, String relativeSavePath) {
        addTask(url, StoragePathHelper.getStorageDirPath(context) + relativeSavePath, null);
    }

    /** Downloads an app package into the download folder, named by its package name, with a notification that installs it when done. */
    public void addAppTask(Context context, AppInfoEntity app) {
        // This check runs outside the lock, but addTask checks again under it, so a duplicate is
        // still skipped.
        if (canStartDownload && getTask(app.getUrl()) == null) {
            addTask(app.getUrl(), FileUtils.getDownloadDir(context) + app.getPackageName(),
                    new DownloadNotifier(context, app));
        }
    }

    synchronized void addTask(String url, String savePath, DownloadCallback callback) {
        // The first task for a URL wins; later adds are ignored, even with a different callback.
        if (tasks.containsKey(url)) {
            return;
        }
        DownloadTask task = new DownloadTask(url, new File(savePath));
        task.listener = callback;
        tasks.put(url, task);
        DownloadExecutor.getInstance().execute(task);
    }

    public synchronized DownloadTask getTask(String url) {
        return tasks.get(url);
    }

    public synchronized void stopAll() {
        // The values are copied because cancel calls remove, which changes the map during
        // iteration; the lock is reentrant, so that nested call does not block.
        for (DownloadTask task : new ArrayList<DownloadTask>(tasks.values())) {
            task.cancel();
        }
    }

    synchronized void remove(DownloadTask task) {
        // The identity check keeps an old task that finishes late from dropping a newer task
        // queued for the same URL.
        if (tasks.get(task.url) == task) {
            tasks.remove(task.url);
        }
    }

    public abstract static class DownloadCallback {
        public abstract void onDownloading(long percent);

        public abstract void onDownloaded();

        public abstract void onDownloadError();

        public abstract void onStopDownload();
    }

    public static class DownloadTask implements Runnable {
        private static final int DOWNLOADING = 0, DOWNLOADED = 1, ERROR = 2, STOPPED = 3;

        public long percent;
        final String url;
        final File file;
        /**
         * Volatile so a cancel from another thread is seen by the worker.
         */
        volatile boolean cancelled;
        private volatile DownloadCallback listener;

        DownloadTask(String url, File file) {
            this.url = url;
            this.file = file;
        }

        public void setListener(DownloadCallback listener) {
            this.listener = listener;
        }

        public void clearListener() {
            listener = null;
        }

        public void cancel() {
            cancelled = true;
            // Removed at once, so the same URL can be queued again; run still finishes on its own
            // thread and reports STOPPED.
            getInstance().remove(this);
        }

        void setPercent(long value) {
            // Only changes are posted: a repeated 42 notifies once.
            if (value != percent) {
                percent = value;
                notifyListener(DOWNLOADING, value);
            }
        }

        @Override
        public void run() {
            // A task cancelled before the pool runs it skips the download altogether.
            boolean done = !cancelled && FileDownloader.download(url, file, this);
            getInstance().remove(this);
            // A cancel wins over success, so a cancel during the download reports STOPPED even if
            // the file completed.
            notifyListener(cancelled ? STOPPED : done ? DOWNLOADED : ERROR, percent);
        }

        private void notifyListener(final int state, final long value) {
            getInstance().mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The listener is read when the post runs, so a listener cleared in the
                    // meantime gets nothing.
                    DownloadCallback callback = listener;
                    if (callback == null) {
                        return;
                    }
                    if (state == DOWNLOADING) {
                        callback.onDownloading(value);
                    } else if (state == DOWNLOADED) {
                        callback.onDownloaded();
                    } else if (state == ERROR) {
                        callback.onDownloadError();
                    } else {
                        callback.onStopDownload();
                    }
                }
            });
        }
    }
}
