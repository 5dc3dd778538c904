/*
 * Downloads the theme zip for one ThemeItem on a worker thread, writes it to a .tmp file in the
 * theme's directory, and on success renames it, unzips it and marks the item as the selected
 * theme. It shares state with SkinListAdapter: currentTask names the download that is current,
 * cancelled ends the read loop and marks completion, and item.order holds the percent done shown
 * by the progress timer. Only the current task starts the timer, reports failures and resets the
 * adapter in the finally block, so a superseded task ends quietly. The list refresh is posted to
 * the adapter's handler through a RefreshAdapterTask.
 */
package com.zalrevio.ui;

import com.zalrevio.callback.WeatherCommon;
import com.zalrevio.mainpage.WidgetThemeFragment.ThemeItem;
import com.zalrevio.tools.FileUtils;
import com.zalrevio.tools.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

class SkinDownloadTask implements Runnable {
    final SkinListAdapter manager;
    final ThemeItem item;
    final int position;

    SkinDownloadTask(SkinListAdapter manager, ThemeItem item, int position) {
        this.manager = manager;
        this.item = item;
        this.position = position;
    }

    @Override
    public void run() {
        // The file name is the text after the last slash; with no slash, lastIndexOf returns -1, i
        // becomes 0 and the whole URL is used.
        int i = this.item.zipUrl.lastIndexOf("/") + 1;
        String str = this.item.zipUrl.substring(i);
        HttpURLConnection connection = null;

        try {
            manager.url = new URL(this.item.zipUrl);
            connection = (HttpURLConnection) manager.url.openConnection();
            // Requesting identity encoding makes the bytes read comparable with getContentLength,
            // which the percentage, the loop exit and the final length check all rely on.
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.setDoInput(true);
            connection.setReadTimeout(5000);
            connection.setConnectTimeout(4000);
            connection.setRequestMethod("GET");
            connection.connect();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                if (manager.currentTask == this) {
                    manager.startProgressTimer();
                }
                InputStream inputStream = connection.getInputStream();
                // getContentLength gives -1 when no length is sent, which the next check treats
                // like a body of 700 bytes or fewer. The division by zero throws into the outer
                // catch, which reports a failed download.
                long j = connection.getContentLength();
                
                // 内容过短时主动抛出异常，按下载失败处理
                if (j <= 700)
                    i = 10 / 0;
                // 更改已下载部分的文件后缀，下载完成后再改回
                File skinFile = new File(FileUtils.getSkinDirPath(manager.context, this.item.name) + str + ".tmp");
                manager.skinDir = skinFile;
                skinFile.createNewFile();
                FileOutputStream fos = new FileOutputStream(skinFile);
                // The loop exits when the cancelled flag is set, either by another thread or
                // once total reaches the announced length, when read returns -1 (stream end), or
                // when a newer download has taken over.
                byte[] dataBuffer = new byte[1024];
                int length;
                int total = 0;
                while (!manager.cancelled && manager.currentTask == this) {
                    length = inputStream.read(dataBuffer);
                    if (length < 0) {
                        break;
                    }
                    fos.write(dataBuffer, 0, length);
                    total += length;
                    if (j != 0) {
                        // Percent of the announced length, for example 5120 of 10240 bytes gives
                        // 50.
                        this.item.order = (int) ((total * 100) / (j * 1.0d));
                    }
                    if (total >= j) {
                        // Reaching the announced length sets cancelled, which also serves as the
                        // completion signal checked after the loop.
                        manager.cancelled = true;
                    }
                }
                try {
                    fos.flush();
                    fos.close();
                    inputStream.close();
                } catch (Exception e) {
                    manager.cancelled = true;
                }

                /* 下载完成后重命名文件后缀 */
                File oldFile = new File(skinFile.getAbsolutePath());
                File newFile = new File(oldFile.getAbsolutePath().replace(".tmp", ""));
                // The rename needs at least the announced number of bytes on disk and cancelled
                // set. Otherwise the partial .tmp file is deleted.
                if (oldFile.length() >= j && manager.cancelled) {
                    boolean success = oldFile.renameTo(newFile);
                    if (success) {
                        String name = this.item.name;
                        String filePath = newFile.getAbsolutePath();
                        String dirPath = FileUtils.getSkinDirPath(manager.context, name);
                        // entriesStayInside runs first, so ZipUtils.unzip is skipped for an
                        // archive with any entry that resolves outside the theme directory.
                        success = entriesStayInside(filePath, dirPath) && ZipUtils.unzip(filePath, dirPath);
                        if (success) {
                            this.item.downloading = false;
                            this.item.order = 0;
                            this.item.selected = true;
                            // -1 is skipped; otherwise the previously selected theme's selected
                            // and newTheme flags are cleared before this position becomes
                            // colorStyle.
                            if (WeatherCommon.colorStyle != -1) {
                                manager.skinList.get(WeatherCommon.colorStyle).selected = false;
                                manager.skinList.get(WeatherCommon.colorStyle).newTheme = false;
                            }
                            WeatherCommon.colorStyle = this.position;
                            // Item fields change on this worker thread, while the adapter refresh
                            // is posted to the handler's thread.
                            manager.handler.post(new RefreshAdapterTask(this));
                        } else {
                            manager.updateProgressText(this.item, "解压失败");
                        }
                    }
                } else {
                    manager.deleteFile(skinFile);
                }
            } else if (manager.currentTask == this) {
                manager.updateProgressText(this.item, "下载失败");
            }
        } catch (Exception e) {
            if (manager.currentTask == this) {
                manager.updateProgressText(this.item, "下载失败");
            }
        } finally {
            // Whatever the outcome, the download started last resets the shared adapter state and
            // stops the progress timer so another download can start.
            if (manager.currentTask == this) {
                manager.downloading = false;
                manager.cancelled = true;
                if (manager.progressTimer != null) {
                    manager.progressTimer.cancel();
                }
            }
            try {
                // connection is still null if the URL or openConnection threw, and the resulting
                // exception is caught and printed here.
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resolves each entry name against dirPath and compares canonical paths. An entry such as
     * "../x" resolves above the base directory and makes the result false, as does an archive that
     * cannot be read. Appending the separator stops a sibling directory whose name begins with the
     * base name from passing.
     */
    private static boolean entriesStayInside(String zipPath, String dirPath) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zipPath);
            String base = new File(dirPath).getCanonicalPath();
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String target = new File(dirPath, entries.nextElement().getName()).getCanonicalPath();
                if (!target.equals(base) && !target.startsWith(base + File.separator)) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
