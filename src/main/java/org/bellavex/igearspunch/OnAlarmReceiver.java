/*
 * Tapping the reminder opens LoginActivity and dismisses the notification; rescheduling comes
 * last, after the notification is posted.
 */
package org.bellavex.igearspunch;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Fired by ReminderManager's alarm: reminds the user to punch, then schedules the next reminder.
 */
public class OnAlarmReceiver extends BroadcastReceiver {
	private static final String CHANNEL_ID = "punch_reminder";

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// From API 26 a notification needs a channel; creating one again with an existing id does
		// not duplicate it, so this can run on every alarm.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.alarm), NotificationManager.IMPORTANCE_DEFAULT));
		}
		Intent open = new Intent(context, LoginActivity.class);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent for every
		// reminder.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.ic_popup_reminder)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(context.getString(R.string.punch_reminder))
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();
		// The fixed id 0 means a new reminder replaces an earlier one still showing instead of
		// stacking up.
		manager.notify(0, notification);

		GlobalFunction.update_next_alarm(context);
	}
}
