/*
 * Downloads and installs an app update described by the UpdateResponse extra. The file goes into
 * an update folder under StoragePathHelper's directory, its MD5 is checked, and on success its
 * path is saved in preferences. Unless isSilent, one notification shows progress and its tap
 * PendingIntents re-enter onStartCommand with a command code and the same response. The static
 * mStartDownload blocks a second download and acts as the cancel signal read by the worker thread;
 * onDestroy clears it.
 */
package com.zalrevio.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.zalrevio.R;
import com.zalrevio.activity.NewMainActivity;
import com.zalrevio.tools.ApkFileUtils;
import com.zalrevio.tools.LogUtil;
import com.zalrevio.tools.Md5Utils;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.tools.StoragePathHelper;
import com.zalrevio.tools.update.UpdateManager;
import com.zalrevio.tools.update.UpdateResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateDownloadService extends Service {

    /**
     * Command codes carried by the notification PendingIntents back into onStartCommand; 0, the
     * default, means a new download request.
     */
    private static final int COMMAND_INSTALL = 1000;
    private static final int COMMAND_DOWNLOAD_FAILED = 1001;
    private static final int COMMAND_DOWNLOADING = 1002;
    /**
     * 10 * 1000 = 10000 ms, used for both connect and read timeouts.
     */
    private static final int TIMEOUT = 10 * 1000;// 超时
    UpdateResponse response;
    String downUrl;
    String fileName;
    String path;
    String appname;
    boolean isSilent = false;

    RemoteViews contentView;

    NotificationManager notificationManager;
    Notification notification;
    /**
     * Static so it outlives one instance. Set true before the worker thread starts and false in
     * onDestroy; the read loop stops as soon as it becomes false.
     */
    public static boolean mStartDownload = false;
    HttpURLConnection httpURLConnection;
    /**
     * The progress, finished and failed notifications all share this id, so each replaces the
     * previous one.
     */
    int notification_id = 10022;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent == null) {
            stopSelf();
            // 0 equals START_STICKY_COMPATIBILITY.
            return 0;
        }

        // Every command, notification taps included, needs the response, which is why each
        // PendingIntent puts it back.
        response = (UpdateResponse) intent.getSerializableExtra("response");
        isSilent = intent.getBooleanExtra("isSilent", false);

        if (response == null) {
            stopSelf();
            return 0;
        }

        fileName = response.getFilename();
        downUrl = response.getDownurl();
        appname = getResources().getString(R.string.app_name);

        String dirPath = StoragePathHelper.getStorageDirPath(this) + File.separator + "weather2345" + File.separator + "update";
        createDir(dirPath);
        // 创建下载目录，apk下载到该目录
        path = dirPath + File.separator + fileName;
        // Canonical paths resolve "..". A fileName of "../x.apk" lands outside dirPath, and an
        // empty fileName resolves to dirPath itself, which lacks the trailing separator; both stop
        // the service.
        if (!isInsideDir(dirPath, path)) {
            stopSelf();
            return 0;
        }

        LogUtil.error("QZW", "path=" + path);

        int command = intent.getIntExtra("command", 0);

        switch (command) {

            case COMMAND_INSTALL:
                installNotiClicked();
                return super.onStartCommand(intent, flags, startId);

            case COMMAND_DOWNLOAD_FAILED:
                fileNotiClicked();
                return super.onStartCommand(intent, flags, startId);

            // Opening the app does not stop the service, so a running download continues.
            case COMMAND_DOWNLOADING:
                Intent intent1 = new Intent(this, NewMainActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);

                return super.onStartCommand(intent, flags, startId);

            default:
                break;
        }

        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(downUrl)
                || TextUtils.isEmpty(appname) || TextUtils.isEmpty(path)) {
            stopSelf();
            return 0;
        }

        File file = new File(path);
        if (!file.exists()) {
            // 开启Notification提示用户开始下载
            if (!mStartDownload) {
                if (!isSilent) {
                    showNotification();
                }
                startDownload(path);
            }
        } else {// 如果文件存在，验证md5

            // An empty MD5 in the response never matches, so an existing file is always downloaded
            // again.
            if (!TextUtils.isEmpty(response.getMd5()) && response.getMd5().equals(Md5Utils.getFileMd5(file))) {
                ApkFileUtils.installApk(this, file);
                stopSelf();
            } else {// 如果验证失败，重新下载
                if (!mStartDownload) {
                    if (!isSilent) {
                        showNotification();
                    }
                    startDownload(path);
                }
            }

        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Appending the separator keeps a sibling such as ".../update2/a.apk" from passing as inside
     * ".../update".
     */
    private static boolean isInsideDir(String dirPath, String filePath) {
        try {
            String dir = new File(dirPath).getCanonicalPath();
            String file = new File(filePath).getCanonicalPath();
            return file.startsWith(dir + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void createDir(String dirPath) {
        if (!TextUtils.isEmpty(dirPath)) {
            File f = new File(dirPath);
            if (!f.exists()) {
                f.mkdirs();
            }
        }
    }

    /**
     * 取消下载点击
     */
    private void cancleDownload() {
        LogUtil.error("QZW", "取消下载点击");
        notificationManager.cancel(notification_id);
        UpdateDownloadService.this.stopSelf();
    }

    /**
     * 下载失败时点击
     */
    private void fileNotiClicked() {
        LogUtil.error("QZW", "下载失败点击");
        Intent intent = new Intent(this, NewMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        notificationManager.cancel(notification_id);
        UpdateDownloadService.this.stopSelf();
    }

    /**
     * 安装时点击
     */
    private void installNotiClicked() {
        LogUtil.error("QZW", "安装点击");
        if (response != null) {
            // 判断文件是否存在,且通过MD5验证
            if (!TextUtils.isEmpty(path) && verifyFile(path)) {
                File downloadFile = new File(path);
                // 文件已下载完成，直接安装
                ApkFileUtils.installApk(UpdateDownloadService.this, downloadFile);
            }
        }
        notificationManager.cancel(notification_id);
        UpdateDownloadService.this.stopSelf();
    }

    private void startDownload(final String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            this.stopSelf();
            return;
        }
        // Set on the calling thread before the worker starts, so a second onStartCommand already
        // sees the download running.
        mStartDownload = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 下载
                    downloadUpdateFile(downUrl, filePath);

                    // 下载完成验证
                    if (!verifyFile(filePath)) {// 验证失败
                        // mStartDownload is false only after onDestroy, so a cancelled download
                        // removes the notification quietly instead of reporting an error.
                        if (mStartDownload) {
                            downLoadError();
                        } else {
                            notificationManager.cancel(notification_id);
                        }
                        return;
                    }

                    // 下载完成
                    PreferenceHelper.getInstance(UpdateDownloadService.this).putString2("update_apk_path", filePath);

                    // In silent mode no notification was built and nothing is installed; only the
                    // path saved above records the result.
                    if (!isSilent) {
                        Intent installIntent = new Intent(UpdateDownloadService.this, UpdateDownloadService.class);
                        installIntent.putExtra("command", COMMAND_INSTALL);
                        installIntent.putExtra("response", response);
                        notification.contentIntent = PendingIntent.getService(UpdateDownloadService.this, 0, installIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        // Replaces the no-clear and ongoing flags from showNotification so the
                        // user can dismiss the finished notice.
                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                        contentView.setTextViewText(R.id.content_view_status, "下载完成，点击安装");
                        notificationManager.notify(notification_id, notification);

                        ApkFileUtils.installApk(UpdateDownloadService.this, new File(filePath));

                    }
                    stopSelf();
                } catch (Exception e) {
                    e.printStackTrace();
                    // 下载异常回调
                    if (mStartDownload) {
                        downLoadError();
                    } else {
                        notificationManager.cancel(notification_id);
                    }
                } finally {
                    // Runs after success, failure and cancellation alike, so the service always
                    // stops once the worker ends.
                    stopSelf();
                }
            }
        }).start();

    }

    /**
     * 验证文件是否有效 1.文件是否存在 2.MD5是否正确
     *
     * @return 文件存在且MD5一致时为true
     */
    final boolean verifyFile(final String filepath) {
        boolean isVefyed = false;
        // 验证MD5
        if (!TextUtils.isEmpty(filepath)) {
            File file = new File(filepath);
            if (file.exists()) {// 新文件存在，则验证文件下载是否成功
                // 文件存在，比较MD5，确保完整；
                String md5 = Md5Utils.getFileMd5(file);
                if (response == null || TextUtils.isEmpty(md5)) {// 验证的Response为null，或文件md5为null
                    return isVefyed;
                }
                if (md5.equals(response.getMd5())) {
                    isVefyed = true;
                }
            }
        }
        return isVefyed;
    }

    /**
     * Streams the body into file in 1024-byte chunks and returns the bytes written;
     * getContentLength supplies the total used for progress.
     */
    public long downloadUpdateFile(String down_url, String file) throws Exception {
        int down_step = 1;// 提示step
        long totalSize;// 文件总大小
        long downloadCount = 0;// 已经下载好的大小
        int updateCount = 0;// 已经通知的下载进度
        InputStream inputStream;
        OutputStream outputStream;
        URL url = new URL(down_url);
        httpURLConnection = (HttpURLConnection) url.openConnection();
        if (httpURLConnection != null) {
            httpURLConnection.setConnectTimeout(TIMEOUT);
            httpURLConnection.setReadTimeout(TIMEOUT);
            // 获取下载文件的size
            totalSize = httpURLConnection.getContentLength();
            Log.e("", "");
            // A 404 cancels the notification and throws. Other error codes throw from
            // getInputStream, and the worker thread's catch handles both.
            if (httpURLConnection.getResponseCode() == 404) {
                // 找不到文件
                notificationManager.cancel(notification_id);
                this.stopSelf();
                throw new Exception("fail!");
            }
            inputStream = httpURLConnection.getInputStream();
            // Append is false, so a stale or partial file is overwritten from the start.
            outputStream = new FileOutputStream(file, false);// 文件存在则覆盖掉

            byte[] buffer = new byte[1024];
            int readsize = 0;
            // The flag is read after each read, so cancellation leaves a partial file, which
            // verifyFile then rejects.
            while ((readsize = inputStream.read(buffer)) != -1 && mStartDownload) {
                outputStream.write(buffer, 0, readsize);
                downloadCount += readsize;// 时时获取下载到的大小
                /**
                 * 每次增张1%
                 */
                if (updateCount == 0 || (downloadCount * 100 / totalSize - 1) >= updateCount) {
                    updateCount += down_step;
                    // 改变通知栏

                    if (!isSilent) {
                        contentView.setTextViewText(R.id.content_view_per, updateCount + "%");
                        contentView.setProgressBar(R.id.content_view_progress, 100, updateCount, false);
                        contentView.setTextViewText(R.id.content_view_status, "正在下载");
                        notificationManager.notify(notification_id, notification);
                    }
                }
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            inputStream.close();
            outputStream.close();
        }
        return downloadCount;
    }

    /**
     * In non-silent mode the failed notice re-enters with COMMAND_DOWNLOAD_FAILED when tapped; the
     * UpdateManager callback is notified even when silent.
     */
    final void downLoadError() {
        LogUtil.error("QZW", "下载失败");

        if (!isSilent) {
            Intent intent = new Intent(this, UpdateDownloadService.class);
            intent.putExtra("command", COMMAND_DOWNLOAD_FAILED);
            intent.putExtra("response", response);
            PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.contentIntent = pendingIntent;
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            contentView.setTextViewText(R.id.content_view_status, "下载失败");
            notificationManager.notify(notification_id, notification);
        }

        // 下载失败回调
        if (UpdateManager.getInstance().getCallback() != null) {
            UpdateManager.getInstance().getCallback().onDownloadFailed();
        }
    }

    /**
     * 显示下载提示的Notification
     */
    private void showNotification() {
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.drawable.ticker_icon;
        notification.tickerText = "开始下载更新";
        contentView = new RemoteViews(getPackageName(),
                R.layout.download_notifi);
        contentView.setTextViewText(R.id.content_view_title, "晴朗预报");
        contentView.setTextViewText(R.id.content_view_per, "0%");
        contentView.setProgressBar(R.id.content_view_progress, 100, 0, false);
        notification.contentView = contentView;
        Intent intent = new Intent(this, UpdateDownloadService.class);
        intent.putExtra("command", COMMAND_DOWNLOADING);
        intent.putExtra("response", response);
        // All three PendingIntents use request code 0 and target this service, so each call with
        // FLAG_UPDATE_CURRENT updates the same one with new extras.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = pendingIntent;
        notificationManager.notify(notification_id, notification);
    }


    @Override
    public void onCreate() {
        super.onCreate();

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // One Notification object is reused for the whole download, so flags set here build up
        // across updates.
        notification = new Notification();

    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        LogUtil.error("QZW", "UpdateDownloadSerivce destory");
        // Stops the running worker's read loop and lets a later instance start a new download.
        mStartDownload = false;
        super.onDestroy();
    }
}
