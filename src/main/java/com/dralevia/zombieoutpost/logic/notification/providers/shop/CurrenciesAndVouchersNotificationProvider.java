/*
 * Binds the shop's CURRENCIES_AND_VOUCHERS tab to the shop-tab notification base, and on
 * construction registers FreeGemsNotificationProvider as a dependency through
 * NotificationsManager.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.shop;

import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.shop.ShopManager;

public class CurrenciesAndVouchersNotificationProvider extends AShopTabNotificationProvider{

    public CurrenciesAndVouchersNotificationProvider() {
        NotificationsManager.addDependency(this, FreeGemsNotificationProvider.class);
    }

    @Override
    protected ShopManager.ShopTab getShopTab() {
        return ShopManager.ShopTab.CURRENCIES_AND_VOUCHERS;
    }
}
