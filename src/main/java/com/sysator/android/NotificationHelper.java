/*
 * Posts and removes one status-bar notification. Every show uses the same id, so new text replaces
 * the old notification instead of adding another, and cancel clears it.
 */
package com.sysator.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * The engine's status bar notification: show puts the text up, cancel removes it.
 */
final class NotificationHelper {
	private static final int NOTIFICATION_ID = 1;
	private static final String CHANNEL_ID = "navigation";
	final Context context;
	private final NotificationManager manager;

	NotificationHelper(Context context) {
		this.context = context;
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from Android O on, and a notification posted there must name an
		// existing channel or it is not shown.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(com.mappy.androidpagesjaunes.R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
	}

	final void show(String text) {
		// Builders on O and later take the channel id; older versions use the constructor without
		// a channel.
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
		builder.setSmallIcon(android.R.drawable.stat_notify_more)
			.setContentTitle(context.getString(com.mappy.androidpagesjaunes.R.string.app_name))
			.setContentText(text);
		// Reusing NOTIFICATION_ID updates the notification in place.
		manager.notify(NOTIFICATION_ID, builder.build());
	}

	final void cancel() {
		manager.cancel(NOTIFICATION_ID);
	}
}
