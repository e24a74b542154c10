/*
 * Carries no settings, so the type alone identifies this trigger.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.asm.load;

import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;

public class ASMLoadOfferTriggerData extends AOfferTriggerData {}
