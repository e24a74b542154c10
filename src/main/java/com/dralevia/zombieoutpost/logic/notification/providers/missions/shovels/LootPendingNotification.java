/*
 * Counts pending loot as the size of the saved missions loot queue and sets the inherited
 * minPriority to PURPLE; an empty queue gives a count of zero.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.missions.shovels;

import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;

public class LootPendingNotification extends ANotificationProvider{
    public LootPendingNotification() {
        this.minPriority = INotificationProvider.Priority.PURPLE;
    }

    @Override
    public void updateNotificationCount() {
        notificationCount = API.get(SaveData.class).get().getMissionsData().getLootQueue().size;
    }


}
