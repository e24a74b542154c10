/*
 * Shows one notification when the player is at global level 5 or more and the pet slot is empty,
 * and zero otherwise. Equipping a pet item triggers a refresh. A completed navigation triggers the
 * inherited refresh, plus a second one only at exactly level 5.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.looting.pets;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.missions.MissionItemData;
import com.dralevia.zombieoutpost.events.MissionItemEquippedEvent;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.logic.missions.MPetItem;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;

public class EquipPetNotificationProvider extends APetPriorityChangeNotificationProvider{


    @EventHandler
    public void onMissionItemEquippedEvent(MissionItemEquippedEvent event) {
        if (event.getItem() instanceof MPetItem) {
            NotificationsManager.updateNotificationState(this);
        }
    }

    @Override
    public void onLevelStartedEvent(NavigationCompletedEvent event) {
        // The base handler already refreshes once, so at any level other than 5 only that single
        // refresh happens.
        super.onLevelStartedEvent(event);
        PlayerData playerData = API.get(SaveData.class).get();
        if(playerData.globalLevel != 5) {
            return;
        }
        NotificationsManager.updateNotificationState(this);
    }

    @Override
    public void updateNotificationCount() {
        // Reset first so every early return leaves the count at zero; for example, at level 4 the
        // result is 0 whatever is equipped.
        notificationCount = 0;

        PlayerData playerData = API.get(SaveData.class).get();
        if(playerData.globalLevel < 5) {
            return;
        }

        // The count never exceeds 1: it becomes 1 only when the pet slot lookup returns null.
        MPetItem equippedPet = (MPetItem) API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData().getEquippedItems().get(MissionItemData.ItemSlot.PET);
        if(equippedPet == null) {
            notificationCount = 1;
        }
    }


}
