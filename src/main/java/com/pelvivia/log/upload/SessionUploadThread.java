/*
 * Runs on its own thread to store one session row and then possibly upload pending statistics. The
 * constructor only copies its arguments. run() first saves a row through TjLog.saveSession, but
 * only when there is a session id and a positive start time. It then asks TjLog.needSend, passing
 * sendType and forceSend, whether an upload is due. The upload check runs even when nothing was
 * saved, so a thread built with an empty session acts purely as a send trigger.
 */
package com.pelvivia.log.upload;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.pelvivia.log.TjLog;

public final class SessionUploadThread extends Thread
{
	private boolean forceSend;
	private String session;
	private long startTime;
	private long endTime;
	private long totalTime;
	private int startSended = 0;
	private Context context;
	private String sendType;
  public SessionUploadThread(Context context, 
		  String session, long startTime, long endTime, long totalTime, int startSended, String sendType, boolean forceSend)
  {
    this.session = session;
    this.startTime = startTime;
    this.endTime = endTime;
    this.totalTime = totalTime;
    this.startSended = startSended;
    this.context = context;
    this.sendType = sendType;
    this.forceSend = forceSend;
  }

  @Override
  public final void run()
  {
    // A startTime of 0 or less, or a null or empty session, skips the insert; control still falls
    // through to the send check below.
    if ((!TextUtils.isEmpty(this.session)) && (this.startTime > 0L))
    {
      ContentValues values = new ContentValues();
      // Column keys for the session row; the start-sent flag is stored as an int rather than a
      // boolean.
      values.put("tj_session", this.session);
      values.put("tj_start", Long.valueOf(this.startTime));
      values.put("tj_end", Long.valueOf(this.endTime));
      values.put("tj_total_time", Long.valueOf(this.totalTime));
      values.put("tj_start_sended", Integer.valueOf(this.startSended));
      TjLog.logInfo("TJStatistics", "保存到数据中id：" + TjLog.saveSession(this.context, values));
    }
    TjLog.logDebug("tj", "send data thread 发送数据");
    // sendType is passed through unchanged to both the check and the send, so the same category is
    // tested and uploaded.
    if (TjLog.needSend(this.context, this.sendType, this.forceSend))
    	TjLog.sendData(this.context, this.sendType);
  }
}
