/*
 * Holds one campaign-state trigger, made of an optional campaign id and a wanted state, and tests
 * a reported state change against it.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.campaign.status;

import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;

import lombok.Getter;

public class CampaignStateChangedOfferTriggerData extends AOfferTriggerData {

    @Getter
    private final String campaignId;
    @Getter
    private final boolean active;

    public CampaignStateChangedOfferTriggerData(String campaignId, boolean active) {
        this.campaignId = campaignId;
        this.active = active;
    }

    /**
     * A null or empty campaignId matches every change in either state. Otherwise both id and flag
     * must equal the change, so ("c1", true) rejects ("c1", false).
     */
    public boolean matches(String changedCampaignId, boolean changedActivated) {
        if (campaignId != null && !campaignId.isEmpty()) {
            if (!this.campaignId.equals(changedCampaignId)) return false;
            return this.active == changedActivated;
        }

        return true;
    }
}
