/*
 * Contract for one constraint type: handlers get each constraint as its group is registered, then
 * answer whether it currently holds.
 */
package com.dralevia.engine.offers.campaigns.constraints;

import com.dralevia.engine.offers.campaigns.OfferCampaignData;

public interface OfferConstraintHandler<T extends AOfferConstraintData> {

    void registerConstraint(T data);

    boolean isConstraintMet(T data);

    /**
     * Falls back to the one-argument check, so handlers that need the campaign must override this
     * overload; the manager always calls this one.
     */
    default boolean isConstraintMet(T data, OfferCampaignData campaign) {
        return isConstraintMet(data);
    }
}
