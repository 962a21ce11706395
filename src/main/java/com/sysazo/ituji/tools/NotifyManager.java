package com.sysazo.ituji.tools;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * Static helpers around the system NotificationManager, which is looked up again on every call.
 */
public final class NotifyManager {

	private static NotificationManager notifiManager;
	/**
	 * Bit values that can be combined with |. They are assigned straight to Notification.flags, so
	 * they must equal Notification's own flag bits.
	 */
	public static final int FLAG_SHOW_LIGHTS = 1;
	public static final int FLAG_ONGOING_EVENT = 2;
	public static final int FLAG_INSISTENT = 4;
	public static final int FLAG_ONLY_ALERT_ONCE = 8;
	public static final int FLAG_AUTO_CANCEL = 16;
	public static final int FLAG_NO_CLEAR = 32;

	private NotifyManager() {
	}

	public static void showNotify(Context context, Class<?> cls, 
			int flags, int icon, int nId, String tiker, String title, String text) {

		// Get a reference to the NotificationManager
		notifiManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// The Intent to launch our Activity
		Intent i = new Intent();

		// A null cls leaves the Intent without a target component.
		if (cls != null) {
			i.setClass(context, cls);
		}

		// NEW_TASK lets this start an Activity from a non-Activity context, such as a background
		// thread. CLEAR_TOP reuses an existing instance instead of stacking a new one.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Wrap the Intent in a PendingIntent for the notification
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Notification myNoti = new Notification();

		// display on notify bar
		myNoti.flags = flags;
		myNoti.icon = icon;
		myNoti.tickerText = tiker;
		myNoti.setLatestEventInfo(context, title, text, pIntent);

		// send notification
		notifiManager.notify(nId, myNoti);
	}

	public static void showNotify(Context context, RemoteViews contentView, 
			Class<?> cls, int flags, int icon, int nId, String title, String text) {

		// Get a reference to the NotificationManager
		notifiManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// The Intent to launch our Activity
		Intent i = new Intent();

		if (cls != null) {
			i.setClass(context, cls);
		}

		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Wrap the Intent in a PendingIntent for the notification
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Notification myNoti = new Notification();
		myNoti.flags = flags;
		myNoti.icon = icon;
		myNoti.setLatestEventInfo(context, title, text, pIntent);
		// set after setLatestEventInfo, which replaces contentView with the standard layout
		myNoti.contentView = contentView;

		// send notification
		notifiManager.notify(nId, myNoti);
	}

	public static void cancelNotify(Context context, int nId) {
		notifiManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notifiManager.cancel(nId);
	}

	public static void cancelAllNotify(Context context) {
		notifiManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notifiManager.cancelAll();
	}
}
