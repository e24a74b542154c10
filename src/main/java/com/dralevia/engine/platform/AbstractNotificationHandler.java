package com.dralevia.engine.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.utils.IBooleanCompletion;

import java.util.Calendar;

/**
 * Schedules local notifications per NotificationType, snaps them to 9:00 or later, and merges
 * types due within ten minutes of each other so they fire together.
 */
public abstract class AbstractNotificationHandler<T> implements LauncherInjectable<T> {
    public abstract void registerNotification(NotificationType type, int timeInSeconds);

    public abstract void cancelNotification(NotificationType type);

    public abstract void askForNotificationPermission();

    public abstract void checkNotificationPermissionWithCompletion(IBooleanCompletion callback);

    private final Array<NotificationType> toBeChanged = new Array<>();

    /**
     * Milliseconds, so two notifications count as close when they are under 10 minutes apart.
     */
    private static final int COMBINE_DIFF = 600000;

    private static final String NOTIFICATIONS_PREF_NAME = ".notifications";

    /**
     * @param notificationType Notification type
     * @param timeInSeconds    Time in seconds relative to current time
     */
    public void updateNotification(NotificationType notificationType, int timeInSeconds) {
        //check if notifications are enabled
        if (!API.get(ASaveData.class).isNotificationOn()) return;

        //first try to remove old notification
        cancelNotification(notificationType);

        //return if notifications are toggle and is not enabled
        if (notificationType.isToggleable() && !API.get(ASaveData.class).get().getToggledNotifications().contains(notificationType.getName()))
            return;

        int validatedTime = getValidatedTime(timeInSeconds);
        registerNotification(notificationType, validatedTime);

        // right after that we need to find out how to group
        // open android shared preferences
        Preferences preferences = Gdx.app.getPreferences(EngineGlobal.getPackageName() + NOTIFICATIONS_PREF_NAME);
        // Stores the absolute wall-clock target, so later calls can compare schedules across
        // sessions.
        long localTargetTime = System.currentTimeMillis() + 1000L * validatedTime;
        preferences.putLong(notificationType.getName(), localTargetTime);
        preferences.flush();

        groupNotifications(validatedTime);
    }

    public void updateNotificationWithoutGrouping(NotificationType notificationType, int timeInSeconds) {
        //check if notifications are enabled
        if (!API.get(ASaveData.class).isNotificationOn()) return;
        //first try to remove old notification
        cancelNotification(notificationType);

        registerNotification(notificationType, timeInSeconds);
    }

    public abstract void didBecomeActive(Object uiApplication);

    public int getValidatedTime(int timeInSeconds) {
        //here we care that notifications are not fired before 9:00am
        // Convert target time to local time

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis() + 1000L * timeInSeconds);

        // Only the hour is moved; minutes and seconds stay. Example: at 23:00 with 16200 s the
        // target is 03:30, which becomes 09:30 and returns 37800.
        if (calendar.get(Calendar.HOUR_OF_DAY) < 9) {
            calendar.set(Calendar.HOUR_OF_DAY, 9);
            timeInSeconds = (int) ((calendar.getTimeInMillis() - System.currentTimeMillis()) / 1000L);
        }

        return timeInSeconds;

    }

    private void groupNotifications(int timeInSeconds) {
        Preferences preferences = Gdx.app.getPreferences(EngineGlobal.getPackageName() + NOTIFICATIONS_PREF_NAME);
        toBeChanged.clear();

        long localTargetTime = System.currentTimeMillis() + 1000L * timeInSeconds;
        long latestTimestamp = 0;

        NotificationType[] notificationTypes = EngineGlobal.getNotifications();
        for (NotificationType notificationType : notificationTypes) {
            String notifName = notificationType.getName();

            // if notification was not yet registered, ignore it
            if (!preferences.contains(notifName)) {
                continue;
            }

            // Entries in the past are pruned here, so the store only holds pending schedules.
            long scheduledTime = preferences.getLong(notifName);
            // if passed, delete and ignore
            if (scheduledTime < System.currentTimeMillis()) {
                preferences.remove(notifName);
                continue;
            }

            // now compare time difference
            long timeDiff = Math.abs(scheduledTime - localTargetTime);

            if (timeDiff < COMBINE_DIFF) {
                toBeChanged.add(notificationType);
                // The group moves to the latest member's time, so no notification fires earlier
                // than it was scheduled.
                if (scheduledTime > latestTimestamp) {
                    latestTimestamp = scheduledTime;
                }
            }
        }

        // A single match needs no rescheduling, but the flush still saves any expired entries
        // removed above.
        if (toBeChanged.size == 1) {
            preferences.flush();
            return;
        }

        for (NotificationType notificationType : toBeChanged) {
            preferences.putLong(notificationType.getName(), latestTimestamp);
            int newTime = (int) ((latestTimestamp - System.currentTimeMillis()) / 1000L);
            // This goes through the non-grouping path, so rescheduling group members never starts
            // another grouping pass.
            updateNotificationWithoutGrouping(notificationType, newTime);
        }

        preferences.flush();

    }

}
