/*
 * Asks the base handler to evaluate triggers whenever an ASMFirstEnteredEvent arrives, without
 * overriding the requirement check or keeping any state of its own.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.asm.load;

import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerHandler;
import com.dralevia.zombieoutpost.events.ASMFirstEnteredEvent;

public class ASMLoadOfferTriggerHandler extends AOfferTriggerHandler {
    @EventHandler
    public void onASMFirstEntered(ASMFirstEnteredEvent event) {
        evaluateTriggers();
    }
}
