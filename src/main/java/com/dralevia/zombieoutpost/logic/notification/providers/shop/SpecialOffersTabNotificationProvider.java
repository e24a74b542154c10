package com.dralevia.zombieoutpost.logic.notification.providers.shop;

import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.shop.ShopManager;

public class SpecialOffersTabNotificationProvider extends AShopTabNotificationProvider {

    public SpecialOffersTabNotificationProvider () {
        NotificationsManager.addDependency(this, VIPNotificationProvider.class);
    }

    @Override
    protected ShopManager.ShopTab getShopTab () {
        return ShopManager.ShopTab.SPECIAL_OFFERS;
    }
}
