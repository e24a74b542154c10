/*
 * Runs the base trigger evaluation each time a MissionsLevelUpEvent arrives. Its requirement check
 * answers false for every campaign, whatever data it is given.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.fight.level;

import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.offers.campaigns.OfferCampaignData;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerHandler;
import com.dralevia.zombieoutpost.events.MissionsLevelUpEvent;

public class FightLevelOfferTriggerHandler extends AOfferTriggerHandler {

    @EventHandler
    public void onFightLevelUp(MissionsLevelUpEvent event) {
        evaluateTriggers();
    }

    @Override
    protected boolean isTriggerRequirementMet(OfferCampaignData data) {
        return false;
    }
}
