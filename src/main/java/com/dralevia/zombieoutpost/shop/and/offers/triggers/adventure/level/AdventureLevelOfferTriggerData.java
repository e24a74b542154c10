/*
 * Holds no fields; the trigger is identified by its type alone.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.adventure.level;

import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;

public class AdventureLevelOfferTriggerData extends AOfferTriggerData {

    public AdventureLevelOfferTriggerData() {
    }
}
