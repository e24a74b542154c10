/*
 * Uses the unclaimed streak count from save data as its notification count, with red as the
 * minimum priority from construction.
 */
package com.dralevia.zombieoutpost.logic.notification.providers;

import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.SaveData;

public class StreakNotificationProvider extends ANotificationProvider {

    public StreakNotificationProvider() {
        this.minPriority = INotificationProvider.Priority.RED;
    }


    @Override
    public void updateNotificationCount() {
        notificationCount = API.get(SaveData.class).get().getStreakSaveData().getUnclaimed();
    }
}
