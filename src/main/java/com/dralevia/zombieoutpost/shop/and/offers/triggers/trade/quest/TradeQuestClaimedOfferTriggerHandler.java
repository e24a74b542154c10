/*
 * Fires offer campaigns when a main quest is claimed. onMainQuestClaimed stores the event's name
 * as claimedQuestId before calling evaluateTriggers. isTriggerRequirementMet looks up the
 * campaign's trigger group and accepts the first available TradeQuestClaimedOfferTriggerData whose
 * matches test passes.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.trade.quest;

import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.offers.campaigns.OfferCampaignData;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerHandler;
import com.dralevia.engine.offers.campaigns.triggers.OfferTriggerGroupData;
import com.dralevia.zombieoutpost.events.MainQuestClaimEvent;

public final class TradeQuestClaimedOfferTriggerHandler extends AOfferTriggerHandler {

    /**
     * Each claim event overwrites this field, and it keeps the last claimed name between events.
     */
    private String claimedQuestId;

    @EventHandler
    public void onMainQuestClaimed(MainQuestClaimEvent event) {
        claimedQuestId = event.getName();
        evaluateTriggers();
    }

    @Override
    protected boolean isTriggerRequirementMet(OfferCampaignData campaign) {
        OfferTriggerGroupData triggerGroup = OffersManager.get().getTriggerManager().getGroupData(campaign.getTriggerGroupId());
        if (triggerGroup == null) {
            return false;
        }

        for (AOfferTriggerData trigger : triggerGroup.getTriggers()) {
            if (!(trigger instanceof TradeQuestClaimedOfferTriggerData)) {
                continue;
            }

            if (!isTriggerAvailable(trigger)) {
                continue;
            }

            if (!((TradeQuestClaimedOfferTriggerData) trigger).matches(claimedQuestId)) {
                continue;
            }

            // The trigger is marked and the group's cooldowns are consumed only for the first
            // match, before returning true.
            markMatchedTrigger(trigger);
            consumeTriggerGroupCooldowns(triggerGroup);
            return true;
        }

        return false;
    }
}
