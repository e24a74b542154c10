/*
 * Counts unclaimed daily and weekly time-quest rewards for a red-priority badge.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.timequest;

import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.timequest.TimeQuestSystem;

public class TimeQuestsRewardNotificationProvider extends ANotificationProvider {

    public TimeQuestsRewardNotificationProvider() {
        minPriority = INotificationProvider.Priority.RED;
    }

    @Override
    public void updateNotificationCount() {
        //not calling super, since we want to handle it here.

        notificationCount = 0;
        TimeQuestSystem timeQuestSystem = API.get(TimeQuestSystem.class);
        // The values are added onto the zero set above. With 2 daily and 1 weekly reward
        // unclaimed, the count becomes 0 + 2 + 1 = 3, and the zeroing keeps repeated updates from
        // piling up.
        notificationCount += timeQuestSystem.getNonClaimedDailyRewardsCount();
        notificationCount += timeQuestSystem.getNonClaimedWeeklyRewardsCount();
    }
}
