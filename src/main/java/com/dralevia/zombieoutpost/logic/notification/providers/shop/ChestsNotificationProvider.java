/*
 * Binds the shop's CHESTS tab to the shop-tab notification base, and on construction registers
 * FreeChestNotificationProvider as a dependency through NotificationsManager.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.shop;

import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.shop.ShopManager;

public class ChestsNotificationProvider extends AShopTabNotificationProvider{

    public ChestsNotificationProvider() {
        NotificationsManager.addDependency(this, FreeChestNotificationProvider.class);
    }

    @Override
    protected ShopManager.ShopTab getShopTab() {
        return ShopManager.ShopTab.CHESTS;
    }
}
