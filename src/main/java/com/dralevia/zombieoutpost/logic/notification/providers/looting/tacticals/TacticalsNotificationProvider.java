/*
 * Top-level tactical gear badge. It declares the draw, enhance, convert and quick-equip providers
 * as dependencies and leaves the counting to ANotificationProvider. It reports zero until the
 * tactical gears tutorial feature is active. It also listens for feature activation: when that
 * feature turns on, it forces a refresh of each of the six child providers, so their states are
 * computed at the moment the badge may first show.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.looting.tacticals;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.FeatureActivatedEvent;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.tutorial.features.TacticalGearsFeature;

public class TacticalsNotificationProvider extends ANotificationProvider implements EventListener {

    public TacticalsNotificationProvider() {
        NotificationsManager.addDependency(this, TacticalsGetMoreNotifProvider.class);
        NotificationsManager.addDependency(this, TacticalsEnhanceNotifProvider.class);
        NotificationsManager.addDependency(this, TacticalsConvertNotifProvider.class);
        NotificationsManager.addDependency(this, TacticalsQuickEquipNotifProvider.class);
        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    public int getNotificationCount() {
        // Any feature state other than ACTIVE yields 0 regardless of what the dependencies report.
        if (API.get(TutorialFeatureManager.class).getFeature(TacticalGearsFeature.class).getState() != TutorialFeatureManager.FeatureState.ACTIVE)
            return 0;

        return super.getNotificationCount();
    }

    @EventHandler
    public void onFeatureActivatedEvent(FeatureActivatedEvent event) {
        // Exact class comparison, so a subclass of TacticalGearsFeature would not match and
        // nothing would be refreshed.
        if(event.getFeature().getClass() == TacticalGearsFeature.class) {
            // The three draw providers are refreshed through their nested classes directly rather
            // than through TacticalsGetMoreNotifProvider, which holds no state of its own.
            NotificationsManager.forceUpdateNotificationState(TacticalsGetMoreNotifProvider.BaseDraw.class);
            NotificationsManager.forceUpdateNotificationState(TacticalsGetMoreNotifProvider.SpecialDraw.class);
            NotificationsManager.forceUpdateNotificationState(TacticalsGetMoreNotifProvider.RVDraw.class);
            NotificationsManager.forceUpdateNotificationState(TacticalsEnhanceNotifProvider.class);
            NotificationsManager.forceUpdateNotificationState(TacticalsConvertNotifProvider.class);
            NotificationsManager.forceUpdateNotificationState(TacticalsQuickEquipNotifProvider.class);
        }
    }
}
