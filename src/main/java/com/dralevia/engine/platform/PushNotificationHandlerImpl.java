/*
 * Schedules local notifications on Android with AlarmManager, cancels them, and asks for or
 * reports the notification permission. registerNotification makes sure the channel exists, then
 * sets a wake-up alarm whose broadcast to AlarmReceiver carries the notification's channel, id,
 * name, title and description. The notification id doubles as the pending intent request code, so
 * cancelNotification can rebuild a matching intent from the id alone. inject must run first, since
 * scheduling and permission calls read the activity from the stored wrapper.
 */
package com.dralevia.engine.platform;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.pushnotifications.APushNotification;
import com.dralevia.engine.pushnotifications.APushNotificationHandler;
import com.dralevia.engine.threadutils.Runnables;
import com.dralevia.engine.utils.IBooleanCompletion;

public class PushNotificationHandlerImpl extends APushNotificationHandler<AndroidLauncherWrapper> {

	private final String LOG = "ANDROID_NOTIFICATION";

	/**
	 * Request code passed to requestPermissions; the result comes back to the activity's
	 * permission callback under this code.
	 */
	public final static int PERMISSION_REQUEST_CODE = 1;

	private AndroidLauncherWrapper launcherWrapper;

	@Override
	public void didBecomeActive(AndroidLauncherWrapper application) {

	}

	@Override
	public void registerNotification(APushNotification notification, int delayInSeconds) {
		// Nothing is scheduled when notifications are switched off in the save data.
		if(!API.get(ASaveData.class).isNotificationOn()) return;

		// The channel is created before the alarm so it exists when the notification is posted on
		// API 26 and later.
		createNotificationChannel(notification);

		Activity context = launcherWrapper.getActivity();

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra("notification_channel_id", notification.getChannelId());
		intent.putExtra("notification_id", notification.getNotificationId());
		intent.putExtra("notification_name", notification.getName());
		intent.putExtra("notification_title", notification.getNotificationTitleText());
		intent.putExtra("notification_description", notification.getNotificationDescriptionText());

		// The same id gives the same request code, so FLAG_UPDATE_CURRENT refreshes the extras of
		// an existing pending intent and the alarm below replaces the earlier one for that id.
		// FLAG_IMMUTABLE is required on API 31 and later.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notification.getNotificationId(), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

		// The multiplication is done in long; in int, a delay above 2,147,483 seconds would
		// overflow. For 3600 seconds the alarm fires at now plus 3,600,000 ms, not exactly, since
		// setAndAllowWhileIdle is inexact.
		alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (delayInSeconds * 1000L), pendingIntent);
	}

	@Override
	public void cancelNotification(APushNotification notification) {
		NotificationManager notificationManager = (NotificationManager) launcherWrapper.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.cancel(notification.getNotificationId());


		// Extras are not part of pending intent matching, so an intent with only the receiver
		// class and the same request code matches the scheduled one.
		Intent intent = new Intent(launcherWrapper.getActivity(), AlarmReceiver.class);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(launcherWrapper.getActivity(), notification.getNotificationId(), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

		if (pendingIntent != null) {
			AlarmManager alarmManager = (AlarmManager) launcherWrapper.getActivity().getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);
		}
	}

	@Override
	public void askForNotificationPermission() {
		// POST_NOTIFICATIONS is a runtime permission only from API 33; on older versions nothing
		// is requested.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			int permissionGranted = ContextCompat.checkSelfPermission(launcherWrapper.getActivity(), Manifest.permission.POST_NOTIFICATIONS);
			if (permissionGranted == PackageManager.PERMISSION_GRANTED) {

			} else {
				launcherWrapper.getActivity().requestPermissions(new String[] {Manifest.permission.POST_NOTIFICATIONS}, PERMISSION_REQUEST_CODE);
			}
		}
	}

	@Override
	public void checkNotificationPermissionWithCompletion(IBooleanCompletion completion) {
		Runnables runnables = API.get(Runnables.class);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			int permissionGranted = ContextCompat.checkSelfPermission(launcherWrapper.getActivity(), Manifest.permission.POST_NOTIFICATIONS);
			boolean isEnabled = permissionGranted == PackageManager.PERMISSION_GRANTED;

			// The completion is always posted through Runnables rather than called directly; below
			// API 33 it reports true.
			runnables.post(() -> completion.run(isEnabled));
		} else {
			runnables.post(() -> completion.run(true));
		}
	}


	public void createNotificationChannel(APushNotification notification) {
		// Create the NotificationChannel, but only on API 26+ because
		// the NotificationChannel class is new and not in the support library
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationManager notificationManager = launcherWrapper.getActivity().getSystemService(NotificationManager.class);

			// An existing channel is left as it is, so title and description texts apply only when
			// the channel is first created.
			NotificationChannel channel = notificationManager.getNotificationChannel(notification.getChannelId());

			if (channel == null) {
				channel = new NotificationChannel(
						notification.getChannelId(), notification.getChannelTitleText(), importance);
				channel.setDescription(notification.getChannelDescriptionText().toString());

				notificationManager.createNotificationChannel(channel);
			}

		}
	}

	@Override
	public void inject (AndroidLauncherWrapper launcher) {
		launcherWrapper = launcher;
	}

	@Override
	public void dispose() {

	}

}
