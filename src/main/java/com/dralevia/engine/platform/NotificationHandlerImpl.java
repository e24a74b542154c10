/*
 * Android side of notification scheduling and permission handling. Scheduling sets a one-shot
 * alarm that later broadcasts to AlarmReceiver with the type's channel, id, name and translated
 * title and description. Cancelling removes both a notification already shown and a pending alarm,
 * found by the type's notification id. Permission checks apply only from Android 13 and report
 * back on the libGDX application thread. Each method reads the activity from the injected launcher
 * wrapper, so inject must run before any other call.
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

import com.badlogic.gdx.Gdx;
import com.dralevia.engine.api.API;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.utils.IBooleanCompletion;

import java.util.Calendar;

public class NotificationHandlerImpl extends AbstractNotificationHandler<AndroidLauncherWrapper> {

    public static final int PERMISSION_REQUEST_CODE = 1;
    private AndroidLauncherWrapper launcherWrapper;

    @Override
    public void registerNotification(NotificationType type, int timeInSeconds) {
        //check if notifications are enabled, just in case
        if (!API.get(ASaveData.class).isNotificationOn()) return;

        // The channel must exist on Android 8 and later before the receiver can post into it, so
        // it is made before the alarm is scheduled.
        createNotificationChannel(type);
        Activity activity = launcherWrapper.getActivity();
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

        Intent alarmIntent = new Intent(activity, AlarmReceiver.class);
        alarmIntent.putExtra("notification_channel_id", type.getChannelId());
        alarmIntent.putExtra("notification_id", type.getNotificationId());
        alarmIntent.putExtra("notification_name", type.getName());
        alarmIntent.putExtra("notification_title", API.get(Localization.class).getTranslatedKey(type.getTitle()));
        alarmIntent.putExtra("notification_description", API.get(Localization.class).getTranslatedKey(type.getDescription()));

        PendingIntent alarmPendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The notification id doubles as the request code, giving each type one alarm slot;
            // FLAG_UPDATE_CURRENT swaps in the new extras when a PendingIntent for that slot
            // already exists, so re-registering a type refreshes its text.
            alarmPendingIntent = PendingIntent.getBroadcast(activity, type.getNotificationId(), alarmIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            alarmPendingIntent = PendingIntent.getBroadcast(activity, type.getNotificationId(), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // The fire time is now plus the offset, e.g. 3600 seconds gives one hour from now; setting
        // an alarm again with a matching PendingIntent replaces the earlier one.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, timeInSeconds);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmPendingIntent);

    }

    @Override
    public void cancelNotification(NotificationType type) {
        Activity activity = launcherWrapper.getActivity();

        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // This removes a notification already on screen, not only one still waiting.
        notificationManager.cancel(type.getNotificationId());

        PendingIntent pendingIntent = null;
        // Extras are not part of Intent matching, so a bare intent to the same receiver with the
        // same request code resolves to the PendingIntent made in registerNotification.
        Intent alarmIntent = new Intent(launcherWrapper.getActivity(), AlarmReceiver.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast(launcherWrapper.getActivity(), type.getNotificationId(), alarmIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getBroadcast(launcherWrapper.getActivity(), type.getNotificationId(), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) launcherWrapper.getActivity().getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }

    }

    @Override
    public void askForNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // POST_NOTIFICATIONS is a runtime permission only from Android 13, so on older
            // versions nothing is requested.
            if (ContextCompat.checkSelfPermission(launcherWrapper.getActivity(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                // Notification permission already granted, nothing to do
            } else {
                // Request the notification permission
                launcherWrapper.getActivity().requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, PERMISSION_REQUEST_CODE);
            }
        }
    }

    @Override
    public void checkNotificationPermissionWithCompletion(IBooleanCompletion callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            boolean permissionIsOK = ContextCompat.checkSelfPermission(launcherWrapper.getActivity(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;

            // The result is computed here but delivered on the libGDX application thread, so the
            // callback runs alongside game logic rather than on the caller's thread.
            Gdx.app.postRunnable(() -> {
                callback.run(permissionIsOK);
            });
        } else {
            // Below Android 13 (Tiramisu) there is no runtime notification permission, so treat it as granted
            Gdx.app.postRunnable(() -> {
                callback.run(true);
            });
        }
    }

    private final String LOG = "ANDROID_NOTIFICATION";

    public void createNotificationChannel(NotificationType type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Activity activity = launcherWrapper.getActivity();
            NotificationManager notificationManager = activity.getSystemService(NotificationManager.class);
            // A channel is created only when missing, so after it exists its name and description
            // stay as first set here even if the translation changes.
            if (notificationManager.getNotificationChannel(type.getChannelId()) == null) {

                NotificationChannel channel = new NotificationChannel(type.getChannelId(), API.get(Localization.class).getTranslatedKey(type.getTitle()), NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription(API.get(Localization.class).getTranslatedKey(type.getDescription()).toString());
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    @Override
    public void inject(AndroidLauncherWrapper launcher) {
        // The wrapper stored here supplies the activity used by every other method.
        this.launcherWrapper = launcher;
    }

    /**
     * Nothing has to happen on Android when the app becomes active.
     */
    @Override
    public void didBecomeActive(Object uiApplication) {

    }

    @Override
    public void dispose() {

    }
}
