/*
 * Listens for rejected cost clicks, records the currency and sku of the last one, and then
 * re-evaluates triggers. The base handler calls isTriggerRequirementMet for a campaign. That
 * method finds the first available matching cost-click trigger in the campaign's group, marks it
 * and consumes the group's cooldowns.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.cost.rejected;

import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.offers.campaigns.OfferCampaignData;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerHandler;
import com.dralevia.engine.offers.campaigns.triggers.OfferTriggerGroupData;
import com.dralevia.zombieoutpost.events.CostClickRejectedEvent;

public final class CostClickRejectedOfferTriggerHandler extends AOfferTriggerHandler {

    private String lastCurrencyIdentifier;
    private String lastSku;

    @EventHandler
    public void onCostClickRejected(CostClickRejectedEvent event) {
        // Events without a currency are dropped before the stored values change. The earlier click
        // stays recorded and no evaluation runs.
        if (event.getCurrencyIdentifier() == null) return;

        lastCurrencyIdentifier = event.getCurrencyIdentifier();
        lastSku = event.getSku();
        evaluateTriggers();
    }

    @Override
    protected boolean isTriggerRequirementMet(OfferCampaignData offerCampaignData) {
        // Until a click is recorded, nothing can match.
        if (lastCurrencyIdentifier == null) return false;

        OfferTriggerGroupData triggerGroupData = OffersManager.get().getTriggerManager().getGroupData(offerCampaignData.getTriggerGroupId());
        if (triggerGroupData == null) return false;

        for (AOfferTriggerData trigger : triggerGroupData.getTriggers()) {
            if (!(trigger instanceof CostClickRejectedOfferTriggerData)) continue;
            if (!isTriggerAvailable(trigger)) continue;

            CostClickRejectedOfferTriggerData triggerData = (CostClickRejectedOfferTriggerData) trigger;
            // The stored sku may be null. A trigger with an sku filter then fails, while one
            // without it can still match on currency alone.
            if (!triggerData.matches(lastCurrencyIdentifier, lastSku)) continue;

            markMatchedTrigger(trigger);
            consumeTriggerGroupCooldowns(triggerGroupData);
            return true;
        }

        return false;
    }
}
