/*
 * Turns the fields gathered by DownloadNotifier into platform Notification objects. createSimple
 * builds a plain one through the older Notification constructor, and createProgress builds one
 * with a bar through NotificationCompat.Builder. Both wrap their intents as activity
 * PendingIntents with request code 0 and set FLAG_AUTO_CANCEL, so a tap dismisses the
 * notification.
 */
package com.iflytek.update.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

/**
 * Creates the status bar notifications used for downloads.
 */
public class NotificationFactory
{
	/**
	 * Creates a plain notification without progress.
	 * 
	 * @param context
	 * @param icon
	 * @param contentIntent
	 * @param deleteIntent
	 * @param title
	 * @param text
	 * @return
	 */
	public static Notification createSimple(Context context, int icon, Intent contentIntent, Intent deleteIntent,
			String title, String text)
	{
		// A null content intent is replaced by an empty one so a PendingIntent can still be
		// created.
		if (contentIntent == null)
			contentIntent = new Intent();
		Notification n = new Notification(icon, text, 0L);
		n.setLatestEventInfo(context, title, text, PendingIntent.getActivity(context.getApplicationContext(), 0,
				contentIntent, 0));
		if (deleteIntent != null)
			n.deleteIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, deleteIntent, 0);
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		return n;
	}
	
	public static Notification createProgress(Context context, int icon, Intent contentIntent, Intent deleteIntent,
			String title, String text, long downloadedBytes, long totalBytes)
	{
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		if (totalBytes > 0)
		{
			// Percent of bytes done, truncated: 512 of 2048 bytes gives 25, shown as 25% and as
			// bar position 25 of 100.
			int percent = (int) ((downloadedBytes * 100) / totalBytes);
			builder.setContentInfo((CharSequence) (percent + "%"));
			builder.setProgress(100, percent, false);
		}
		else
			builder.setProgress(100, 0, true);
		builder.setContentTitle((CharSequence) title);
		builder.setContentText(text);
		builder.setSmallIcon(icon);
		builder.setWhen(0L);
		
		Notification n = builder.build();
		// There is no null check here; the callers in DownloadNotifier always pass a non-null
		// content intent.
		n.contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, contentIntent, 0);
		if (deleteIntent != null)
			n.deleteIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, deleteIntent, 0);
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		return n;
	}
}
