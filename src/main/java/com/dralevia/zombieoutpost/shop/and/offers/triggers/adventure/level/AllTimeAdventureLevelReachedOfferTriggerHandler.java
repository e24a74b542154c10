/*
 * Fires offer campaigns when the player's all-time best adventure position reaches exactly a
 * configured level. Once core data is ready, it copies the saved all-time high into
 * syncedAllTimeHigh as a baseline. After that, each inherited position-change listener calls the
 * overridden evaluateTriggers, which goes on only when the saved high is ahead of that baseline.
 * It then refreshes the baseline, copies it into changedAllTimeHigh and runs the base evaluation,
 * where each trigger's level is compared with that copy.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.adventure.level;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.engine.offers.campaigns.OfferCampaignData;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;
import com.dralevia.engine.offers.campaigns.triggers.OfferTriggerGroupData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSaveData;
import com.dralevia.zombieoutpost.shop.and.offers.requirements.adventurelevel.AdventureLevel;

/**
 * Runtime handler for trigger - all-time adventure level reached.
 * Evaluates success trigger groups when all-time adventure high is changed.
 */
public final class AllTimeAdventureLevelReachedOfferTriggerHandler extends AdventureLevelOfferTriggerHandler {

    /**
     * Both positions are mutable and are overwritten in place through setFrom.
     */
    private final AdventureLevel syncedAllTimeHigh = new AdventureLevel(0, 0, 0, 0);
    private final AdventureLevel changedAllTimeHigh = new AdventureLevel(0, 0, 0, 0);
    /**
     * Stays false until CoreDataReadyEvent, so no evaluation compares against the all-zero
     * placeholder before the baseline is first read.
     */
    private boolean allTimeHighSynced;

    @EventHandler
    public void onCoreDataReadyEvent(final CoreDataReadyEvent event) {
        // Taking the baseline here means a high already saved at that point never fires a trigger
        // on its own.
        syncAllTimeHigh();
        allTimeHighSynced = true;
    }

    @Override
    protected void evaluateTriggers() {
        if (!allTimeHighSynced) return;
        if (!isAllTimeHighIncreased()) return;

        // The baseline is updated before evaluating, so a later change with no new high is ignored
        // and each new high is evaluated once.
        syncAllTimeHigh();
        changedAllTimeHigh.setFrom(syncedAllTimeHigh);
        super.evaluateTriggers();
    }

    @Override
    protected boolean isTriggerRequirementMet(OfferCampaignData offerCampaignData) {
        OfferTriggerGroupData triggerGroupData = OffersManager.get().getTriggerManager().getGroupData(offerCampaignData.getTriggerGroupId());
        if (triggerGroupData == null) return false;

        for (AOfferTriggerData basicTriggerData : triggerGroupData.getTriggers()) {
            if (!(basicTriggerData instanceof AllTimeAdventureLevelReachedOfferTriggerData)) continue;
            if (!isTriggerAvailable(basicTriggerData)) continue;

            AllTimeAdventureLevelReachedOfferTriggerData triggerData = (AllTimeAdventureLevelReachedOfferTriggerData) basicTriggerData;

            // Matching uses the snapshot and requires equality, so a high that rises from
            // (1,2,0,0) straight to (1,4,0,0) never fires a trigger set to (1,3,0,0).
            if (triggerData.getLevel().compareTo(
                    changedAllTimeHigh.getLocation(),
                    changedAllTimeHigh.getLevel(),
                    changedAllTimeHigh.getEncounter(),
                    changedAllTimeHigh.getWave()
            ) != 0) continue; // Not level

            markMatchedTrigger(basicTriggerData);
            consumeTriggerGroupCooldowns(triggerGroupData);
            return true;
        }

        return false;
    }

    private void syncAllTimeHigh() {
        final LiveFightSaveData liveFightSaveData = API.get(SaveData.class).get().getLiveFightSaveData();
        syncedAllTimeHigh.setFrom(
                liveFightSaveData.getAllTimeHighLocation(),
                liveFightSaveData.getAllTimeHighLevel(),
                liveFightSaveData.getAllTimeHighEncounter(),
                liveFightSaveData.getAllTimeHighWave()
        );
    }

    private boolean isAllTimeHighIncreased() {
        return compareToSyncedAllTimeHigh() > 0;
    }

    /**
     * Negates syncedAllTimeHigh.compareTo over the saved values. Under the usual sign convention,
     * a positive result means the saved high is ahead of the baseline; for example, a baseline of
     * (1,2,0,0) and a saved high of (1,3,0,0) give a positive result.
     */
    private int compareToSyncedAllTimeHigh() {
        final LiveFightSaveData liveFightSaveData = API.get(SaveData.class).get().getLiveFightSaveData();
        return -syncedAllTimeHigh.compareTo(
                liveFightSaveData.getAllTimeHighLocation(),
                liveFightSaveData.getAllTimeHighLevel(),
                liveFightSaveData.getAllTimeHighEncounter(),
                liveFightSaveData.getAllTimeHighWave()
        );
    }
}
