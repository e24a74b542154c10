/*
 * Badges the CURRENCIES shop tab from the free gems and free shovels providers.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.shop;

import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.shop.ShopManager;

public class CurrenciesTabNotificationProvider extends AShopTabNotificationProvider {

    public CurrenciesTabNotificationProvider () {
        // Pack offers lists the same two dependencies; each offer's placement decides which of the
        // two tabs counts it.
        NotificationsManager.addDependency(this, FreeGemsNotificationProvider.class);
        NotificationsManager.addDependency(this, FreeShovelsNotificationProvider.class);
    }

    @Override
    protected ShopManager.ShopTab getShopTab () {
        return ShopManager.ShopTab.CURRENCIES;
    }
}
