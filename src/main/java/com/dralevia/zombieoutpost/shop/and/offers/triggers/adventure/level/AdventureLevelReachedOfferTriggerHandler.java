/*
 * Fires an offer campaign when the player's current live-fight position equals a configured
 * adventure level. It inherits the four position-change listeners, and each of them re-runs
 * evaluation. For each campaign, this override reads the current position from save data and
 * checks it against every adventure-level-reached trigger in the campaign's trigger group.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.adventure.level;

import com.dralevia.engine.api.API;
import com.dralevia.engine.offers.campaigns.OfferCampaignData;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;
import com.dralevia.engine.offers.campaigns.triggers.OfferTriggerGroupData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSaveData;

/**
 * Runtime handler for trigger - adventure level reached.
 * Evaluates success trigger groups when adventure level is set.
 */
public class AdventureLevelReachedOfferTriggerHandler extends AdventureLevelOfferTriggerHandler {

    @Override
    protected boolean isTriggerRequirementMet(OfferCampaignData offerCampaignData) {
        OfferTriggerGroupData triggerGroupData = OffersManager.get().getTriggerManager().getGroupData(offerCampaignData.getTriggerGroupId());
        if (triggerGroupData == null) return false;

        // The position is read fresh from save data on each call, not taken from the event that
        // started evaluation.
        LiveFightSaveData liveFightSaveData = API.get(SaveData.class).get().getLiveFightSaveData();

        // The save data's location, level, encounter and wave are passed, in that order, as the
        // four arguments to isMet.
        int worldId = liveFightSaveData.getLocation();
        int locationId = liveFightSaveData.getLevel();
        int encounterId = liveFightSaveData.getEncounter();
        int levelId = liveFightSaveData.getWave();

        for (AOfferTriggerData basicTriggerData : triggerGroupData.getTriggers()) {
            if (!(basicTriggerData instanceof AdventureLevelReachedOfferTriggerData)) continue;
            if (!isTriggerAvailable(basicTriggerData)) continue;

            AdventureLevelReachedOfferTriggerData triggerData = (AdventureLevelReachedOfferTriggerData) basicTriggerData;

            if (!triggerData.isMet(worldId, locationId, encounterId, levelId)) continue; // Not level

            // The first matching trigger is marked and the group's cooldowns are spent; the
            // remaining triggers are skipped.
            markMatchedTrigger(basicTriggerData);
            consumeTriggerGroupCooldowns(triggerGroupData);
            return true;
        }

        return false;
    }
}
