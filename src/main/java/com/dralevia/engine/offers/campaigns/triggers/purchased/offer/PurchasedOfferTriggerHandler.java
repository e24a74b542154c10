/*
 * Reacts to offer state change events by storing the event's offer id in a field and then running
 * the inherited evaluateTriggers. isTriggerRequirementMet reads that field, walks the campaign's
 * trigger group, and succeeds on the first available purchasedOffer trigger that matches. It then
 * marks that trigger and consumes the group's cooldowns.
 */
package com.dralevia.engine.offers.campaigns.triggers.purchased.offer;

import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.offers.campaigns.OfferCampaignData;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.events.OfferStateChangedEvent;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerHandler;
import com.dralevia.engine.offers.campaigns.triggers.OfferTriggerGroupData;

/**
 * Evaluates purchasedOffer triggers each time an offer use is recorded.
 */
public class PurchasedOfferTriggerHandler extends AOfferTriggerHandler {

	/**
	 * The offer of the last recorded purchase, kept for isTriggerRequirementMet, which only gets
	 * the campaign.
	 */
	private String purchasedOfferId;

	@EventHandler
	public void onOfferStateChanged(OfferStateChangedEvent event) {
		// Set before evaluateTriggers so that the checks it leads to see this purchase.
		purchasedOfferId = event.getOfferId();
		evaluateTriggers();
	}

	@Override
	protected boolean isTriggerRequirementMet(OfferCampaignData campaign) {
		OfferTriggerGroupData triggerGroup = OffersManager.get().getTriggerManager().getGroupData(campaign.getTriggerGroupId());
		// A campaign whose trigger group id is unknown never fires here.
		if (triggerGroup == null) {
			return false;
		}

		for (AOfferTriggerData trigger : triggerGroup.getTriggers()) {
			if (!(trigger instanceof PurchasedOfferTriggerData)) {
				continue;
			}
			if (!isTriggerAvailable(trigger)) {
				continue;
			}
			if (!((PurchasedOfferTriggerData) trigger).matches(purchasedOfferId)) {
				continue;
			}

			markMatchedTrigger(trigger);
			consumeTriggerGroupCooldowns(triggerGroup);
			return true;
		}

		return false;
	}
}
