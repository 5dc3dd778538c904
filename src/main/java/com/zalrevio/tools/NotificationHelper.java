/*
 * Posts the weather notice and keeps a comma-separated list of "id:areaId" records in the
 * preferences, so later screens can cancel what was shown for their city. showAlertNotification
 * posts, then replaces any record with the same id. removeNotificationId drops a record by id.
 * cancelNotificationsByArea cancels and drops records whose area and id range belong to the
 * viewing screen. Every change reads the whole list, edits a copy and writes it back.
 */
package com.zalrevio.tools;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.zalrevio.R;
import com.zalrevio.callback.WeatherCommon;
import com.zalrevio.push.WeatherNotifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The app's weather notifications. Each one shown is recorded as "id:areaId" in the preferences
 * until it is opened, swiped away, or its city's page is viewed.
 */
public class NotificationHelper {

	private static final String KEY = "shown_notification_ids";
	private static NotificationHelper instance;

	/**
	 * Holds no state of its own; all records live in the preferences.
	 */
	public static synchronized NotificationHelper getInstance() {
		if (instance == null) {
			instance = new NotificationHelper();
		}
		return instance;
	}

	/**
	 * the weather notice for the default city: the weather icon named weatherIcon ("a_32"; the app
	 * icon if there is none) as its icon, the warning icon (else the weather icon) as its picture
	 */
	public void showAlertNotification(String weatherType, String weatherIcon, int warningIcon, String tempRange,
			String message, PendingIntent contentIntent, PendingIntent deleteIntent, Context context, int notificationId) {
		int weather = WeatherCommon.getInstance().getDrawableId(weatherIcon, context);
		NotificationCompat.Builder builder = WeatherNotifier.buildNotification(context,
				weather > 0 ? weather : R.drawable.notification_icon, weatherType + " " + tempRange, null, false);
		builder.setContentText(message).setContentIntent(contentIntent).setDeleteIntent(deleteIntent).setAutoCancel(true);
		// -1 means no warning icon, so the weather icon is used instead; a value of 0 or less
		// skips the large icon.
		int icon = warningIcon != -1 ? warningIcon : weather;
		if (icon > 0) {
			builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon));
		}
		manager(context).notify(notificationId, builder.build());
		// Dropping any older record with this id first keeps one record per notification id when
		// it is shown again.
		removeNotificationId(context, notificationId);
		List<String> records = records(context);
		records.add(notificationId + ":" + WeatherNotifier.resolveAreaId(context));
		save(context, records);
	}

	/** forgets a notification that was opened or dismissed */
	public void removeNotificationId(Context context, int notificationId) {
		List<String> records = records(context);
		for (Iterator<String> it = records.iterator(); it.hasNext(); ) {
			// The colon is part of the match, so removing id 5 leaves "50:..." records alone.
			if (it.next().startsWith(notificationId + ":")) {
				it.remove();
			}
		}
		save(context, records);
	}

	/** clears the city's notifications of the kind the screen named by source shows */
	public void cancelNotificationsByArea(Context context, String areaId, String source) {
		// Records are compared with the id after its prefix, for example "t_123" is matched as
		// "123".
		String area = SystemUtils.extractValueAfterPrefix(areaId);
		List<String> records = records(context);
		for (Iterator<String> it = records.iterator(); it.hasNext(); ) {
			// Limit 2 keeps an area id that contains ':' whole.
			String[] record = it.next().split(":", 2);
			if (record[1].equals(area) && isShownBy(Integer.parseInt(record[0]), source)) {
				manager(context).cancel(Integer.parseInt(record[0]));
				it.remove();
				LogUtil.d("NotificationHelper", source + " cancels notification " + record[0]);
			}
		}
		save(context, records);
	}

	/**
	 * AQI tab: the AQI push; warnings: the alert pushes; UV page: the UV reminder; main page: the
	 * weather push and the other reminders
	 */
	private static boolean isShownBy(int id, String source) {
		if ("activity_aqi".equals(source)) {
			return id == 20001;
		} else if ("activity_alert".equals(source)) {
			return id >= 20003 && id <= 20016;
		} else if ("activity_uv".equals(source)) {
			return id == 10001;
		}
		// Any other source matches nothing, so nothing is cancelled.
		return "activity_main".equals(source) && (id == 20002 || (id >= 10002 && id <= 10009));
	}

	private static NotificationManager manager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static List<String> records(Context context) {
		String stored = PreferenceHelper.getInstance(context).getString(KEY, "");
		// TextUtils.split returns an empty array for an empty string, so an empty preference gives
		// an empty list; copying into an ArrayList makes the list removable and growable, which
		// Arrays.asList alone is not.
		return new ArrayList<>(Arrays.asList(TextUtils.split(stored, ",")));
	}

	private static void save(Context context, List<String> records) {
		// apply writes asynchronously, but later reads in this process already see the new list.
		PreferenceHelper.getInstance(context).putString2(KEY, TextUtils.join(",", records));
	}
}
