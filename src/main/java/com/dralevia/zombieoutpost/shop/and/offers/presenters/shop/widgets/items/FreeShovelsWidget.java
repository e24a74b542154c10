/*
 * Free shovels giveaway card: all behavior comes from AGiveawayOfferShopWidget, and this class
 * only supplies FreeShovelsNotificationProvider as its notification provider class.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items;

import com.dralevia.zombieoutpost.logic.notification.providers.LimitedRwNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.shop.FreeShovelsNotificationProvider;

public class FreeShovelsWidget extends AGiveawayOfferShopWidget {
    @Override
    protected Class<? extends LimitedRwNotificationProvider> getNotificationProvider() {
        return FreeShovelsNotificationProvider.class;
    }
}
