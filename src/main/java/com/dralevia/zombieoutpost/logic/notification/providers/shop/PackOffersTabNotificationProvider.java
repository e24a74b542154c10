/*
 * Badges the DIAMOND_OFFERS shop tab from free gems, free shovels and the webshop widget provider.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.shop;

import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.shop.ShopManager;

public class PackOffersTabNotificationProvider extends AShopTabNotificationProvider {

    public PackOffersTabNotificationProvider () {
        NotificationsManager.addDependency(this, FreeGemsNotificationProvider.class);
        NotificationsManager.addDependency(this, FreeShovelsNotificationProvider.class);
        // The webshop widget provider is not a free offer provider, so shouldIncludeDependency
        // includes it no matter where anything is placed.
        NotificationsManager.addDependency(this, WebshopNavigateWidgetNotificationProvider.class);
    }

    @Override
    protected ShopManager.ShopTab getShopTab () {
        return ShopManager.ShopTab.DIAMOND_OFFERS;
    }
}
