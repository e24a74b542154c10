/*
 * Binds the shop's SPECIAL_OFFERS tab to the shop-tab notification base, and on construction
 * registers VIPNotificationProvider as a dependency through NotificationsManager.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.shop;

import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.shop.ShopManager;

public class SpecialOffersNotificationProvider extends AShopTabNotificationProvider{

    public SpecialOffersNotificationProvider() {
        NotificationsManager.addDependency(this, VIPNotificationProvider.class);
    }

    @Override
    protected ShopManager.ShopTab getShopTab() {
        return ShopManager.ShopTab.SPECIAL_OFFERS;
    }
}
