/*
 * Registers, on construction, a dependency on the free-chest notification provider, and binds this
 * chests-tab notification to the CHESTS shop tab through getShopTab.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.shop;

import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.shop.ShopManager;

public class ShopChestsTabNotificationProvider extends AShopTabNotificationProvider {
    public ShopChestsTabNotificationProvider() {
        NotificationsManager.addDependency(this, FreeChestNotificationProvider.class);
    }

    @Override
    protected ShopManager.ShopTab getShopTab() {
        return ShopManager.ShopTab.CHESTS;
    }
}
