/*
 * Configures a cooldown after a campaign is deactivated, stored in milliseconds.
 */
package com.dralevia.engine.offers.campaigns.constraints;

public class OfferDeactivateCooldownConstraintData extends AOfferConstraintData {

    private final long cooldownMillis;

    public long getCooldownMillis() {
        return cooldownMillis;
    }

    public OfferDeactivateCooldownConstraintData(String id, long cooldownMillis) {
        super(id);
        // Negative values are clamped to 0, and a cooldown of 0 makes the handler always report
        // the constraint as met.
        this.cooldownMillis = Math.max(0L, cooldownMillis);
    }
}
