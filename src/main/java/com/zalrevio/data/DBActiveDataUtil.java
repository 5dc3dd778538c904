/*
 * Keeps time-bounded activity rows in the "active" table of the SQLite database that
 * WeatherDatabaseHelper provides, and downloads an activity picture into the app storage
 * directory. insertActive adds rows, queryCurrentActive picks the one in effect now, and
 * clearActiveData deletes all of them. downloadFile is separate from the table and only writes a
 * file named after the URL's last path segment.
 */
package com.zalrevio.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zalrevio.bean.ActiveInfo;
import com.zalrevio.http.NetStateUtils;
import com.zalrevio.tools.LogUtil;
import com.zalrevio.tools.StoragePathHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DBActiveDataUtil {

	private static final String TAG = "DBActiveDataUtil";
	
	/**
	 * 查询当前时间的活动信息
	 * @param context
	 * @return ActiveInfo 符合条件的活动信息 不存在返回null
	 */
	public static ActiveInfo queryCurrentActive(Context context, int activeType) {
		ActiveInfo activeInfo = null;
		Cursor cursor = null;
		LogUtil.d("test", "getCurrentActive ");
		try {
			final SQLiteDatabase db = WeatherDatabaseHelper.getInstance(context);
			long dateLong = System.currentTimeMillis();
			// Rows whose start and end dates enclose the current millisecond time match. When
			// several match, "updatetime desc" puts the newest first, and only that first row is
			// parsed.
			cursor = db.query("active", 
					null, "startdate<=? and enddate>=?", 
					new String[]{String.valueOf(dateLong), String.valueOf(dateLong)}, null, null, "updatetime desc");
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToNext()) {
					activeInfo = ActiveInfo.parseActiveInfo(cursor);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		return activeInfo;
	}
	
	/**
	 * 清空活动数据 
	 * @param context
	 */
	public static void clearActiveData(Context context) {
		// A null where clause deletes every row of the table. When the database is not open,
		// nothing is deleted.
		if (WeatherDatabaseHelper.getInstance(context).isOpen()) {
			WeatherDatabaseHelper.getInstance(context).delete("active", null, null);
		}
	}
	
	/**
	 * 活动信息入库
	 * @param activeInfo
	 * @param context
	 */
	public static void insertActive(ActiveInfo activeInfo, Context context) {
		if (activeInfo == null) {
			return;
		}
		WeatherDatabaseHelper.getInstance(context).insert("active", null, activeInfo.getContentValues());
	}
	
	/**
	 * 根据活动图片下载任务
	 * @param picUrl
	 * @param context
	 */
	public static void downloadFile(String picUrl, Context context) {
		// An empty URL or no HTTP connectivity makes the call return without touching storage.
		if (TextUtils.isEmpty(picUrl) || !NetStateUtils.isHttpConnected(context)) {
			return;
		}
		File dirStorage = new File(StoragePathHelper.getStorageDirPath(context));
		if (!dirStorage.exists()) {
			dirStorage.mkdirs();
		}
		String savePicPath = StoragePathHelper.getStorageDirPath(context) + picUrl.substring(picUrl.lastIndexOf("/"));
		HttpURLConnection conn = null;
		FileOutputStream outputStream = null;
		InputStream inputStream = null;
		try {
			URL url = new URL(picUrl);
			conn = (HttpURLConnection) url.openConnection();
			// Identity encoding asks the server not to compress the body, so the bytes written are
			// the file itself. The timeouts are in milliseconds.
			conn.setRequestProperty("Accept-Encoding", "identity");
			conn.setDoInput(true);
			conn.setReadTimeout(5000);
			conn.setConnectTimeout(4000);
			conn.setRequestMethod("GET");
			conn.connect();
			int responseCode = conn.getResponseCode();
			// Only a 200 body is saved. Only some redirects are followed by
			// HttpURLConnection, so a 302 or 301 that is not followed saves nothing.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				inputStream = conn.getInputStream();
				byte[] buffer = new byte[1024];
				int length;
				outputStream = new FileOutputStream(savePicPath);
				// read returns -1 at end of stream. A zero-length read writes nothing and the loop
				// goes on.
				while ((length = inputStream.read(buffer)) >= 0) {
					outputStream.write(buffer, 0, length);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// If reading fails partway, the partly written file is left on disk.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (outputStream != null) {
				try {
					outputStream.flush();
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
