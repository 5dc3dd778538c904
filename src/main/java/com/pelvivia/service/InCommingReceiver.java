/*
 * Measures how long the device has spent with a ready SIM card. Once that total passes a
 * configurable number of hours, it posts a one-time arrival report. It reacts to three broadcasts:
 * boot completed, connectivity change, and its own alarm action "com.pelvivia." plus the package
 * name. State shared across broadcasts lives in preferences: "send_time_sum" holds the accumulated
 * milliseconds, "open_network_time" marks when counting last resumed, and "sys_data_issended"
 * records whether the report was accepted. Once that flag is true, every branch of onReceive does
 * nothing. Until then, each path either sends the report or re-arms the alarm, so the cycle keeps
 * going.
 */
package com.pelvivia.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.TextUtils;

import com.pelvivia.net.NetworkClient;
import com.pelvivia.log.Statistics;
import com.pelvivia.log.TjLog;
import com.pelvivia.util.NetworkUtils;
import com.pelvivia.util.PreferencesHolder;
import com.pelvivia.util.RequestConfig;

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class InCommingReceiver extends BroadcastReceiver
{
  private PendingIntent pendingIntent;
  private Intent intent;
  private AlarmManager alarmManager;
  public static final String TAG = "InCommingReceiver";
  /**
   * Written by the background post thread with the server's status.
   */
  boolean dataSent = false;

  /**
   * Overwritten on every onReceive as the interval in hours times 3,600,000, so an interval of 2
   * gives 7,200,000 ms. Because this is int arithmetic, intervals of 597 hours or more wrap
   * around.
   */
  public static int HOUR_LATER = 3600000;

  public static final String IS_SYS_DATA_SENDED_STRING = "sys_data_issended";

  public static final int ONE_MINUT = 30000;
  public static final int SEND_DATA_TIME = 30000;
  public static final int second_30 = 30 * 1000;
  public static final int second_120 = 2 * 60 * 1000;
  public static final int second_180 = 3 * 60 * 1000;
  /**
   * Retry delay, used after a failed send or when the remaining wait is not positive.
   */
  public static final int ONE_HOUR_LATER = 60 * 60 * 1000;

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (TextUtils.isEmpty(action))
      return;
    SharedPreferences spf;
    // Recomputed before dispatch so that both the threshold test and the alarm delay use the
    // current interval.
    HOUR_LATER = 60 * 60 * 1000 * Statistics.getAppArriveInterval(context);
    spf = PreferencesHolder.getPreferences(context);

    if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
        // Alarms do not survive a reboot, so after boot a fresh alarm is armed for the full
        // interval without adding any time.
        if (!spf.getBoolean(IS_SYS_DATA_SENDED_STRING, false))
            scheduleAlarm(context, HOUR_LATER);
    } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
    	// Only counts while no report has yet been accepted.
    	if (!spf.getBoolean(IS_SYS_DATA_SENDED_STRING, false)){
    		//获取一些数据
    		SharedPreferences spf1;
    		spf1 = PreferencesHolder.getPreferences(context);
    		Editor editor = spf1.edit();
    		long current = System.currentTimeMillis();
    		long sendTime = spf1.getLong("send_time_sum", 0);
    		// When the key is missing, the default of now makes the first pass add zero elapsed
    		// time.
    		long preNetworkTime = spf1.getLong("open_network_time", current);
    		// If connected with the SIM ready, the mark is reset without adding time. If the SIM
    		// is ready but there is no connection, the gap since the mark is added, e.g. a sum of
    		// 600,000 plus 1,000,000 ms elapsed gives 1,600,000. If the SIM is not ready, nothing
    		// is written.
    		if (NetworkUtils.isNetworkConnected(context)&&NetworkUtils.isSimReady(context)) {
    			editor.putLong("open_network_time", current);
    		}else if(NetworkUtils.isSimReady(context)){
    			editor.putLong("send_time_sum", current - preNetworkTime + sendTime);
    			editor.putLong("open_network_time", current);
    		}
    		// Logs the computed total in seconds even on the branches that did not store it.
    		TjLog.logInfo(TAG,"更新累计联网时间"+(current - preNetworkTime + sendTime)/1000);
    		editor.commit();

    		// sendArriveData adds the gap since open_network_time again. After a reset above this
    		// adds about zero, but when the SIM was not ready the whole gap is folded in there.
    		sendArriveData(context);
    	}
    } else if (action.equals("com.pelvivia." + context.getPackageName())) {
        // This is the alarm set by scheduleAlarm firing.
        if (!spf.getBoolean(IS_SYS_DATA_SENDED_STRING, false))
            sendArriveData(context);
    }
  }

/**
 * Sets a one-shot RTC_WAKEUP alarm at now plus the delay. Request code 0 and the same action yield
 * the same PendingIntent, so each call replaces any pending alarm instead of adding another.
 */
