/*
 * Counts time quests that are complete but not yet collected, for a red-priority badge. Before
 * scanning the quests, it compares the saved last-claimed reward indices with the daily and weekly
 * reward lists in game data. When both tracks are fully claimed, it reports zero without looking
 * at the quests.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.timequest;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.TimeQuestSaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.TimeQuestGameData;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.quests.TimeQuest;
import com.dralevia.zombieoutpost.logic.timequest.TimeQuestSystem;

public class TimeQuestsTaskNotificationProvider extends ANotificationProvider {

    public TimeQuestsTaskNotificationProvider() {
        minPriority = INotificationProvider.Priority.RED;
    }

    @Override
    public void updateNotificationCount() {
        notificationCount = 0;

        // The zero set above stays as the result on this early return.
        if (checkAllItemsClaimed()) return;

        TimeQuestSystem timeQuestSystem = API.get(TimeQuestSystem.class);
        Array<TimeQuest> quests = timeQuestSystem.getQuests();

        for (TimeQuest quest : quests) {
            if (quest.isQuestComplete() && !quest.isCollected()) {
                notificationCount++;
            }
        }
    }

    /**
     * True only when both tracks are fully claimed. With 5 daily rewards and a last claimed daily
     * index of 4, 4 + 1 = 5 matches. If only the daily track matches, the method returns false and
     * quests are still counted.
     */
    private boolean checkAllItemsClaimed() {
        SaveData saveData = API.get(SaveData.class);

        TimeQuestSaveData saveData1 = saveData.get().getTimeQuestSaveData();
        TimeQuestGameData gameData = GameData.get().getTimeQuestGameData();

        int dailyRewardsSize = gameData.getDailyRewards().size;
        int weeklyRewardsSize = gameData.getWeeklyRewards().size;

        if (dailyRewardsSize == saveData1.getLastClaimedDailyRewardIndex() + 1 &&
            weeklyRewardsSize == saveData1.getLastClaimedWeeklyRewardIndex() + 1) {
            return true;
        }

        return false;

    }
}
