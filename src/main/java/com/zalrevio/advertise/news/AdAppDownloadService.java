/*
 * Downloads advertised APKs in the background, shows a progress notification for each, and
 * launches installation. Along the way it fires the ad's tracking URLs at download start, download
 * success and install start, and fires the install-success URLs once the package is later reported
 * installed. onStartCommand either queues a new download on a two-thread pool or, when started
 * with install_succ, matches the package name against installReports and fires the stored URLs.
 * installReports is loaded from report_infos.txt in onCreate and written back in onDestroy and
 * after each install, so reports still waiting for an install survive the service stopping.
 * pendingAds tracks downloads in flight, and the service stops itself once it drains.
 */
package com.zalrevio.advertise.news;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.zalrevio.R;
import com.zalrevio.advertise.ifly.IFLYAdDataRef;
import com.zalrevio.advertise.ifly.IflyAdTracker;
import com.zalrevio.bean.MenuItemCity;
import com.zalrevio.data.MenuItemCityUtil;
import com.zalrevio.tools.ApkFileUtils;
import com.zalrevio.tools.IntentFactory;
import com.zalrevio.tools.LogUtil;
import com.zalrevio.tools.StoragePathHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class AdAppDownloadService extends Service {

	/**
	 * Used as both the connect and the read timeout for the landing URL connection, in
	 * milliseconds.
	 */
	private static final int TIMEOUT_MS = 10000;
	/**
	 * At most two downloads run at once; further tasks wait in the executor's queue.
	 */
	private static final int POOL_SIZE = 2;
	/**
	 * Ads accepted and not yet finished; List.contains uses IFLYAdDataRef's equals to reject
	 * repeats, and removePendingAd stops the service when this becomes empty.
	 */
	private List<IFLYAdDataRef> pendingAds;
	private NotificationManager notificationManager;
	private ExecutorService downloadExecutor;
	/**
	 * One entry per downloaded package still waiting for its install broadcast, holding the URLs
	 * to fire then; addInstallReport drops any older entry for the same package, and it is called
	 * from pool threads while onPackageInstalled runs on the main thread.
	 */
	private List<InstallReportInfo> installReports = new ArrayList<InstallReportInfo>();
	private String downloadDir;

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		pendingAds = new ArrayList<IFLYAdDataRef>();
		downloadExecutor = Executors.newFixedThreadPool(POOL_SIZE);
		
		// Loaded before any start command is handled, so an install broadcast can match reports
		// saved by an earlier instance of the service.
		loadReportInfos();
	}
	
	/**
	 * Reads the file as one string with line breaks dropped, then parses it. A read exception, or
	 * a parse failure (parseReports returns null), leaves installReports as the empty list from
	 * its initializer.
	 */
	private void loadReportInfos() {
		String dirPath = StoragePathHelper
				.getStorageDirPath(AdAppDownloadService.this)
				+ File.separator
				+ "weather2345" + File.separator + "apkdownload";
		ensureDirectory(dirPath);
		final String path = dirPath + File.separator + "report_infos.txt";
		File file = new File(path);
		if(file.exists()){
			try {
				FileInputStream fin = new FileInputStream(file);
				StringBuilder stringBuilder = new StringBuilder();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(fin, "UTF-8"));
				String line = "";
				while((line = reader.readLine()) != null){
					stringBuilder.append(line);
				}
				LogUtil.d("chl", "stringBuilder -- " + stringBuilder.toString());
				if(!TextUtils.isEmpty(stringBuilder.toString())){
					List<InstallReportInfo> infos = parseReports(stringBuilder.toString());
					if(infos != null){
						// keep only the newest 10 records
						int size = infos.size();
						// Example: 13 parsed entries lose indexes 0, 1 and 2, keeping the last 10
						// in file order, which is the order addInstallReport appended them.
						while(size > 10){
							infos.remove(0);
							size = infos.size();
						}
						installReports = infos;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		LogUtil.d("chl", "onDestroy。。。。");
		super.onDestroy();
		// Persists the pending install reports so the next onCreate can reload them.
		saveReportInfos();
		downloadExecutor.shutdownNow();
	}
	
	/**
	 * Writes the list as a JSON array, or deletes the file when the list is empty so a later load
	 * finds nothing stale.
	 */
	private void saveReportInfos(){
		String dirPath = StoragePathHelper
				.getStorageDirPath(AdAppDownloadService.this)
				+ File.separator
				+ "weather2345" + File.separator + "apkdownload";
		ensureDirectory(dirPath);
		final String path = dirPath + File.separator + "report_infos.txt";
		if(installReports == null || installReports.size() == 0){
			File file = new File(path);
			if(file.exists()){
				file.delete();
			}
		}else{
			try {
				// false truncates, so the file always holds exactly the current list.
				FileOutputStream fos = new FileOutputStream(path, false);
				String infoString = serializeReports(installReports);
				LogUtil.d("chl", "infoString -- " + infoString);
				fos.write(infoString.getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles two kinds of start: an install notice (install_succ with pkgname) or an ad to
	 * download under ifly_ad_data. Every early exit returns 0; only a newly queued download
	 * returns the superclass default.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent == null){
			return 0;
		}
		boolean isInstallSucc = intent.getBooleanExtra("install_succ", false);
		if(isInstallSucc){
			final String pkgName = intent.getStringExtra("pkgname");
			if(TextUtils.isEmpty(pkgName)){
				stopSelf();
			}else{
				onPackageInstalled(pkgName);
			}
		}else{
			final IFLYAdDataRef adData = (IFLYAdDataRef)intent.getSerializableExtra("ifly_ad_data");
			if (null != adData) {
				// An ad already downloading is ignored rather than downloaded twice.
				if(pendingAds.contains(adData)){
					LogUtil.d("chl", "已经在下载列表。。。。");
					return 0;
				}
				LogUtil.d("chl", "新添加。。。。");
				pendingAds.add(adData);
				final String title = adData.getTitle();
				final String url = adData.getLanding_url();
				if(TextUtils.isEmpty(title) || TextUtils.isEmpty(url)){
					return 0;
				}
				downloadDir = StoragePathHelper
						.getStorageDirPath(AdAppDownloadService.this)
						+ File.separator
						+ "weather2345" + File.separator + "apkdownload";
				ensureDirectory(downloadDir);
				int notifyId = generateNotifyId();
				// The APK is named after the ad title, so the title must not steer the path out of
				// downloadDir, which the next check enforces.
				final String filePath = downloadDir + File.separator + title
						+ ".apk";
				if(!isInsideDirectory(downloadDir, filePath)){
					return 0;
				}
				final RemoteViews views = new RemoteViews(getPackageName(),
						R.layout.download_notifi);
				// The notification label is the ad's package name when present, otherwise its
				// title.
				final String name = TextUtils.isEmpty(adData.getPackage_name())? title : adData.getPackage_name();
				Notification notification = showDownloadNotification(name, views, notifyId);
				startDownload(adData, filePath, notification, views, notifyId);
				return super.onStartCommand(intent, flags, startId);
			}
		}
		return 0;
	}

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	/**
	 * Builds an ongoing, non-clearable notification at 0%. It is posted only when the main intent
	 * can be created; tapping it opens the main screen with the default city id. The notification
	 * is returned either way, and downloadApk later reposts it with the same id as progress
	 * changes.
	 */
	private Notification showDownloadNotification(final String name,
			RemoteViews views, final int notifyId) {
		Notification notification = new Notification();
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.tickerText = "准备开始下载";
		notification.icon = R.drawable.ticker_icon;
		views.setTextViewText(R.id.content_view_title, name);
		views.setTextViewText(R.id.content_view_per, "0%");
		views.setTextViewText(R.id.content_view_status, "等待下载");
		views.setProgressBar(R.id.content_view_progress, 100, 0, false);
		notification.contentView = views;
		Intent intent = IntentFactory.createMainIntent(this);
		if (intent != null) {
			intent.putExtra("redirect_city_id", getCurrentCityId(this));
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = pendingIntent;
			notificationManager.notify(notifyId, notification);
		}
		return notification;
	}

	/**
	 * Both paths are canonicalized first. For example, dir /a/apk with path /a/apk/../x.apk gives
	 * /a/x.apk, which fails the /a/apk/ prefix. Appending the separator stops a sibling such as
	 * /a/apkX from matching, and any IOException counts as outside.
	 */
	private boolean isInsideDirectory(String dir, String path) {
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private void ensureDirectory(String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * Runs one download on a pool thread, then reads the package name from the saved file; a file
	 * that does not parse as an APK is handled as a failed download. Every path, including
	 * exceptions, ends in removePendingAd, which is what lets the service stop.
	 */
	class DownloadTask implements Runnable {
		private Context context;
		private IFLYAdDataRef ad;
		private String apkPath;
		private Notification notification;
		private RemoteViews views;
		private int notifyId;

		public DownloadTask(final Context context, final IFLYAdDataRef ad,
				final String apkPath, final Notification notification,
				final RemoteViews views, final int notifyId) {
			this.context = context;
			this.ad = ad;
			this.apkPath = apkPath;
			this.notification = notification;
			this.views = views;
			this.notifyId = notifyId;
		}

		@Override
		public void run() {
			try {
				downloadApk(ad, apkPath, notification, views, notifyId);
				final String pkgName = getApkPackageName(context, apkPath);
				if (!TextUtils.isEmpty(pkgName)) {
					IflyAdTracker.reportUrls(context, ad.getInst_downsucc_url());
					IflyAdTracker.reportUrls(context, ad.getInst_installstart_url());
					// Recorded before installation is launched, so the later install broadcast can
					// find these URLs.
					addInstallReport(pkgName, ad.getInst_installsucc_url());
					ApkFileUtils.installApk(context, new File(apkPath));
					notificationManager.cancel(notifyId);
				}else{
					onDownloadFailed(apkPath, notification, views, notifyId);
				}
				removePendingAd(ad);
			}catch (Exception e){
				e.printStackTrace();
				onDownloadFailed(apkPath, notification, views, notifyId);
				removePendingAd(ad);
			}
		}
	}

	private void startDownload(final IFLYAdDataRef ad, final String apkPath,
			final Notification notification, final RemoteViews views,
			final int notifyId) {
		DownloadTask downloadTask = new DownloadTask(this, ad, apkPath,
				notification, views, notifyId);
		downloadExecutor.execute(downloadTask);
	}

	/**
	 * Streams the landing URL to apkPath in 1 KB chunks, updating the shared RemoteViews and
	 * reposting the notification. A 404 cancels the notification and throws; any other status
	 * proceeds. The download-start URLs are reported only after that status check.
	 */
	public void downloadApk(final IFLYAdDataRef ad, final String apkPath,
			final Notification notification, final RemoteViews views,
			int notifyId) throws Exception {
		long readLength = 0;
		int lastPer = 0;
		long length = 0;
		URL url = new URL(ad.getLanding_url());
		HttpURLConnection connection = (HttpURLConnection) url
				.openConnection();
		if(connection == null){
			return;
		}
		connection.setConnectTimeout(TIMEOUT_MS);
		connection.setReadTimeout(TIMEOUT_MS);
		length = connection.getContentLength();
		if (connection.getResponseCode() == 404) {
			notificationManager.cancel(notifyId);
			throw new Exception("fail!");
		}
		IflyAdTracker.reportUrlsAsync(AdAppDownloadService.this, ad.getInst_downstart_url());
		InputStream is = connection.getInputStream();
		OutputStream fileOutputStream = new FileOutputStream(apkPath,
				false);
		byte[] buffer = new byte[1024];
		int len;
		while ((len = is.read(buffer)) != -1) {
			fileOutputStream.write(buffer, 0, len);
			readLength += len;
			// Each update raises lastPer by exactly one. Example with length 200000: the first
			// chunk shows 1%; the next update needs readLength*100/length >= 1, so it comes at
			// 2048 bytes and shows 2%. The percentage therefore advances at most one point per
			// chunk.
			if (lastPer == 0 || (readLength * 100 / length) >= lastPer) {
				lastPer++;
				views.setTextViewText(R.id.content_view_per, lastPer + "%");
				views.setProgressBar(R.id.content_view_progress, 100,
						lastPer, false);
				views.setTextViewText(R.id.content_view_status, "正在下载");
				notificationManager.notify(notifyId,
						notification);
			}
			// When the byte count reaches Content-Length, the notification shows 100% and the
			// thread pauses half a second, so the finished state is visible before DownloadTask
			// cancels it.
			if (readLength == length) {
				views.setTextViewText(R.id.content_view_per, "100%");
				views.setProgressBar(R.id.content_view_progress, 100,
						100, false);
				views.setTextViewText(R.id.content_view_status, "下载完成");
				notificationManager.notify(notifyId,
						notification);
				Thread.sleep(500);
			}
		}
		connection.disconnect();
		is.close();
		fileOutputStream.close();
	}

	/**
	 * Returns null when the path is empty or the archive cannot be parsed, and DownloadTask treats
	 * that as a failed download.
	 */
	private String getApkPackageName(final Context context,
			final String apkPath) {
		String pkgName = null;
		if(!TextUtils.isEmpty(apkPath)){
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(apkPath,
					PackageManager.GET_ACTIVITIES);
			if (info != null) {
				ApplicationInfo appInfo = info.applicationInfo;
				pkgName = appInfo.packageName;
			}
		}
		return pkgName;
	}
	
	private void onDownloadFailed(final String apkPath, final Notification notification,
			final RemoteViews views, final int notifyId){
		LogUtil.d("chl", "下载失败  + " + notifyId);
		deleteDownloadedFile(apkPath);
		notificationManager.cancel(notifyId);
	}
	
	/**
	 * Builds five random decimal digits and parses them; for example "04217" becomes 4217, so ids
	 * fall in 0–99999.
	 */
	private int generateNotifyId() {
		Random random = new Random();
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < 5; i++) {
			stringBuilder.append(random.nextInt(10));
		}
		return Integer.parseInt(stringBuilder.toString());
	}
	
	private void deleteDownloadedFile(final String filePath) {
		if(!TextUtils.isEmpty(filePath)){
			File f = new File(filePath);
			if (f.exists()) {
				f.delete();
			}
		}
	}
	
	/**
	 * Synchronized because pool threads finish concurrently; the last one to leave stops the
	 * service.
	 */
	private synchronized void removePendingAd(final IFLYAdDataRef ad){
		if(ad == null || pendingAds == null || pendingAds.size() == 0){
			return;
		}
		if(pendingAds.contains(ad)){
			pendingAds.remove(ad);
		}
		if(pendingAds.size() == 0){
			stopSelf();
		}
	}
	
	/**
	 * Skipped when there is no package or no URL to fire; otherwise any older entry for the same
	 * package is replaced, keeping one report per package.
	 */
	private void addInstallReport(final String pkgName, final List<String> installSuccUrl){
		if(TextUtils.isEmpty(pkgName) || installSuccUrl == null || installSuccUrl.size() == 0){
			return;
		}
		Iterator<InstallReportInfo> iterator = installReports.iterator();
		while(iterator.hasNext()){
			if(pkgName.equals(iterator.next().getmPkgName())){
				iterator.remove();
			}
		}
		InstallReportInfo info = new InstallReportInfo();
		info.setmPkgName(pkgName);
		info.setmInstallSuccUrl(installSuccUrl);
		installReports.add(info);
	}
	
	/**
	 * Produces [{"mPkgName":"…","mInstallSuccUrl":["…",…]},…], the shape parseReports reads back.
	 */
	private String serializeReports(List<InstallReportInfo> infos) throws Exception{
		JSONStringer stringer = new JSONStringer();
		stringer.array();
		for(InstallReportInfo info : infos){
			stringer.object();
			stringer.key("mPkgName").value(info.getmPkgName());
			stringer.key("mInstallSuccUrl");
			stringer.array();
			for(String url : info.getmInstallSuccUrl()){
				stringer.value(url);
			}
			stringer.endArray();
			stringer.endObject();
		}
		stringer.endArray();
		return stringer.toString();
	}
	
	/**
	 * Returns null for empty input or any JSON error. Parsing stops at the first entry with an
	 * empty mPkgName, keeping the entries before it.
	 */
	private List<InstallReportInfo> parseReports(String json){
		if(TextUtils.isEmpty(json)){
			return null;
		}
		List<InstallReportInfo> reportInfos = null;
		List<String> installSuccUrl = new ArrayList<String>();
		InstallReportInfo info;
	    try {
	        JSONArray array = new JSONArray(json);
	        int nSize = array.length();
	        reportInfos = new ArrayList<InstallReportInfo>();
	        JSONObject object;
	        JSONArray arrayTemp;
	        for (int i = 0; i < nSize; ++i) {
	            object = (JSONObject) array.get(i);
	            info = new InstallReportInfo();
	            final String pkgName = object.getString("mPkgName");
	            if(TextUtils.isEmpty(pkgName)){
	            	break;
	            }
	            info.setmPkgName(pkgName);
	            installSuccUrl = new ArrayList<String>();
	            arrayTemp = object.getJSONArray("mInstallSuccUrl");
	            for(int j = 0; j < arrayTemp.length(); j++){
	            	installSuccUrl.add(arrayTemp.getString(j));
	            }
	            info.setmInstallSuccUrl(installSuccUrl);
	            reportInfos.add(info);
	        }
	    } catch (JSONException e) {
	        e.printStackTrace();
	        reportInfos = null;
	    }
	    return reportInfos;
	}
	
	/**
	 * Fires and removes only the first report for the package, then saves. Saving happens even
	 * when nothing matched, which deletes the file if the list is empty.
	 */
	private void onPackageInstalled(final String packageName){
		for(int i = 0; i < installReports.size(); i++){
			InstallReportInfo info = installReports.get(i);
			if(packageName.equals(info.getmPkgName())){
				IflyAdTracker.reportUrlsAsync(AdAppDownloadService.this, info.getmInstallSuccUrl());
				installReports.remove(info);
				break;
			}
		}
		saveReportInfos();
	}
	
	/**
	 * Supplies the redirect_city_id extra for the notification's tap intent; null when there is no
	 * default city.
	 */
	private String getCurrentCityId(Context context) {
		MenuItemCity city = MenuItemCityUtil.getDefaultCity(context);
		if (city != null) {
			return city.getAreaId();
		}
		return null;
	}

}
