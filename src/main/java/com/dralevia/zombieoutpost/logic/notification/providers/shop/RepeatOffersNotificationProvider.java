/*
 * Binds the shop's REPEAT_OFFERS tab to the shop-tab notification base, and on construction
 * registers FreeBlackVouchersNotificationProvider as a dependency through NotificationsManager.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.shop;

import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.shop.ShopManager;

public class RepeatOffersNotificationProvider extends AShopTabNotificationProvider{

    public RepeatOffersNotificationProvider() {
        NotificationsManager.addDependency(this, FreeBlackVouchersNotificationProvider.class);
    }

    @Override
    protected ShopManager.ShopTab getShopTab() {
        return ShopManager.ShopTab.REPEAT_OFFERS;
    }
}
