package com.dralevia.zombieoutpost.shop.and.offers.triggers.idle;

import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;

/**
 * Idle duration trigger data.
 * Triggers when player had no touch input for at least required duration.
 */
public final class IdleDurationOfferTriggerData extends AOfferTriggerData {

    private final long requiredDurationMillis;
    public long getRequiredDurationMillis() {
        return requiredDurationMillis;
    }


    public IdleDurationOfferTriggerData(long requiredDurationMillis) {
        this.requiredDurationMillis = requiredDurationMillis;
    }

    /**
     * A zero or negative idle time never matches, even when the required duration is zero or less.
     */
    public boolean matches(long noClickDurationMillis) {
        if (noClickDurationMillis <= 0) return false;
        return noClickDurationMillis >= requiredDurationMillis;
    }
}
