/*
 * Looks up a campaign by id in the campaign manager of the OffersManager singleton and passes it
 * to evaluate. The handler displays nothing itself; what happens next depends on that evaluation.
 */
package com.dralevia.zombieoutpost.shop.and.offers.actions;

import com.dralevia.engine.offers.campaigns.OfferCampaignData;
import com.dralevia.engine.offers.campaigns.OfferCampaignManager;
import com.dralevia.engine.offers.campaigns.OffersManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShowPopupCampaignActionHandler implements IOfferActionHandler<ShowPopupCampaignActionData> {

    private static final Logger log = LoggerFactory.getLogger(ShowPopupCampaignActionHandler.class);

    @Override
    public void execute(ShowPopupCampaignActionData data) {
        if (data == null) {
            log.warn("Missing action data for SHOW_POPUP_CAMPAIGN.");
            return;
        }

        String campaignId = data.getCampaignId();
        if (campaignId == null || campaignId.trim().isEmpty()) {
            log.warn("Missing campaign id for SHOW_POPUP_CAMPAIGN.");
            return;
        }

        OfferCampaignManager campaignManager = OffersManager.get().getCampaignManager();
        // The id must match a key of getCampaigns exactly; an unknown id is logged and the action
        // ends.
        OfferCampaignData campaign = campaignManager.getCampaigns().get(campaignId);
        if (campaign == null) {
            log.warn("Unknown campaign id for SHOW_POPUP_CAMPAIGN: {}", campaignId);
            return;
        }

        // Evaluation runs each time the action fires, since nothing here remembers earlier runs.
        campaignManager.evaluate(campaign);
    }
}
