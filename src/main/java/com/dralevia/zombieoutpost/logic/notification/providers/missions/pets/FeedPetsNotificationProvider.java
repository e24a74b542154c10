/*
 * Counts the pets that can be fed right now and records them by UUID in a map that other code can
 * read through the getter. A recount is requested when the pet-bone balance changes, when a pet
 * item is equipped, or when a pet is upgraded. Each recount clears the map and the count, then
 * rebuilds both from the current bone balance, pet inventory and equipped pet.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.missions.pets;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.missions.MissionItemData;
import com.dralevia.zombieoutpost.data.missions.PetItemData;
import com.dralevia.zombieoutpost.events.MissionItemEquippedEvent;
import com.dralevia.zombieoutpost.events.PetUpgradedEvent;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.logic.missions.MPetItem;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;

public class FeedPetsNotificationProvider extends ANotificationProvider implements EventListener {

    /**
     * Maps a pet's UUID to true when that pet can be fed. Pets that cannot be fed are left out of
     * the map entirely.
     */
    private final ObjectMap<String, Boolean> canFeed;

    public FeedPetsNotificationProvider() {
        canFeed = new ObjectMap<>();
        minPriority = INotificationProvider.Priority.ORANGE;

        API.get(EventModule.class).registerEventListener(this);
    }

    public ObjectMap<String, Boolean> getCanFeed() {
        return canFeed;
    }

    @EventHandler
    public void onCurrencyUpdated(MissionCurrencyChangedEvent event) {
        if(event.getCurrencyType() == CustomCurrency.PET_BONES) {
            NotificationsManager.updateNotificationState(this);
        }
    }

    @EventHandler
    public void onMissionItemEquippedEvent(MissionItemEquippedEvent event) {
        if(event.getItem() instanceof MPetItem) {
            NotificationsManager.updateNotificationState(this);
        }
    }

    @EventHandler
    public void onPetUpgradedEvent(PetUpgradedEvent event) {
        NotificationsManager.updateNotificationState(this);
    }

    @Override
    public void updateNotificationCount() {
        notificationCount = 0;
        // Clearing the map first means a pet that was feedable at the last recount but no longer
        // is will drop out of the map.
        canFeed.clear();
        int bones = API.get(SaveData.class).get().getMissionsData().getBank().getAmount(CustomCurrency.PET_BONES);
        Array<MPetItem> petsInventory = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData().getPetsInventory();
        MPetItem equippedItem = (MPetItem) API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData().getEquippedItems().get(MissionItemData.ItemSlot.PET);

        for (MPetItem pet : petsInventory) {
            // Feeding costs 30 bones, or 90 for a mythic pet. For example, with 60 bones an
            // equipped non-mythic pet qualifies, but an equipped mythic pet does not.
            int boneCost = 30;
            if (pet.getData().getPetType() == PetItemData.PetType.MYTHIC) {
                boneCost = 90;
            }
            if (bones >= boneCost) {
                // Only the equipped pet counts, matched by reference, and only while it is below
                // max level. Pets that sit unequipped in the inventory never raise the count.
                if (equippedItem == pet && !pet.isMaxLevel()) {
                    canFeed.put(pet.getUuid(), true);
                    notificationCount++;
                }
            }
        }
    }
}
