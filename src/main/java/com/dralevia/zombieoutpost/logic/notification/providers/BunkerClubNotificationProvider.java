/*
 * Reports the number of subscription rewards waiting to be claimed, at RED priority. The count is
 * read from save data on every update, so any target set through setNotificationCount is ignored.
 */
package com.dralevia.zombieoutpost.logic.notification.providers;

import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.SaveData;

public class BunkerClubNotificationProvider extends ANotificationProvider {
    public BunkerClubNotificationProvider() {
        this.minPriority = Priority.RED;
    }

    @Override
    public void updateNotificationCount() {
        notificationCount = API.get(SaveData.class).get().getSubscriptionSaveData().getRewardsToClaim();
    }
}
