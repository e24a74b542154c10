/*
 * Top-level clans badge that combines the cabin, members and war tab providers as dependencies and
 * shows nothing while the clans feature is not active. The gate sits in getNotificationCount, so
 * the inherited count is kept but reads as 0 until the feature's state is ACTIVE. Activation of
 * exactly ClansFeature forces a recompute, so the badge can appear without waiting for another
 * trigger.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.clans;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.FeatureActivatedEvent;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.tutorial.features.ClansFeature;

public class ClansNotificationProvider extends ANotificationProvider implements EventListener {

    public ClansNotificationProvider() {
        EventModule eventModule = API.get(EventModule.class);
        eventModule.registerEventListener(this);

        NotificationsManager.addDependency(this, ClanCabinTabNotificationProvider.class);
        NotificationsManager.addDependency(this, ClanMembersTabNotificationProvider.class);
        NotificationsManager.addDependency(this, ClanWarTabNotificationProvider.class);
    }

    @Override
    public int getNotificationCount() {
        AbstractFeature clansFeature = API.get(TutorialFeatureManager.class).getFeature(ClansFeature.class);
        // A null feature is handled like an inactive one: the count reads 0 whatever the
        // dependencies hold.
        if(clansFeature == null || clansFeature.getState() != TutorialFeatureManager.FeatureState.ACTIVE) return 0;

        return super.getNotificationCount();
    }

    @EventHandler
    public void onFeatureActivatedEvent(FeatureActivatedEvent event) {
        // Compared by exact class, so only ClansFeature itself triggers the forced update.
        if(event.getFeature().getClass() == ClansFeature.class) {
            NotificationsManager.forceUpdateNotificationState(ClansNotificationProvider.class);
        }
    }
}
