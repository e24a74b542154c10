/*
 * Shows a single notification when the save data can afford the current drone part search cost, so
 * the count is either 0 or 1.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.drones;

import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.logic.missions.managers.DronesManager;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;

public class DronesSearchNotificationProvider extends ANotificationProvider {

    public DronesSearchNotificationProvider () {
        minPriority = INotificationProvider.Priority.RED;
    }

    @Override
    public void updateNotificationCount() {
        notificationCount = 0;
        if(shouldShowNotif()) {
            notificationCount++;
        }
    }

    public boolean shouldShowNotif () {
        // The cost is fetched on each check, so a changed search cost is picked up at the next
        // update.
        Cost<ICurrency> partSearchCost = DronesManager.getPartSearchCost();
        return API.get(SaveData.class).canAfford(partSearchCost);
    }


}
