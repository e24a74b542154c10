/*
 * Base for platform schedulers, where subclasses implement registering, cancelling, permission
 * checks and an activation hook for their context type T. Both update paths first check that
 * notifications are switched on in save data, then cancel before registering, so an update
 * replaces the scheduled notification rather than adding a second one. updateNotification also
 * drops toggleable notifications the player has not enabled and moves deliveries that would land
 * before 9:00 to 9:00. The NotificationType overload adapts the older model into an
 * APushNotification with a fixed delay.
 */
package com.dralevia.engine.pushnotifications;

import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.platform.LauncherInjectable;
import com.dralevia.engine.platform.NotificationType;
import com.dralevia.engine.utils.IBooleanCompletion;

import java.util.Calendar;

public abstract class APushNotificationHandler<T> implements LauncherInjectable<T> {

    public abstract void registerNotification(APushNotification notification, int delayInSeconds);
    public abstract void cancelNotification(APushNotification notification);

    public void updateNotificationWithoutGrouping(APushNotification notification, int delayInSeconds) {

        // With notifications off this returns before cancelling, so a notification that is already
        // scheduled is left in place.
        if(!API.get(ASaveData.class).isNotificationOn()) return;

        cancelNotification(notification);
        registerNotification(notification, delayInSeconds);
    }

    public void updateNotification(APushNotification notification, int delayInSeconds) {
        if(!API.get(ASaveData.class).isNotificationOn()) return;

        // Cancelling comes before the toggle check, so a toggleable notification that the player
        // has switched off is removed and not scheduled again.
        cancelNotification(notification);

        if(notification.isToggleable() && !API.get(ASaveData.class).get().getToggledNotifications().contains(notification.getName()))
            return;

        registerNotification(notification, getValidatedTime(delayInSeconds));
    }

    /**
     * A notification of the older NotificationType model, due in delayInSeconds.
     */
    public void updateNotification(NotificationType type, int delayInSeconds) {
        updateNotification(pushNotificationOf(type, delayInSeconds), delayInSeconds);
    }

    private static APushNotification pushNotificationOf(NotificationType type, int delayInSeconds) {
        // Anonymous subclass whose delay is fixed to the value given here.
        return new APushNotification(type.getName(), type.getChannelId(), type.getNotificationId(), type.getTitle(),
                type.getDescription(), type.isToggleable(), type.getRowDescription()) {
            @Override
            public int getDelayInSeconds() {
                return delayInSeconds;
            }
        };
    }

    /**
     * Pushes a delivery time that falls before 9:00 to 9:00 on the same day, keeping its minutes
     * and seconds. Example: at 23:30 with delay 3600, the target is 00:30; its hour 0 is below 9,
     * so the target becomes 09:30 and the result is 36000 seconds.
     */
    public int getValidatedTime(int delayInSeconds) {
        Calendar calendar = Calendar.getInstance();
        // Multiplying by 1000L keeps the sum in long, so large delays do not overflow int.
        calendar.setTimeInMillis(System.currentTimeMillis() + delayInSeconds * 1000L);

        if (calendar.get(Calendar.HOUR_OF_DAY) < 9) {
            calendar.set(Calendar.HOUR_OF_DAY, 9);
            delayInSeconds = (int) ((calendar.getTimeInMillis() - System.currentTimeMillis()) / 1000L);
        }
        return delayInSeconds;
    }

    // WILL PROMPT PERMISSION DIALOG
    public abstract void askForNotificationPermission();

    public abstract void checkNotificationPermissionWithCompletion(IBooleanCompletion completion);

    public abstract void didBecomeActive(T context);

}
