/*
 * Giveaway offer widget whose only override returns FreeGemsNotificationProvider as its
 * notification provider class; it is also typed as an EventListener.
 */
package com.dralevia.zombieoutpost.ui.shop;

import com.dralevia.engine.events.EventListener;
import com.dralevia.zombieoutpost.logic.notification.providers.LimitedRwNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.shop.FreeGemsNotificationProvider;

public class FreeGemsOfferWidget extends AGiveawayOfferWidget implements EventListener {

    @Override
    protected Class<? extends LimitedRwNotificationProvider> getNotificationProvider() {
        return FreeGemsNotificationProvider.class;
    }
}
