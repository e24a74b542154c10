/*
 * Top-level gear notification that declares dependencies on the four slot tab providers and the
 * equip upgrade provider. It reports nothing until the peaceful gear tutorial is complete.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.gear;

import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.tutorial.soft.PeacefulGearTutorial;

public class PeacefulGearNotificationProvider extends ANotificationProvider {

    public PeacefulGearNotificationProvider() {
        NotificationsManager.addDependency(this, PeacefulGearHeadTabNotificationProvider.class);
        NotificationsManager.addDependency(this, PeacefulGearBodyTabNotificationProvider.class);
        NotificationsManager.addDependency(this, PeacefulGearHandTabNotificationProvider.class);
        NotificationsManager.addDependency(this, PeacefulGearAccessoryTabNotificationProvider.class);
        NotificationsManager.addDependency(this, PeacefulGearEquipUpgradeNotificationProvider.class);
    }

    @Override
    public int getNotificationCount() {
        // Before the tutorial is done the count is 0, even when dependent providers have pending
        // notifications. Afterwards the inherited count is returned unchanged.
        if (!PeacefulGearTutorial.isComplete()) return 0;

        return super.getNotificationCount();
    }
}
