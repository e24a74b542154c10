/*
 * Runs a seven-day daily reward streak whose state, a streak count and a claimed-today flag, lives
 * in the player's save data. The manager registers itself for events when constructed; once the
 * streak tutorial feature is ACTIVE, at core data ready or when the feature is activated, it fires
 * DailyStreakResetEvent. A daily reset clears the claimed flag, while claim raises the count, sets
 * the flag, grants that day's reward and fires analytics events. getCurrentDay and
 * getCurrentIteration derive the 1 to 7 day slot and the 1-based week number from the count and
 * the flag, and the reward lookup is keyed by both.
 */
package com.dralevia.zombieoutpost.logic;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.aq.DailyRewardEvent;
import com.dralevia.engine.events.aq.RewardClaimEvent;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.engine.events.list.FeatureActivatedEvent;
import com.dralevia.engine.events.timedresets.DailyResetEvent;
import com.dralevia.engine.logic.data.PersistedAnalyticsData;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.data.DailyStreakGameData;
import com.dralevia.zombieoutpost.data.DailyStreakSaveData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.DailyStreakResetEvent;
import com.dralevia.zombieoutpost.events.StreakClaimedEvent;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.logic.notification.providers.DailyStreakNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.tutorial.features.DailyStreakFeature;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.streak.DailyStreakNotificationDialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DailyStreakManager implements EventListener {
    private static final Logger log = LoggerFactory.getLogger(DailyStreakManager.class);

    public DailyStreakManager() {
        // Registering in the constructor means none of the handlers below run until an instance of
        // this manager has been created.
        API.get(EventModule.class).registerEventListener(this);
    }

    private void init() {
        API.get(EventModule.class).quickFire(DailyStreakResetEvent.class);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onCoreDataReady(CoreDataReadyEvent event) {
        // If the feature is not yet ACTIVE here, init is left to onFeatureActivatedEvent, so the
        // reset event fires in either case once the feature is on.
        if (API.get(TutorialFeatureManager.class).getFeature(DailyStreakFeature.class).getState() == TutorialFeatureManager.FeatureState.ACTIVE) {
            init();
        }
    }

    @EventHandler
    public void onFeatureActivatedEvent(FeatureActivatedEvent event) {
        // Exact class comparison: a subclass of DailyStreakFeature would not trigger init.
        if (event.getFeature().getClass() == DailyStreakFeature.class) {
            init();
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDailyReset(DailyResetEvent event) {
        PlayerData data = API.get(SaveData.class).get();

        if (API.get(TutorialFeatureManager.class).getFeature(DailyStreakFeature.class).getState() == TutorialFeatureManager.FeatureState.ACTIVE) {
            // Only the claimed flag is cleared on reset; the streak count is left as it is, so the
            // next claim moves on to the next day of the cycle.
            if (isTodayRewardClaimed()) {
                API.get(SaveData.class).get().getDailyStreakSaveData().setTodayRewardClaimed(false);
            }
        }

        // notification state should be updated on daily reset
        NotificationsManager.updateNotificationState(DailyStreakNotificationProvider.class);
    }

    public boolean isTodayRewardClaimed() {
        return API.get(SaveData.class).get().getDailyStreakSaveData().isTodayRewardClaimed();
    }

    public void claim(int currentDay, Actor sourceActor) {
        DailyStreakSaveData streakSaveData = API.get(SaveData.class).get().getDailyStreakSaveData();
        // The count rises before the flag is set, so getCurrentDay is the same before and after a
        // claim: count 9 unclaimed gives 9 % 7 + 1 = 3, and after the claim count 10 claimed gives
        // (10 - 1) % 7 + 1 = 3.
        streakSaveData.setStreakCount(streakSaveData.getStreakCount() + 1);

        streakSaveData.setTodayRewardClaimed(true);
        API.get(EventModule.class).quickFire(StreakClaimedEvent.class);

        // The iteration is computed after the count and flag change, and it still matches the
        // pre-claim value: count 6 unclaimed gives ceil(7 / 7) = 1, and count 7 claimed also gives
        // ceil(7 / 7) = 1.
        RewardPayload dailyReward = getDailyReward(currentDay);
        dailyReward.setOrigin("streak_reward_" + currentDay);
        dailyReward.setOriginType("reward");
        dailyReward.setSourceActor(sourceActor);
        API.get(TransactionManager.class).grantReward(dailyReward, null);

        PlayerData playerData = API.get(SaveData.class).get();
        PersistedAnalyticsData persistedAnalyticsData = playerData.persistedAnalyticsData;

        // dailyRewardCount rises only on claims of day 1, so it counts the seven-day cycles the
        // player has started, and the events below report that number.
        if (currentDay == 1) {
            persistedAnalyticsData.dailyRewardCount++;
        }


        // Day and cycle count are sent as strings built by concatenation with the empty literal.
        RewardClaimEvent.fire("daily_reward", "" + currentDay, "" + persistedAnalyticsData.dailyRewardCount);
        DailyRewardEvent.fire(persistedAnalyticsData.dailyRewardCount, currentDay);

        // The notification prompt appears only when a cycle starts and notifications are turned
        // off in save data.
        if (currentDay == 1 && !API.get(SaveData.class).isNotificationOn()) {
            showNotificationDialog();
        }

        NotificationsManager.updateNotificationState(DailyStreakNotificationProvider.class);
    }

    private void showNotificationDialog() {
        int currentIteration = getCurrentIteration();
        int currentDay = getCurrentDay();

        DialogManager.show(DailyStreakNotificationDialog.class).setDay(currentIteration, currentDay);
    }

    /**
     * Week number, 1-based, in blocks of seven. An unclaimed day counts as the next one: count 7
     * unclaimed gives ceil(8 / 7) = 2, while count 7 claimed gives ceil(7 / 7) = 1.
     */
    private int getCurrentIteration() {
        int streakSize = 7;
        int claimedAddition = isTodayRewardClaimed() ? 0 : 1;
        return (int) Math.ceil((getCurrentStreak() + claimedAddition) / (float) streakSize);
    }

    public RewardPayload getDailyReward(int dayIndex) {
        int iteration = getCurrentIteration();
        return getDailyReward(iteration, dayIndex);
    }

    public RewardPayload getDailyReward(int iteration, int dayIndex) {
        DailyStreakGameData gameData = GameData.get().getDailyStreakGameData();

        // A per-iteration override table is used when one exists for this iteration; otherwise
        // every week falls back to the default reward table.
        DailyStreakGameData.IterationRewards iterationRewards = gameData.getIterationRewardsOverrides().get(iteration,
                gameData.getDefaultIterationRewards());
        // dayIndex is the key into the daily reward map; a missing entry is logged as a warning
        // and null is returned to the caller.
        RewardPayload rewardPayload = iterationRewards.getDailyRewards().get(dayIndex);

        if (rewardPayload == null) {
            log.warn("reward payload is null for iteration {}, day {}", iteration, dayIndex);
        }

        return rewardPayload;
    }

    private int getCurrentStreak() {
        return API.get(SaveData.class).get().getDailyStreakSaveData().getStreakCount();
    }

    public int getCurrentDay() {
        // Once today is claimed, its claim is already in the count, so it is subtracted to get
        // back to today's slot.
        int claimedAddition = isTodayRewardClaimed() ? 1 : 0; // if claimed count today reward
        int dayWithoutMod = getCurrentStreak() - claimedAddition;
        // For a non-negative count the modulo keeps the result in 1 to 7: count 14 claimed gives
        // 13 % 7 + 1 = 7, and count 14 unclaimed gives 14 % 7 + 1 = 1.
        return Math.min(dayWithoutMod % 7 + 1, 7);
    }
}
