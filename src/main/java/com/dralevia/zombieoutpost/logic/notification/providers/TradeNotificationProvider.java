/*
 * Computes the trade notification count: a fixed 1 when a first travel to the current trade level
 * is ready or the roadmap AFK brave-coins reminder is due; otherwise, only if travel to the
 * current trade is possible, one point each for having no unlocked slots and for the base provider
 * having no notifications. When important home-base tasks have notifications, the count is
 * overridden with the negated dependency count. Events about slots, live fights, boosters,
 * navigation, resume and level-up trigger updates. The game tick polls the AFK reminder once per
 * second and refreshes only when its state flips. Priority is fixed at RED.
 */
package com.dralevia.zombieoutpost.logic.notification.providers;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.BoosterMultipliersUpdated;
import com.dralevia.engine.events.list.GameResumedEvent;
import com.dralevia.engine.events.list.GameTickEvent;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.LevelUpEvent;
import com.dralevia.zombieoutpost.events.SlotUnlocked;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.logic.TradeAfkManager;
import com.dralevia.zombieoutpost.logic.TradeLevelManager;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightEncounterChangedEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightLevelChangedEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightLocationChangedEvent;

public class TradeNotificationProvider extends ANotificationProvider implements EventListener {
    /**
     * Minimum accumulated tick time, in seconds, between AFK reminder polls.
     */
    private static final float ROADMAP_AFK_TICK_REFRESH_INTERVAL_SECONDS = 1f;
    /**
     * Sum of tick deltas since the last poll; reset to 0 at each poll.
     */
    private float roadmapAfkTickRefreshTimer;
    /**
     * Last AFK reminder state seen by either updateNotificationCount or onGameTick, so the tick
     * does not request a refresh for a state the count already reflects.
     */
    private boolean roadmapAfkReminderWasActive;

    public TradeNotificationProvider() {
        // getPriority returns this value unconditionally, so this provider always reports RED.
        minPriority = INotificationProvider.Priority.RED;

        // subscribe for listening
        API.get(EventModule.class).registerEventListener(this);

        // touch the important tasks provider so it is registered before it is queried
        NotificationsManager.getNotification(HomeBaseImportantTasksNotificationProvider.class);

        NotificationsManager.addDependency(this, TravelNotificationProvider.class);
    }

    @Override
    public void updateNotificationCount() {
        notificationCount = 0;
        // Recording the state here keeps the tick poll's comparison in step with what the count
        // was computed from.
        roadmapAfkReminderWasActive = shouldNotifyRoadmapAfkBraveCoins();

        // If either condition holds, the else branch sets the count to exactly 1 and skips the
        // slot, base and important-task logic.
        if(!shouldNotifyFirstTravelToTrade() && !roadmapAfkReminderWasActive) {
            boolean canTravelToTrade = TradeLevelManager.canTravelToCurrentTrade();
            // Returns with a count of 0 when travel is not possible.
            if(!canTravelToTrade) return;

            // main logic to determine how many notifications:
            SaveData saveData = API.get(SaveData.class);

            // no unlocked slots yet
            boolean slotsCondition = saveData.getUnlockedSlotsCount() == 0;
            if(slotsCondition) notificationCount++;

            // base has no notifications
            BaseNotificationProvider baseNotificationProvider = NotificationsManager.getNotification(BaseNotificationProvider.class);
            // For example, no unlocked slots and a base count of 0 give a count of 2; one slot and
            // a base with notifications give 0.
            if(baseNotificationProvider.getNotificationCount() == 0) notificationCount++;

            // If there is important quests notification, we won't show this one (but we won't disable it)
            HomeBaseImportantTasksNotificationProvider importantTasksNotificationProvider = NotificationsManager.getNotification(HomeBaseImportantTasksNotificationProvider.class);
            if (importantTasksNotificationProvider.getNotificationCount() > 0) {
                // Replaces the increments above with the negation of the dependency total instead
                // of 0.
                notificationCount = -dependencyNotificationCount;
            }
        } else {
            notificationCount = 1;
        }
    }

    /**
     * True only when all three hold: the current level was never entered, and both the
     * adventure-level and profit requirements are met.
     */
    private boolean shouldNotifyFirstTravelToTrade() {
        // current level not entered yet, but adventure level and profit are enough to travel
        return !TradeLevelManager.hasEnteredCurrentLevelBefore()
                && TradeLevelManager.hasEnoughAdventureLevelToTravel()
                && TradeLevelManager.hasEnoughProfitForLevel();
    }

    private boolean shouldNotifyRoadmapAfkBraveCoins() {
        return API.get(TradeAfkManager.class).shouldShowRoadmapAfkBraveCoinsNotification();
    }

    @Override
    public Priority getPriority() {
        return minPriority;
    }

    @EventHandler
    public void onSlotUnlocked(SlotUnlocked event) {
        SaveData saveData = API.get(SaveData.class);

        // Only the first unlock turns the zero-slots condition false, so later unlocks skip the
        // refresh.
        if(saveData.getUnlockedSlotsCount() == 1) {
            NotificationsManager.updateNotificationState(this);
        }
    }


    @EventHandler
    public void onLiveFightEncounterChanged(LiveFightEncounterChangedEvent event) {
        // ask to recheck notification state
        NotificationsManager.updateNotificationState(this);
    }
    @EventHandler
    public void onLiveFightLevelChanged(LiveFightLevelChangedEvent event) {
        // ask to recheck notification state
        NotificationsManager.updateNotificationState(this);
    }

    @EventHandler
    public void onLiveFightLocationChanged(LiveFightLocationChangedEvent event) {
        // ask to recheck notification state
        NotificationsManager.updateNotificationState(this);
    }

    @EventHandler
    public void onBoosterMultipliersUpdated(BoosterMultipliersUpdated event) {
        // if some booster activated
        NotificationsManager.updateNotificationState(this);
    }

    @EventHandler
    public void onNavigationCompleted(NavigationCompletedEvent event) {
        NotificationsManager.forceUpdateNotificationState(this);
    }

    @EventHandler
    public void onGameResumed(GameResumedEvent event) {
        NotificationsManager.forceUpdateNotificationState(this);
    }

    @EventHandler
    public void onGameTick(GameTickEvent event) {
        // Example: with 60 ticks per second at about 0.0167 s each, a poll happens roughly once
        // per second. Resetting to 0 rather than subtracting drops any time overshoot.
        roadmapAfkTickRefreshTimer += event.delta;
        if (roadmapAfkTickRefreshTimer < ROADMAP_AFK_TICK_REFRESH_INTERVAL_SECONDS) {
            return;
        }
        roadmapAfkTickRefreshTimer = 0f;

        // refresh only when the AFK reminder state has changed
        boolean shouldNotify = shouldNotifyRoadmapAfkBraveCoins();
        // No change since the last recorded state means no refresh request.
        if (shouldNotify == roadmapAfkReminderWasActive) {
            return;
        }

        // Updated before the refresh request; updateNotificationCount stores the state again when
        // it recomputes.
        roadmapAfkReminderWasActive = shouldNotify;
        NotificationsManager.updateNotificationState(this);
    }

    @EventHandler
    public void onLevelUp(LevelUpEvent event) {
        NotificationsManager.forceUpdateNotificationState(this);
    }
}
