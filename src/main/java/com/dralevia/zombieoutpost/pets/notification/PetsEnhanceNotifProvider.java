/*
 * Enhancement notification for pets: it gives the shared base class the pets manager's enhancement
 * manager and asks NotificationsManager to recompute this provider after pets are added, the
 * loadout changes, or a pet is enhanced or converted. Event subscription happens in the
 * constructor, so listening begins as soon as an instance exists.
 */
package com.dralevia.zombieoutpost.pets.notification;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.events.missions.pets.PetConvertedEvent;
import com.dralevia.zombieoutpost.events.missions.pets.PetEnhancedEvent;
import com.dralevia.zombieoutpost.events.missions.pets.PetsAddedEvent;
import com.dralevia.zombieoutpost.events.missions.pets.PetsLoadoutChangedEvent;
import com.dralevia.zombieoutpost.logic.missions.managers.enhance.PetsEnhancementManager;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.universal.AEnhanceNotificationProvider;
import com.dralevia.zombieoutpost.pets.data.Pet;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;

public class PetsEnhanceNotifProvider extends AEnhanceNotificationProvider<PetsEnhancementManager, Pet> implements EventListener {


    public PetsEnhanceNotifProvider() {
        API.get(EventModule.class).registerEventListener(this);
        // The inherited minimum priority is set to RED here.
        minPriority = INotificationProvider.Priority.RED;
    }

    @Override
    public PetsEnhancementManager getEnhancementManager() {
        // Resolved through API each time it is requested, so no reference to the manager is held
        // by this provider.
        return API.get(PetsManager.class).getEnhancementManager();
    }

    @EventHandler
    public void onPetsAddedEvent(PetsAddedEvent event) {
        // The event payload is unused; any of these four events simply asks for a recompute.
        NotificationsManager.updateNotificationState(this);
    }

    @EventHandler
    public void onLoadoutChange(PetsLoadoutChangedEvent event) {
        NotificationsManager.updateNotificationState(this);
    }

    @EventHandler
    public void onEnhance(PetEnhancedEvent event) {
        NotificationsManager.updateNotificationState(this);
    }

    @EventHandler
    public void onConvert(PetConvertedEvent event) {
        NotificationsManager.updateNotificationState(this);
    }
}
