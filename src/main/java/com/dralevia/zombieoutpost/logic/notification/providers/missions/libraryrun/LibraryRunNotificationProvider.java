/*
 * Parent notification for Library Run. The constructor registers for events and links the fight,
 * sweep and RW providers to this one in NotificationsManager. Its count stays 0 until
 * LibraryRunFeature is ACTIVE, and after that it comes from the base class. Activating the feature
 * forces this provider to refresh. Library key currency changes refresh all three children, whose
 * counts depend on what the player can afford.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.missions.libraryrun;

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
import com.dralevia.zombieoutpost.logic.tutorial.features.LibraryRunFeature;

public class LibraryRunNotificationProvider extends ANotificationProvider implements EventListener {

    public LibraryRunNotificationProvider() {
        API.get(EventModule.class).registerEventListener(this);
        // Links the three child provider classes to this provider in NotificationsManager.
        NotificationsManager.addDependency(this, LibraryRunFightNotificationProvider.class);
        NotificationsManager.addDependency(this, LibraryRunSweepNotificationProvider.class);
        NotificationsManager.addDependency(this, RWLibraryRunNotificationProvider.class);
    }

    @Override
    public int getNotificationCount() {
        TutorialFeatureManager tutorialFeatureManager = API.get(TutorialFeatureManager.class);
        LibraryRunFeature feature = tutorialFeatureManager.getFeature(LibraryRunFeature.class);
        // Any non-ACTIVE state hides the count, whatever the children report.
        if (feature.getState() != TutorialFeatureManager.FeatureState.ACTIVE) {
            return 0;
        }
        return super.getNotificationCount();
    }

    @EventHandler
    public void onFeatureActivatedEvent(FeatureActivatedEvent event) {
        // An exact class comparison, so subclasses of LibraryRunFeature don't match.
        if (event.getFeature().getClass() == LibraryRunFeature.class) {
            // The ACTIVE gate above has just changed, so this provider is recomputed.
            NotificationsManager.forceUpdateNotificationState(LibraryRunNotificationProvider.class);
        }
    }

    @EventHandler
    public void onCurrencyChangedEvent(MissionCurrencyChangedEvent event) {
        // Only the library key matters here; every other currency is ignored.
        if (event.getCurrencyType() != CustomCurrency.LIBRARY_KEY) return;

        NotificationsManager.updateNotificationState(LibraryRunFightNotificationProvider.class);
        NotificationsManager.updateNotificationState(LibraryRunSweepNotificationProvider.class);
        NotificationsManager.updateNotificationState(RWLibraryRunNotificationProvider.class);
    }

}
