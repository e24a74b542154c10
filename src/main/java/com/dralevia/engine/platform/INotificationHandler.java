/*
 * Launcher-injected contract for scheduling, updating and cancelling notifications by
 * NotificationType, with an interval or time in int units.
 */
package com.dralevia.engine.platform;

public interface INotificationHandler<T> extends LauncherInjectable<T> {
    void didBecomeActive(final Object dict);

    void registerNotification(NotificationType type, int interval);

    boolean shouldShowNotificationDialog();

    void cancelNotification(NotificationType type);

    void updateNotification(NotificationType type, int time);
}
