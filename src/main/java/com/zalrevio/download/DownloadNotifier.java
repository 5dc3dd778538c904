/*
 * Mirrors one app download in a single status-bar notification. The constructor posts an
 * indeterminate, ongoing notification, and each DownloadManager callback updates its text and
 * progress, then reposts it under the same id. The callbacks also set the shared
 * DownloadManager.canStartDownload flag: false while a download starts or runs, and true once it
 * finishes, fails or stops. On completion it starts installing the downloaded APK.
 */
package com.zalrevio.download;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.zalrevio.R;
import com.zalrevio.bean.AppInfoEntity;
import com.zalrevio.tools.ApkFileUtils;
import com.zalrevio.tools.DownloadManager;
import com.zalrevio.tools.FileUtils;

import java.io.File;

public class DownloadNotifier extends DownloadManager.DownloadCallback {
	private NotificationManagerCompat manager;
	private NotificationCompat.Builder builder;
	private AppInfoEntity app;
	private Context context;

	public DownloadNotifier(Context context, AppInfoEntity app) {
		init(context, app);
	}

	private void init(Context context, AppInfoEntity app) {
		// With a null context or app nothing is built, so every later callback returns early and
		// no notification appears.
		if (context == null || app == null) {
			return;
		}
		this.app = app;
		this.context = context;
		manager = NotificationManagerCompat.from(context);
		builder = new NotificationCompat.Builder(context);
		// 空Intent，点击通知不做跳转
		PendingIntent nullIntent = PendingIntent.getActivity(context, 0
				, new Intent(), PendingIntent
				.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(nullIntent);
		builder.setSmallIcon(R.drawable.icon)
				.setContentTitle(app.getName())
				.setContentText("初始化下载")
				.setProgress(100, 0, true)
				.setTicker("开始下载 " +
						app.getName());
		builder.setOngoing(true);
		DownloadManager.canStartDownload = false;
		updateNotification();
	}

	@Override
	public void onDownloading(long progress) {
		if (builder == null) {
			return;
		}
		builder.setContentText("正在下载");
		// progress is cast to int and shown against a maximum of 100, so 42 fills 42% of the bar.
		builder.setProgress(100, (int) progress, false);
		DownloadManager.canStartDownload = false;
		updateNotification();
	}

	@Override
	public void onDownloaded() {
		if (builder == null || context == null || app == null) {
			return;
		}
		builder.setContentText("下载完成");
		// Zero max and progress remove the bar from the finished notification.
		builder.setProgress(0, 0, false);
		builder.setTicker(app.getName() + " 下载完成");
		builder.setOngoing(false);
		DownloadManager.canStartDownload = true;
		updateNotification();
		// The file path is the download directory and package name joined by plain concatenation,
		// with no separator added.
		ApkFileUtils.installApk(context, new File(FileUtils.getDownloadDir(context) + app
				.getPackageName()));
	}

	@Override
	public void onDownloadError() {
		if (builder == null) {
			return;
		}
		builder.setContentText("下载错误");
		builder.setOngoing(false);
		DownloadManager.canStartDownload = true;
		updateNotification();
	}

	@Override
	public void onStopDownload() {
		if (builder == null) {
			return;
		}
		builder.setContentText("停止下载");
		builder.setOngoing(false);
		DownloadManager.canStartDownload = true;
		updateNotification();
	}

	private void updateNotification() {
		if (manager == null || builder == null) {
			return;
		}
		// Fixed id 0 makes each update replace the previous notification, and all instances share
		// that one slot.
		manager.notify(0, builder.build());
	}

	public AppInfoEntity getAppInfo() {
		return app;
	}
}
