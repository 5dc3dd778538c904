/*
 * Lazily created singleton that wraps NotificationManager and maps each tag-and-id pair to an int
 * notification id. The mapping is kept in memory, so show and cancel for the same pair reach the
 * same notification. The first context passed to getInstance is the one that is kept.
 */
package com.iflytek.update.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.util.HashMap;
import java.util.Random;

public class NotificationHelper
{
	private static NotificationHelper instance;
	private Random random;
	private HashMap<String, Integer> idByKey;
	private Context context;
	private NotificationManager notificationManager;
	
	private final String testTitle = "TEST_TITLE";
	private final String testContent = "TEST_CONTENT";
	public final int defaultId = 0;
	
	private NotificationHelper(Context context)
	{
		this.context = context;
		random = new Random();
		idByKey = new HashMap<String, Integer>();
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	public static NotificationHelper getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new NotificationHelper(context);
		}
		return instance;
	}
	
	/** Maps tag and id to a notification id that is not yet in use. */
	public int idFor(String tag, long id)
	{
		// The key is a plain concatenation; for example, tag DownloadNotifier with id 1003 gives
		// DownloadNotifier1003. A new key first tries the id cast to int, and draws random ints
		// while another key holds that value.
		String key = tag + id;
		Integer mappingId = idByKey.get(key);
		if (mappingId == null)
		{
			mappingId = (int) id;
			while (idByKey.containsValue(mappingId))
			{
				mappingId = random.nextInt();
			}
			idByKey.put(key, mappingId);
		}
		return mappingId;
	}
	
	public void clearIds()
	{
		idByKey.clear();
	}
	
	public void show(String tag, long id, Notification notification)
	{
		notificationManager.notify(idFor(tag, id), notification);
	}
	
	public void cancelAll()
	{
		clearIds();
		notificationManager.cancelAll();
	}
	
	public void removeId(String tag, long id)
	{
		String key = tag + id;
		idByKey.remove(key);
	}
	
	public void cancel(String tag, long id)
	{
		// The mapping is dropped first, so idFor works the id out again and stores it before the
		// manager cancels it.
		removeId(tag, id);
		notificationManager.cancel(idFor(tag, id));
	}
}
