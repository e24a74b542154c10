/*
 * Acts as the parent flag provider with an ORANGE minimum priority. It registers
 * FlagUpgradeNotificationProvider as its dependency through NotificationsManager and adds no
 * counting logic of its own.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.missions.flags;

import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;

public class FlagNotificationProvider extends ANotificationProvider {
    public FlagNotificationProvider() {
        NotificationsManager.addDependency(this, FlagUpgradeNotificationProvider.class);
        this.minPriority = INotificationProvider.Priority.ORANGE;
    }
}
