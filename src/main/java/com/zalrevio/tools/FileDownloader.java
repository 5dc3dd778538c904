/*
 * Streams an HTTP response into a temporary file and moves it onto the target only after every
 * byte has arrived. downloadFile blocks the caller. download can also take a DownloadManager task:
 * its cancelled flag is polled before each read, and its percent is updated as bytes land. Every
 * exit path disconnects and deletes the temporary file.
 */
package com.zalrevio.tools;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP file download. The file is written beside its target with the thread's id and
 * ".tmp" appended and renamed only once complete, so a file that exists is always whole, and a
 * cancelled download still winding down never touches the temp file of a new one.
 */
public class FileDownloader {

    /** Blocks until done; true when the whole file is saved at savePath. */
    public static boolean downloadFile(Context context, String url, String savePath) {
        return download(url, new File(savePath), null);
    }

    /** With a task, its percent follows the download and its cancel stops it. */
    static boolean download(String url, File target, DownloadManager.DownloadTask task) {
        // For example, target a.apk on thread 42 gives a.apk.42.tmp, so two threads fetching the
        // same target never share a temp file.
        File temp = new File(target.getPath() + "." + Thread.currentThread().getId() + ".tmp");
        HttpURLConnection conn = null;
        try {
            File dir = target.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // This is -1 when the server sends no length; then no percent is reported and the size
            // check below is skipped.
            long total = conn.getContentLength();
            long done = 0;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((task == null || !task.cancelled) && (count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    done += count;
                    if (task != null && total > 0) {
                        // done is a long, so done * 100 cannot overflow; for example, 4096 of 8192
                        // bytes gives 50.
                        task.setPercent(done * 100 / total);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // A cancel, or a body shorter than the announced length, leaves target untouched; the
            // finally removes the partial temp file.
            if ((task != null && task.cancelled) || (total > 0 && done != total)) {
                return false;
            }
            target.delete();
            return temp.renameTo(target);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            // After a successful rename the temp file no longer exists, so this only cleans up
            // failed or cancelled runs.
            temp.delete();
        }
    }
}
