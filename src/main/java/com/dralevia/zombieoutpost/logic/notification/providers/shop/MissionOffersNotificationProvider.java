/*
 * Binds the shop's ARENA_MISSION_OFFERS tab to the shop-tab notification base, and on construction
 * registers FreeShovelsNotificationProvider as a dependency through NotificationsManager.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.shop;

import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.shop.ShopManager;

public class MissionOffersNotificationProvider extends AShopTabNotificationProvider{

    public MissionOffersNotificationProvider() {
        NotificationsManager.addDependency(this, FreeShovelsNotificationProvider.class);
    }

    @Override
    protected ShopManager.ShopTab getShopTab() {
        return ShopManager.ShopTab.ARENA_MISSION_OFFERS;
    }
}
