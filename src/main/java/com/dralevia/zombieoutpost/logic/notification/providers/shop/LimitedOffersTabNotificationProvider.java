/*
 * Badges the LIMITED_OFFERS shop tab from the free black vouchers provider, which counts only if
 * its campaign is placed on this tab.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.shop;

import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.shop.ShopManager;

public class LimitedOffersTabNotificationProvider extends AShopTabNotificationProvider {

    public LimitedOffersTabNotificationProvider () {
        NotificationsManager.addDependency(this, FreeBlackVouchersNotificationProvider.class);
    }

    @Override
    protected ShopManager.ShopTab getShopTab () {
        return ShopManager.ShopTab.LIMITED_OFFERS;
    }
}
