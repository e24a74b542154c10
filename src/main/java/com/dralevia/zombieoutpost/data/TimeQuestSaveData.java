/*
 * Holds the saved state of timed quests: daily and weekly point totals, the last claimed reward
 * index for each, a weekly completion counter, and three quest collections keyed by string. Daily,
 * weekly and quest state each have their own reset, so one can be cleared without touching the
 * others.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectSet;

import lombok.Getter;
import lombok.Setter;

public class TimeQuestSaveData {

    @Setter
    @Getter
    private int dailyPoints;

    @Setter
    @Getter
    private int weeklyPoints;

    /**
     * -1 is both the starting value and the value each reset restores, before any index has been
     * recorded.
     */
    @Setter
    @Getter
    private int lastClaimedDailyRewardIndex = -1;

    @Setter
    @Getter
    private int lastClaimedWeeklyRewardIndex = -1;

    /**
     * Has no setter; it changes only through incrementWeeklyCompletedAmount and resetWeeklyData.
     */
    @Getter
    private int weeklyCompletedAmount = 0;

    @Getter
    private final ObjectFloatMap<String> currentActiveQuestsStateMap;

    @Getter
    private final ObjectSet<String> nonClaimedCompletedQuests;

    @Getter
    private final ObjectSet<String> claimedCompletedQuests;

    public TimeQuestSaveData() {
        currentActiveQuestsStateMap = new ObjectFloatMap<>();
        nonClaimedCompletedQuests = new ObjectSet<>();
        claimedCompletedQuests = new ObjectSet<>();
    }

    /**
     * Clears the collections in place instead of replacing them, so references already returned by
     * the getters stay attached to this object.
     */
    public void resetQuests() {
        currentActiveQuestsStateMap.clear();
        nonClaimedCompletedQuests.clear();
        claimedCompletedQuests.clear();
    }

    public void resetDailyData() {
        dailyPoints = 0;
        lastClaimedDailyRewardIndex = -1;
    }

    public void resetWeeklyData() {
        weeklyPoints = 0;
        lastClaimedWeeklyRewardIndex = -1;
        weeklyCompletedAmount = 0;
    }

    public void incrementWeeklyCompletedAmount() {
        weeklyCompletedAmount++;
    }
}