private void scheduleAlarm(Context context, int millionSecend) {
	  long firstTime = System.currentTimeMillis();
	  TjLog.logInfo(TAG, "设置闹钟："+TjLog.formatTime(firstTime, "yyyy-MM-dd HH:mm")+"延后："+millionSecend);
	  intent = new Intent("com.pelvivia." + context.getPackageName());
	  pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
	  alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	  alarmManager.set(AlarmManager.RTC_WAKEUP, firstTime + millionSecend, pendingIntent);
  }

/**
 * Folds the time since open_network_time into send_time_sum and moves the mark to now, then either
 * sends or waits. For example, with a threshold of 3,600,000 and a sum of 3,000,000 and no
 * network, the alarm is set 600,000 ms ahead.
 */
private void sendArriveData(Context context) {
	  TjLog.logDebug(TAG, "sendArriveData");
	  long sendTime = PreferencesHolder.getPreferences(context).getLong("send_time_sum", 0);
	  long currentTime = System.currentTimeMillis();
	  sendTime = sendTime + (currentTime - PreferencesHolder.getPreferences(context).getLong("open_network_time", currentTime));
	  PreferencesHolder.getPreferences(context)
	  .edit()
	  .putLong("send_time_sum", sendTime)
	  .putLong("open_network_time", currentTime)
	  .commit();
	  boolean isSimReady = NetworkUtils.isSimReady(context);
	  // All three conditions are required: the threshold strictly exceeded, the SIM ready, and a
	  // connection present.
	  if ((sendTime > HOUR_LATER) && (isSimReady) && (NetworkUtils.isNetworkConnected(context))) {
	      if (!sendStatistics(context))
	          scheduleAlarm(context, ONE_HOUR_LATER);
	  } else {
	      // When the sum already passes the threshold but there is no network, this value is zero
	      // or negative, so the one-hour fallback is used.
	      int time = (int)(HOUR_LATER - sendTime);
	      scheduleAlarm(context, time > 0 ? time : ONE_HOUR_LATER);
	  }
  }

  /**
   * Builds the JSON {"header": buildHeader, "other": {"sys_arrive": [{"sys_arrive": sum, "date":
   * now}]}}, appends the project name, and encrypts the result with app_key. It then posts the
   * ciphertext from a new thread. The server's boolean "status" decides the sent flag.
   */
  private boolean sendStatistics(final Context context) {
	  System.out.println("发送到达数据");
	  final JSONObject obj = TjLog.buildHeader(context);
	  // The accumulated milliseconds are sent as a decimal string, not a number.
	  String time = new StringBuilder(String.valueOf(PreferencesHolder.getPreferences(context).getLong("send_time_sum", 0))).toString();
	  JSONObject sysArraiveObject = new JSONObject();
	  JSONObject otherObject = new JSONObject();
	  JSONObject allObject = new JSONObject();
	  try {
	      sysArraiveObject.put("sys_arrive", time);
	      sysArraiveObject.put("date", TjLog.formatDate(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss"));
	      JSONArray sysArrArray = new JSONArray();
	      sysArrArray.put(sysArraiveObject);
	      otherObject.put("sys_arrive", sysArrArray);
	      allObject.put("header", obj);
	      allObject.put("other", otherObject);
	  } catch (Exception e) {
	      e.printStackTrace();
	  }
	  try {

	      String key = Statistics.getAppTJParam(context, "app_key");
	      String project = Statistics.getAppTJParam(context, "project_name");
	      // The project name is concatenated directly after the JSON text, with no separator.
	      String data = new StringBuilder(String.valueOf(allObject.toString())).append(project).toString();

	      if (data != null) {
	          TjLog.logDebug(TAG, "发送到达统计数据内容：" + data);
	          ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
	          params.add(new BasicNameValuePair("project", project));
	          // This encrypted string is the body that the thread posts.
	          final String datas = TjLog.encrypt(key, data);
	          params.add(new BasicNameValuePair("data", data));
	          new Thread(new Runnable() {

	              @Override
	              public void run() {
	                  // Prepares a Looper for this fresh thread before making the network call.
	                  Looper.prepare();
	                  try {
	                      String result = NetworkClient.getInstance().post("http://app.50bang.org/index.php?action=session", RequestConfig.defaultConfig, datas, context);
	                      TjLog.logDebug(TAG, "发送到达统计 返回结果:" + result);
	                      // The response must be JSON containing a boolean "status". Anything else
	                      // throws into the catch below, and the preference flag stays unchanged.
	                      JSONObject resultObject = new JSONObject(result);
	                      boolean status = resultObject.getBoolean("status");
	                      TjLog.logDebug(TAG, "解析后状态：status:" + status);
	                      dataSent = status;
	                      SharedPreferences spf = PreferencesHolder.getPreferences(context);
	                      // Storing true stops all further counting and sending. Storing false
	                      // keeps the cycle running.
	                      spf.edit().putBoolean(IS_SYS_DATA_SENDED_STRING, status).commit();
	                  } catch (Exception e) {
	                      e.printStackTrace();
	                  }
	              }
	          }).start();
	      }
	  }catch (Exception e) {
	      e.printStackTrace();
	  }
	  return dataSent;
	}
}
