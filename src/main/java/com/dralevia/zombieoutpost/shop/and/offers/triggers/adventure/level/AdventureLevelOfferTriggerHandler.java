/*
 * Re-runs the inherited trigger evaluation whenever the live fight's location, level, encounter or
 * wave changes. It adds no matching rule of its own. Subclasses override isTriggerRequirementMet,
 * and in the all-time case evaluateTriggers as well, to decide what such a change means.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.adventure.level;

import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerHandler;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightEncounterChangedEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightLevelChangedEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightLocationChangedEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightWaveChangedEvent;

/**
 * Runtime handler for trigger - adventure level offer trigger.
 * Evaluates success trigger groups when adventure level is set.
 */
public class AdventureLevelOfferTriggerHandler extends AOfferTriggerHandler {


    /**
     * All four listeners ignore the event's contents and only ask for a fresh evaluation;
     * subclasses read the current position from save data instead.
     */
    @EventHandler
    public void onAdventureLocationChanged(LiveFightLocationChangedEvent event) {
        evaluateTriggers();
    }

    @EventHandler
    public void onAdventureLevelChanged(LiveFightLevelChangedEvent event) {
        evaluateTriggers();
    }

    @EventHandler
    public void onAdventureEncounterChanged(LiveFightEncounterChangedEvent event) {
        evaluateTriggers();
    }

    @EventHandler
    public void onAdventureWaveChanged(LiveFightWaveChangedEvent event) {
        evaluateTriggers();
    }

}
