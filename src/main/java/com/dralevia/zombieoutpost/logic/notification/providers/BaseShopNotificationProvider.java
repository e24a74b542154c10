/*
 * Sums the five shop tab providers into one shop count, but reports zero until the shop tutorial
 * feature is ACTIVE. The constructor registers the dependencies and subscribes to events. Closing
 * the base shop page triggers a state update. When the shop feature becomes active, the forced
 * update variant is called so that the previously hidden count is recomputed.
 */
package com.dralevia.zombieoutpost.logic.notification.providers;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.FeatureActivatedEvent;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.events.PageClosedEvent;
import com.dralevia.zombieoutpost.logic.notification.providers.shop.CurrenciesTabNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.shop.LimitedOffersTabNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.shop.PackOffersTabNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.shop.SpecialOffersTabNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.shop.TradeTabNotificationProvider;
import com.dralevia.zombieoutpost.logic.tutorial.features.ShopFeature;
import com.dralevia.zombieoutpost.shop.and.offers.placements.shop.base.BaseShopPage;

public class BaseShopNotificationProvider extends ANotificationProvider implements EventListener {

    public BaseShopNotificationProvider() {
        NotificationsManager.addDependency(this, SpecialOffersTabNotificationProvider.class);
        NotificationsManager.addDependency(this, PackOffersTabNotificationProvider.class);
        NotificationsManager.addDependency(this, LimitedOffersTabNotificationProvider.class);
        NotificationsManager.addDependency(this, TradeTabNotificationProvider.class);
        NotificationsManager.addDependency(this, CurrenciesTabNotificationProvider.class);

        // Without this registration neither event handler would run.
        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    public int getNotificationCount() {
        // The feature state is checked on every read rather than cached, so the count flips as
        // soon as the state changes. When hidden, own and dependency counts are both reported as
        // 0.
        TutorialFeatureManager  manager = API.get(TutorialFeatureManager.class);
        if(manager.getFeature(ShopFeature.class).getState() != TutorialFeatureManager.FeatureState.ACTIVE) {
            return 0;
        }

        return super.getNotificationCount();
    }

    @EventHandler
    public void onPageClosed(PageClosedEvent event) {
        // The class is compared with ==, so only BaseShopPage itself matches, not subclasses.
        if(event.getAClass() == BaseShopPage.class) {
            NotificationsManager.updateNotificationState(this);
        }
    }
    @EventHandler
    public void onFeatureActivatedEvent(FeatureActivatedEvent event) {
        // Exact class match again: only the ShopFeature class triggers the forced update.
        if(event.getFeature().getClass() == ShopFeature.class) {
            NotificationsManager.forceUpdateNotificationState(BaseShopNotificationProvider.class);
        }
    }
}
