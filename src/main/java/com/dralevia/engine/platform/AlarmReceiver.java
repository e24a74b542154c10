/*
 * Runs when a scheduled alarm fires and turns the intent's extras (channel id, notification id,
 * title, description and name) into a posted notification whose tap relaunches AndroidLauncher.
 */
package com.dralevia.engine.platform;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dralevia.engine.AndroidLauncher;
import com.dralevia.zombieoutpost.R;

/**
 * Receives the alarms that the notification handlers schedule and posts the local notification
 * they describe. Tapping it opens the launcher with the notification's name, which the launcher
 * reports as its notification id.
 */
public class AlarmReceiver extends BroadcastReceiver {

	public static final String EXTRA_NOTIFICATION_NAME = "notification_name";

	@Override
	public void onReceive (Context context, Intent intent) {
		String channelId = intent.getStringExtra("notification_channel_id");
		// Used both as the PendingIntent request code and as the notification id, so a later alarm
		// with the same id replaces both the shown notification and its launch intent; a missing
		// extra gives 0.
		int notificationId = intent.getIntExtra("notification_id", 0);

		Intent launchIntent = new Intent(context, AndroidLauncher.class);
		// If the launcher is already in the task, CLEAR_TOP closes the activities above it instead
		// of stacking a new one.
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		launchIntent.putExtra(EXTRA_NOTIFICATION_NAME, intent.getStringExtra(EXTRA_NOTIFICATION_NAME));
		// FLAG_UPDATE_CURRENT puts the new name extra into a matching existing pending intent;
		// FLAG_IMMUTABLE keeps its content fixed.
		PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, launchIntent,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

		// the handlers create the channel on Android O and later, where a notification needs one
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? new Notification.Builder(context, channelId)
				: new Notification.Builder(context);
		Notification notification = builder
				.setSmallIcon(R.drawable.small_notif_icon)
				.setContentTitle(intent.getCharSequenceExtra("notification_title"))
				.setContentText(intent.getCharSequenceExtra("notification_description"))
				.setAutoCancel(true)
				.setContentIntent(contentIntent)
				.build();

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(notificationId, notification);
	}
}
