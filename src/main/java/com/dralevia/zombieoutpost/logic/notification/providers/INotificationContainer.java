/*
 * Receives notification widgets. By default a container shows the notification but not its number,
 * and implementers may override either.
 */
package com.dralevia.zombieoutpost.logic.notification.providers;

import com.dralevia.zombieoutpost.ui.widgets.NotificationWidget;

public interface INotificationContainer {

    default boolean isShowNotification() {
        return true;
    }

    default boolean isShowNumber() {
        return false;
    }

    void addNotificationWidget(NotificationWidget notificationWidget);

}
