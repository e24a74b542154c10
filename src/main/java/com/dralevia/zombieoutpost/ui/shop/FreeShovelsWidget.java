/*
 * Giveaway offer widget that changes nothing in its base except the notification provider class,
 * which it returns as FreeShovelsNotificationProvider.
 */
package com.dralevia.zombieoutpost.ui.shop;

import com.dralevia.zombieoutpost.logic.notification.providers.LimitedRwNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.shop.FreeShovelsNotificationProvider;

public class FreeShovelsWidget extends AGiveawayOfferWidget {

    @Override
    protected Class<? extends LimitedRwNotificationProvider> getNotificationProvider() {
        return FreeShovelsNotificationProvider.class;
    }
}
