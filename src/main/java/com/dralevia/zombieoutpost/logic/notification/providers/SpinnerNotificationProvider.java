/*
 * Shows spinner notifications only while the SpinnerFeature tutorial feature is ACTIVE, and
 * otherwise reports zero. It registers the spin-cost provider as a dependency and listens for
 * feature activation. When SpinnerFeature itself activates, it forces a refresh, since the count
 * computed before then was zero.
 */
package com.dralevia.zombieoutpost.logic.notification.providers;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.FeatureActivatedEvent;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.logic.tutorial.features.SpinnerFeature;

public class SpinnerNotificationProvider extends ANotificationProvider implements EventListener {

    /**
     * Listener registration lets onFeatureActivatedEvent receive events.
     */
    public SpinnerNotificationProvider() {
        NotificationsManager.addDependency(this, SpinnerSpinNotificationProvider.class);

        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    public int getNotificationCount() {

        // if the tutorial feature is not active, spinner notification will not show
        if(API.get(TutorialFeatureManager.class).getFeature(SpinnerFeature.class).getState() != TutorialFeatureManager.FeatureState.ACTIVE) return 0;

        return super.getNotificationCount();
    }

    @EventHandler
    public void onFeatureActivatedEvent(FeatureActivatedEvent event) {
        // Exact class comparison, so activation of any other feature, including a subclass of
        // SpinnerFeature, does not trigger the refresh.
        if(event.getFeature().getClass() == SpinnerFeature.class) {
            NotificationsManager.forceUpdateNotificationState(SpinnerNotificationProvider.class);
        }
    }
}
