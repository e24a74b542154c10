/*
 * Receives Firebase Cloud Messaging callbacks. A message carrying a notification payload with a
 * non-null body becomes a system notification through sendNotification, which first calls
 * isAppInForeground and does nothing while a process of this app is in the foreground. Tapping the
 * notification opens AndroidLauncher. Data-only messages and new tokens are only logged.
 */
package com.dralevia.engine;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dralevia.zombieoutpost.R;

import java.util.List;

public class FCMService extends FirebaseMessagingService {
    private static final String TAG = "FCMService";

    @Override
    public void onNewToken(@NonNull String token)
    {
        // the token itself is a device credential and is kept out of the log
        Log.d(TAG, "Refreshed token received");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            String notificationBody = remoteMessage.getNotification().getBody();

            // Notifications without a body are dropped; a missing title is handled later with a
            // fallback string.
            if (notificationBody != null) {
                sendNotification(notificationBody, remoteMessage.getNotification().getTitle());
            }
        }
    }

    private void sendNotification(String notificationBody, String notificationTitle) {
        if (isAppInForeground()){
            // if app is already in foreground, we don't show a notification
            return;
        }

        Intent intent = new Intent(this, AndroidLauncher.class);
        // CLEAR_TOP closes the activities above an existing AndroidLauncher in the task instead of
        // stacking a new launcher on top of them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // All notifications share request code 0 and the same intent, so FLAG_UPDATE_CURRENT makes
        // them reuse one PendingIntent; FLAG_IMMUTABLE is required when targeting Android 12 or
        // later.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.small_notif_icon)
                        .setContentTitle(notificationTitle != null ? notificationTitle : getString(R.string.fcm_message))
                        .setContentText(notificationBody)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationBody))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "FCM Notifications",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("Notifications from Firebase Cloud Messaging");
            notificationManager.createNotificationChannel(channel);
        }

        // The current time as id keeps notifications from replacing each other; the cast keeps the
        // low 32 bits, and two posted in the same millisecond share an id, so the second replaces
        // the first.
        int notificationId = (int) System.currentTimeMillis();
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    private boolean isAppInForeground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Without an ActivityManager or a process list the app counts as not in the foreground, so
        // the notification is shown.
        if (activityManager == null) return false;

        List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
        if (runningProcesses != null) {
            final String packageName = getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : runningProcesses) {
                // Only a foreground process named exactly like the package matches, so app
                // processes with suffixed names are not counted.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && appProcess.processName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
