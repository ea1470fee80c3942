/*
 * Turns Google Cloud Messaging events into Unity calls through Util.sendMessage, passing the event
 * name ("OnRegistered", "OnUnregistered", "OnMessage" or "OnError") and one text argument.
 * GCMBaseIntentService picks the callback from the action and extras of the delivered intent. Each
 * callback only forwards its text, except onMessage, which may first post a notification.
 * Util.notificationsEnabled is read on every message, so a change takes effect from the next one.
 */
package com.Evmetia.MobileCombat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;

/**
 * Started by UnityGCMBroadcastReceiver: hands each push event to Unity's GCMReceiver object, and
 * shows a message as a notification while Util.notificationsEnabled is true.
 */
public class UnityGCMIntentService extends GCMBaseIntentService {
	/**
	 * Every notification uses this one id, so a new message replaces the one still shown instead
	 * of adding another.
	 */
	private final static int NOTIFICATION_ID = 1;

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Util.sendMessage("OnRegistered", registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Util.sendMessage("OnUnregistered", registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// Null when the intent has no "message" extra; Unity is still told in that case.
		String message = intent.getStringExtra("message");
		if (Util.notificationsEnabled) {
			showNotification(context, message);
		}
		Util.sendMessage("OnMessage", message);
	}

	@Override
	protected void onError(Context context, String errorId) {
		Util.sendMessage("OnError", errorId);
	}

	private void showNotification(Context context, String message) {
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setContentText(message)
				.setAutoCancel(true);
		// An app without a launcher activity has no launch intent, and the notification is then
		// shown with nothing to open on tap.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launch != null) {
			builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, builder.build());
	}
}
