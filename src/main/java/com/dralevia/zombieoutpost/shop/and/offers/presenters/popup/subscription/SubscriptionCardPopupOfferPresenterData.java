/*
 * Popup presenter data for a subscription card: it keeps the shared popup fields in the
 * superclass, adds the Subscription chosen by the reader, and always reports the offer as
 * optional.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.subscription;

import com.dralevia.zombieoutpost.data.game.Subscription;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.PopupOfferPresenterData;

public final class SubscriptionCardPopupOfferPresenterData extends PopupOfferPresenterData {


    /**
     * Set once in the constructor; the reader builds this only with a non-null subscription whose
     * style is non-null.
     */
    private final Subscription subscription;

    public Subscription getSubscription() {
        return subscription;
    }

    public SubscriptionCardPopupOfferPresenterData(String id,
                                                   PopupOfferTargetType targetType,
                                                   String campaignName,
                                                   String queueGroupId,
                                                   Subscription subscription) {
        super(id, targetType, campaignName, queueGroupId);
        this.subscription = subscription;
    }

    @Override
    public boolean isOfferOptional() {
        return true;
    }
}
