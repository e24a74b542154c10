/*
 * Describes how long an offer runs, given as days, hours and minutes, and which activation action
 * to use for restoring it.
 */
package com.dralevia.engine.offers.campaigns.constraints;

import com.dralevia.engine.offers.campaigns.OfferActivationAction;

public class OfferDurationConstraintData extends AOfferConstraintData {

    private static final long HOURS_PER_DAY = 24L;
    private static final long MINUTES_PER_HOUR = 60L;
    private static final long MILLIS_PER_MINUTE = 60_000L;

    private final int durationDays;
    private final int durationHours;
    private final int durationMinutes;
    private final long durationMillis;
    private final OfferActivationAction restoreAction;

    public int getDurationDays() {
        return durationDays;
    }

    public int getDurationHours() {
        return durationHours;
    }

    public int getDurationMinutes() {
        return durationMinutes;
    }

    public long getDurationMillis() {
        return durationMillis;
    }

    public OfferActivationAction getRestoreAction() {
        return restoreAction;
    }

    public OfferDurationConstraintData(String id,
                                       int durationDays,
                                       int durationHours,
                                       int durationMinutes,
                                       OfferActivationAction restoreAction) {
        super(id);
        this.durationDays = durationDays;
        this.durationHours = durationHours;
        this.durationMinutes = durationMinutes;
        this.restoreAction = restoreAction;

        // Each factor is a long, so the sum is computed in long arithmetic. For example, 1 day, 2
        // hours and 30 minutes gives 86,400,000 + 7,200,000 + 1,800,000 = 95,400,000 ms. Negative
        // parts are not clamped and reduce the total.
        long millis = (durationDays * HOURS_PER_DAY * MINUTES_PER_HOUR * MILLIS_PER_MINUTE)
                + (durationHours * MINUTES_PER_HOUR * MILLIS_PER_MINUTE)
                + (durationMinutes * MILLIS_PER_MINUTE);
        this.durationMillis = millis;
    }
}
