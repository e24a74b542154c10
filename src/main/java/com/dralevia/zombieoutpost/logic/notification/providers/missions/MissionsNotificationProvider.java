/*
 * Parent badge for the missions area. It declares arena, zombie hunt, endless graveyard, pet run
 * and library run providers as its dependencies with NotificationsManager and adds no logic beyond
 * ANotificationProvider.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.missions;

import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.arena.ArenaNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.graveyard.EndlessGraveyardNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.libraryrun.LibraryRunNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.petrun.PetRunNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.zombiehunt.ZombieHuntNotificationProvider;

public class MissionsNotificationProvider extends ANotificationProvider {

    /**
     * Each mission type is named by class here, so a new mission badge is linked to this parent
     * only by adding another addDependency call; nothing else in this class lists the modes.
     */
    public MissionsNotificationProvider() {
        NotificationsManager.addDependency(this, ArenaNotificationProvider.class);
        NotificationsManager.addDependency(this, ZombieHuntNotificationProvider.class);
        NotificationsManager.addDependency(this, EndlessGraveyardNotificationProvider.class);
        NotificationsManager.addDependency(this, PetRunNotificationProvider.class);
        NotificationsManager.addDependency(this, LibraryRunNotificationProvider.class);
    }
}
