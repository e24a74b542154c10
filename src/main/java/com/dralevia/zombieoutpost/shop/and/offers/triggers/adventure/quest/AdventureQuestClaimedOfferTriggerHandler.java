/*
 * Reacts to a claimed live-fight quest by remembering its id and asking the base handler to
 * evaluate triggers. For each offer it checks, the group's quest triggers are scanned in order,
 * and the first available one whose quest matches is marked and the group's cooldowns are
 * consumed.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.adventure.quest;

import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.offers.campaigns.OfferCampaignData;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerHandler;
import com.dralevia.engine.offers.campaigns.triggers.OfferTriggerGroupData;
import com.dralevia.zombieoutpost.logic.livefight.event.LFQuestClaimedEvent;

public final class AdventureQuestClaimedOfferTriggerHandler extends AOfferTriggerHandler {
    /**
     * Last claimed quest id. It is set before evaluateTriggers so isTriggerRequirementMet can read
     * it, and it is never cleared afterwards.
     */
    private String claimedQuestId;

    @EventHandler
    public void onLiveFightQuestClaimed(LFQuestClaimedEvent event) {
        claimedQuestId = event.getQuestId();
        evaluateTriggers();
    }

    @Override
    protected boolean isTriggerRequirementMet(OfferCampaignData offer) {
        OfferTriggerGroupData group = OffersManager.get().getTriggerManager().getGroupData(offer.getTriggerGroupId());
        if (group == null) {
            return false;
        }

        // Other trigger kinds in a mixed group are skipped, and only the first match counts, so
        // later quest triggers in the group are left unmarked.
        for (AOfferTriggerData trigger : group.getTriggers()) {
            if (!(trigger instanceof AdventureQuestClaimedOfferTriggerData)) {
                continue;
            }
            if (!isTriggerAvailable(trigger)) {
                continue;
            }

            AdventureQuestClaimedOfferTriggerData data = (AdventureQuestClaimedOfferTriggerData) trigger;
            if (data.matches(claimedQuestId)) {
                markMatchedTrigger(trigger);
                consumeTriggerGroupCooldowns(group);
                return true;
            }
        }
        return false;
    }
}
