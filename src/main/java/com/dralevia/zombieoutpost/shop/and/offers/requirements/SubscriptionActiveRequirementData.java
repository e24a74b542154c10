/*
 * Requirement that holds when a subscription's active state, as reported by SubscriptionSystem on
 * each check, equals the wanted state.
 */
package com.dralevia.zombieoutpost.shop.and.offers.requirements;

import com.dralevia.engine.offers.campaigns.requirements.AOfferRequirementData;
import com.dralevia.zombieoutpost.data.game.Subscription;
import com.dralevia.zombieoutpost.game.gamelogic.SubscriptionSystem;

import lombok.Getter;

@Getter
public final class SubscriptionActiveRequirementData extends AOfferRequirementData {
    private final Subscription subscription;
    /**
     * true asks for an active subscription, false for an inactive one.
     */
    private final boolean requiredActive;

    public SubscriptionActiveRequirementData(Subscription subscription, boolean requiredActive) {
        this.subscription = subscription;
        this.requiredActive = requiredActive;
    }

    @Override
    public boolean isMet() {
        // A null subscription never meets the requirement, even when requiredActive is false.
        if (subscription == null) {
            return false;
        }

        boolean active = SubscriptionSystem.isActive(subscription);
        return active == requiredActive;
    }
}
