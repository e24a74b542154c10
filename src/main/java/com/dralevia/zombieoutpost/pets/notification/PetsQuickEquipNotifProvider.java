/*
 * Quick-equip notification for pets: it gives the shared base class the saved pet inventory and
 * the pets loadout manager, and asks NotificationsManager to recompute this provider when a pet is
 * equipped or unequipped, the loadout changes, pets are added, or a pet is enhanced. Unlike the
 * enhance and convert providers, it also reacts to equip and unequip events but does not react to
 * conversion events.
 */
package com.dralevia.zombieoutpost.pets.notification;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.events.missions.pets.PetEnhancedEvent;
import com.dralevia.zombieoutpost.events.missions.pets.PetEquippedEvent;
import com.dralevia.zombieoutpost.events.missions.pets.PetUnequippedEvent;
import com.dralevia.zombieoutpost.events.missions.pets.PetsAddedEvent;
import com.dralevia.zombieoutpost.events.missions.pets.PetsLoadoutChangedEvent;
import com.dralevia.zombieoutpost.logic.missions.managers.loadout.PetsLoadoutManager;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.universal.AQuickEquipNotificationProvider;
import com.dralevia.zombieoutpost.pets.data.Pet;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;

public class PetsQuickEquipNotifProvider extends AQuickEquipNotificationProvider<PetsLoadoutManager, Pet> implements EventListener {


    public PetsQuickEquipNotifProvider() {
        // Subscription happens in the constructor, so events fired before this instance exists are
        // not seen until the next matching one.
        API.get(EventModule.class).registerEventListener(this);
        // Minimum priority is set to RED for this provider.
        minPriority = INotificationProvider.Priority.RED;
    }

    @Override
    protected Array<Pet> getInventory() {
        // The inventory comes from the static save data, while the loadout manager below comes
        // from the PetsManager instance registered with API.
        return PetsManager.getSaveData().getInventory();
    }

    @Override
    protected PetsLoadoutManager getLoadoutManager() {
        return API.get(PetsManager.class).getLoadoutManager();
    }

    @EventHandler
    public void onEquip(PetEquippedEvent event) {
        // Every handler ignores the event's contents and only triggers a recompute of this
        // provider.
        NotificationsManager.updateNotificationState(this);
    }

    @EventHandler
    public void onUnEquip(PetUnequippedEvent event) {
        NotificationsManager.updateNotificationState(this);
    }

    @EventHandler
    public void onLoadoutChange(PetsLoadoutChangedEvent event) {
        NotificationsManager.updateNotificationState(this);
    }

    @EventHandler
    public void onPetsAddedEvent(PetsAddedEvent event) {
        NotificationsManager.updateNotificationState(this);
    }

    @EventHandler
    public void onEnhance(PetEnhancedEvent event) {
        NotificationsManager.updateNotificationState(this);
    }

}
