/*
 * Parent drone badge that depends on the search and enhance providers and reports zero until the
 * drone tutorial feature is active. It listens for feature activation, gear currency changes, part
 * enhancement and part discovery, and each time it asks NotificationsManager to refresh both
 * children. Feature activation uses the forced refresh variant, while the other events use the
 * regular update.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.drones;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.FeatureActivatedEvent;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.events.missions.drones.DronePartEnhancedEvent;
import com.dralevia.zombieoutpost.events.missions.drones.DronePartFoundEvent;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.tutorial.features.DroneFeature;

public class DronesNotificationProvider extends ANotificationProvider implements EventListener {


    public DronesNotificationProvider () {
        NotificationsManager.addDependency(this, DronesSearchNotificationProvider.class);
        NotificationsManager.addDependency(this, DronesEnhanceNotificationProvider.class);

        minPriority = INotificationProvider.Priority.ORANGE;

        // Registration is what lets the @EventHandler methods below receive events.
        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    public int getNotificationCount() {
        TutorialFeatureManager featureManager = API.get(TutorialFeatureManager.class);

        DroneFeature feature = featureManager.getFeature(DroneFeature.class);

        if(feature.getState() != TutorialFeatureManager.FeatureState.ACTIVE) {
            return 0;
        }

        return super.getNotificationCount();
    }

    @EventHandler
    public void onFeatureActivatedEvent (FeatureActivatedEvent event) {
        // Compares the exact class, so a subclass of DroneFeature would not match.
        if(event.getFeature().getClass() == DroneFeature.class) {
            NotificationsManager.forceUpdateNotificationState(DronesSearchNotificationProvider.class);
            NotificationsManager.forceUpdateNotificationState(DronesEnhanceNotificationProvider.class);
        }
    }

    @EventHandler
    public void onGearsChanged (MissionCurrencyChangedEvent event) {
        // Only GEAR_WHEEL changes trigger a refresh, and changes to other currencies are ignored.
        if(event.getCurrencyType() == CustomCurrency.GEAR_WHEEL) {
            NotificationsManager.updateNotificationState(DronesSearchNotificationProvider.class);
            NotificationsManager.updateNotificationState(DronesEnhanceNotificationProvider.class);
        }
    }

    @EventHandler
    public void onPartEnhanced (DronePartEnhancedEvent event) {
        // Refreshes both children so the search and enhance counts stay current after a part is
        // enhanced.
        NotificationsManager.updateNotificationState(DronesSearchNotificationProvider.class);
        NotificationsManager.updateNotificationState(DronesEnhanceNotificationProvider.class);
    }

    @EventHandler
    public void onSearch (DronePartFoundEvent event) {
        // Discovering a part refreshes the enhance provider as well as the search one.
        NotificationsManager.updateNotificationState(DronesSearchNotificationProvider.class);
        NotificationsManager.updateNotificationState(DronesEnhanceNotificationProvider.class);
    }



}
