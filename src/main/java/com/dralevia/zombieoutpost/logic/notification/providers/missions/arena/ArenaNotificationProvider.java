/*
 * Top-level arena notification that gathers six arena providers as dependencies. It reports
 * nothing unless both the arena feature and the arena client are active. The dependencies cover
 * voucher purchase, fights, rewards, the fight log, fame points and the shop.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.missions.arena;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.FeatureActivatedEvent;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.logic.arena.ArenaClient;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.tutorial.features.ArenaFeature;

public class ArenaNotificationProvider extends ANotificationProvider implements EventListener {


    public ArenaNotificationProvider() {
        API.get(EventModule.class).registerEventListener(this);

        // if fight vouchers can be got with rewarded videos
        NotificationsManager.addDependency(this, PurchaseFightVouchersNotificationProvider.class);

        // if there are fight vouchers to spend
        NotificationsManager.addDependency(this, ArenaFightNotificationProvider.class);

        // if there are arena rewards to claim
        NotificationsManager.addDependency(this, ArenaRewardsNotificationProvider.class);

        // if there are unseen defence reports in the fight log
        NotificationsManager.addDependency(this, FightLogNotificationProvider.class);

        // if there are unclaimed fame point rewards
        NotificationsManager.addDependency(this, FamePointsRewardsNotificationProvider.class);

        // if the arena shop has something to show, such as a free tooth claim
        NotificationsManager.addDependency(this, ArenaShopNotificationProvider.class);
    }

    /**
     * Returns 0 when ArenaFeature is missing or not ACTIVE, or when ArenaClient is inactive;
     * otherwise the count from the base class is used.
     */
    @Override
    public int getNotificationCount() {
        AbstractFeature arenaFeature = API.get(TutorialFeatureManager.class).getFeature(ArenaFeature.class);
        if (arenaFeature == null || arenaFeature.getState() != TutorialFeatureManager.FeatureState.ACTIVE) return 0;


        ArenaClient arenaClient = API.get(ArenaClient.class);

        if (!arenaClient.isActive()) return 0;
        return super.getNotificationCount();
    }

    @EventHandler
    public void onFeatureActivatedEvent(FeatureActivatedEvent event) {
        // Compares exact classes, so only ArenaFeature itself, not a subclass, triggers the forced
        // refresh; the refresh is requested by class rather than by this instance.
        if(event.getFeature().getClass() == ArenaFeature.class) {
            NotificationsManager.forceUpdateNotificationState(ArenaNotificationProvider.class);
        }
    }


}
