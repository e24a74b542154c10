/*
 * The first test builds a launcher and registers an event module, in-memory save data with
 * notifications on, and English localization. It injects PushNotificationHandlerImpl and schedules
 * the daily reset. The shadows then fire the alarm, read the posted notification and deliver its
 * tap intent back to the launcher. The second test starts FCMService with a messaging intent while
 * no process is running and follows its notification's tap to the started activity. tearDown
 * disposes the API registry.
 */
package com.dralevia.engine.platform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.dralevia.engine.AndroidLauncher;
import com.dralevia.engine.FCMService;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Language;
import com.dralevia.engine.localization.Localization;
import com.dralevia.run.ShadowAndroidGraphics;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.MemorySaveData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.pushnotifications.DailyResetPushNotification;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * Local and push notifications on Android: the handler's alarm reaches AlarmReceiver, which posts
 * the notification; a tap hands its intent to the running launcher, which reports the
 * notification's name. An FCM message posts a notification that opens the launcher.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class)
public class NotificationsTest {

    @After
    public void tearDown() {
        API.Instance().dispose();
    }

    @Test
    public void scheduledNotificationIsPostedAndItsTapBringsTheLauncherBackWithItsName() throws Exception {
        ActivityController<AndroidLauncher> controller = Robolectric.buildActivity(AndroidLauncher.class).create();
        AndroidLauncher launcher = controller.get();
        API api = API.Instance();
        api.register(EventModule.class, new EventModule());
        // register returns the save data, so the player data can be attached to the registered
        // instance.
        SaveData saveData = api.register(SaveData.class, new MemorySaveData());
        PlayerData playerData = new PlayerData();
        saveData.set(playerData);
        // as PushNotificationsClient stores it once the system grants the permission
        playerData.notificationsOn = true;
        // English is set so the posted title resolves to the English text asserted below.
        api.register(Localization.class, new Localization()).setFromLanguage(Language.EN);

        PushNotificationHandlerImpl handler = new PushNotificationHandlerImpl();
        handler.inject(launcher);
        DailyResetPushNotification dailyReset = new DailyResetPushNotification();
        // The handler schedules the notification through AlarmManager, whose shadow records the
        // alarm instead of waiting for it.
        handler.updateNotification(dailyReset, 3600);

        // the alarm goes off: its broadcast reaches the manifest's receiver
        AlarmManager alarmManager = launcher.getSystemService(AlarmManager.class);
        shadowOf(alarmManager).getNextScheduledAlarm().operation.send();
        // Idling the main looper lets the broadcast reach the receiver and the receiver post the
        // notification before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager notificationManager = launcher.getSystemService(NotificationManager.class);
        // The notification is found by the id the daily reset reports.
        Notification posted = shadowOf(notificationManager).getNotification(dailyReset.getNotificationId());
        assertEquals("Notification daily reset", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // tapped: Android hands the running single-task launcher the notification's intent
        posted.contentIntent.send();
        // The application shadow records the started intent; newIntent then hands it to the same
        // activity instance, as a single-task launcher would get it.
        Intent started = shadowOf(launcher.getApplication()).getNextStartedActivity();
        controller.newIntent(started);
        // The launcher reports the notification's name taken from the delivered intent.
        assertEquals("DAILY_RESET", launcher.getNotificationId());
    }

    @Test
    public void pushMessageInTheBackgroundPostsANotificationThatOpensTheLauncher() throws Exception {
        ActivityManager activityManager = RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class);
        // With an empty process list the app has no running process, which is the background case
        // the test's name describes.
        shadowOf(activityManager).setProcesses(Collections.emptyList());

        // The intent carries the action and notification extras of an FCM message.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.notification.title", "Clan war")
                .putExtra("gcm.notification.body", "The war has begun");
        // startCommand delivers the message intent to the created service.
        FCMService service = Robolectric.buildService(FCMService.class, message).create().startCommand(0, 1).get();

        NotificationManager notificationManager = service.getSystemService(NotificationManager.class);
        Notification posted = shadowOf(notificationManager).getAllNotifications().get(0);
        assertEquals("The war has begun", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        posted.contentIntent.send();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The tap must start the launcher activity by its class name.
        assertEquals(AndroidLauncher.class.getName(), started.getComponent().getClassName());
    }
}
