package com.dralevia.zombieoutpost.logic.notification.providers.shop;

import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.shop.ShopManager;

public class TradeTabNotificationProvider extends AShopTabNotificationProvider {

    public TradeTabNotificationProvider () {
        NotificationsManager.addDependency(this, FreeChestNotificationProvider.class);
        NotificationsManager.addDependency(this, QuickCashTutorialNotificationProvider.class);
    }

    @Override
    protected ShopManager.ShopTab getShopTab () {
        return ShopManager.ShopTab.TRADE;
    }
}
