/*
 * Aggregates the pet-run notification from three child providers registered as dependencies. It
 * reports zero until the pet-run tutorial feature is ACTIVE. Activation of that feature forces a
 * refresh of this provider. A change to the BARN_KEY mission currency refreshes the fight, sweep
 * and RW child providers.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.missions.petrun;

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
import com.dralevia.zombieoutpost.logic.tutorial.features.PetRunFeature;

public class PetRunNotificationProvider extends ANotificationProvider implements EventListener {

    public PetRunNotificationProvider() {
        // The handlers below receive events only after this registration.
        API.<EventModule>get(EventModule.class).registerEventListener(this);

        // The children are linked through NotificationsManager. The count this provider returns
        // comes from super.getNotificationCount, which is not computed in this class.
        NotificationsManager.addDependency(this, PetRunFightNotificationProvider.class);
        NotificationsManager.addDependency(this, PetRunSweepNotificationProvider.class);
        NotificationsManager.addDependency(this, RWPetRunNotificationProvider.class);
    }

    @Override
    public int getNotificationCount() {
        PetRunFeature feature = API.<TutorialFeatureManager>get(TutorialFeatureManager.class).getFeature(PetRunFeature.class);
        // Any state other than ACTIVE reports zero, whatever counts the children hold.
        if (feature.getState() != TutorialFeatureManager.FeatureState.ACTIVE) {
            return 0;
        }
        return super.getNotificationCount();
    }

    @EventHandler
    public void onFeatureActivatedEvent(FeatureActivatedEvent event) {
        // This is an exact class comparison, so a subclass of PetRunFeature would not match. It
        // forces the update rather than using the plain updateNotificationState that the currency
        // handler uses.
        if (event.getFeature().getClass() == PetRunFeature.class) {
            NotificationsManager.forceUpdateNotificationState(PetRunNotificationProvider.class);
        }
    }

    @EventHandler
    public void onCurrencyChangedEvent(MissionCurrencyChangedEvent event) {
        // Only BARN_KEY changes matter. The handler refreshes the three children and does not
        // refresh this provider directly.
        if (event.getCurrencyType() != CustomCurrency.BARN_KEY) {
            return;
        }

        NotificationsManager.updateNotificationState(PetRunFightNotificationProvider.class);
        NotificationsManager.updateNotificationState(PetRunSweepNotificationProvider.class);
        NotificationsManager.updateNotificationState(RWPetRunNotificationProvider.class);
    }
}
