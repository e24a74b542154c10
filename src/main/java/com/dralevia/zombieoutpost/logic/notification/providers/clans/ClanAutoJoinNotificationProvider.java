/*
 * Shows a single prompt, count 1, when the clans feature is active in the tutorial feature manager
 * and a ClansManager exists but the player has no clan; every other case yields 0. It listens for
 * feature activation and forces a recompute only when the activated feature is exactly
 * ClansFeature. Own-clan data updates also trigger a recompute, so joining a clan clears the
 * prompt.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.clans;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.FeatureActivatedEvent;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.clans.ClansManager;
import com.dralevia.zombieoutpost.events.OwnClanDataUpdatedEvent;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.tutorial.features.ClansFeature;

public class ClanAutoJoinNotificationProvider extends ANotificationProvider implements EventListener {

    public ClanAutoJoinNotificationProvider() {
        minPriority = INotificationProvider.Priority.ORANGE;
        EventModule eventModule = API.get(EventModule.class);
        eventModule.registerEventListener(this);
    }

    @Override
    public void updateNotificationCount () {
        // Defaults to 0 so each early return clears a previous prompt.
        notificationCount = 0;

        AbstractFeature clansFeature = API.get(TutorialFeatureManager.class).getFeature(ClansFeature.class);
        if(clansFeature == null || clansFeature.getState() != TutorialFeatureManager.FeatureState.ACTIVE) return;

        ClansManager clansManager = ClansManager.get();
        // A missing manager is handled like having a clan: no prompt.
        if(clansManager == null || clansManager.hasClan()) return;

        notificationCount = 1;
    }

    @EventHandler
    public void onFeatureActivatedEvent(FeatureActivatedEvent event) {
        // Exact class comparison, so a subclass of ClansFeature would not trigger a recompute.
        if(event.getFeature().getClass() == ClansFeature.class) {
            NotificationsManager.forceUpdateNotificationState(ClanAutoJoinNotificationProvider.class);
        }
    }

    @EventHandler
    public void onOwnClanDataUpdatedEvent(OwnClanDataUpdatedEvent event) {
        NotificationsManager.updateNotificationState(this);
    }
}
