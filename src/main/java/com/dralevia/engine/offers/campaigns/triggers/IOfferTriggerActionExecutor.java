package com.dralevia.engine.offers.campaigns.triggers;

import com.dralevia.engine.offers.campaigns.OfferCampaignData;

/**
 * Called only when a trigger has matched, its actionId is non-empty, and its campaign is already
 * activated.
 */
public interface IOfferTriggerActionExecutor {

	/**
	 * Executes project-specific behavior for a matched trigger action.
	 *
	 * @param campaignData campaign that contains the matched trigger
	 * @param triggerData matched trigger definition
	 */
	void execute(OfferCampaignData campaignData, AOfferTriggerData triggerData);
}
