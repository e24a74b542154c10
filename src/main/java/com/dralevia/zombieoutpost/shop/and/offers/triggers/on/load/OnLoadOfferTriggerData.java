package com.dralevia.zombieoutpost.shop.and.offers.triggers.on.load;

import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;

/**
 * Holds no fields; every instance is interchangeable.
 */
public class OnLoadOfferTriggerData extends AOfferTriggerData {
    // Intentionally empty: parsed data only indicates the trigger fires on load.
}
