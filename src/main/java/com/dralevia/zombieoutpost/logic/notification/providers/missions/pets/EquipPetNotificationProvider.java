/*
 * Raises a single notification when the player's global level has reached the pet unlock level and
 * no pet is equipped in the pet slot. The count is recomputed from save data whenever a level
 * starts at exactly the unlock level or a pet item is equipped.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.missions.pets;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.missions.MissionItemData;
import com.dralevia.zombieoutpost.events.LevelStartedEvent;
import com.dralevia.zombieoutpost.events.MissionItemEquippedEvent;
import com.dralevia.zombieoutpost.logic.missions.MPetItem;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;

public class EquipPetNotificationProvider extends ANotificationProvider implements EventListener {
    /**
     * The global level at which the missing-pet notification can first appear.
     */
    private static final int PET_UNLOCK_LEVEL = 5;

    public EquipPetNotificationProvider() {
        API.get(EventModule.class).registerEventListener(this);
        minPriority = INotificationProvider.Priority.ORANGE;
    }

    @EventHandler
    public void onLevelStartedEvent(LevelStartedEvent event) {
        int globalLevel = API.get(SaveData.class).get().globalLevel;
        // The refresh is requested only when the level equals the unlock level exactly; at higher
        // levels it comes from pet equip events instead.
        if(globalLevel == PET_UNLOCK_LEVEL) {
            NotificationsManager.updateNotificationState(this);
        }
    }

    @EventHandler
    public void onMissionItemEquippedEvent(MissionItemEquippedEvent event) {
        if(event.getItem() instanceof MPetItem) {
            NotificationsManager.updateNotificationState(this);
        }
    }

    @Override
    public void updateNotificationCount() {
        notificationCount = 0;
        // A null result from the equipped-items lookup means the pet slot is empty.
        MPetItem petItem = (MPetItem) API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData().getEquippedItems().get(MissionItemData.ItemSlot.PET);
        int globalLevel = API.get(SaveData.class).get().globalLevel;
        // Both conditions must hold. For example, at level 5 with an empty pet slot the count is
        // 1, and at level 4 it stays 0.
        if(petItem == null && globalLevel >= PET_UNLOCK_LEVEL) {
            notificationCount = 1;
        }
    }
}
