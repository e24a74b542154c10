/*
 * Giveaway offer card whose only customisation is the notification provider type it reports: the
 * free black voucher provider.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items;

import com.dralevia.zombieoutpost.logic.notification.providers.LimitedRwNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.shop.FreeBlackVouchersNotificationProvider;

public class FreeBlackVoucherWidget extends AGiveawayOfferShopWidget {
    @Override
    protected Class<? extends LimitedRwNotificationProvider> getNotificationProvider() {
        return FreeBlackVouchersNotificationProvider.class;
    }
}
