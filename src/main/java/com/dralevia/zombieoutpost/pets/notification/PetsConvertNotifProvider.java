/*
 * Max-level conversion notification for pets: it gives the shared base class the pets manager's
 * max-level convertor and asks NotificationsManager to recompute this provider whenever pets are
 * added, the loadout changes, or a pet is enhanced or converted. It subscribes to events in its
 * own constructor, so each instance starts listening as soon as it is built.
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
import com.dralevia.zombieoutpost.logic.missions.managers.convert.PetsMaxLevelItemConvertor;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.universal.AMaxLevelConvertNotifProvider;
import com.dralevia.zombieoutpost.pets.data.Pet;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;

public class PetsConvertNotifProvider extends AMaxLevelConvertNotifProvider<Pet, PetsMaxLevelItemConvertor> implements EventListener {


    public PetsConvertNotifProvider() {
        API.get(EventModule.class).registerEventListener(this);
        // Sets the inherited minimum priority to RED for this provider.
        minPriority = INotificationProvider.Priority.RED;
    }

    @Override
    protected PetsMaxLevelItemConvertor getConvertor() {
        // Looked up through API on every call instead of cached, so it always uses the currently
        // registered PetsManager.
        return API.get(PetsManager.class).getMaxLvlConvertor();
    }

    @EventHandler
    public void onPetsAddedEvent(PetsAddedEvent event) {
        // Each handler ignores the event's contents; the event only triggers a recompute of this
        // provider.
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
