/*
 * Carries the campaign id read from the action's campaign attribute, fixed at construction.
 */
package com.dralevia.zombieoutpost.shop.and.offers.actions;

public class ShowPopupCampaignActionData implements IOfferActionData {

    private final String campaignId;

    public String getCampaignId() {
        return campaignId;
    }

    public ShowPopupCampaignActionData(String campaignId) {
        this.campaignId = campaignId;
    }
}
