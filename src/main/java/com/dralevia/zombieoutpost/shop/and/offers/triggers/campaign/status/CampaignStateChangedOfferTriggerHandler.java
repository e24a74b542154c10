/*
 * Reacts to campaign state change events by storing the changed campaign id and state, then
 * calling the base class evaluateTriggers, which in turn calls isTriggerRequirementMet. The two
 * fields are the only link between the event and that check, so they must be set before
 * evaluateTriggers runs. A campaign passes when its trigger group holds an available
 * campaign-state trigger that matches the stored change.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.campaign.status;

import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.offers.campaigns.OfferCampaignData;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.events.OfferCampaignStateChangedEvent;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerHandler;
import com.dralevia.engine.offers.campaigns.triggers.OfferTriggerGroupData;

public class CampaignStateChangedOfferTriggerHandler extends AOfferTriggerHandler {

    /**
     * These stay false and null until the first event arrives. With a null id, only triggers
     * without a campaign filter can match.
     */
    private boolean changedActivated;
    private String changedCampaignId;

    @EventHandler
    public void onOfferCampaignStateChanged(OfferCampaignStateChangedEvent event) {
        changedCampaignId = event.getCampaignId();
        changedActivated = event.isActivated();

        evaluateTriggers();
    }

    @Override
    protected boolean isTriggerRequirementMet(OfferCampaignData offerCampaignData) {
        // A campaign whose trigger group is missing cannot be triggered here.
        OfferTriggerGroupData triggerGroupData = OffersManager.get().getTriggerManager().getGroupData(offerCampaignData.getTriggerGroupId());
        if (triggerGroupData == null) return false;

        for (AOfferTriggerData trigger : triggerGroupData.getTriggers()) {
            if (!(trigger instanceof CampaignStateChangedOfferTriggerData)) continue;
            if (!isTriggerAvailable(trigger)) continue;

            CampaignStateChangedOfferTriggerData triggerData = (CampaignStateChangedOfferTriggerData) trigger;
            // Only the first available matching trigger counts. It is marked and the group's
            // cooldowns are consumed once, then the loop stops.
            if (!triggerData.matches(changedCampaignId, changedActivated)) continue;

            markMatchedTrigger(trigger);
            consumeTriggerGroupCooldowns(triggerGroupData);
            return true;
        }

        return false;
    }
}
