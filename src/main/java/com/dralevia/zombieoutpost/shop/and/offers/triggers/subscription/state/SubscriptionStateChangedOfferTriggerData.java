/*
 * Trigger definition for a subscription becoming active or inactive, optionally limited to one
 * subscription.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.subscription.state;

import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;
import com.dralevia.zombieoutpost.data.game.Subscription;

public final class SubscriptionStateChangedOfferTriggerData extends AOfferTriggerData {

    private final Subscription subscription;
    private final boolean active;

    public Subscription getSubscription() {
        return subscription;
    }

    public boolean isActive() {
        return active;
    }

    public SubscriptionStateChangedOfferTriggerData(Subscription subscription, boolean active) {
        this.subscription = subscription;
        this.active = active;
    }

    /**
     * A null subscription acts as a wildcard, so only the state has to agree; otherwise the
     * subscription must also be the same reference. Example: (null, true) matches any purchase,
     * while (S, false) matches only S expiring.
     */
    public boolean matches(Subscription changedSubscription, boolean changedActive) {
        if (subscription != null && subscription != changedSubscription) {
            return false;
        }
        return active == changedActive;
    }
}
