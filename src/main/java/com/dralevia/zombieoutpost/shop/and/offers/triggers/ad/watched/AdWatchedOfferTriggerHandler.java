/*
 * Reacts to granted ad rewards by checking whether any campaign's trigger group holds an
 * ad-watched trigger for that ad. The event listener stores the reward's placement in a field and
 * then runs the inherited evaluateTriggers. The overridden isTriggerRequirementMet reads that
 * stored placement, so the placement must be set before evaluation starts.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.ad.watched;

import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.list.AdRewardGrantedEvent;
import com.dralevia.engine.offers.campaigns.OfferCampaignData;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerHandler;
import com.dralevia.engine.offers.campaigns.triggers.OfferTriggerGroupData;

/**
 * Runtime handler for trigger - ad watched.
 * Evaluates success trigger groups when ad reward sku is fulfilled.
 */
public final class AdWatchedOfferTriggerHandler extends AOfferTriggerHandler {

    /**
     * Last placement seen; it stays set between events and is null until the first reward that was
     * not skipped.
     */
    private String watchedSku;

    @EventHandler
    public void onAdRewardGrantedEvent(final AdRewardGrantedEvent adRewardGrantedEvent) {
        // A skipped reward leaves the stored placement alone and starts no evaluation.
        if (adRewardGrantedEvent.isSkipped()) return;

        watchedSku = adRewardGrantedEvent.getPlacement();

        evaluateTriggers();
    }

    @Override
    protected boolean isTriggerRequirementMet(OfferCampaignData offerCampaignData) {
        OfferTriggerGroupData triggerGroupData = OffersManager.get().getTriggerManager().getGroupData(offerCampaignData.getTriggerGroupId());
        if (triggerGroupData == null) return false;

        for (AOfferTriggerData basicTriggerData : triggerGroupData.getTriggers()) {
            if (!(basicTriggerData instanceof AdWatchedOfferTriggerData)) continue;
            if (!isTriggerAvailable(basicTriggerData)) continue;

            AdWatchedOfferTriggerData triggerData = (AdWatchedOfferTriggerData) basicTriggerData;
            // The placement is compared with the configured sku; a trigger with no sku matches any
            // ad.
            if (!triggerData.matches(watchedSku)) continue;

            // The first matching trigger wins: it is marked and the group's cooldowns are spent,
            // so the remaining triggers in the group are not checked.
            markMatchedTrigger(basicTriggerData);
            consumeTriggerGroupCooldowns(triggerGroupData);
            return true;
        }

        return false;
    }
}
