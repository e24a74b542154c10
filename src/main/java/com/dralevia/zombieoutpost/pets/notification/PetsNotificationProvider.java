/*
 * Top-level pets notification that takes the get-more, enhance, convert and quick-equip providers
 * as dependencies. It reports zero until the pets tutorial feature is ACTIVE, and when that
 * feature is activated it forces each child provider to recompute, so their states are fresh at
 * the moment the gate opens.
 */
package com.dralevia.zombieoutpost.pets.notification;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.FeatureActivatedEvent;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.tutorial.features.PetsFeature;

public class PetsNotificationProvider extends ANotificationProvider implements EventListener {

    public PetsNotificationProvider() {
        NotificationsManager.addDependency(this, PetsGetMoreNotifProvider.class);
        NotificationsManager.addDependency(this, PetsEnhanceNotifProvider.class);
        NotificationsManager.addDependency(this, PetsConvertNotifProvider.class);
        NotificationsManager.addDependency(this, PetsQuickEquipNotifProvider.class);

        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    public int getNotificationCount() {

        // Any feature state other than ACTIVE yields 0, whatever the dependencies would report.
        if (API.get(TutorialFeatureManager.class).getFeature(PetsFeature.class).getState() != TutorialFeatureManager.FeatureState.ACTIVE) return 0;

        return super.getNotificationCount();
    }

    @EventHandler
    public void onFeatureActivatedEvent(FeatureActivatedEvent event) {
        // An exact class match is used, so only PetsFeature itself, not a subclass, triggers the
        // refresh.
        if (event.getFeature().getClass() == PetsFeature.class) {
            // The two draw children are forced directly rather than their parent
            // PetsGetMoreNotifProvider, and this provider itself is not forced here.
            NotificationsManager.forceUpdateNotificationState(PetsGetMoreNotifProvider.BaseDraw.class);
            NotificationsManager.forceUpdateNotificationState(PetsGetMoreNotifProvider.RVDraw.class);
            NotificationsManager.forceUpdateNotificationState(PetsEnhanceNotifProvider.class);
            NotificationsManager.forceUpdateNotificationState(PetsConvertNotifProvider.class);
            NotificationsManager.forceUpdateNotificationState(PetsQuickEquipNotifProvider.class);
        }
    }


}
