/*
 * Free gems giveaway card: all behavior comes from AGiveawayOfferShopWidget, and this class only
 * supplies FreeGemsNotificationProvider as its notification provider class.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items;

import com.dralevia.zombieoutpost.logic.notification.providers.LimitedRwNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.shop.FreeGemsNotificationProvider;

public class FreeGemsOfferWidget extends AGiveawayOfferShopWidget {
    @Override
    protected Class<? extends LimitedRwNotificationProvider> getNotificationProvider() {
        return FreeGemsNotificationProvider.class;
    }
}
