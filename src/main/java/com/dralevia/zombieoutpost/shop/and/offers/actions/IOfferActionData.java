package com.dralevia.zombieoutpost.shop.and.offers.actions;

/**
 * Handlers are found by the exact runtime class of an implementation, not by a supertype.
 */
public interface IOfferActionData {

    // By default an action does not depend on the campaign that triggered it.
    default IOfferActionData resolveTriggerCampaignContext(String campaignId) {
        return this;
    }
}
