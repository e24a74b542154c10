/*
 * Inline presenter data carrying the Subscription that SubscriptionInlineOfferWidget is built
 * from, with the offer reported as optional.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.inline.offers;

import com.dralevia.zombieoutpost.data.game.Subscription;

public final class SubscriptionInlineOfferPresenterData extends InlineOfferPresenterData {
    private final Subscription subscription;

    public Subscription getSubscription() {
        return subscription;
    }

    public SubscriptionInlineOfferPresenterData(String id, String widgetName, Subscription subscription) {
        super(id, widgetName);
        this.subscription = subscription;
    }

    /**
     * Marks subscription offers as optional, as the AdGo presenter data also does.
     */
    @Override
    public boolean isOfferOptional() {
        return true;
    }
}
