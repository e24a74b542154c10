/*
 * Re-runs offer trigger evaluation whenever a feature is activated or unlocked. Neither event's
 * payload is read. Instead, the requirement check walks the campaign's trigger group and asks each
 * available feature trigger whether its feature currently has the required state. Because of this,
 * an event about one feature can satisfy a trigger for a different feature whose state already
 * matches.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.feature.unlock;

import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.list.FeatureActivatedEvent;
import com.dralevia.engine.offers.campaigns.OfferCampaignData;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerHandler;
import com.dralevia.engine.offers.campaigns.triggers.OfferTriggerGroupData;
import com.dralevia.zombieoutpost.events.FeatureUnlockedEvent;

public class FeatureUnlockOfferTriggerHandler extends AOfferTriggerHandler {

    @EventHandler
    public void onFeatureActivatedEvent(final FeatureActivatedEvent featureActivatedEvent) {
        evaluateTriggers();
    }

    @EventHandler
    public void onFeatureUnlockedEvent(final FeatureUnlockedEvent featureUnlockedEvent) {
        evaluateTriggers();
    }

    @Override
    protected boolean isTriggerRequirementMet(final OfferCampaignData offerCampaignData) {
        // Unlike the dialog handlers, this one guards against a null campaign before reading its
        // trigger group id.
        if (offerCampaignData == null) {
            return false;
        }

        final OfferTriggerGroupData groupData = OffersManager.get().getTriggerManager()
                .getGroupData(offerCampaignData.getTriggerGroupId());
        if (groupData == null) {
            return false;
        }

        for (final AOfferTriggerData triggerData : groupData.getTriggers()) {
            if (!(triggerData instanceof FeatureUnlockOfferTriggerData)) {
                continue;
            }

            if (!isTriggerAvailable(triggerData)) {
                continue;
            }

            final FeatureUnlockOfferTriggerData featureTriggerData = (FeatureUnlockOfferTriggerData) triggerData;
            // The state is queried live through isMet, so a trigger matches whenever its feature
            // is already in the required state, whatever feature the triggering event concerned.
            if (!featureTriggerData.isMet()) {
                continue;
            }

            // The first satisfied trigger is marked and the group's cooldowns are consumed once,
            // and then the method returns true.
            markMatchedTrigger(triggerData);
            consumeTriggerGroupCooldowns(groupData);
            return true;
        }

        return false;
    }
}
