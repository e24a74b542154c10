/*
 * Parent pet provider that registers the get-more, feed and equip pet providers as dependencies
 * through NotificationsManager. It sets no minimum priority and has no count logic of its own.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.missions.pets;

import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;

public class PetNotificationProvider extends ANotificationProvider {
    public PetNotificationProvider() {
        //add all sub providers info here too
        NotificationsManager.addDependency(this, GetMorePetsNotificationProvider.class);
        NotificationsManager.addDependency(this, FeedPetsNotificationProvider.class);
        NotificationsManager.addDependency(this, EquipPetNotificationProvider.class);
    }
}
