/*
 * Parent notification for Endless Graveyard. The constructor registers for events and, through
 * NotificationsManager, links the fight, sweep and RW providers to this one. Its count is 0 until
 * the tutorial's EndlessGraveyardFeature is ACTIVE, and after that it comes from the base class.
 * Activating that feature forces a refresh of this provider. Changes to the graveyard key currency
 * refresh all three children, since each of their counts depends on what the player can afford.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.missions.graveyard;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.FeatureActivatedEvent;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.tutorial.features.EndlessGraveyardFeature;

public class EndlessGraveyardNotificationProvider extends ANotificationProvider implements EventListener {

    public EndlessGraveyardNotificationProvider() {
        API.get(EventModule.class).registerEventListener(this);
        // Links the three child provider classes to this provider in NotificationsManager.
        NotificationsManager.addDependency(this, EndlessGraveyardFightNotificationProvider.class);
        NotificationsManager.addDependency(this, EndlessGraveyardSweepNotificationProvider.class);
        NotificationsManager.addDependency(this, RWEndlessGraveyardNotificationProvider.class);
    }

    @Override
    public int getNotificationCount() {
        TutorialFeatureManager tutorialFeatureManager = API.get(TutorialFeatureManager.class);
        EndlessGraveyardFeature feature = tutorialFeatureManager.getFeature(EndlessGraveyardFeature.class);
        // Any state other than ACTIVE hides the count, even when a child has notifications.
        if (feature.getState() != TutorialFeatureManager.FeatureState.ACTIVE) {
            return 0;
        }
        return super.getNotificationCount();
    }

    @EventHandler
    public void onFeatureActivatedEvent(FeatureActivatedEvent event) {
        // This is an exact class match, so a subclass of the feature would not trigger it.
        if (event.getFeature().getClass() == EndlessGraveyardFeature.class) {
            // The ACTIVE gate in getNotificationCount has just changed, so this provider's state
            // is recomputed.
            NotificationsManager.forceUpdateNotificationState(EndlessGraveyardNotificationProvider.class);
        }
    }

    @EventHandler
    public void onCurrencyChangedEvent(MissionCurrencyChangedEvent event) {
        // Other currencies are ignored. Only the graveyard key affects the fight, sweep and RW
        // affordability checks.
        if (event.getCurrencyType() != CustomCurrency.GRAVEYARD_KEY) return;

        NotificationsManager.updateNotificationState(EndlessGraveyardFightNotificationProvider.class);
        NotificationsManager.updateNotificationState(EndlessGraveyardSweepNotificationProvider.class);
        NotificationsManager.updateNotificationState(RWEndlessGraveyardNotificationProvider.class);
    }

}
