/*
 * Immutable settings for a purchase limit that repeats every given number of days, with an
 * optional campaign id for the counter and an action used when campaigns are restored.
 */
package com.dralevia.engine.offers.campaigns.constraints;

import com.dralevia.engine.offers.campaigns.OfferActivationAction;

public class OfferPeriodicPurchaseLimitConstraintData extends AOfferConstraintData {
    private final int purchaseLimit;
    private final int days;
    private final String campaignId;
    private final OfferActivationAction restoreAction;

    public int getPurchaseLimit() {
        return purchaseLimit;
    }

    public int getDays() {
        return days;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public OfferActivationAction getRestoreAction() {
        return restoreAction;
    }

    public OfferPeriodicPurchaseLimitConstraintData(String id, int purchaseLimit, int days, String campaignId, OfferActivationAction restoreAction) {
        super(id);
        // Limit and days are clamped to at least 1, so 0 or negative input becomes 1 and a period
        // never has zero length.
        this.purchaseLimit = Math.max(1, purchaseLimit);
        this.days = Math.max(1, days);
        this.campaignId = campaignId;
        this.restoreAction = restoreAction;
    }
}
