/*
 * Aggregate pet notification that registers the get-more, feed and equip pet providers as its
 * dependencies with the notifications manager. It reports zero while the pet tutorial is locked
 * and otherwise returns the base class count.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.looting.pets;

import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.tutorial.soft.PetTutorial;

public class PetNotificationProvider extends ANotificationProvider {

    public PetNotificationProvider() {
        NotificationsManager.addDependency(this, GetMorePetsNotificationProvider.class);
        NotificationsManager.addDependency(this, FeedPetsNotificationProvider.class);
        NotificationsManager.addDependency(this, EquipPetNotificationProvider.class);
    }

    @Override
    public int getNotificationCount() {
        // don't show notification in the first place if the tutorial is locked
        if (PetTutorial.isLocked()) {
            return 0;
        }
        // The lock is checked on every read, so the result changes as soon as the tutorial
        // unlocks, without waiting for a refresh.
        return super.getNotificationCount();
    }
}
