/*
 * Holds the minimum away time, in milliseconds, that an AFK trigger needs, and tests a measured
 * duration against it.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.afk;

import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;

public final class AfkDurationOfferTriggerData extends AOfferTriggerData {
    private final long requiredDurationMillis;

    public long getRequiredDurationMillis() {
        return requiredDurationMillis;
    }

    public AfkDurationOfferTriggerData(long requiredDurationMillis) {
        this.requiredDurationMillis = requiredDurationMillis;
    }

    public boolean matches(long afkDurationMillis) {
        // Zero or negative durations never match, even when the required duration is zero or less.
        if (afkDurationMillis <= 0L) {
            return false;
        }
        return afkDurationMillis >= requiredDurationMillis;
    }
}
