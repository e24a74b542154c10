/*
 * Has no counting logic of its own; its constructor registers ShovelUpgradeNotificationProvider as
 * its dependency through NotificationsManager.addDependency.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.missions.shovels;

import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;

public class ShovelUpgradeInfoNotificationProvider extends ANotificationProvider {

    public ShovelUpgradeInfoNotificationProvider() {
        NotificationsManager.addDependency(this, ShovelUpgradeNotificationProvider.class);
    }
}
