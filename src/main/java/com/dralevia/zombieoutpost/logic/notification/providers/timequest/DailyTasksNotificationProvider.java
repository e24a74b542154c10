/*
 * A parent provider for the daily-tasks badge that depends on the quest-task and quest-reward
 * providers. It hides its count while the DailyTasksFeature tutorial feature is not active. It
 * also listens for feature activation, so the badge is refreshed when the feature turns on rather
 * than waiting for an unrelated update.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.timequest;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.FeatureActivatedEvent;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.tutorial.features.DailyTasksFeature;

public class DailyTasksNotificationProvider extends ANotificationProvider implements EventListener {

    public DailyTasksNotificationProvider() {
        NotificationsManager.addDependency(this, TimeQuestsTaskNotificationProvider.class);
        NotificationsManager.addDependency(this, TimeQuestsRewardNotificationProvider.class);
        // Registering here means each instance receives events from the moment it is built.
        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    public int getNotificationCount() {
        if (API.get(TutorialFeatureManager.class).getFeature(DailyTasksFeature.class).getState() != TutorialFeatureManager.FeatureState.ACTIVE) return 0;
        return super.getNotificationCount();
    }

    @EventHandler
    public void onFeatureActivatedEvent(FeatureActivatedEvent event) {
        // This is an exact class comparison, so a subclass of DailyTasksFeature would not trigger
        // the refresh.
        if (event.getFeature().getClass() == DailyTasksFeature.class) {
            NotificationsManager.forceUpdateNotificationState(DailyTasksNotificationProvider.class);
        }
    }
}
