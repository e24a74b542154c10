/*
 * Counts the pets that can be fed right now and records them by UUID in a map that callers read
 * through its getter. A change in the pet-bone balance, equipping a pet item or upgrading a pet
 * each trigger a refresh through the notifications manager. The inherited navigation handler and
 * level-based priority still apply. Each refresh rebuilds both the map and the count from the
 * current balance and inventory.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.looting.pets;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.missions.MissionItemData;
import com.dralevia.zombieoutpost.data.missions.PetItemData;
import com.dralevia.zombieoutpost.events.MissionItemEquippedEvent;
import com.dralevia.zombieoutpost.events.PetUpgradedEvent;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.logic.missions.MPetItem;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;

public class FeedPetsNotificationProvider extends APetPriorityChangeNotificationProvider{

    /**
     * Holds only true values keyed by pet UUID, so a pet missing from the map cannot be fed. It is
     * cleared and refilled on each count update, so readers see the latest refresh.
     */
    private final ObjectMap<String, Boolean> canFeed = new ObjectMap<>();

    public ObjectMap<String, Boolean> getCanFeed () {
        return canFeed;
    }
    @EventHandler
    public void onCurrencyUpdated(MissionCurrencyChangedEvent event) {
        if (event.getCurrencyType() == CustomCurrency.PET_BONES) {
            NotificationsManager.updateNotificationState(this);
        }
    }

    @EventHandler
    public void onMissionItemEquippedEvent(MissionItemEquippedEvent event) {
        if (event.getItem() instanceof MPetItem) {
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
        canFeed.clear();

        int currencyAmount = CustomCurrencyBank.getAmount(CustomCurrency.PET_BONES);
        Array<MPetItem> inventory = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData().getPetsInventory();
        MPetItem equippedPet = (MPetItem) API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData().getEquippedItems().get(MissionItemData.ItemSlot.PET);

        for (MPetItem item : inventory) {
            // Feeding costs 90 bones for a mythic pet and 30 otherwise; for example, with 50 bones
            // only a non-mythic pet qualifies.
            int cost = item.getData().getPetType() == PetItemData.PetType.MYTHIC ? 90 : 30;
            if (currencyAmount >= cost) {
                // Only the equipped pet, compared by reference, can count, and only while it is
                // below max level, so other inventory pets never add to the count.
                if(equippedPet == item) {
                    if(!equippedPet.isMaxLevel())  {
                        canFeed.put(item.getUuid(), true);
                        notificationCount++;
                    }
                }
            }
        }

    }
}
