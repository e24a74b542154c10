/*
 * Records the most recent slot upgrade and checks campaign triggers against it. onSlotUpgraded
 * stores the slot id, the current global level index and the new slot level, then calls the
 * inherited evaluateTriggers. isTriggerRequirementMet reads those stored values, scans the
 * campaign's trigger group for an available trigger of this type that matches, and marks the first
 * one found.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.trade.slot;

import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.offers.campaigns.OfferCampaignData;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerHandler;
import com.dralevia.engine.offers.campaigns.triggers.OfferTriggerGroupData;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.logic.TradeLevelManager;

public class TradeSlotLevelChangedOfferTriggerHandler extends AOfferTriggerHandler {

    /**
     * Holds the last upgrade seen. A global level of -1 means no upgrade has happened yet. The
     * values persist across later evaluations until the next upgrade overwrites them.
     */
    private String unlockedSlotId;
    private int unlockedGlobalLevel = -1;
    private int unlockedSlotLevel = -1;

    @EventHandler
    public void onSlotUpgraded(SlotUpgraded event) {
        // All three fields are set before evaluateTriggers, so every check during that evaluation
        // sees this upgrade.
        unlockedSlotId = event.getSlotId();
        unlockedGlobalLevel = TradeLevelManager.getCurrentGlobalLevelIndex();
        unlockedSlotLevel = event.getNewLevel();
        evaluateTriggers();
    }

    @Override
    protected boolean isTriggerRequirementMet(OfferCampaignData campaign) {
        // Before the first upgrade no campaign can be triggered by this handler.
        if (unlockedGlobalLevel < 0) {
            return false;
        }

        OfferTriggerGroupData triggerGroupData = OffersManager.get().getTriggerManager().getGroupData(campaign.getTriggerGroupId());
        if (triggerGroupData == null) {
            return false;
        }

        for (AOfferTriggerData triggerData : triggerGroupData.getTriggers()) {
            // Groups can mix trigger types, so triggers of other types are skipped rather than
            // failing the whole group.
            if (!(triggerData instanceof TradeSlotLevelChangedOfferTriggerData)) {
                continue;
            }

            if (!isTriggerAvailable(triggerData)) {
                continue;
            }

            TradeSlotLevelChangedOfferTriggerData concreteTriggerData = (TradeSlotLevelChangedOfferTriggerData) triggerData;
            if (!concreteTriggerData.matches(unlockedGlobalLevel, unlockedSlotLevel, unlockedSlotId)) {
                continue;
            }

            // Only the first matching trigger is marked, and the group's cooldowns are consumed
            // once. Later triggers in the group are not checked.
            markMatchedTrigger(triggerData);
            consumeTriggerGroupCooldowns(triggerGroupData);
            return true;
        }

        return false;
    }
}
