/*
 * Aggregates the zombie-hunt notification from four child providers: fight, sweep, RW and redeem.
 * It reports zero until the zombie-hunt tutorial feature is ACTIVE. Activation of that feature
 * forces a refresh of this provider. A change to the ZOMBIE_HUNT_VOUCHER currency refreshes all
 * four children. The redeem child also listens for marble currency changes itself.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.missions.zombiehunt;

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
import com.dralevia.zombieoutpost.logic.tutorial.features.ZombieHuntFeature;

public class ZombieHuntNotificationProvider extends ANotificationProvider implements EventListener {

    public ZombieHuntNotificationProvider() {
        // Events reach the handlers below only after this registration.
        API.<EventModule>get(EventModule.class).registerEventListener(this);

        // Each child is linked through NotificationsManager. The count returned here comes from
        // super.getNotificationCount, which this class does not compute.
        NotificationsManager.addDependency(this, ZombieHuntFightNotificationProvider.class);
        NotificationsManager.addDependency(this, ZombieHuntSweepNotificationProvider.class);
        NotificationsManager.addDependency(this, RWZombieHuntNotificationProvider.class);
        NotificationsManager.addDependency(this, ZombieHuntRedeemNotifProvider.class);
    }

    @Override
    public int getNotificationCount() {
        ZombieHuntFeature feature = API.<TutorialFeatureManager>get(TutorialFeatureManager.class).getFeature(ZombieHuntFeature.class);
        // Until the feature is ACTIVE, this reports zero even if children have counts.
        if (feature.getState() != TutorialFeatureManager.FeatureState.ACTIVE) {
            return 0;
        }
        return super.getNotificationCount();
    }

    @EventHandler
    public void onFeatureActivatedEvent(FeatureActivatedEvent event) {
        // An exact class match is required, so subclasses of ZombieHuntFeature are ignored. This
        // forces the update, unlike the plain updateNotificationState used for currency changes.
        if (event.getFeature().getClass() == ZombieHuntFeature.class) {
            NotificationsManager.forceUpdateNotificationState(ZombieHuntNotificationProvider.class);
        }
    }

    @EventHandler
    public void onCurrencyChangedEvent(MissionCurrencyChangedEvent event) {
        // Only voucher changes trigger refreshes here. Other currencies return immediately.
        if (event.getCurrencyType() != CustomCurrency.ZOMBIE_HUNT_VOUCHER) {
            return;
        }

        // Only the children are refreshed here, not this provider itself.
        NotificationsManager.updateNotificationState(ZombieHuntFightNotificationProvider.class);
        NotificationsManager.updateNotificationState(ZombieHuntSweepNotificationProvider.class);
        NotificationsManager.updateNotificationState(RWZombieHuntNotificationProvider.class);
        NotificationsManager.updateNotificationState(ZombieHuntRedeemNotifProvider.class);

    }
}
