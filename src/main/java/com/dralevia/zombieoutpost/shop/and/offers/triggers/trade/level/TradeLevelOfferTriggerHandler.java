/*
 * Calls evaluateTriggers on every LevelUpEvent without reading the event. The requirement check is
 * left to the base class, since none is overridden.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.trade.level;

import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerHandler;
import com.dralevia.zombieoutpost.events.LevelUpEvent;

public class TradeLevelOfferTriggerHandler extends AOfferTriggerHandler {

    @EventHandler
    public void onTradeLevelUp(LevelUpEvent event) {
        evaluateTriggers();
    }
}
