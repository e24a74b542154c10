/*
 * Starts trigger evaluation once core data is ready; no requirement check is overridden, so the
 * base handler's isTriggerRequirementMet decides.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.on.load;

import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerHandler;

public class OnLoadOfferTriggerHandler extends AOfferTriggerHandler {

    @EventHandler(priority = EventPriority.LOWEST)
    public void onCoreDataReadyEvent(CoreDataReadyEvent event) {
        evaluateTriggers();
    }
}
