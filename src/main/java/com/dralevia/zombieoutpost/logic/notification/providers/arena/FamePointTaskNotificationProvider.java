/*
 * Counts fame point quests that are completed but not yet claimed, read from the saved missions
 * data, with RED as the minimum priority.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.arena;

import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.FamePointsSaveData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;

public class FamePointTaskNotificationProvider extends ANotificationProvider {
    public FamePointTaskNotificationProvider() {
        minPriority = INotificationProvider.Priority.RED;
    }

    @Override
    public void updateNotificationCount() {
        // Reset before adding so a repeated update replaces the value instead of accumulating;
        // three unclaimed quests give a count of 3.
        notificationCount = 0;
        FamePointsSaveData famePointsSaveData = API.get(SaveData.class).get().getMissionsData().getFamePointsSaveData();
        notificationCount += famePointsSaveData.getNonClaimedCompletedQuests().size;
    }
}
