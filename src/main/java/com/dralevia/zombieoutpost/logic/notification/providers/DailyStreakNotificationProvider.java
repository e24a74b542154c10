/*
 * Flags an unclaimed daily streak reward with a single badge, which stays hidden until the Daily
 * Streak tutorial feature is active. The count is set from DailyStreakManager on each update.
 * Activating DailyStreakFeature forces a refresh, so the gate is checked again at unlock.
 */
package com.dralevia.zombieoutpost.logic.notification.providers;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.FeatureActivatedEvent;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.logic.DailyStreakManager;
import com.dralevia.zombieoutpost.logic.tutorial.features.DailyStreakFeature;

public class DailyStreakNotificationProvider extends ANotificationProvider implements EventListener {

    public DailyStreakNotificationProvider() {
        EventModule eventModule = API.get(EventModule.class);
        eventModule.registerEventListener(this);

        minPriority = Priority.RED;
    }

    @Override
    public int getNotificationCount() {
        // Daily Streak notification should not appear until the Daily Streak feature is unlocked.
        TutorialFeatureManager tutorialFeatureManager = API.get(TutorialFeatureManager.class);
        // Any state other than ACTIVE reports 0, regardless of the stored count.
        if (tutorialFeatureManager.getFeature(DailyStreakFeature.class).getState() != TutorialFeatureManager.FeatureState.ACTIVE) {
            return 0;
        }

        return super.getNotificationCount();
    }

    @Override
    public void updateNotificationCount() {
        // The count is only ever 0 or 1, and it is 1 while today's reward is still unclaimed.
        notificationCount = API.get(DailyStreakManager.class).isTodayRewardClaimed() ? 0 : 1;
    }

    @EventHandler
    public void onFeatureActivatedEvent(FeatureActivatedEvent e) {
        // This is an exact class comparison, so only DailyStreakFeature itself triggers the forced
        // refresh.
        if (e.getFeature().getClass() == DailyStreakFeature.class) {
            NotificationsManager.forceUpdateNotificationState(DailyStreakNotificationProvider.class);
        }
    }
}
